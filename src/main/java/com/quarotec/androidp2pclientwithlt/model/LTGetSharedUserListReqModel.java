package com.quarotec.androidp2pclientwithlt.model;

/**
 * Request bean of the users a device is shared with.
 */
public class LTGetSharedUserListReqModel {
    String ua;
    String devno;

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public String getDevno() {
        return devno;
    }

    public void setDevno(String devno) {
        this.devno = devno;
    }
}
