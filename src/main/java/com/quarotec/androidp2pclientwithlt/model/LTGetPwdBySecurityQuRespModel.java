/*
 * Holds two string fields, re and up, with plain accessors; both stay null until set.
 */
package com.quarotec.androidp2pclientwithlt.model;

public class LTGetPwdBySecurityQuRespModel {
    String re;
    String up;

    public String getRe() {
        return re;
    }

    public void setRe(String re) {
        this.re = re;
    }

    public String getUp() {
        return up;
    }

    public void setUp(String up) {
        this.up = up;
    }
}
