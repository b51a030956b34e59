package com.quarotec.androidp2pclientwithlt.deviceSettings;

/**
 * One storage device of the camera. Total and Free are in MB.
 */
public class StorageInfo {
    public String DevName;
    public boolean Mounted;
    public int Total;
    public int Free;
}
