package com.quarotec.androidp2pclientwithlt.model;

/**
 * Response bean of the security-question request: re ("1" ok, "4" no such account) and the
 * account's question.
 */
public class LTGetSecurityQuestionRespModel {
    String re;
    Info info;

    public String getRe() {
        return re;
    }

    public void setRe(String re) {
        this.re = re;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public static class Info {
        String securityQu;

        public String getSecurityQu() {
            return securityQu;
        }

        public void setSecurityQu(String securityQu) {
            this.securityQu = securityQu;
        }
    }
}
