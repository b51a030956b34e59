/*
 * Carries an account and two more strings, each null until its setter runs; the setters store
 * values as given, with no check.
 */
package com.quarotec.androidp2pclientwithlt.model;

/**
 * Request bean of a new security question and answer.
 */
public class LTEditUserSecurityReqModel {
    String ua;
    String qu;
    String an;

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public String getQu() {
        return qu;
    }

    public void setQu(String qu) {
        this.qu = qu;
    }

    public String getAn() {
        return an;
    }

    public void setAn(String an) {
        this.an = an;
    }
}
