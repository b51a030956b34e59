/*
 * Parses a little-endian Wi-Fi scan reply. The reply is a 4-byte entry count followed by that many
 * fixed 68-byte records, each holding a 32-byte name, a 32-byte SSID and a 4-byte signal level.
 * Each deserilize call rebuilds WifiinfoList from scratch and stores the count that getCount
 * returns.
 */
package com.quarotec.androidp2pclientwithlt.PrivateProto;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class _TLV_V_WifiSearchResponse {
    int count;

    public List<_TLV_V_WifiInfo> WifiinfoList;

    public int getCount() {
        return count;
    }

    public class _TLV_V_WifiInfo {
        public String name;
        public String ssid;
        public int level;
    }

    public void deserilize(byte[] data) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        count = byteBuffer.getInt();

        // A zero or negative count leaves the list empty. Data shorter than 4 bytes plus count
        // times 68 throws BufferUnderflowException partway through the loop.
        WifiinfoList = new ArrayList<_TLV_V_WifiInfo>();
        if (count > 0) {
            for (int n = 0; n < count; n++) {
                _TLV_V_WifiInfo info = new _TLV_V_WifiInfo();
                byte [] name = new byte[32];
                byte [] ssid = new byte[32];
                getString(byteBuffer,name);
                getString(byteBuffer,ssid);
                info.name = new String(name);
                info.ssid = new String(ssid);
                info.level = byteBuffer.getInt();

                WifiinfoList.add(info);
            }
        }

    }

    public void getString(ByteBuffer buffer, char[] str) {
        for (int i = 0; i < str.length; i++) {
            str[i] = buffer.getChar();
        }
    }

    public void getString(ByteBuffer buffer, byte[] str) {
        for (int i = 0; i < str.length; i++) {
            str[i] = buffer.get();
        }
    }
}
