package com.quarotec.androidp2pclientwithlt.PrivateProto;

import java.nio.charset.StandardCharsets;

/**
 * Content of the sound-wave Wi-Fi provisioning, in the 16 symbols 0-9A-F: for the SSID and then
 * the password, the byte length (UTF-8) in two hex digits followed by the bytes in hex.
 */
public class MyDataEncoder {
    public static String encodeSSIDWiFi(String ssid, String pwd) {
        StringBuilder sb = new StringBuilder();
        for (String s : new String[]{ssid, pwd}) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            if (b.length > 255) {
                throw new IllegalArgumentException("longer than 255 bytes: " + s);
            }
            sb.append(String.format("%02X", b.length));
            for (byte x : b) {
                sb.append(String.format("%02X", x & 0xff));
            }
        }
        return sb.toString();
    }
}
