/*
 * Defines the integer message codes and the envelope object that screens pass through an event
 * bus. A sender wraps a code and any payload with NewMsg and posts it. Each subscriber switches on
 * _msg_type and casts _msg_body to the payload type agreed for that code; for example,
 * SEND_FEEDBACK_EMAIL carries a Boolean. The nested static classes are plain payload holders with
 * public fields that the receiver reads directly.
 */
package com.quarotec.androidp2pclientwithlt;

import glnk.media.VideoRenderer;

import java.nio.ByteBuffer;

public class EventMsg {
    /**
     * Codes are grouped by leading hex digits (0x1xxx playback and UI, 0x2xxx account and device
     * results, 0x3xxx settings, and so on). Nothing checks that they are unique. A new code that
     * equals an existing one would reach every subscriber case for either name. Declaration order
     * does not follow value order; for example, 0x1019 is declared before 0x1017.
     */
    public static final int VIDEO_WIN_SIZE_CHANGE = 0x1001;
    public static final int VIDEO_LAYOUT_CHANGE = 0x1002;
    public static final int WATCH_DIR_CHANGE = 0x1003;
    public static final int VIDEO_PLAY_STATE_CHANGE = 0x1004;
    public static final int LIST_LOAD_FINISHED = 0x1005;
    public static final int PLAYER_UPDATE_PROGRESS = 0x1006;
    public static final int ACTION_CHANGE_DEV_NAME = 0x1007;
    public static final int ACTION_DELETE_DEVICE = 0x1008;
    public static final int LAN_DEVICE_STATE_CHANGE = 0x1009;
    public static final int PLAYBACK_GET_REC_LIST = 0x1010;
    public static final int PLAYBACK_GET_REC_LIST_FINISHED = 0x1011;
    public static final int PLAYBACK_TIME_CHANGED = 0x1012;
    public static final int PLAYBACK_TIMEBAR_SEEK_FINISH = 0x1013;
    public static final int PLAYBACK_END_CTRL = 0x1014;
    public static final int TALK_AMPLITUDE_UPDATE = 0x1015;
    public static final int SREAMRATE_UPDATE = 0x1016;
    public static final int PLAYBACK_REQUEST_AGAIN = 0x1019;
    public static final int DEVICE_THUMB_CHANGED = 0x1018;
    public static final int ACTION_MODIFY_P2P_PWD = 0x1017;
    public static final int PLAYBACK_SLOW_SPEED = 0x1020;

    /**
     * Codes for switching list fragments and refreshing the cloud list.
     */
    public static final int CHANGE_TO_REC_LIST_FRAG = 0x4001;
    public static final int CHANGE_TO_CLOUD_LIST_FRAG = 0x4002;
    public static final int REQUEST_CLOUD_LIST_UPDATE = 0x4003;

    public static final int TICK_TIMEOUT = 0x6001;
    public static final int AP_CONFIG_RESULT = 0x6002;
    public static final int WEB_LOAD_TIMEOUT = 0x6003;
    public static final int CLOUD_REC_SEARCH_END = 0x6004;
    public static final int CLOUD_PLAYER_LAYOUT_CHANGE = 0x6005;
    public static final int CLOUD_LOAD_URL = 0x6006;
    public static final int SHARE_DEV_CHANGE = 0x6010;

    public static final int UPGRADE_CHECK_RESULT = 0x8000;
    public static final int UPGRADE_AUTO_CHECK_RESULT = 0x8001;

    /**
     * Result codes for account, binding and sharing requests; 0x2101 and 0x2102 form a separate
     * pair.
     */
    public static final int LT_REGISTER_RESULT = 0x2001;
    public static final int LT_LOGIN_RESULT = 0x2002;
    public static final int LT_DEVICE_STATE_CHANGE = 0x2003;
    public static final int LT_LAN_DEVICE_ADD = 0x2004;
    public static final int LT_BIND_RESULT = 0x2005;
    public static final int LT_GET_USER_INFO_RESULT = 0x2006;
    public static final int LT_DEL_DEVICE_RESULT = 0x2008;
    public static final int LT_EDIT_DEV_INFO_RESULT = 0x2007;
    public static final int LT_EDIT_USER_INFO_PWD_RESULT = 0x2009;
    public static final int LT_UPLOAD_IMAGE_FILE = 0x2015;
    public static final int LT_EDIT_USER_INFO_HEADERIMG_RESULT = 0x2010;
    public static final int LT_EDIT_USER_INFO_SECURITY_RESULT = 0x2011;
    public static final int LT_GET_SECURITY_QUESTION_RESULT = 0x2016;
    public static final int LT_GET_PWD_BY_SECURITY_RESULT = 0x2017;
    public static final int LT_GET_SHARE_DEV_LIST_RESULT = 0x2018;
    public static final int LT_ADD_SHARING_USER_RESULT = 0x2019;
    public static final int LT_LAN_DEVICE_SEARCH_FINISH = 0x2012;
    public static final int LT_DEL_SHARING_USER_RESULT = 0x2020;
    public static final int LT_ALARM_COMMING = 0x2102;
    public static final int LT_REINIT_ALARM_SERVER = 0x2101;
    public static final int LT_LAN_DEVICE_BINDABLE_CHANGE = 0x9001;


    /**
     * These codes exceed 0xFFFF (0x10001 is 65537) but still fit in an int. 0x10010 is a different
     * value from 0x1001, even though the two look alike.
     */
    public static final int LAN_UPGRADE_ON_LINE_CHANGE = 0x10001;
    public static final int LAN_UPGRADE_PROGRESS_CHANGE = 0x10002;

    public static final int SIMPLAY_PLAY_TIMEOUT = 0x10010;
    public static final int SIMPLAY_PLAY_STREAM_COM = 0x10011;
    public static final int PD_STREAM_COME = 0x10012;
    public static final int VIDEO_TIMESTAMP = 0x10013;
    public static final int STREAM_DATA = 0x10015;

    /**
     * At 0x0101 (257), this is the smallest code in the class.
     */
    public static final int NETWORK_AVAILABLE_CHANGE = 0x0101;

    public static final int UPDATE_DEVICE_AP_LIST = 0x10101;
    public static final int DEVICE_AP_LIST_CHANG = 0x10102;
    public static final int DEVICE_AP_CONNECT = 0x10103;
    public static final int TIME_TICK = 0x10105;
    public static final int VOICE_CFG_AMPLITUDE_UPDATE = 0x10104;
    public static final int DEVICE_VOICE_CFG_FOUND = 0x10106;
    public static final int IP_SET_FINISHED = 0x10014;

    public static final int LAN_SETTING_EXCHANGE_RESULT = 0x3001;
    public static final int LTP2P_SETTING_EXCHANGE_RESULT = 0x3002;
    public static final int LTP2P_LOGIN_WITH_WEIXIN = 0x3003;
    public static final int LTP2P_LOGIN_WITH_WEIXIN_CODE = 0x3004;
    public static final int SETTING_INIT_RESULT = 0x3005;
    public static final int SETTING_SET_FAIL = 0x3006;
    public static final int SETTING_SET_SUCCESS = 0x3007;
    public static final int LTP2P_AUTH_FAIL = 0x3008;
    public static final int SETTING_REBOOT_RESULT = 0x3009;
    public static final int LTP2P_TRY_PLAY_AGAIN = 0x3010;
    public static final int SETTING_GET_WIFI_AP_RESULT = 0x3011;
    public static final int SETTING_SET_WIFI_RESULT = 0x3012;
    public static final int SETTING_FORMAT_RESULT = 0x3013;
    public static final int SETTING_ABILITY_RESULT = 0x3014;
    public static final int LTP2P_DEV_NO_STREAM = 0x3015;

    public static final int TEXT_TO_SPEECH_SENDED = 0x7000;

    public static final int UPLOAD_FILE_FINISH = 0x10110;

    public static final int SEND_FEEDBACK_EMAIL = 0x5001;

    public static final int MP4_TRANSFORM_RESULT = 0x2424;

    public static final int LT_GET_CLOUD_DEVICE_INFO_RESULT = 0x2030;
    public static final int LT_GET_SINGLE_CLOUD_DEVICE_INFO_RESULT = 0x2031;
    public static final int LT_UPDATE_CLOUD_LIST = 0x2032;
    public static final int LT_CLOUD_EVENTS_COME = 0x2033;
    public static final int LT_UNBIND_RESULT = 0x2034;

    /**
     * The only constructor always overwrites this initial value. The fields are public and
     * mutable, so any subscriber that receives the object can change what later subscribers see.
     */
    public int _msg_type = VIDEO_LAYOUT_CHANGE;
    public Object _msg_body = null;

    /**
     * Because the constructor is protected, outside code creates messages through NewMsg.
     */
    protected EventMsg(int msg_type, Object body) {
        _msg_type = msg_type;
        _msg_body = body;

    }

    /**
     * Returns Object rather than EventMsg. Event-bus delivery matches on the runtime class, so
     * subscriber methods that take an EventMsg parameter still receive it. A null body is
     * accepted, but a subscriber that unboxes the body would then fail.
     */
    public static Object NewMsg(int msg_type, Object body) {
        return new EventMsg(msg_type, body);
    }

    public static class VideoWinSizeChange {
        public int width;
        public int height;
        public VideoRenderer renderer;
    }

    /**
     * A position of -1 means no list item has been chosen yet.
     */
    public static class ChangDevName {
        public int position = -1;
        public String newName = "";
    }

    public static class LanSettingExchangeResult {
        public long lUser;
        public int cmd;
        public int flag = 0;
        public String response;
    }

    public static class LTP2PSettingExchangeResult {
        public int type;
        public ByteBuffer response;
        public String uid;
    }

    /**
     * Generic outcome payload: a success flag plus an int reason code.
     */
    public static class SuccessOrNot {
        public boolean result;
        public int reason;
    }

    public static class LanUpgradeOnlineResult {
        public long lUser;
        public boolean isOnline = false;

        public LanUpgradeOnlineResult(long lUser, boolean iOnline) {
            this.lUser = lUser;
            this.isOnline = iOnline;
        }
    }

    public static class LanUpgradeProgressResult {
        public long lUser;
        public int progress = 0;

        public LanUpgradeProgressResult(long lUser, int progress) {
            this.lUser = lUser;
            this.progress = progress;
        }
    }

    /**
     * ret uses 1 for success and a negative value for the stage that failed. It stays 0 until one
     * of these values is assigned.
     */
    public static class ApConfigResult {
        public static final int RET_SUCCESS = 1;
        public static final int RET_FAIL_SEARCH = -1;
        public static final int RET_FAIL_LOGIN = -2;
        public static final int RET_FAIL_GET_PARAM = -3;
        public static final int RET_FAIL_SET_PARAM = -4;

        public int ret = 0;
        public String apSsid = "";
        public String uid = "";
        public String username = "";
        public String password = "";
    }

    /**
     * Constructor arguments are copied straight into the fields. The data array reference is
     * stored as passed, so later writes to that buffer by the caller show through in the message.
     */
    public static class STREAM_DATA_ASYNC {
        public STREAM_DATA_ASYNC(int _ch, int _type, byte[] _data, int _length, int _timestamp, boolean _isIFrame) {
            ch = _ch;
            video_or_audio = _type;
            data = _data;
            frameIndex = _length;
            timestamp = _timestamp;
            isIFrame = _isIFrame;
        }

        public int ch;
        public int video_or_audio;
        public int frameIndex;
        public int timestamp;
        public boolean isIFrame;
        public byte[] data;
    }
}
