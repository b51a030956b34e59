/*
 * Decodes the storage-format reply body into resuslt.
 */
package com.quarotec.androidp2pclientwithlt.PrivateProto;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TLV_V_FormatStorage_Rsp {
    public int resuslt;  // 1: formatted

    public void deserialize(byte[] data) {
        // 4 bytes, little-endian: int result.
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // Only the first 4 bytes are read; shorter data throws BufferUnderflowException.
        resuslt = byteBuffer.getInt();
    }
}
