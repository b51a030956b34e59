/*
 * Carries the four strings of one sign-up as given: nothing here checks the password or the answer
 * or fills a default, and a field left unset stays null.
 */
package com.quarotec.androidp2pclientwithlt.model;

/**
 * Request bean of a new account: user, password, security question and answer.
 */
public class LTRegisterReqModel {
    String ua;
    String up;
    String qu;
    String an;

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public String getUp() {
        return up;
    }

    public void setUp(String up) {
        this.up = up;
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
