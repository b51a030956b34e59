/*
 * Drives one device's settings over a P2P config channel. It opens the channel, fetches the
 * current configuration in a background retry loop, lets callers read and change cached settings,
 * and reports outcomes through a SettingChangeListener. Every request goes out through mSettingChn
 * with a numeric command code. Every binary reply arrives in GlnkCfgDataSource.onIOCtrl, which
 * reposts it on a private EventBus so Event can decode it by type and either fill a cached model
 * or fire a listener callback. The getters read those cached models directly, so they depend on
 * the fetch having succeeded. A heartbeat thread keeps the channel alive once it is authorized,
 * and stop tears everything down.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.PrivateProto.GLNK_DeviceStorageResponset;
import com.quarotec.androidp2pclientwithlt.PrivateProto.JsonGenerator_setting;
import com.quarotec.androidp2pclientwithlt.PrivateProto.LTMotionDetectOptModel;
import com.quarotec.androidp2pclientwithlt.PrivateProto.LTVideoRecordOptModel;
import com.quarotec.androidp2pclientwithlt.PrivateProto.LT_PrivDef;
import com.quarotec.androidp2pclientwithlt.PrivateProto.RC4_Base64_encode_decode;
import com.quarotec.androidp2pclientwithlt.PrivateProto.TLV_V_FormatStorage_Req;
import com.quarotec.androidp2pclientwithlt.PrivateProto.TLV_V_FormatStorage_Rsp;
import com.quarotec.androidp2pclientwithlt.PrivateProto.TLV_V_WifiConfigRequest;
import com.quarotec.androidp2pclientwithlt.PrivateProto.VideoInfo;
import com.quarotec.androidp2pclientwithlt.PrivateProto._TLV_V_TIMESYNREQ;
import com.quarotec.androidp2pclientwithlt.PrivateProto._TLV_V_WifiSearchResponse;
import com.quarotec.androidp2pclientwithlt.utils.BytesHexStrTranslate;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * One instance serves one device id. The constructor chosen decides whether a full config fetch
 * runs or only an authorization wait.
 */
public class LTP2PSettingCtrl extends SettingCtrl{
    private static final String TAG = "LTP2PSettingCtrl";

    /**
     * Config channel, created and started under GlobalData.ltApiLocker in either constructor. stop
     * sets it to null, so every method that sends must be called before stop.
     */
    private GlnkChannel mSettingChn;
    /**
     * Device id. It is compared with each reply's uid and appended to "GLOPT" to form the key for
     * encoding and decoding JSON payloads.
     */
    private String  mGid;
    private Context mContext;
    /**
     * Background thread running getCfgRunnable or getCfgRunnable1; stopGetCfgThread interrupts it
     * and clears this field.
     */
    private Thread mGetCfgThread = null;
    /**
     * The three ...Only flags pick a reduced mode for the fetch loop and for isAllReady. When all
     * are false, storage, video info, motion detect and video record configs are all required.
     */
    private boolean mIsSetStreamBitOnly = false;
    private boolean mIsSetWifiOnly = false;
    private boolean mIsStorageMngOnly = false;
    private SettingChangeListener mListener = null;

    /**
     * Set from onAuthorized on the channel callback thread and polled by the fetch threads to know
     * when requests may be sent.
     */
    private boolean isCfgChnAuthed = false;
    /**
     * Time of the last keepalive in milliseconds, used only by hb_runnable.
     */
    private long hb_time_last = 0;
    /**
     * Heartbeat thread, started on the first successful authorization while this field is null.
     */
    private Thread heartbeatTid = null;

    /**
     * Cached device state. Each field stays null until Event decodes its reply, and isAllReady
     * checks these for null to decide that fetching is done.
     */
    private VideoInfo mVideoInfo = null;
    private GLNK_DeviceStorageResponset deviceStorageList = null;
    private LTMotionDetectOptModel mMotionDetectConfig = null;
    private LTVideoRecordOptModel mVideoRecordConfig = null;
    private _TLV_V_WifiSearchResponse mWifiApInfos = null;
    /**
     * Pending markers set by the set* methods. The next reply with code 1021 clears them and fires
     * the matching listener callback.
     */
    private boolean RecordChangeMarker = false;
    private boolean MotionSensitivityChangeMarker = false;
    private boolean PersonDetectChangeMarker = false;
    /**
     * Private bus. Only onIOCtrl posts to it and only this instance is registered, so replies
     * reach Event in this object alone.
     */
    EventBus myEventBus;


    /**
     * Channel callback sink bound to one uid. It copies each binary reply into an event and tracks
     * authorization.
     */
    class GlnkCfgDataSource extends DataSourceListener2{
        String uid;

        public GlnkCfgDataSource(String uid){
            this.uid = uid;
        }

        @Override
        public void onPermision(int p) {

        }

        @Override
        public void onIOCtrl(int type, byte[] data) {
            Log.d(TAG,uid + " onIOCtrl type:" + type);
            EventMsg.LTP2PSettingExchangeResult r = new EventMsg.LTP2PSettingExchangeResult();
            r.uid = uid;
            r.type = type;
            // Copies the reply into a heap buffer whose backing array is exactly data.length long;
            // Event later reads that array whole with array().
            r.response = ByteBuffer.allocate(data.length).put(data);
            // With ThreadMode.POSTING, Event runs synchronously inside this call, on the channel's
            // callback thread.
            myEventBus.post(EventMsg.NewMsg(EventMsg.LTP2P_SETTING_EXCHANGE_RESULT,r));
        }

        @Override
        public void onDisconnected(int code) {
            super.onDisconnected(code);
            Log.d(TAG,uid + " onDisconnected:" + code);
        }

        @Override
        public void onConnected(int sessionid, String remote_ip, int remote_port){
            super.onConnected(sessionid,remote_ip,remote_port);
            Log.d(TAG,uid + " onConnected:" + sessionid);
        }

        @Override
        public void onAuthorized(int result) {
            Log.d(TAG,uid + " onAuthorized:" + result);
            // Only result 1 counts as authorized. Any other value clears the flag, so the fetch
            // loops keep waiting.
            isCfgChnAuthed = (result == 0x01);
            // The null check keeps a later re-authorization from starting a second heartbeat
            // thread.
            if(isCfgChnAuthed && heartbeatTid == null){
                heartbeatTid = new Thread(hb_runnable);
                heartbeatTid.start();
            }
        }

        public void onRecvDevRecVersion(int version_type, int version_code) {

        }

        @Override
        public void onIOCtrlByManu(byte[] data) {
            Log.d(TAG,uid + " onIOCtrlByManu :" + new String(data));
            // Replies to XML requests, such as the one built by generateAJNormalConfigString,
            // arrive here instead of in onIOCtrl.
            String mdata = new String(data);
            if (mdata.startsWith("<?xml")) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    // Refuse DOCTYPE declarations so no external entities get resolved.
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (Exception e) {
                    // Fallback for parser implementations that reject the DOCTYPE feature.
                    dbf.setExpandEntityReferences(false);
                }
                try {
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new ByteArrayInputStream(mdata.getBytes()));
                    // Any parse failure is caught and printed, so a malformed reply leaves all
                    // cached state unchanged.
                    doc.getElementsByTagName("XML_TOPSEE").item(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Full fetch loop of up to five rounds. Each round sends the requests still unanswered for the
     * selected mode, then sleeps so replies can fill the caches before isAllReady is checked. It
     * calls OnSettingInitResult once, with true only if isAllReady passed. An interrupt during one
     * of the later sleeps returns without any callback.
     */
    private Runnable getCfgRunnable = new Runnable() {
        @Override
        public void run() {
            boolean success = false;
            int tryCount = 5;
            boolean isRunning = true;
            boolean isNotify = false;
            boolean isSentWg = false;
            // A round spent waiting for authorization still counts. For example, if auth takes 6
            // s, two rounds are used up waiting (up to 4 s each), and only three rounds remain for
            // requests.
            while(tryCount-- > 0 && isRunning){

                if(!isCfgChnAuthed){//wait authed...
                    isNotify = true;
                    int t = 10;
                    // Waits at most 10 x 400 ms = 4 s, leaving early once authorized. An interrupt
                    // here also stops the outer loop, and the listener is then told false.
                    while(t-- > 0){
                        try {
                            Thread.sleep(400);
                        } catch (Exception e) {
                            isRunning = false;
                            break;
                        }

                        if(isCfgChnAuthed){
                            break;
                        }
                    }
                    Log.d(TAG,"wait config channel connect...");
                    // Moves to the next round so the requests below only go out on an authorized
                    // channel.
                    continue;
                }

                boolean canGetWifi = false;
                boolean canGetStorage = false;
                boolean canGetVideoInfo = false;

                // If more than one flag is set, wifi takes precedence, then stream bit, then
                // storage. With none set, storage and video info are both fetched.
                if (mIsSetWifiOnly) {
                    canGetWifi = true;
                } else if (mIsSetStreamBitOnly) {
                    canGetVideoInfo = true;
                } else if (mIsStorageMngOnly) {
                    canGetStorage = true;
                } else {
                    canGetStorage = true;
                    canGetVideoInfo = true;
                }

                // Sends JSON command 1038 plus an XML message with code 802 on the manufacturer
                // path. Only the 1039 case in Event sets mVideoInfo, so both requests repeat each
                // round until that reply is seen.
                if(canGetVideoInfo && mVideoInfo == null){//send get video data
                    String str = JsonGenerator_setting.getInstance().getVideoPhotoJson(mGid,String.valueOf(1038));
                    mSettingChn.sendData(1038,str.getBytes());

                    str = generateAJNormalConfigString(802,null);
                    mSettingChn.sendManuData(str.getBytes());
                }

                if (canGetWifi && mWifiApInfos == null) {
                    // The wifi search goes out once per run because isSentWg persists across
                    // rounds. Later rounds only wait another 2 s for the reply.
                    if (!isSentWg) {
                        Log.i(TAG, "Send get wifi list request.");
                        isSentWg = true;
                        mSettingChn.sendData(LT_PrivDef.TLV_T_WIFISEARCH_REQ, "\0".getBytes());
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        return;
                    }
                }

                if (canGetStorage && deviceStorageList == null) {
                    if(deviceStorageList == null){
                        Log.d(TAG,"get storage info msg send!");
                        // Unlike the wifi search, this request repeats every round until a 1223
                        // reply fills deviceStorageList.
                        mSettingChn.sendData(1222, "\0".getBytes());
                    }
                    // Adds an extra 2 s wait only in storage-only mode, on top of the shared 1.5 s
                    // wait below.
                    if (mIsStorageMngOnly) {
                        try {
                            Thread.sleep(2000);
                        } catch (Exception e) {
                            return;
                        }
                    }
                }

                // Get record config info.
                if (!mIsSetStreamBitOnly && !mIsSetWifiOnly && !mIsStorageMngOnly) {
                    // get motion detect config.
                    if (mMotionDetectConfig == null) {
                        sendGetMotionDetectCfgReq();
                    }
                    // get video record config.
                    if (mVideoRecordConfig == null) {
                        sendGetVideoRecordCfgReq();
                    }
                }

                // Gives replies time to arrive. Event fills the caches on the callback thread
                // while this thread sleeps.
                try {
                    Thread.sleep(1500);
                } catch (Exception e) {
                    return;
                }

                if(isAllReady()){
                    Log.i(TAG,"all info ready, stop get thread.");
                    success = true;
                    isNotify = true;
                    break;
                }
                // Marks that a round ran, so using up all five rounds still reports false to the
                // listener.
                isNotify = true;
            }

            if (isNotify) {
                mListener.OnSettingInitResult(success);
            }
        }
    };

    /**
     * Authorization-only wait used by the short constructor: up to two rounds of at most 4 s each.
     * The first round always sets isNotify, so OnSettingInitResult is always called exactly once,
     * reporting whether the channel got authorized.
     */
    private Runnable getCfgRunnable1 = new Runnable() {
        @Override
        public void run() {

            int tryCount = 2;
            boolean isRunning = true;
            boolean isNotify = false;
            while(tryCount-- > 0 && isRunning){
                if(!isCfgChnAuthed){//wait authed...
                    isNotify = true;
                    int t = 10;
                    while(t-- > 0){
                        try {
                            Thread.sleep(400);
                        } catch (Exception e) {
                            isRunning = false;
                            break;
                        }

                        if(isCfgChnAuthed){
                            break;
                        }
                    }
                    Log.d(TAG,"wait config channel connect...");
                }else {
                    isNotify = true;
                    break;
                }
            }


            if (isNotify) {
                mListener.OnSettingInitResult(isCfgChnAuthed);
            }
        }
    };

    /**
     * Lightweight setup. The channel starts without setReconnectable, and no configuration
     * requests are sent; getCfgRunnable1 only waits for authorization.
     */
    public LTP2PSettingCtrl(Context context, String uid, String user, String pwd,
                            SettingChangeListener listener){
        mContext = context;
        mGid = uid;
        mListener = listener;

        // The bus is registered before the channel starts, so replies arriving right after start
        // already find Event.
        myEventBus = new EventBus();
        myEventBus.register(this);

        // Channel creation and start are serialized with the other channel calls guarded by
        // GlobalData.ltApiLocker.
        synchronized (GlobalData.ltApiLocker) {
            mSettingChn = new GlnkChannel(new GlnkCfgDataSource(uid));
            mSettingChn.setMetaData(uid, user, pwd, 0, 3, 2);
            mSettingChn.start();
        }
        mGetCfgThread = new Thread(getCfgRunnable1);
        mGetCfgThread.start();
    }

    /**
     * Full setup: a reconnectable channel plus the retry fetch in getCfgRunnable, restricted by
     * the three Only flags.
     */
    public LTP2PSettingCtrl(Context context,String uid, String user, String pwd,
                            boolean isSetStreamBiteOnly, boolean isSetWifiOnly, boolean isStorageMngOnly,
                            SettingChangeListener listener){
        mContext = context;
        mGid = uid;
        mIsSetStreamBitOnly = isSetStreamBiteOnly;
        mIsSetWifiOnly = isSetWifiOnly;
        mIsStorageMngOnly = isStorageMngOnly;
        mListener = listener;

        myEventBus = new EventBus();
        myEventBus.register(this);

        synchronized (GlobalData.ltApiLocker) {
            mSettingChn = new GlnkChannel(new GlnkCfgDataSource(uid));
            mSettingChn.setMetaData(uid, user, pwd, 0, 3, 2);
            mSettingChn.setReconnectable(true);
            mSettingChn.start();
        }

        // Interrupts and replaces any running fetch thread before starting a new one.
        startGetConfigAll();
    }

    /**
     * Interrupts the fetch thread and heartbeat first, then stops and releases the channel under
     * the shared lock, and finally unregisters from the bus. Errors while stopping are printed and
     * do not skip the unregister.
     */
    @Override
    public void stop(){
        stopGetCfgThread();

        try {
            if (heartbeatTid != null) {
                heartbeatTid.interrupt();
                heartbeatTid = null;
            }
            synchronized (GlobalData.ltApiLocker) {
                if (mSettingChn != null) {
                    mSettingChn.stop();
                    mSettingChn.release();
                    mSettingChn = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        myEventBus.unregister(this);
    }

    /**
     * The mode flags are checked here in the order stream bit, wifi, storage. The full mode needs
     * all four cached models.
     */
    @Override
    public boolean isAllReady(){
        if (mIsSetStreamBitOnly) {
            if (mVideoInfo != null) {
                return true;
            }
        } else if (mIsSetWifiOnly) {
            if (mWifiApInfos != null) {
                return true;
            }
        } else if (mIsStorageMngOnly) {
            if (deviceStorageList != null) {
                return true;
            }
        } else {
            if (mVideoInfo != null && deviceStorageList != null && mMotionDetectConfig != null
                    && mVideoRecordConfig != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads the cached video info directly, so a decoded 1039 reply must come first. 1 means
     * flipped, 0 means not.
     */
    @Override
    public VideoFlip getVideoFlip(){
        VideoFlip videoFlip = new VideoFlip();
        videoFlip.vflip = mVideoInfo.isVerticalRotation()?1:0;
        videoFlip.hflip = mVideoInfo.isHorizontalRotation()?1:0;
        return videoFlip;
    }

    /**
     * Edits the cached video info in place and sends the whole object as command 1036. The true
     * return only means it was sent; the device's 1037 reply later triggers
     * OnSetVideoCaptureResult.
     */
    @Override
    public boolean setVideoFlip(VideoFlip videoFlip){
        mVideoInfo.setHorizontalRotation(videoFlip.hflip != 0);
        mVideoInfo.setVerticalRotation(videoFlip.vflip != 0);
        Log.d(TAG,"setVideoFlip mVideoInfo:" + mVideoInfo.toString());
        String str = JsonGenerator_setting.getInstance().setVideoPhotoJson(mGid,mVideoInfo);
        synchronized (GlobalData.ltApiLocker) {
            mSettingChn.sendData(1036, str.getBytes());
        }

        return true;
    }

    /**
     * Maps the first channel's device level onto a 0 to 100 scale: 1 gives 90, 2 gives 80, 3 gives
     * 70, 4 gives 60, 5 gives 50, and any other level also gives 80. A closed channel, or a config
     * never fetched, gives 0.
     */
    @Override
    public int getMotionSensitivity(){
        try {
            if (!mMotionDetectConfig.MotionDetectOpt.MotionDetectList.get(0).ChannelOpen) return 0;

            int sensitivity = mMotionDetectConfig.MotionDetectOpt.MotionDetectList.get(0).Sensitivity;

            switch (sensitivity){
                case 1:
                    return 90;
                case 3:
                    return 70;
                case 4:
                    return 60;
                case 5:
                    return 50;
                case 2:
                default:
                    return 80;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Inverse of getMotionSensitivity using thresholds, so a round trip snaps down to a step. For
     * example, 85 becomes level 2 and reads back as 80, and 55 becomes level 5 and reads back as
     * 50. Zero closes the channel and keeps the old level.
     */
    @Override
    public boolean setMotionSensitivity(int value){
        try {
            // Set before sending, so the next 1021 reply fires OnSetMotionSensitivityResult.
            MotionSensitivityChangeMarker = true;
            if (value == 0) {
                mMotionDetectConfig.MotionDetectOpt.MotionDetectList.get(0).ChannelOpen = false;
            } else {
                int sensitivity = 0;

                if (value >= 90) {
                    sensitivity = 1;
                } else if (value >= 80) {
                    sensitivity = 2;
                } else if (value >= 70) {
                    sensitivity = 3;
                } else if (value >= 60) {
                    sensitivity = 4;
                } else {
                    sensitivity = 5;
                }

                mMotionDetectConfig.MotionDetectOpt.MotionDetectList.get(0).ChannelOpen = true;
                mMotionDetectConfig.MotionDetectOpt.MotionDetectList.get(0).Sensitivity = sensitivity;
            }

            // The whole motion config is sent as command 1020, encoded with the same "GLOPT" plus
            // device id key that Event uses to decode replies.
            String jsonString = JSON.toJSONString(mMotionDetectConfig);
            Log.d(TAG,"set sensitivity json:" + jsonString);
            RC4_Base64_encode_decode bd = new RC4_Base64_encode_decode();
            String encJson = bd.encode3(jsonString,"GLOPT" + mGid);


            synchronized (GlobalData.ltApiLocker) {
                mSettingChn.sendData(1020, encJson.getBytes());
            }
        } catch (Exception e) {
            // Any exception, including a config that was never fetched, returns false.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Person detection is reduced to on or off. Any positive dayNight value reads as 80; zero or
     * an error reads as 0.
     */
    @Override
    public int getPDSensitivity(){
        try {
            if (mMotionDetectConfig.MotionDetectOpt.HumanDetectOpt.dayNight > 0) return 80;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Any positive value writes dayNight 3, and zero or a negative value writes 0, so
     * getPDSensitivity then returns 80 or 0. The device's answer arrives later as a 1021 reply.
     */
    @Override
    public boolean setPDSensitivity(int value){
        PersonDetectChangeMarker = true;
        try {
            if (value > 0) {
                mMotionDetectConfig.MotionDetectOpt.HumanDetectOpt.dayNight = 3;
            } else {
                mMotionDetectConfig.MotionDetectOpt.HumanDetectOpt.dayNight = 0;
            }

            String jsonString = JSON.toJSONString(mMotionDetectConfig);
            Log.d(TAG,"set pd json:" + jsonString);
            RC4_Base64_encode_decode bd = new RC4_Base64_encode_decode();
            String encJson = bd.encode3(jsonString,"GLOPT" + mGid);
            synchronized (GlobalData.ltApiLocker) {
                mSettingChn.sendData(1020, encJson.getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds one StorageInfo per device storage entry. DevName holds the numeric StorageID as
     * text, which formatStorage parses back. It reads deviceStorageList directly, so the storage
     * reply must come first.
     */
    @Override
    public List<StorageInfo> getStorageInfo(){
        List<StorageInfo> storageInfoList = new ArrayList<>();

        for(GLNK_DeviceStorageResponset.GLNK_DeviceStorageList dl:deviceStorageList.DeviceStorageList){
            StorageInfo storageInfo = new StorageInfo();
            storageInfo.DevName = String.valueOf(dl.StorageID);
            // Every listed storage is reported as mounted, and the capacity fields are copied
            // unchanged.
            storageInfo.Mounted = true;
            storageInfo.Total = dl.StorageCap;
            storageInfo.Free = dl.StorageCapRemain;
            storageInfoList.add(storageInfo);
        }

        return storageInfoList;
    }

    /**
     * Returns 1 when the first video-record channel is open, otherwise 2 when motion detection
     * records locally, otherwise 0. Continuous recording wins even if motion recording is also on.
     * Missing configs yield 0.
     */
    @Override
    public int getRecordMode(){
        try {
            if (mVideoRecordConfig.VideoRecordOpt.VideoRecordList.get(0).ChannelOpen) {
                return 1;
            } else if (mMotionDetectConfig.MotionDetectOpt.MotionDetectList.get(0).LocalVideo) {
                return 2;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Rewrites both cached configs so at most one recording path is active, then sends both as
     * command 1020. Mode 2 is motion-triggered local video, mode 1 is continuous recording, and
     * any other value turns both off.
     */
    @Override
    public boolean setRecordMode(int mode){
        // Each call sends two 1020 messages. The first 1021 reply clears RecordChangeMarker and
        // reports success, so a second reply is only logged as ignored.
        try {
            // Save the change marker status.
            RecordChangeMarker = true;
            if (mode == 2) {
                // Set video record close.
                mVideoRecordConfig.VideoRecordOpt.VideoRecordList.get(0).ChannelOpen = false;
                mMotionDetectConfig.MotionDetectOpt.MotionDetectList.get(0).LocalVideo = true;
                mMotionDetectConfig.MotionDetectOpt.MotionDetectList.get(0).IsAllTheTime = true;
                // In this mode the motion config is sent before the record config, the reverse of
                // mode 1.
                String jsonString = JSON.toJSONString(mMotionDetectConfig);
                Log.d(TAG, "set json:" + jsonString);
                RC4_Base64_encode_decode bd = new RC4_Base64_encode_decode();
                String encJson = bd.encode3(jsonString, "GLOPT" + mGid);
                synchronized (GlobalData.ltApiLocker) {
                    mSettingChn.sendData(1020, encJson.getBytes());
                }
                // Send set video record config.
                jsonString = JSON.toJSONString(mVideoRecordConfig);
                RC4_Base64_encode_decode bd1 = new RC4_Base64_encode_decode();
                encJson = bd1.encode3(jsonString, "GLOPT" + mGid);
                synchronized (GlobalData.ltApiLocker) {
                    mSettingChn.sendData(1020, encJson.getBytes());
                }
            } else if(mode == 1) {
                // Set motion detect local video close.
                mMotionDetectConfig.MotionDetectOpt.MotionDetectList.get(0).LocalVideo = false;
                mVideoRecordConfig.VideoRecordOpt.VideoRecordList.get(0).ChannelOpen = true;
                mVideoRecordConfig.VideoRecordOpt.VideoRecordList.get(0).IsAllTheTime = true;
                String jsonString = JSON.toJSONString(mVideoRecordConfig);
                Log.d(TAG, "set json:" + jsonString);
                RC4_Base64_encode_decode bd = new RC4_Base64_encode_decode();
                String encJson = bd.encode3(jsonString, "GLOPT" + mGid);
                synchronized (GlobalData.ltApiLocker) {
                    mSettingChn.sendData(1020, encJson.getBytes());
                }
                // Send set motion detect config.
                jsonString = JSON.toJSONString(mMotionDetectConfig);
                RC4_Base64_encode_decode bd1 = new RC4_Base64_encode_decode();
                encJson = bd1.encode3(jsonString, "GLOPT" + mGid);
                synchronized (GlobalData.ltApiLocker) {
                    mSettingChn.sendData(1020, encJson.getBytes());
                }
            } else {
                // Set video record close.
                mMotionDetectConfig.MotionDetectOpt.MotionDetectList.get(0).LocalVideo = false;
                mVideoRecordConfig.VideoRecordOpt.VideoRecordList.get(0).ChannelOpen = false;
                // Send set video record config.
                String jsonString = JSON.toJSONString(mVideoRecordConfig);
                RC4_Base64_encode_decode bd = new RC4_Base64_encode_decode();
                String encJson = bd.encode3(jsonString,"GLOPT" + mGid);
                synchronized (GlobalData.ltApiLocker) {
                    mSettingChn.sendData(1020, encJson.getBytes());
                }

                // Set motion detect local video close.
                jsonString = JSON.toJSONString(mMotionDetectConfig);
                RC4_Base64_encode_decode bd1 = new RC4_Base64_encode_decode();
                encJson = bd1.encode3(jsonString,"GLOPT" + mGid);
                synchronized (GlobalData.ltApiLocker) {
                    mSettingChn.sendData(1020, encJson.getBytes());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds a time-sync record from the phone's clock and sends it as command 1007. The device's
     * 1008 reply calls OnSyncTimeResult.
     */
    @Override
    public boolean syncTime(Locale locale){
        byte[] sendData = null;
        _TLV_V_TIMESYNREQ ss = new _TLV_V_TIMESYNREQ();

        // istwelve is 1 only when the phone uses a 12-hour clock.
        if(DateFormat.is24HourFormat(mContext)){
            ss.istwelve = 0;
        }else{
            ss.istwelve = 1;
        }

        Calendar cal = Calendar.getInstance(locale);
        // Zone offset in seconds without daylight saving; for example, UTC+8 gives 28800000 / 1000
        // = 28800. The calendar uses the default time zone, and locale only affects calendar
        // rules.
        int zoneByCal = cal.get(Calendar.ZONE_OFFSET) / 1000;
        ss.zone = zoneByCal;

        TimeZone defaultTimeZone = TimeZone.getDefault();
        // dst is filled only while the default zone is in daylight time; for example, a one-hour
        // saving gives 3600.
        if (defaultTimeZone.inDaylightTime(new Date(System.currentTimeMillis()))) {
            ss.dst = defaultTimeZone.getDSTSavings() / 1000;
        }

        // sec holds Unix seconds, and usec receives the millisecond remainder 0 to 999, taken from
        // a separate clock read.
        ss.sec = Integer.parseInt(System.currentTimeMillis() / 1000 + "");
        ss.usec = Integer.parseInt(System.currentTimeMillis() % 1000 + "");

        try {
            sendData = ss.serialize();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If serialization failed, nothing is sent and false is returned.
        if (sendData != null) {
            mSettingChn.sendData(1007, sendData);
            return true;
        }

        return false;
    }

    /**
     * Sends command 1046 with its JSON body and returns true at once. OnRebootResult fires when a
     * 1047 reply arrives.
     */
    @Override
    public boolean rebootDevice(){
        //send reboot msg
        String rebootMsg = JsonGenerator_setting.getInstance().getVideoPhotoJson(mGid,String.valueOf(1046));
        mSettingChn.sendData(1046,rebootMsg.getBytes());

        return true;
    }

    /**
     * Sends command 1048 and returns true at once. OnRestoreResult fires when a 1049 reply
     * arrives.
     */
    @Override
    public boolean restoreDevice(){
        //send set factory msg
        String tmpStr = JsonGenerator_setting.getInstance().getVideoPhotoJson(mGid,String.valueOf(1048));
        mSettingChn.sendData(1048,tmpStr.getBytes());

        return true;
    }

    /**
     * Re-sends the search request with a single NUL byte as payload. The reply replaces
     * mWifiApInfos, so getWifiList shows the new list once it arrives.
     */
    @Override
    public boolean refreshWifiListRequest(){
        mSettingChn.sendData(LT_PrivDef.TLV_T_WIFISEARCH_REQ, "\0".getBytes());
        return true;
    }

    /**
     * Converts the cached search result, mapping level 0 to quality 90, level 1 to 75 and anything
     * else to 60. It needs a search reply first, and authMode carries each entry's name field.
     */
    @Override
    public List<WifiInfo> getWifiList(){
        List<WifiInfo> infolist = new ArrayList<>();
        for(_TLV_V_WifiSearchResponse._TLV_V_WifiInfo info:mWifiApInfos.WifiinfoList){
            WifiInfo wf = new WifiInfo();
            wf.ssid = info.ssid;
            wf.authMode = info.name;
            Log.d(TAG,"ssid:" + info.ssid + " name:" + info.name);
            if(info.level == 0){
                wf.quality = 90;
            }else if(info.level == 1){
                wf.quality = 75;
            }else{
                wf.quality = 60;
            }

            infolist.add(wf);
        }

        //sort by quality
        Collections.sort(infolist, new Comparator<WifiInfo>() {
            @Override
            public int compare(WifiInfo o1, WifiInfo o2) {
                if(o1.quality < o2.quality){
                    return 1;
                }else if(o1.quality == o2.quality){
                    return 0;
                }else{
                    return -1;
                }
            }
        });

        return infolist;
    }

    /**
     * Packs the device id, ssid and password into the fixed-size request via getByte. True means
     * sendData returned 0; the device's config reply is reported separately through
     * OnSetWifiConfigResult.
     */
    @Override
    public boolean setWifiConfig(String authMode, String ssid, String pwd){
        try {
            byte[] sendData = getByte(mGid,ssid,pwd);

            int ret = mSettingChn.sendData(LT_PrivDef.TLV_T_WIFICONFIG_REQ, sendData);
            if (ret == 0) return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * ID is the DevName from getStorageInfo, and a non-numeric ID throws and returns false. The
     * outcome arrives later as a 1225 reply, where only result 1 counts as success.
     */
    @Override
    public boolean formatStorage(String ID){
        boolean bSucess = false;
        try {
            TLV_V_FormatStorage_Req fsr = new TLV_V_FormatStorage_Req();
            fsr.StorageID = Integer.valueOf(ID);
            mSettingChn.sendData(1224, fsr.seriealize());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return bSucess;
        }
    }

    @Override
    public String getCurrWifiSSID(){
        return "";
    }

    @Override
    public int getStreamQuality(int streamId){
        return 0;
    }

    @Override
    public boolean setStreamQuality(int streamId, int value){
        return false;
    }

    /**
     * Runs on the channel callback thread for each reply reposted by onIOCtrl; replies for another
     * uid are only logged. Each case either fills a cache the fetch loop is waiting for or fires
     * the listener callback for a pending set.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void Event(EventMsg evt){
        switch (evt._msg_type){
            case EventMsg.LTP2P_SETTING_EXCHANGE_RESULT:{
                EventMsg.LTP2PSettingExchangeResult r = (EventMsg.LTP2PSettingExchangeResult)evt._msg_body;
                if(!r.uid.equals(mGid)){
                    Log.w(TAG,"setting uid not the same??");
                }else{
                    switch (r.type){
                        case 1039: //camera config
                        {
                            // The payload is text encoded with the "GLOPT" plus uid key. A null
                            // decode result skips the reply.
                            String tmpStr = new RC4_Base64_encode_decode().decode3(new String(r.response.array()), "GLOPT" + r.uid);
                            if (tmpStr != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(tmpStr);
                                    // Only replies with ReSuc true replace mVideoInfo. getBoolean
                                    // throws if the key is missing, and the catch just prints the
                                    // error.
                                    if (jsonObject.getBoolean("ReSuc")) {
                                        JSONObject json = jsonObject.getJSONObject("ImageGetOpt");
                                        mVideoInfo = anaJson(json);
                                        Log.d(TAG,"mVideoInfo:" + mVideoInfo.toString());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                        case 1037: //set camera config
                            mListener.OnSetVideoCaptureResult(true);
                        break;
                        case LT_PrivDef.TLV_T_WIFISEARCH_RSP://get wifi list
                        {
                            _TLV_V_WifiSearchResponse wsp = new _TLV_V_WifiSearchResponse();
                            wsp.deserilize(r.response.array());
                            // A fresh search result replaces the previous list as a whole.
                            mWifiApInfos = wsp;
                            Log.d(TAG,"find wifi:" + wsp.getCount());
                        }
                            break;

                        case LT_PrivDef.TLV_T_WIFICONFIG_RSP://set wifi result
                            // Success is reported for any config reply; its payload is not
                            // examined.
                            mListener.OnSetWifiConfigResult(true);
                            break;

                        case 1008://sync time
                            mListener.OnSyncTimeResult(true);
                            break;

                        case 1223://get storage info
                        {
                            GLNK_DeviceStorageResponset dl = new GLNK_DeviceStorageResponset();
                            // The payload is parsed before the cache field is set, so isAllReady
                            // only sees a fully parsed list.
                            dl.deserilize(r.response.array());
                            Log.i(TAG,"storage data:" + BytesHexStrTranslate.bytesToHexFun1(r.response.array()));
                            deviceStorageList = dl;
                        }
                            break;

                        case 1225://format storage result
                        {
                            TLV_V_FormatStorage_Rsp rsp = new TLV_V_FormatStorage_Rsp();
                            rsp.deserialize(r.response.array());
                            if (rsp.resuslt == 1) {
                                mListener.OnFormatResult(true);
                            } else {
                                mListener.OnFormatResult(false);
                            }
                        }
                            break;

                        case 1047:
                            mListener.OnRebootResult(true);
                            break;

                        case 1049:
                            mListener.OnRestoreResult(true);
                            break;

                        // One 1021 reply clears every pending marker at once. If sensitivity and
                        // person detection were both changed, a single reply reports both.
                        case 1021: {
                            if (RecordChangeMarker) {
                                RecordChangeMarker = false;
                                mListener.OnSetRecordModeResult(true);
                            } else {
                                Log.d(TAG, "ignore this set record result");
                            }

                            if (MotionSensitivityChangeMarker) {
                                MotionSensitivityChangeMarker = false;
                                mListener.OnSetMotionSensitivityResult(true);
                            }

                            if (PersonDetectChangeMarker) {
                                PersonDetectChangeMarker = false;
                                mListener.OnSetPDSensitivityResult(true);
                            }
                        }
                        break;

                        case 1023:{
                            String tmpStr = new RC4_Base64_encode_decode().decode3(new String(r.response.array()), "GLOPT" + r.uid);
                            if(tmpStr != null) {
                                Log.d(TAG,"result:" + tmpStr);

                                try {
                                    // Record and motion configs both come back under 1023, so the
                                    // payload text is matched by key name. Record is tested first,
                                    // so a payload containing both names is parsed as a record
                                    // config.
                                    if (tmpStr.contains("VideoRecordOpt")){
                                        mVideoRecordConfig = JSON.parseObject(tmpStr, LTVideoRecordOptModel.class);
                                        Log.d(TAG, "mVideoRecordConfig.VideoRecordOpt.VideoRecClose:"
                                                + mVideoRecordConfig.VideoRecordOpt.VideoRecClose);
                                    } else if (tmpStr.contains("MotionDetectOpt")) {
                                        mMotionDetectConfig = JSON.parseObject(tmpStr, LTMotionDetectOptModel.class);
                                        Log.d(TAG, "mMotionDetectConfig.MotionDetectOpt.MDetectClose:"
                                                + mMotionDetectConfig.MotionDetectOpt.MDetectClose);
                                    } else {
                                        Log.e(TAG, "Not support opt.");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                            break;
                    }
                }
            }
            break;
        }
    }

    private void startGetConfigAll(){
        stopGetCfgThread();
        mGetCfgThread = new Thread(getCfgRunnable);
        mGetCfgThread.start();
    }

    /**
     * Interrupting makes the fetch loop's next sleep throw, which ends that loop. The field is
     * cleared even when there is no thread.
     */
    private void stopGetCfgThread(){
        try {
            if(mGetCfgThread != null){
                mGetCfgThread.interrupt();
            }
            mGetCfgThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the XML request for the manufacturer data path, with code as Msg_code. A null body
     * yields an empty MESSAGE_BODY element, as used for code 802.
     */
    private String generateAJNormalConfigString(int code,String body){
        String s = "<?xml version=\"1.0\" encoding=\"GB2312\" ?>"
                + "<XML_TOPSEE>\n"
                + "<MESSAGE_HEADER\n"
                + "Msg_type=\"SYSTEM_CONFIG_GET_MESSAGE\"\n"
                + "Msg_code=\"" + code + "\"\n"
                + "Msg_flag=\"0\"/>\n"
                + (body == null ? "<MESSAGE_BODY/>" : ("<MESSAGE_BODY> " + body + " <MESSAGE_BODY/>\n"))
                + "</XML_TOPSEE>";

        return s;
    }

    /**
     * Copies the image options from the 1039 reply. Missing keys fall back to org.json defaults: 0
     * for ints, false for booleans and an empty string for strings.
     */
    private VideoInfo anaJson(JSONObject json) {
        VideoInfo video = new VideoInfo();
        video.setColor(json.optInt("Color"));
        video.setContrast(json.optInt("Contrast"));
        Log.v("boshu",json.optBoolean("HorizontalRotation")+"?boolean");
        video.setHorizontalRotation(json.optBoolean("HorizontalRotation"));
        video.setInfrared(json.optString("Infrared"));
        video.setLightness(json.optInt("Lightness"));
        video.setSaturation(json.optInt("Saturation"));
        video.setSceneMode(json.optString("SceneMode"));
        video.setVerticalRotation(json.optBoolean("VerticalRotation"));
        return video;
    }

    /**
     * Copies each string into a zero-terminated fixed field, using the platform default charset:
     * at most 31 bytes of name, 32 of ssid and 31 of password. For example, a 40-byte password is
     * cut to its first 31 bytes, and index 31 is set to 0.
     */
    public byte[] getByte(String cameraName, String ssid, String wifiPwd) throws IOException {

        byte[] sendData = null;
        TLV_V_WifiConfigRequest tmpdata = new TLV_V_WifiConfigRequest();
        byte[] name = cameraName.getBytes();
        int cpyLen = 0;
        cpyLen = (name.length >= 31) ? 31 : name.length;
        for (int i = 0; i < cpyLen; i++) {
            tmpdata.name[i] = name[i];
        }
        tmpdata.name[cpyLen] = 0;

        byte[] ssidbytes = ssid.getBytes();
        cpyLen = (ssidbytes.length < 32) ? ssidbytes.length : 32;
        for (int i = 0; i < cpyLen; i++) {
            tmpdata.ssid[i] = ssidbytes[i];
        }
        tmpdata.ssid[cpyLen] = 0;

        byte[] wifipwd = wifiPwd.getBytes();
        cpyLen = (wifipwd.length < 31) ? wifipwd.length : 31;
        for (int i = 0; i < cpyLen; i++) {
            tmpdata.password[i] = wifipwd[i];
        }
        tmpdata.password[cpyLen] = 0;

        sendData = tmpdata.serialize();

        return sendData;
    }

    /**
     * Checks once a second and sends a keepalive when more than 3 * 6000 = 18000 ms have passed,
     * so the first one goes out about 19 s after authorization. An interrupt from stop ends the
     * loop.
     */
    Runnable hb_runnable = new Runnable() {
        @Override
        public void run() {
            hb_time_last = System.currentTimeMillis();
            while(true){
                long now = System.currentTimeMillis();
                if(now - hb_time_last > 3 * 6000){
                    mSettingChn.keepliveReq();
                    hb_time_last = now;
                    Log.d(TAG,"Send keep live request.");
                }

                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }

            }
        }
    };

    /**
     * Requests channel 0's motion detect config as encoded JSON
     * {"MotionDetectReq":{"Channels":"0"}} under command 1022. The 1023 reply is told apart by its
     * content.
     */
    private void sendGetMotionDetectCfgReq(){
        JSONObject objectInner = new JSONObject();
        JSONObject objectOut = new JSONObject();
        try {
            objectInner.put("Channels", "0");
            objectOut.put("MotionDetectReq", objectInner);
            RC4_Base64_encode_decode bd = new RC4_Base64_encode_decode();
            String send  = bd.encode3(objectOut.toString(), "GLOPT" + mGid);
            mSettingChn.sendData(1022, send.getBytes());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses the same command 1022 as the motion request, distinguished only by the VideoRecordReq
     * key. Both replies land in the 1023 case of Event.
     */
    private void sendGetVideoRecordCfgReq(){
        JSONObject objectInner = new JSONObject();
        JSONObject objectOut = new JSONObject();
        try {
            objectInner.put("Channels", "0");
            objectOut.put("VideoRecordReq", objectInner);
            RC4_Base64_encode_decode bd = new RC4_Base64_encode_decode();
            String send  = bd.encode3(objectOut.toString(), "GLOPT" + mGid);

            mSettingChn.sendData(1022, send.getBytes());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
