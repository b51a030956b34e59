package com.quarotec.androidp2pclientwithlt.PrivateProto;

import com.alibaba.fastjson.JSONObject;

/**
 * Builds the JSON requests of the image, reboot and restore commands, coded with
 * RC4_Base64_encode_decode under the key "GLOPT" + gid like the other JSON messages:
 * {"Cmd":"1038","Channels":"0"} for a plain command, and for 1036
 * {"Cmd":"1036","Channels":"0","ImageSetOpt":{Color,Contrast,...}} with the ImageGetOpt keys.
 */
public class JsonGenerator_setting {
    private static final JsonGenerator_setting instance = new JsonGenerator_setting();

    public static JsonGenerator_setting getInstance() {
        return instance;
    }

    public String getVideoPhotoJson(String gid, String cmd) {
        return encode(gid, command(cmd));
    }

    public String setVideoPhotoJson(String gid, VideoInfo info) {
        JSONObject opt = new JSONObject();
        opt.put("Color", info.Color);
        opt.put("Contrast", info.Contrast);
        opt.put("HorizontalRotation", info.HorizontalRotation);
        opt.put("Infrared", info.Infrared);
        opt.put("Lightness", info.Lightness);
        opt.put("Saturation", info.Saturation);
        opt.put("SceneMode", info.SceneMode);
        opt.put("VerticalRotation", info.VerticalRotation);
        JSONObject json = command("1036");
        json.put("ImageSetOpt", opt);
        return encode(gid, json);
    }

    private JSONObject command(String cmd) {
        JSONObject json = new JSONObject();
        json.put("Cmd", cmd);
        json.put("Channels", "0");
        return json;
    }

    private String encode(String gid, JSONObject json) {
        return new RC4_Base64_encode_decode().encode3(json.toJSONString(), "GLOPT" + gid);
    }
}
