package com.quarotec.androidp2pclientwithlt.PrivateProto;

/**
 * Text for the result of a P2P channel's authorisation (1 is success) or the code it was
 * disconnected with, for the log.
 */
public class ErrorCodeToStr {
    public static String getAuthErrStrByErrcode(int code) {
        switch (code) {
            case 1:
                return "authorized";
            case 0:
            case 2:
                return "wrong user name or password";
            case 21:
                return "no stream on this channel";
            case -1:
                return "device unknown or offline";
            default:
                return "error " + code;
        }
    }
}
