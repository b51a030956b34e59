package com.quarotec.androidp2pclientwithlt.deviceSettings;

/**
 * Results of a SettingCtrl: the initial fetch, and each set or control request. Called on the
 * controller's threads, not the UI thread.
 */
public interface SettingChangeListener {
    void OnSettingInitResult(boolean success);

    void OnSyncTimeResult(boolean success);

    void OnSetVideoCaptureResult(boolean success);

    void OnSetStreamQualityResult(boolean success);

    void OnSetRecordModeResult(boolean success);

    void OnSetMotionSensitivityResult(boolean success);

    void OnSetPDSensitivityResult(boolean success);

    void OnSetWifiConfigResult(boolean success);

    void OnSetAlarmLinkageResult(boolean success);

    void OnRebootResult(boolean success);

    void OnFormatResult(boolean success);

    void OnRestoreResult(boolean success);
}
