package com.quarotec.androidp2pclientwithlt.PrivateProto;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TLV_V_WifiConfigRequest {
    // NUL-terminated byte strings in fixed fields.
    public byte[] name = new byte[32];
    public byte[] ssid = new byte[64];
    public byte[] password = new byte[64];

    public byte[] serialize() {
        // Fixed 160-byte layout: 32-byte name, 64-byte ssid, 64-byte password.
        ByteBuffer byteBuffer = ByteBuffer.allocate(160);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        byteBuffer.put(name);
        byteBuffer.put(ssid);
        byteBuffer.put(password);

        return byteBuffer.array();
    }
}
