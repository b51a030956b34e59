package com.quarotec.androidp2pclientwithlt.utils;

/**
 * Bytes as text for logs.
 */
public class BytesHexStrTranslate {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Two lower-case hex digits per byte, no separators: {0x1f, (byte) 0xa0} gives "1fa0". */
    public static String bytesToHexFun1(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = HEX[(bytes[i] >> 4) & 0xf];
            out[2 * i + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }
}
