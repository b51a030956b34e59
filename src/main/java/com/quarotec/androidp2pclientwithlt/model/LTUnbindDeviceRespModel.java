/*
 * Holds a single result string, re, which stays null until set.
 */
package com.quarotec.androidp2pclientwithlt.model;

public class LTUnbindDeviceRespModel {

    String re;

    public String getRe() {
        return re;
    }

    public void setRe(String re) {
        this.re = re;
    }
}
