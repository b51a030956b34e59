/*
 * Pairs an account with a head image URL as two strings; both stay null until set, and no setter
 * checks its value.
 */
package com.quarotec.androidp2pclientwithlt.model;

/**
 * Request bean of a new head image URL.
 */
public class LTEditUserHeaderImgReqModel {
    String ua;
    String headimgurl;

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }
}
