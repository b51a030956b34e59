/*
 * Decodes a storage-list reply into DeviceStorageList, with one entry per storage giving its id,
 * total and remaining capacity. Each call replaces any earlier list.
 */
package com.quarotec.androidp2pclientwithlt.PrivateProto;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class GLNK_DeviceStorageResponset {
    public List<GLNK_DeviceStorageList> DeviceStorageList;

    public static class GLNK_DeviceStorageList {
        public int StorageID;
        public int StorageCap;        // MB
        public int StorageCapRemain;  // MB
    }

    /**
     * Layout is a little-endian int count, then count records of int StorageID, int StorageCap
     * and int StorageCapRemain, 12 bytes each.
     */
    public void deserilize(byte[] data) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        // ByteBuffer reads big-endian by default, so the order must be set before the first
        // getInt.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // A count of zero or less leaves an empty list. With fewer than 4 + 12 × count bytes,
        // getInt throws BufferUnderflowException; for example, a count of 2 needs 28 bytes.
        int count = byteBuffer.getInt();

        DeviceStorageList = new ArrayList<GLNK_DeviceStorageList>();
        for (int n = 0; n < count; n++) {
            GLNK_DeviceStorageList info = new GLNK_DeviceStorageList();
            info.StorageID = byteBuffer.getInt();
            info.StorageCap = byteBuffer.getInt();
            info.StorageCapRemain = byteBuffer.getInt();
            DeviceStorageList.add(info);
        }
    }
}
