/*
 * Holds twelve string fields for adding a sharing user, each with a plain getter and setter. Every
 * value is kept as a String, including the flags, the channel count and the delay, so the caller
 * decides how numbers are written. Nothing is validated or defaulted, and any field left unset
 * stays null.
 */
package com.quarotec.androidp2pclientwithlt.model;

public class LTAddSharingUserReqModel {
    String ua;
    String ownerUA;
    /**
     * The device field is named dev here, while LTDelSharingUserReqModel uses devno.
     */
    String dev;
    String dname;
    String duser;
    String dpwd;
    String dchanums;
    String gwflag;
    String pushflag;
    String gidtype;
    String opendelay;
    String shareflag;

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

    public String getDev() {
        return dev;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getDuser() {
        return duser;
    }

    public void setDuser(String duser) {
        this.duser = duser;
    }

    public String getDpwd() {
        return dpwd;
    }

    public void setDpwd(String dpwd) {
        this.dpwd = dpwd;
    }

    public String getDchanums() {
        return dchanums;
    }

    public void setDchanums(String dchanums) {
        this.dchanums = dchanums;
    }

    public String getGwflag() {
        return gwflag;
    }

    public void setGwflag(String gwflag) {
        this.gwflag = gwflag;
    }

    public String getPushflag() {
        return pushflag;
    }

    public void setPushflag(String pushflag) {
        this.pushflag = pushflag;
    }

    public String getGidtype() {
        return gidtype;
    }

    public void setGidtype(String gidtype) {
        this.gidtype = gidtype;
    }

    public String getOpendelay() {
        return opendelay;
    }

    public void setOpendelay(String opendelay) {
        this.opendelay = opendelay;
    }

    public String getShareflag() {
        return shareflag;
    }

    public void setShareflag(String shareflag) {
        this.shareflag = shareflag;
    }
}
