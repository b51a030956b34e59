package com.quarotec.androidp2pclientwithlt.PrivateProto;

import glnk.utils.Base64;
import glnk.utils.RC4Test;

import java.nio.charset.StandardCharsets;

/**
 * Text coding of the JSON messages exchanged with the camera: RC4 with the caller's key (always
 * "GLOPT" + uid), then Base64.
 */
public class RC4_Base64_encode_decode {

    public String encode3(String plain, String key) {
        byte[] enc = RC4Test.RC4(plain.getBytes(StandardCharsets.UTF_8), key);
        return new String(Base64.encode(enc), StandardCharsets.US_ASCII);
    }

    /**
     * Returns null when the text is not Base64. Bytes outside the Base64 alphabet, such as a
     * trailing NUL, are skipped.
     */
    public String decode3(String b64, String key) {
        try {
            byte[] enc = Base64.decode(b64.getBytes(StandardCharsets.US_ASCII));
            return new String(RC4Test.RC4(enc, key), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
