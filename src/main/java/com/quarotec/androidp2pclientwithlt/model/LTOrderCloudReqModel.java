/*
 * Holds three string fields, ua, devno and wtoken, with plain accessors. Nothing is validated, and
 * unset fields stay null.
 */
package com.quarotec.androidp2pclientwithlt.model;

public class LTOrderCloudReqModel {
    String ua;
    String devno;
    String wtoken;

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

    public String getWtoken() {
        return wtoken;
    }

    public void setWtoken(String wtoken) {
        this.wtoken = wtoken;
    }
}
