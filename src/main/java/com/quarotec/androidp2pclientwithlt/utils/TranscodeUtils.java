package com.quarotec.androidp2pclientwithlt.utils;

import java.nio.charset.Charset;

/**
 * Text for cameras that read GB2312.
 */
public class TranscodeUtils {
    public static byte[] utf8ToGb2312(String s) {
        return s.getBytes(Charset.forName("GB2312"));
    }
}
