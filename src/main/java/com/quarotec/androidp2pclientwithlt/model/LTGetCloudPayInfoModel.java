/*
 * Parses a payment reply into re plus either a WxRs object or a URL, depending on the pay type the
 * caller passes. The string under wxre is read for both types: for PAY_TYPE_WEIXIN, fastjson
 * parses it into WxRs; for PAY_TYPE_PAYPAL, it is kept as a URL when it begins with http. re
 * becomes "1" when a branch accepts the data, and "-1" for bad JSON, a missing wxre, an unknown
 * pay type or a value that doesn't start with http.
 */
package com.quarotec.androidp2pclientwithlt.model;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import org.json.JSONObject;

public class LTGetCloudPayInfoModel {
    private static final String TAG = "LTGetCloudPayInfoModel";

    public static final int PAY_TYPE_WEIXIN = 0;
    public static final int PAY_TYPE_PAYPAL = 1;

    /**
     * re starts at "-1" and paytype at -1 until parseJson picks a branch.
     */
    public String re = "-1";
    public WxRs wxre;
    public String payalUrl;
    public int paytype = -1;

    public static class WxRs {
        public String appid;
        public String partnerid;
        public String prepayid;
        /**
         * package is a Java keyword, so the annotation maps the JSON key package onto package_.
         */
        @JSONField(name = "package")
        public String package_;
        public String noncestr;
        public String timestamp;
        public String sign;
    }

    public void parseJson(String jsonString, int payType){
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(jsonString);
            re = jsonObject.optString("re");

            if(re == null) {
                re = "-1";
                return;
            }

            String wxreString = null;
            try {
                // getString throws when wxre is missing, and that case is turned into a re of
                // "-1".
                wxreString = jsonObject.getString("wxre");
            } catch (Exception e) {
                e.printStackTrace();
                re = "-1";
                return;
            }

            if(payType == PAY_TYPE_WEIXIN) {
                Log.d(TAG, "wxre:" + wxreString);

                try {
                    wxre = JSON.parseObject(wxreString, WxRs.class);
                    paytype = PAY_TYPE_WEIXIN;
                    re = "1";
                } catch (Exception e) {
                    e.printStackTrace();
                    re = "1";
                }

            }else if(payType == PAY_TYPE_PAYPAL) {
                // A value beginning with https also passes, because it starts with http.
                if(wxreString.startsWith("http")) {
                    payalUrl = wxreString;
                    paytype = PAY_TYPE_PAYPAL;
                    re = "1";
                } else {
                    re = "-1";
                }
            } else {
                re = "-1";
            }

        } catch (Exception e) {
            e.printStackTrace();
            re = "-1";
            return;
        }
    }
}
