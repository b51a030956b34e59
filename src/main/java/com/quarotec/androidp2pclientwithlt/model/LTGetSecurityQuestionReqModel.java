/*
 * Holds one string field, ua, with a getter and a setter.
 */
package com.quarotec.androidp2pclientwithlt.model;

public class LTGetSecurityQuestionReqModel {
    String ua;

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }
}
