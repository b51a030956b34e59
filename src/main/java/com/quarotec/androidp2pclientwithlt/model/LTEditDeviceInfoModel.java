/*
 * Holds the editable settings of one device as strings and can be filled from a device list entry.
 * fromLTItem copies fourteen fields from LTLoginAndDeviceListModel.DListItem and renames devname,
 * devuser, devpwd and chanums to dname, duser, dpwd and dchanums. ua is not taken from the item
 * and must be set separately with setUa. The other DListItem fields, such as devno, collectflag,
 * alarmflag, pubflag, comid, ownerflag and gidtype, have no counterpart here and are left out.
 */
package com.quarotec.androidp2pclientwithlt.model;

public class LTEditDeviceInfoModel {
    /**
     * The only field that fromLTItem does not fill.
     */
    String ua;
    String did;
    String dname;
    String duser;
    String dpwd;
    String dchanums;
    String pushflag;
    String shareflag;
    String talkflag;
    String voiceflag;
    String recflag;
    String gwflag;
    String openflag;
    String openkey;
    String opendelay;

    /**
     * Copies the String references field by field, so the new model shares its values with item. A
     * null item throws a NullPointerException on the first read.
     */
    public static LTEditDeviceInfoModel fromLTItem(LTLoginAndDeviceListModel.DListItem item){
        LTEditDeviceInfoModel ltEditDeviceInfoModel = new LTEditDeviceInfoModel();
        ltEditDeviceInfoModel.setDid(item.did);
        ltEditDeviceInfoModel.setDname(item.devname);
        ltEditDeviceInfoModel.setDuser(item.devuser);
        ltEditDeviceInfoModel.setDpwd(item.devpwd);
        ltEditDeviceInfoModel.setDchanums(item.chanums);
        ltEditDeviceInfoModel.setPushflag(item.pushflag);
        ltEditDeviceInfoModel.setShareflag(item.shareflag);
        ltEditDeviceInfoModel.setTalkflag(item.talkflag);
        ltEditDeviceInfoModel.setVoiceflag(item.voiceflag);
        ltEditDeviceInfoModel.setRecflag(item.recflag);
        ltEditDeviceInfoModel.setGwflag(item.gwflag);
        ltEditDeviceInfoModel.setOpenflag(item.openflag);
        ltEditDeviceInfoModel.setOpenkey(item.openkey);
        ltEditDeviceInfoModel.setOpendelay(item.opendelay);

        return ltEditDeviceInfoModel;
    }

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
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

    public String getPushflag() {
        return pushflag;
    }

    public void setPushflag(String pushflag) {
        this.pushflag = pushflag;
    }

    public String getShareflag() {
        return shareflag;
    }

    public void setShareflag(String shareflag) {
        this.shareflag = shareflag;
    }

    public String getTalkflag() {
        return talkflag;
    }

    public void setTalkflag(String talkflag) {
        this.talkflag = talkflag;
    }

    public String getVoiceflag() {
        return voiceflag;
    }

    public void setVoiceflag(String voiceflag) {
        this.voiceflag = voiceflag;
    }

    public String getRecflag() {
        return recflag;
    }

    public void setRecflag(String recflag) {
        this.recflag = recflag;
    }

    public String getGwflag() {
        return gwflag;
    }

    public void setGwflag(String gwflag) {
        this.gwflag = gwflag;
    }

    public String getOpenflag() {
        return openflag;
    }

    public void setOpenflag(String openflag) {
        this.openflag = openflag;
    }

    public String getOpenkey() {
        return openkey;
    }

    public void setOpenkey(String openkey) {
        this.openkey = openkey;
    }

    public String getOpendelay() {
        return opendelay;
    }

    public void setOpendelay(String opendelay) {
        this.opendelay = opendelay;
    }
}
