/*
 * Packs a video mode request into a 12-byte little-endian record: a 4-byte deviceId, a 2-byte
 * channel, a 2-byte reserve, then a 4-byte mode.
 */
package com.quarotec.androidp2pclientwithlt.PrivateProto;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _TLV_V_VideoModeRequest {
    public int deviceId = 0;
    public short channel;
    public short reserve = 0;
    public int mode;

    public byte[] serialize() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(12);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        byteBuffer.putInt(deviceId);
        byteBuffer.putShort(channel);
        byteBuffer.putShort(reserve);
        byteBuffer.putInt(mode);

        // Returns the buffer's backing array, which the four puts fill exactly to its 12 bytes.
        return byteBuffer.array();
    }
}
