package com.quarotec.androidp2pclientwithlt.deviceSettings;

/**
 * One access point seen by the camera. quality is 0..100.
 */
public class WifiInfo {
    public String ssid;
    public String authMode;
    public int quality;
}
