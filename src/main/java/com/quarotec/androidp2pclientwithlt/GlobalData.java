/*
 * Holds static, process-wide state that several screens read and write: the login session, list
 * refresh marks, Wi-Fi setup choices and feature switches. Nothing here saves the values, so they
 * return to these defaults when the process restarts. Apart from ltApiLocker, which is offered as
 * a monitor, no field is protected by a lock.
 */
package com.quarotec.androidp2pclientwithlt;

import com.quarotec.androidp2pclientwithlt.model.LTGetUserInfoResponseModel;

public class GlobalData {
    /**
     * Callers that need to serialize LT API calls synchronize on this object. Because it is final,
     * every thread sees the same monitor.
     */
    public static final Object ltApiLocker = new Object(); // lock for LT API calls

    public static boolean isHelpPageFirstLoad = true;
    public static int last_login_type = 0;
    public static String loginUserName = "";
    public static String loginPassword = "";
    public static String loginExtraInfo = "";
    public static LTGetUserInfoResponseModel.UserInfo loginUserInfo = null;
    /**
     * These marks are plain non-volatile statics. A write made on one thread is not guaranteed to
     * be visible on another without synchronization.
     */
    public static boolean reload_device_list_mark = false;
    public static boolean refresh_device_list_mark = false;
    public static boolean refresh_cloud_list_mark = false;
    public static int max_in_area_index = 0;
    public static int max_in_frequently_index = 0;

    public static boolean user_header_img_change_mark = false;
    public static String user_header_img_url = null;

    /**
     * Wi-Fi setup method codes 0 to 3; wifi_config_type starts at AP_CONFIG_T (0).
     */
    public static final int AP_CONFIG_T = 0;
    public static final int SOUND_CONFIG_T = 1;
    public static final int LAN_ADD_T = 2;
    public static final int SCAN_QRCODE_T = 3;


    public static boolean wificfg_sound_config_open = false;
    public static boolean wificfg_qrcode_be_scanned_config_open = false;
    public static boolean wificfg_ap_config_open = false;
    public static boolean wificfg_smartlink_config_open = false;
    public static boolean search_device_inlan_open = false;

    public static int wifi_config_type = AP_CONFIG_T;
    public static String wificfg_wifi_ssid = "";
    public static String wificfg_wifi_password = "";

    public static boolean developMode = false;
    public static boolean commonlyUsedOpen = false;
    public static boolean groupOpen = false;

    public static String current_pay_cloud_gid = "";

    public static String weixin_pay_app_id = "YOUR_WEIXIN_APP_ID";
    public static final String  OWNER_USUER_AGREEMENT_URL = "https://portal.example/h5mall/protocol/userProtocol/55329fba49e3300d8f91d0ebc2526963.html";
    public static final String  OWNER_PRIVACY_POLICY_URL = "https://portal.example/h5mall/protocol/userPrivacy/55329fba49e3300d8f91d0ebc2526963.html";

    public static boolean isNetSDKInit = false;
    public static String storage_dir0 = null;

    public static boolean isAgreementOk = false;
    public static boolean isAgree = false;
    public static boolean isUDPRelayModeOpen = false;
    public static boolean isAuxChnSupport = false;


    /**
     * This is a key name used to look up the first-start flag, not the flag value itself.
     */
    public static final String IS_FIRST_START = "is_first_start";
    public static boolean specialVersion1 = false;
}
