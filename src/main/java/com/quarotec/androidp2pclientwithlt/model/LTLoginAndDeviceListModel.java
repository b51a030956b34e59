/*
 * Holds a login reply: the result code re, two old key strings, the device list, user info, shop
 * info and a map of storage records per key. The nested static classes expose public fields, while
 * the outer fields are package-private and have accessors. No field has an initializer, so any
 * part that is never set stays null.
 */
package com.quarotec.androidp2pclientwithlt.model;

import java.util.List;
import java.util.Map;

public class LTLoginAndDeviceListModel {
    String re;
    String oldapp_key;
    String oldtoken;
    List<DListItem> dlist;
    UInfo uinfo;
    ShopInfo shopinfo;
    /**
     * Each key maps to a list of Stodev. LTGetCloudInfoResponseParser reads an object of the same
     * name by hand, but it keeps only the first entry of each list.
     */
    Map<String, List<Stodev>> stodevlist;

    public String getRe() {
        return re;
    }

    public void setRe(String re) {
        this.re = re;
    }

    /**
     * Source for LTEditDeviceInfoModel.fromLTItem, which copies fourteen of these fields.
     */
    public static class DListItem {
        public String did;
        public String devname;
        public String devno;
        public String devuser;
        public String devpwd;
        public String chanums;
        public String pushflag;
        public String shareflag;
        public String talkflag;
        public String voiceflag;
        public String recflag;
        public String collectflag;
        public String alarmflag;
        public String gwflag;
        public String openflag;
        public String openkey;
        public String opendelay;
        public String pubflag;
        public String comid;
        public String ownerflag;
        public String gidtype;
    }

    public static class UInfo {
        public String userid;
        public String userpwd;
        public String sex;
        public String rid;
        public String nickname;
        public String headimgurl;
        public String province;
        public String city;
        public String openid;
        public String jaldezoID;
        public String country;
    }

    public static class ShopInfo {
        public String sjpg;
    }

    /**
     * Has the same fields as LTGetCloudInfoResponseParser.CDevice, minus triggertype, msgid and
     * days.
     */
    public static class Stodev {
        public String rid;
        public String devno;
        public String storagerid;
        public String storagename;
        public String regtime;
        public String exptime;
        public String dsize;
        public String status;
        public String optype;
    }

    public String getOldapp_key() {
        return oldapp_key;
    }

    public void setOldapp_key(String oldapp_key) {
        this.oldapp_key = oldapp_key;
    }

    public String getOldtoken() {
        return oldtoken;
    }

    public void setOldtoken(String oldtoken) {
        this.oldtoken = oldtoken;
    }

    public List<DListItem> getDlist() {
        return dlist;
    }

    public void setDlist(List<DListItem> dlist) {
        this.dlist = dlist;
    }

    public ShopInfo getShopinfo() {
        return shopinfo;
    }

    public void setShopinfo(ShopInfo shopinfo) {
        this.shopinfo = shopinfo;
    }

    public Map<String, List<Stodev>> getStodevlist() {
        return stodevlist;
    }

    public void setStodevlist(Map<String, List<Stodev>> stodevlist) {
        this.stodevlist = stodevlist;
    }

    public UInfo getUinfo() {
        return uinfo;
    }

    public void setUinfo(UInfo uinfo) {
        this.uinfo = uinfo;
    }
}
