package com.quarotec.androidp2pclientwithlt.model;

/**
 * Response bean of the image upload: re ("1" ok) and the URL the image is now served at.
 */
public class LTUploadImageFileRespModel {
    String re;
    String headimgurl;

    public String getRe() {
        return re;
    }

    public void setRe(String re) {
        this.re = re;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }
}
