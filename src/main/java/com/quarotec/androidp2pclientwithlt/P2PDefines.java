/*
 * Holds app-wide constants: configuration keys, input-checking regular expressions, numeric codes
 * for device types, media formats, account operation results and alarm kinds, plus storage paths,
 * time spans and feature-name strings. Every member is static, and a few path and time fields are
 * mutable and built from one another when the class initializes.
 */
package com.quarotec.androidp2pclientwithlt;

public class P2PDefines {
    public static final String GLNK_PUSH_COMPANY_ID = "YOUR_PUSH_COMPANY_ID";     //厂商ID
    /**
     * 10 * 60 gives 600 seconds, that is ten minutes.
     */
    public static final int MAX_RECORD_DURATION_IN_SEC = 10 * 60;   //最大录制时间
    public static final String GCM_MOBILE_SDK_APP_ID = "";   //GCM_APP_ID
    public static final String GCM_PROJECT_NUMBER = "";      //GCM_Project_Number
    public static final String XIAO_MI_APP_ID = "YOUR_XIAOMI_APP_ID";              //小米推送APP ID
    public static final String XIAO_MI_APP_KEY = "YOUR_XIAOMI_APP_KEY";                   //小米推送APP KEY
    public static final String LTPUSH_APP_KEY = "YOUR_LTPUSH_APP_KEY";                         //LTPUSH APP KEY
    /**
     * Allows an optional leading plus followed by one or more digits, dots or hyphens, so
     * "+1-23.45" fits. The pattern has no anchors, so a whole-string check such as String.matches
     * is needed to reject surrounding characters.
     */
    public static final String REGEX_GLOBAL_PHONE_NUMBER = "[\\+]?[0-9.-]+";
    /**
     * Requires letter/digit runs, each optionally followed by one character from the bracket
     * class, ending in a letter or digit, then '@'. After that come one or more domain labels each
     * ending in a dot (a label may hold one inner hyphen part) and a final label of at least two
     * letters.
     */
    public static final String REGEX_EMAIL = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
    /**
     * Accepts 5 to 20 ASCII letters or digits only: "abc12" passes, "abc1" is too short and
     * "abc_12" fails on the underscore.
     */
    public static final String REGEX_PASSWORD =  "^[a-zA-Z\\d]{5,20}$";
    /**
     * Device passwords allow 6 to 36 characters and, unlike account passwords, also underscore and
     * tilde.
     */
    public static final String REGEX_DEVICE_PASSWORD =  "^[a-zA-Z\\d_~]{6,36}$";

    public static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";
    public static final String WEIXIN_PAY_ID = "YOUR_WEIXIN_PAY_ID";

    public static final int DEV_TYPE_SHAKING_MACHINE = 1;
    public static final int DEV_TYPE_CARD_MACHINE = 2;
    public static final int DEV_TYPE_BOLT_MACHINE = 3;

    //视频格式
    public static final int CODEC_MJPEG = 0x45464758;               //MJPEG视频
    public static final int GLNK_CODEC_H264 = 0x34363248;            //H264视频
    public static final int GLNK_CODEC_H265 = 0x56565268;            //H265视频

    //声音格式
    public static final int GLNK_WAVE_FORMAT_G726 = 0x7A20;                        //G726音频
    public static final int GLNK_WAVE_FORMAT_G711A = 0x7A19;                       //G711A音频
    public static final int GLNK_WAVE_FORMAT_G711U = 0x7A25;                       //G711U音频
    public static final int WAVE_FORMAT_AAC = 0x7A26;                         //AAC音频
    public static final int GLNK_WAVE_FORMAT_AMR_CBR = 0x7A21;                     //AMR CBR音频
    public static final int GLNK_WAVE_FORMAT_AMR_VBR = 0x7A22;                     //AMR VBR音频

    //登录
    public static final int GLNK_LOGIN_SUCCESS = 1;
    public static final int GLNK_LOGIN_CONNECT_FAIL = -1;
    public static final int GLNK_LOGIN_FAIL = 2;
    public static final int GLNK_LOGIN_PARAM_ERR = 3;
    public static final int GLNK_LOGIN_REPEAT_ERR = 4;
    public static final int GLNK_LOGIN_SUCCESS_MULTI_TOKEN = 5;

    //注册
    public static final int GLNK_REG_SUCCESS = 1;
    public static final int GLNK_REG_CONNECT_FAIL = -1;
    public static final int GLNK_REG_FAIL = 2;
    public static final int GLNK_REG_PARAM_ERR = 3;
    public static final int GLNK_REG_USER_EXIST = 4;
    public static final int GLNK_REG_EMAIL_SUCCESS = 5;

    //绑定
    public static final int GLNK_BIND_SUCCESS = 1;
    public static final int GLNK_BIND_CONNECT_FAIL = -1;
    public static final int GLNK_BIND_FAIL = 2;
    public static final int GLNK_BIND_PARAM_ERR = 3;
    public static final int GLNK_BIND_DEVICE_NOT_EXIST = 4;
    public static final int GLNK_BIND_USER_NOT_EXIST = 5;
    public static final int GLNK_BIND_ADDED_BEFORE = 6;
    public static final int GLNK_BIND_BY_OTHER = 7;
    public static final int GLNK_BIND_NO_RIGHT = 8;

    //获取用户信息
    public static final int GLNK_GET_USER_INFO_SUCCESS = 1;
    public static final int GLNK_GET_USER_INFO_CONNECT_FAIL = -1;
    public static final int GLNK_GET_USER_INFO_FAIL = 2;
    public static final int GLNK_GET_USER_INFO_PARAM_ERR = 3;
    public static final int GLNK_GET_USER_INFO_USER_NOT_EXIST = 4;

    public static final int PAT_VIDEO_FRAME = 0;
    public static final int PAT_DEVICE_RESTART = 1;
    public static final int PAT_MOTION_DETECT = 2;
    public static final int PAT_VIDEO_LOSS = 3;
    public static final int PAT_VIDEO_SHEILD = 4;
    public static final int PAT_BORDER_DETECT = 5;
    public static final int PAT_ZONE_INTRUSION = 6;
    public static final int PAT_SWITCH_SENSOR = 7;
    public static final int PAT_PIR_ALARM = 8;
    public static final int PAT_SMOKE_ALARM = 9;
    public static final int PAT_NOISE_ALARM = 10;
    public static final int PAT_TEMPERATURE_ALARM = 11;
    public static final int PAT_HUMIDITY_ALARM = 12;
    public static final int PAT_GAS_ALARM = 13;
    public static final int PAT_CALLING_ALARM = 14;
    public static final int PAT_SDCARDERROR_ALARM = 15;
    public static final int PAT_SDCARDOUT_ALARM = 16;
    public static final int PAT_SDCARDFULL_ALARM = 17;
    public static final int PAT_DEVICEMOVE_ALARM = 18;
    public static final int PAT_ENERGYREMOVE_ALARM = 19;
    public static final int PAT_EXTERNALPOWER_ALARM = 20;
    public static final int PAT_LOWPOWER_ALARM = 21;
    public static final int PAT_IO_ALARM = 22;
    /**
     * Alarm codes run without gaps from 0 to 22, then jump to 25, 26, 32 and 100, with 26 declared
     * before 25, so code mapping them cannot treat them as a contiguous index range.
     */
    public static final int PAT_CALLANSWERED_ALARM = 26;
    public static final int PAT_RINGING_ALARM = 25;

    public static final int PAT_DOORBELL_ALAEM = 100;
    public static final int PAT_HUMAN_DETECT = 32;



    public static final String GLNK_RC4_KEY = "YOUR_RC4_KEY";
    public static final String msComId = "YOUR_COMPANY_ID";

    /**
     * These paths are not final; RECORD_THUMBNAIL_DIR and RECORD_LT_TMP_DIR are built from
     * RECORD_DIR once at class initialization, so assigning RECORD_DIR later leaves them at
     * "/CameraRecord/thumbnail" and "/CameraRecord/lt_tmp".
     */
    public static  String RECORD_DIR = "/CameraRecord";
    public static  String RECORD_THUMBNAIL_DIR = RECORD_DIR + "/thumbnail";
    public static String RECORD_LT_TMP_DIR = RECORD_DIR+"/lt_tmp";

    /**
     * As with the record paths, the two derived app directories keep the value APP_DIR had at
     * class initialization.
     */
    public static String APP_DIR = "/ac18";
    public static String APP_THUMB_TMP_DIR = APP_DIR + "/thumbnail";
    public static String APP_TTS_TMP_DIR = APP_DIR + "/tts_tmp";
    public static String ALIBABA_ICON_FONT_PATH = "iconfont/iconfont.ttf";

    /**
     * 60 * 1000L is computed in long arithmetic; the hour and day spans chain from it to 3,600,000
     * and 86,400,000 ms, evaluated once in declaration order.
     */
    public static long ONE_MINUTE_IN_MS = 60* 1000L;
    public static long ONE_HOUR_IN_MS = ONE_MINUTE_IN_MS * 60;
    public static long ONE_DAY_IN_MS = ONE_HOUR_IN_MS * 24;

    public static String FUNCTION_SUPPORT_LT_TRANS = "lt_trans_channel";
    public static String FUNCTION_SUPPORT_LT_CLOUD3_0 = "lt_cloud_3_0";
    public static String FUNCTION_SUPPORT_MOBILE_TTS = "mobile_tts";    //手机TTS
    public static String FUNCTION_SUPPORT_PTZ_PRESET = "ptz_preset"; //摇头机预置点功能
    public static String FUNCTION_SUPPORT_AUDIO_UPLOAD = "p2p_aud_upload";

}
