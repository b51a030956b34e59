package com.quarotec.androidp2pclientwithlt.model;

import java.util.List;

/**
 * Response bean of the shared-users request: re ("1" or "2" ok) and the users a device is shared
 * with. shareList may be null.
 */
public class LTDeviceSharedUserListModel {
    String re;
    List<DUserItem> shareList;

    public String getRe() {
        return re;
    }

    public void setRe(String re) {
        this.re = re;
    }

    public List<DUserItem> getShareList() {
        return shareList;
    }

    public void setShareList(List<DUserItem> shareList) {
        this.shareList = shareList;
    }

    /**
     * Public fields only: the user and the device shared with them.
     */
    public static class DUserItem {
        public String userid;
        public String devno;
    }
}
