package com.quarotec.androidp2pclientwithlt.PrivateProto;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _TLV_V_TIMESYNREQ {
    public int istwelve = 0;  // 0: 24-hour clock, 1: 12-hour clock
    public int zone = 0;      // zone offset, seconds east of UTC
    public int dst = 0;       // daylight saving in force, seconds
    public int sec;           // UTC time, seconds since the epoch
    public int usec;          // and its fraction (milliseconds)

    public byte[] serialize() throws IOException {
        // Fixed 20-byte layout, little-endian: int istwelve, int zone, int dst, int sec, int usec.
        ByteBuffer byteBuffer = ByteBuffer.allocate(20);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        byteBuffer.putInt(istwelve);
        byteBuffer.putInt(zone);
        byteBuffer.putInt(dst);
        byteBuffer.putInt(sec);
        byteBuffer.putInt(usec);

        return byteBuffer.array();
    }
}
