/*
 * Carries the account with its old and new password as plain strings; nothing here compares them
 * or checks either, and unset fields stay null.
 */
package com.quarotec.androidp2pclientwithlt.model;

/**
 * Request bean of a password change.
 */
public class LTEditUserPwdReqModel {
    String ua;
    String oldpwd;
    String newpwd;

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public String getOldpwd() {
        return oldpwd;
    }

    public void setOldpwd(String oldpwd) {
        this.oldpwd = oldpwd;
    }

    public String getNewpwd() {
        return newpwd;
    }

    public void setNewpwd(String newpwd) {
        this.newpwd = newpwd;
    }
}
