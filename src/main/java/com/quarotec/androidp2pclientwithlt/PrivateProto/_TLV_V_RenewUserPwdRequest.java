package com.quarotec.androidp2pclientwithlt.PrivateProto;

import com.alibaba.fastjson.JSONObject;

/**
 * Body of the 449 request that changes the device's password, sent NUL-terminated:
 * {"UserName":..,"OldPassword":..,"NewPassword":..}. The 450 reply starts with a little-endian
 * short, 1 when the device took the new password.
 */
public class _TLV_V_RenewUserPwdRequest {
    public static String packetData(String user, String oldPwd, String newPwd) {
        JSONObject json = new JSONObject();
        json.put("UserName", user);
        json.put("OldPassword", oldPwd);
        json.put("NewPassword", newPwd);
        return json.toJSONString();
    }
}
