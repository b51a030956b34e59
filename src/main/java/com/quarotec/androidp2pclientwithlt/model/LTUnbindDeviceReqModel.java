/*
 * Holds only devno, with no account field alongside it.
 */
package com.quarotec.androidp2pclientwithlt.model;

public class LTUnbindDeviceReqModel {

    String devno;

    public String getDevno() {
        return devno;
    }

    public void setDevno(String devno) {
        this.devno = devno;
    }
}
