/*
 * Holds three string fields, ua, devno and dtype, with plain accessors. Nothing is validated, and
 * unset fields stay null.
 */
package com.quarotec.androidp2pclientwithlt.model;

public class LTDeleteDeviceRequestModel {
    String ua;
    String devno;
    String dtype;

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

    public String getDtype() {
        return dtype;
    }

    public void setDtype(String dtype) {
        this.dtype = dtype;
    }
}
