package com.quarotec.androidp2pclientwithlt.model;

/**
 * Request bean carrying the account and its security answer.
 */
public class LTGetPwdBySecurityQuReqModel {
    String ua;
    String an;

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public String getAn() {
        return an;
    }

    public void setAn(String an) {
        this.an = an;
    }
}
