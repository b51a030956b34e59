/*
 * Defines shared integer constants for the cloud features: configuration type codes, configuration
 * error codes near 8000, and negative cloud error and playback status codes.
 */
package com.quarotec.androidp2pclientwithlt;

public class LTCloudDefines {
    //alioss start
    public static int ALI_CONFIG_TYPE_UNKNOW = 0;
    /**
     * Type codes run from ALI_CONFIG_TYPE_UNKNOW at 0 up to 4. Unlike the codes below they are not
     * final, so they are not compile-time constants and cannot be used as switch case labels.
     */
    public static int ALI_CONFIG_TYPE_IFRAME = 1;
    public static int ALI_CONFIG_TYPE_ALARM = 2;
    public static int ALI_CONFIG_TYPE_THUMBNAIL = 3;
    public static int ALI_CONFIG_TYPE_ALARM_VIDEO = 4;

    /**
     * Zero means success, and each failure code in this group lies between 8000 and 8004.
     */
    public static final int ALI_OPT_CONFIG_ERR_SUCCESS = 0;
    public static final int ALI_OPT_CONFIG_ERR_PARSECONFIG = 8000;
    public static final int ALI_OPT_CONFIG_ERR_TYPE = 8001;
    public static final int ALI_OPT_CONFIG_ERR_NO_MOREDATA = 8002;
    public static final int ALI_OPT_CONFIG_ERR_NO_AUTH = 8003;
    public static final int ALI_OPT_CONFIG_ERR_DEVSTATE = 8004;
    //alioss end

    //cloud3 start

    public static final int CLOUD3_ERR_UNAUTH = -5100;
    public static final int CLOUD3_ERR_REQ_KEY_FAILED = -5101;
    public static final int CLOUD3_ERR_NO_RS = -5110;
    public static final int CONN_LBS_NXDOMAIN = -5300;
    public static final int CLOUD3_ERR_CONN_ALI_SVR = -4000;

    //回放相关的状态
    //CLOUD3_ERR_PLAY_ORDER表示操作顺序不对
    public static final int CLOUD3_ERR_PLAY_ORDER = -7000;
    /**
     * Playback status codes run from -7000 down to -7005.
     */
    public static final int CLOUD3_ERR_PLAY_NOSTREAM = -7001;
    //CLOUD3_ERR_STREAM_INFO解析码流信息出错
    public static final int CLOUD3_ERR_STREAM_INFO = -7002;
    public static final int CLOUD3_ERR_VIDEOTIME_OUT = -7003;
    public static final int CLOUD3_ERR_DOWNLOAD_END = -7004;//文件已经下载完成
    public static final int CLOUD3_ERR_PLAY_END = -7005;//文件已经播放完毕
}
