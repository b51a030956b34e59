/*
 * Holds ua, filedata and fileext, all as strings. Any file content must already be turned into
 * text by the caller before it is passed to setFiledata, and fileext is stored as given.
 */
package com.quarotec.androidp2pclientwithlt.model;

public class LTUploadImageFileReqModel {
    String ua;
    String filedata;
    String fileext;

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public String getFiledata() {
        return filedata;
    }

    public void setFiledata(String filedata) {
        this.filedata = filedata;
    }

    public String getFileext() {
        return fileext;
    }

    public void setFileext(String fileext) {
        this.fileext = fileext;
    }
}
