package com.quarotec.androidp2pclientwithlt.model;

/**
 * Request bean of a login: ltype "0" for account and password, "1" for WeChat, where ua is
 * the openid and extra the WeChat user info.
 */
public class LTLoginReqModel {
    String ua;
    String up;
    String ltype;
    String extra;

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public String getUp() {
        return up;
    }

    public void setUp(String up) {
        this.up = up;
    }

    public String getLtype() {
        return ltype;
    }

    public void setLtype(String ltype) {
        this.ltype = ltype;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
