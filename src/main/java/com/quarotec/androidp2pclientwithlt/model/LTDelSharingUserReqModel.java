/*
 * Holds three string fields, ua, ownerUA and devno, with plain accessors. Nothing is validated,
 * and unset fields stay null.
 */
package com.quarotec.androidp2pclientwithlt.model;

public class LTDelSharingUserReqModel {
    String ua;
    String ownerUA;
    String devno;

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public String getOwnerUA() {
        return ownerUA;
    }

    public void setOwnerUA(String ownerUA) {
        this.ownerUA = ownerUA;
    }

    public String getDevno() {
        return devno;
    }

    public void setDevno(String devno) {
        this.devno = devno;
    }
}
