/*
 * Holds one process-wide LanSettingCtrl that the settings screens read through
 * getInstance().getCurrentCtrl(); it stays null until setCurrentCtrl is called.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

class CurrentCtrl {

    private static final CurrentCtrl ourInstance = new CurrentCtrl();

    private CurrentCtrl() {
    }

    static CurrentCtrl getInstance() {
        return ourInstance;
    }

    private LanSettingCtrl mCtrl = null;
    public void setCurrentCtrl(LanSettingCtrl ctrl){ mCtrl = ctrl; }
    public LanSettingCtrl getCurrentCtrl(){ return mCtrl; }
}
