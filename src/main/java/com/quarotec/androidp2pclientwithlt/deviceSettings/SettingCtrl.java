package com.quarotec.androidp2pclientwithlt.deviceSettings;

import java.util.List;
import java.util.Locale;

/**
 * A device's settings, reached over the LAN SDK (LanSettingCtrl) or the P2P channel
 * (LTP2PSettingCtrl). Replies to the set and control calls come back through the
 * SettingChangeListener the subclass was given.
 */
public abstract class SettingCtrl {
    // Abilities of the device; the subclass fills them from its capability data.
    public boolean audioSupport = false;
    public boolean wifiSupport = false;
    public boolean apSupport = false;
    public boolean pdSuppport = false;
    public boolean pdPolygonSupport = false;
    public boolean mdSupport = false;
    public boolean ftpEmailSupport = false;
    public boolean emailSSLSupport = false;
    public boolean tempHumilitySupport = false;
    public boolean ioOutputSupport = false;
    public int ioOutputNum = 0;
    public boolean isLedTypeSetSupport = false;
    public boolean isLedDelaySetSupport = false;
    public boolean isOtaSupport = false;
    public boolean isRtmpSupport = false;
    public boolean isMobleNetSupport = false;

    // Session state of the setting channel: authorised, and the keep-alive thread with the time
    // of its last request.
    protected boolean isCfgChnAuthed = false;
    protected Thread heartbeatTid = null;
    protected long hb_time_last = 0;

    /** True once every config this controller fetches has arrived. */
    public abstract boolean isAllReady();

    public abstract int getStreamQuality(int stream);

    public abstract boolean setStreamQuality(int stream, int quality);

    public abstract VideoFlip getVideoFlip();

    public abstract boolean setVideoFlip(VideoFlip flip);

    /** 0 when motion detection is off, otherwise the sensitivity (1..100). */
    public abstract int getMotionSensitivity();

    public abstract boolean setMotionSensitivity(int sensitivity);

    /** 0 when person detection is off, otherwise its sensitivity. */
    public abstract int getPDSensitivity();

    public abstract boolean setPDSensitivity(int sensitivity);

    public abstract List<StorageInfo> getStorageInfo();

    /** 0 no recording, 1 schedule (all the time), 2 on motion. */
    public abstract int getRecordMode();

    public abstract boolean setRecordMode(int mode);

    public abstract boolean syncTime(Locale locale);

    public abstract boolean rebootDevice();

    public abstract boolean restoreDevice();

    public abstract String getCurrWifiSSID();

    public abstract boolean refreshWifiListRequest();

    public abstract List<WifiInfo> getWifiList();

    public abstract boolean setWifiConfig(String authMode, String ssid, String pwd);

    public abstract boolean formatStorage(String devName);

    /** Ends the session and its threads. */
    public abstract void stop();
}
