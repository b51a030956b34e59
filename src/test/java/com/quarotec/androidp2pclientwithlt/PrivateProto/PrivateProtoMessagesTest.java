/*
 * Checks the two encodings the P2P settings use with the camera. JSON commands are RC4-encrypted
 * under "GLOPT" plus the UID and then Base64-encoded. Binary bodies are fixed-size little-endian
 * structs. The JSON tests decode what the generators produce and compare fields, including a full
 * decode, edit and encode round trip of the motion-detect options. The binary tests compare
 * serialized bytes at known offsets, and parse hand-built replies.
 */
package com.quarotec.androidp2pclientwithlt.PrivateProto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The messages the P2P settings exchange with the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateProtoMessagesTest {
    private static final String UID = "CAM0001";

    /** RC4 with the caller's key, then Base64 (RC4 test vector: key "Key", "Plaintext"). */
    @Test
    public void jsonIsRc4ThenBase64UnderGloptPlusUid() {
        RC4_Base64_encode_decode coder = new RC4_Base64_encode_decode();
        assertEquals("u/MW6NlArwrT", coder.encode3("Plaintext", "Key"));
        // A reply read off the channel may end with a NUL.
        assertEquals("Plaintext", coder.decode3("u/MW6NlArwrT\0", "Key"));

        // The query is encoded under "GLOPT" plus the UID. The next lines show that decoding with
        // the bare UID gives different text.
        String reboot = JsonGenerator_setting.getInstance().getVideoPhotoJson(UID, "1046");
        JSONObject json = JSON.parseObject(coder.decode3(reboot, "GLOPT" + UID));
        assertEquals("1046", json.getString("Cmd"));
        assertNotEquals(coder.decode3(reboot, "GLOPT" + UID), coder.decode3(reboot, UID));

        VideoInfo info = new VideoInfo();
        info.setColor(50);
        info.setVerticalRotation(true);
        info.setSceneMode("auto");
        JSONObject set = JSON.parseObject(coder.decode3(
                JsonGenerator_setting.getInstance().setVideoPhotoJson(UID, info), "GLOPT" + UID));
        JSONObject opt = set.getJSONObject("ImageSetOpt");
        assertEquals("1036", set.getString("Cmd"));
        assertEquals(50, opt.getIntValue("Color"));
        assertTrue(opt.getBooleanValue("VerticalRotation"));
        // HorizontalRotation was never set, so the generator must send false rather than omit it.
        assertFalse(opt.getBooleanValue("HorizontalRotation"));
        assertEquals("auto", opt.getString("SceneMode"));
    }

    /** The 1023 motion options go back with 1020 carrying every key the camera sent. */
    @Test
    public void motionDetectOptionsSurviveTheRoundTrip() {
        String camera = "{\"MotionDetectOpt\":{\"MDetectClose\":false,\"MotionDetectList\":[{\"Channel\":0,"
                + "\"ReSuc\":true,\"ChannelOpen\":true,\"EnablePush\":true,\"Sensitivity\":3,\"PhotoNum\":2,"
                + "\"PhotoItvMs\":500,\"PreRecVideoSec\":5,\"RecVideoDurSec\":30,\"AudioAlarm\":true,"
                + "\"LocalPhoto\":true,\"LocalVideo\":true,\"CloudPhoto\":true,\"CloudVideo\":true,\"IsAllTheTime\":false,"
                + "\"ArmTime\":[{\"WeekDay\":\"Mon\",\"StartTime\":\"08:00:00\",\"EndTime\":\"18:00:00\",\"IsEnable\":true}]}],"
                + "\"HumanDetectOpt\":{\"dayNight\":3}}}";
        RC4_Base64_encode_decode coder = new RC4_Base64_encode_decode();
        String reply = coder.encode3(camera, "GLOPT" + UID);

        // The reply is decoded into the model class, one field is changed, and the model is
        // encoded again, as the settings screen would do.
        LTMotionDetectOptModel model = JSON.parseObject(coder.decode3(reply, "GLOPT" + UID),
                LTMotionDetectOptModel.class);
        model.MotionDetectOpt.MotionDetectList.get(0).Sensitivity = 1;
        String sent = coder.decode3(coder.encode3(JSON.toJSONString(model), "GLOPT" + UID), "GLOPT" + UID);

        JSONObject expected = JSON.parseObject(camera);
        expected.getJSONObject("MotionDetectOpt").getJSONArray("MotionDetectList").getJSONObject(0)
                .put("Sensitivity", 1);
        // JSONObject equality compares the keys and values as maps, ignoring order. Every field
        // the camera sent, down to HumanDetectOpt, must come back unchanged apart from
        // Sensitivity.
        assertEquals(expected, JSON.parseObject(sent));
    }

    /** Little-endian TLV bodies: 1007 time sync, 1224 format, 435 Wi-Fi set. */
    @Test
    public void requestBodiesHaveTheDocumentedLayouts() throws Exception {
        _TLV_V_TIMESYNREQ time = new _TLV_V_TIMESYNREQ();
        time.istwelve = 1;
        time.zone = 28800;
        time.dst = 3600;
        time.sec = 1700000000;
        time.usec = 999;
        ByteBuffer t = ByteBuffer.wrap(time.serialize()).order(ByteOrder.LITTLE_ENDIAN);
        // Five 4-byte ints in field order: istwelve, zone, dst, sec, usec, giving 20 bytes.
        assertEquals(20, t.capacity());
        assertEquals(1, t.getInt());
        assertEquals(28800, t.getInt());
        assertEquals(3600, t.getInt());
        assertEquals(1700000000, t.getInt());
        assertEquals(999, t.getInt());

        TLV_V_FormatStorage_Req format = new TLV_V_FormatStorage_Req();
        format.StorageID = 0x0102;
        // 0x0102 is written low byte first, as 2, 1, 0, 0.
        assertArrayEquals(new byte[]{2, 1, 0, 0}, format.seriealize());

        // Filled the way LTP2PSettingCtrl.getByte does, with a 32-byte SSID.
        TLV_V_WifiConfigRequest wifi = new TLV_V_WifiConfigRequest();
        byte[] ssid = "0123456789abcdef0123456789ABCDEF".getBytes();
        System.arraycopy(UID.getBytes(), 0, wifi.name, 0, UID.length());
        System.arraycopy(ssid, 0, wifi.ssid, 0, 32);
        // The 32 SSID characters fill the field's text exactly, so the terminator is set
        // explicitly.
        wifi.ssid[32] = 0;
        wifi.password[0] = 'p';
        byte[] body = wifi.serialize();
        // The offsets below give the layout: name at 0 (32 bytes), SSID at 32 (64 bytes), password
        // at 96 (64 bytes), 160 in total.
        assertEquals(160, body.length);
        assertEquals(UID, new String(body, 0, UID.length()));
        // The byte after the UID is 0, so the name is NUL-terminated within its 32-byte field.
        assertEquals(0, body[UID.length()]);
        assertEquals("0123456789abcdef0123456789ABCDEF", new String(body, 32, 32));
        assertEquals(0, body[64]);
        assertEquals('p', body[96]);
    }

    /** Little-endian TLV replies: 1223 storage list, 1225 format result. */
    @Test
    public void repliesAreParsedFromTheDocumentedLayouts() {
        ByteBuffer b = ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN);
        // A count of 2, then the ID, capacity and remaining space of each entry, gives 7 ints, 28
        // bytes.
        b.putInt(2).putInt(1).putInt(30000).putInt(12000).putInt(2).putInt(60000).putInt(59000);
        GLNK_DeviceStorageResponset storage = new GLNK_DeviceStorageResponset();
        storage.deserilize(b.array());
        assertEquals(2, storage.DeviceStorageList.size());
        GLNK_DeviceStorageResponset.GLNK_DeviceStorageList second = storage.DeviceStorageList.get(1);
        assertEquals(2, second.StorageID);
        assertEquals(60000, second.StorageCap);
        assertEquals(59000, second.StorageCapRemain);

        TLV_V_FormatStorage_Rsp rsp = new TLV_V_FormatStorage_Rsp();
        rsp.deserialize(new byte[]{1, 0, 0, 0});
        assertEquals(1, rsp.resuslt);
    }
}
