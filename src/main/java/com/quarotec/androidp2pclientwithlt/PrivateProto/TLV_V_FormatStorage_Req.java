/*
 * Encodes the storage-format request body as a 4-byte array, and StorageID must be set before
 * seriealize is called.
 */
package com.quarotec.androidp2pclientwithlt.PrivateProto;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TLV_V_FormatStorage_Req {
    public int StorageID;

    public byte[] seriealize() {
        // 4 bytes, little-endian: int StorageID.
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        // Little-endian, so StorageID 1 becomes the bytes 01 00 00 00.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        byteBuffer.putInt(StorageID);

        return byteBuffer.array();
    }
}
