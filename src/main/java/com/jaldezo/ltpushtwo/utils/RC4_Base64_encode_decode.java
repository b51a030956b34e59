package com.jaldezo.ltpushtwo.utils;

import java.nio.charset.StandardCharsets;

import glnk.utils.Base64;
import glnk.utils.RC4Test;

//The push server's body encoding: RC4 of the JSON's UTF-8 bytes with the library's key, then Base64
public class RC4_Base64_encode_decode {
    private static final String KEY = "LTPushTwoJson";

    public static String encoderJson(String json) {
        return new String(Base64.encode(RC4Test.RC4(json.getBytes(StandardCharsets.UTF_8), KEY)), StandardCharsets.US_ASCII);
    }

    //Throws IllegalArgumentException when the text is not Base64
    public static String decoderJson(String rc4Base64) {
        return new String(RC4Test.RC4(Base64.decode(rc4Base64.getBytes(StandardCharsets.US_ASCII)), KEY), StandardCharsets.UTF_8);
    }
}
