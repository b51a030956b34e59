package com.quarotec.androidp2pclientwithlt.model;

/**
 * Request bean of the cloud plans; a null devno asks for every device of the account.
 */
public class LTGetCloudInfoReqModel {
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
