/*
 * Holds a parsed user-info reply: a status string and a nested UserInfo record, each null until
 * set. UserInfo is a separate static class, so it can be created and filled on its own, apart from
 * any reply. All its fields are strings with one getter and one setter each, storing values as
 * given.
 */
package com.quarotec.androidp2pclientwithlt.model;

/**
 * Response bean of the user-info request: re ("1" ok) and the user's record, whose fields are
 * those of LTLoginAndDeviceListModel.UInfo.
 */
public class LTGetUserInfoResponseModel {
    /**
     * A string, not a number, so callers compare text; it is null until set.
     */
    String re;
    /**
     * Stays null until setUinfo runs, so a reader must check it before reaching the record's
     * fields.
     */
    UserInfo uinfo;

    public String getRe() {
        return re;
    }

    public void setRe(String re) {
        this.re = re;
    }

    public UserInfo getUinfo() {
        return uinfo;
    }

    public void setUinfo(UserInfo uinfo) {
        this.uinfo = uinfo;
    }

    /**
     * Bean, also built from a WeChat profile and written out with fastjson, so every field has a
     * getter and a setter.
     */
    public static class UserInfo {
        String userid;
        String nickname;
        String headimgurl;
        /**
         * Text like the rest, not a number or enum; no range of values is enforced.
         */
        String sex;
        String province;
        String city;
        String country;
        /**
         * Stored beside userid; nothing here ties the two values together.
         */
        String openid;

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        public void setHeadimgurl(String headimgurl) {
            this.headimgurl = headimgurl;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }
    }
}
