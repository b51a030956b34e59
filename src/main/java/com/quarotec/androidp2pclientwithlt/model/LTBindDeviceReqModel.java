/*
 * Holds the fields of one bind request as plain strings, read and written only through its getter
 * and setter pairs. Nothing is checked or defaulted: each field stays null until its setter runs,
 * and a setter stores the value exactly as given.
 */
package com.quarotec.androidp2pclientwithlt.model;

/**
 * Request bean of a bind; reset is "1" when the device was reset and may leave its old owner.
 */
public class LTBindDeviceReqModel {
    String ua;
    String devno;
    String devname;
    String devuser;
    String devpwd;
    /**
     * Kept as a string like the other fields, not a boolean; left unset it is null, not "0".
     */
    String reset;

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

    public String getDevname() {
        return devname;
    }

    public void setDevname(String devname) {
        this.devname = devname;
    }

    public String getDevuser() {
        return devuser;
    }

    public void setDevuser(String devuser) {
        this.devuser = devuser;
    }

    public String getDevpwd() {
        return devpwd;
    }

    public void setDevpwd(String devpwd) {
        this.devpwd = devpwd;
    }

    public String getReset() {
        return reset;
    }

    public void setReset(String reset) {
        this.reset = reset;
    }
}
