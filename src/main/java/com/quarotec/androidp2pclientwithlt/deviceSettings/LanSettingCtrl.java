/*
 * Drives a camera's settings over one of two transports: direct FunclibAgent calls keyed by a LAN
 * user handle, or XML messages sent over a Glnk P2P channel keyed by a device id. Each constructor
 * picks the transport and a fetch mode, copies capability flags from the device record, registers
 * with EventBus, and starts a loader thread that ends by calling OnSettingInitResult. Device
 * replies reach Event, either posted on the SDK side or built from P2P XML by
 * GlnkCfgDataSource.onIOCtrlByManu. Event stores each get reply in a shared public config field,
 * or turns a set reply into a SettingChangeListener callback. Getters and setters read and edit
 * those cached objects and send them back, so they need the fetch to have finished. stop ends the
 * timer, threads, channel and EventBus registration.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.util.Log;

import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.LanDeviceManager;
import com.quarotec.androidp2pclientwithlt.NetSDK_FileTransport;
import com.quarotec.androidp2pclientwithlt.utils.TranscodeUtils;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import ipc.android.sdk.com.NetSDK_AUDIO_PARAM_EXTEND;
import ipc.android.sdk.com.NetSDK_Media_Capability;
import ipc.android.sdk.com.NetSDK_Media_Video_Config;
import ipc.android.sdk.com.NetSDK_MotionDetectAlarm;
import ipc.android.sdk.com.NetSDK_PersonDetectAlarm;
import ipc.android.sdk.com.NetSDK_RecordConfig;
import ipc.android.sdk.com.NetSDK_RecordList;
import ipc.android.sdk.com.NetSDK_ServerConfig;
import ipc.android.sdk.com.NetSDK_Storage_Info;
import ipc.android.sdk.com.NetSDK_SyncTime;
import ipc.android.sdk.com.NetSDK_SysControlString;
import ipc.android.sdk.com.NetSDK_TemperatureHumilityAlarm;
import ipc.android.sdk.com.NetSDK_TimeZone_DST_Config;
import ipc.android.sdk.com.NetSDK_WifiApInfos;
import ipc.android.sdk.com.NetSDK_Wifi_Config;
import ipc.android.sdk.impl.FunclibAgent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LanSettingCtrl extends SettingCtrl {
    /**
     * SDK handle used in LAN mode. P2P constructors leave it at 0, and onIOCtrlByManu stamps this
     * same value on every result it posts, so Event's handle filter accepts P2P replies.
     */
    private long mUserHandle;
    private String mGid, mUsername, mPassword;
    private static final String TAG = "LanSettingCtrl";
    /**
     * P2P channel. It is replaced on each connect retry and released by stop. The send helpers,
     * the keepalive and the replacement all take GlobalData.ltApiLocker around it.
     */
    private GlnkChannel mSettingChn;
    /**
     * Current loader thread. startGetConfigAll interrupts the old one through stopGetCfgThread
     * before it installs a new one.
     */
    private Thread mGetCfgThread = null;
    // 如果为流畅度设置等, 只获取部分必要的参数来优化不必要的请求
    private boolean mIsSetStreamBitOnly = false;
    /**
     * Together with mIsSetStreamBitOnly, these flags pick a narrow mode. The loaders test wifi
     * first, while isAllReady tests stream first. With all of them false, the full fetch runs.
     */
    private boolean mIsSetWifiOnly = false;
    private SettingChangeListener mListener = null;
    private boolean mIsStorageMngOnly = false;
    /**
     * Set only by the constructors that take a gid. Every request helper and setter branches on
     * it, either sending XML over mSettingChn or calling FunclibAgent.
     */
    private boolean mIsP2pTransMode = false;
    /**
     * Device record found by handle or gid. When the lookup fails it is null, and the capability
     * flags keep the values SettingCtrl gives them until the ability string is parsed.
     */
    public DeviceManager.Device device = null;

    /**
     * Written into the Msg_channel attribute of every P2P message. Only the eight-argument
     * constructor sets it, so the other P2P constructor sends -1.
     */
    private int mChannel = -1;

    /**
     * LAN-handle constructor that only reports readiness. With no P2P channel, isCfgChnAuthed is
     * set true up front. getCfgRunnable1 then reports success after its first 100 ms poll and
     * requests no configuration.
     */
    public LanSettingCtrl(long userHandle, SettingChangeListener cb) {
        mUserHandle = userHandle;
        mListener = cb;

        device = LanDeviceManager.getInstance().findDeviceFromLanHandle(userHandle);
        if (device == null) {
            Log.e(TAG, "device not find?");
        } else {
            initDeviceAbility();
        }

        EventBus.getDefault().register(this);

        isCfgChnAuthed = true;

        mGetCfgThread = new Thread(getCfgRunnable1);
        mGetCfgThread.start();
    }

    /**
     * Non-P2P constructor with a narrow mode. startGetConfigAll picks getCfgRunnable, which polls
     * the device through FunclibAgent requests.
     */
    LanSettingCtrl(long userHandle, boolean IsSetStreamBitOnly, boolean IsSetWifiOnly,
                   boolean IsStorageMngOnly, SettingChangeListener cb) {
        mUserHandle = userHandle;
        mIsSetStreamBitOnly = IsSetStreamBitOnly;
        mIsSetWifiOnly = IsSetWifiOnly;
        mIsStorageMngOnly = IsStorageMngOnly;
        mListener = cb;

        device = LanDeviceManager.getInstance().findDeviceFromLanHandle(userHandle);
        if (device == null) {
            Log.e(TAG, "device not find?");
        } else {
            initDeviceAbility();
        }

        // Registered before the loader starts, so no reply to its first requests is missed.
        EventBus.getDefault().register(this);

        startGetConfigAll();
    }

    /**
     * P2P constructor with a channel number and a narrow mode. mChannel is set before any message
     * is built. The channel is created next, and getLTCfgRunnable then waits for authorization
     * before it sends requests.
     */
    LanSettingCtrl(String gid, int chn, String username, String password, boolean IsSetStreamBitOnly, boolean IsSetWifiOnly,
                   boolean IsStorageMngOnly, SettingChangeListener cb) {
        mIsP2pTransMode = true;
        mGid = gid;
        mChannel = chn;
        mUsername = username;
        mPassword = password;
        device = DeviceManager.getInstance().findDeviceFromUid(mGid);
        if (device == null) {
            Log.e(TAG, "device not find?");
        } else {
            initDeviceAbility();
        }

        mIsSetStreamBitOnly = IsSetStreamBitOnly;
        mIsSetWifiOnly = IsSetWifiOnly;
        mIsStorageMngOnly = IsStorageMngOnly;
        mListener = cb;

        EventBus.getDefault().register(this);

        // Starts the reconnect timer. The loader calls stopCreateChannel to end the retries once
        // onAuthorized has set isCfgChnAuthed.
        createP2pChannel();

        startGetConfigAll();
    }

    /**
     * P2P constructor that only connects. getCfgRunnable1 waits for authorization and reports it
     * without fetching any configuration, and mChannel stays at -1.
     */
    public LanSettingCtrl(String gid, String username, String password,
                          SettingChangeListener cb) {
        mIsP2pTransMode = true;
        mGid = gid;
        mUsername = username;
        mPassword = password;
        device = DeviceManager.getInstance().findDeviceFromUid(mGid);
        if (device == null) {
            Log.e(TAG, "device not find?");
        } else {
            initDeviceAbility();
        }
        mListener = cb;

        EventBus.getDefault().register(this);

        createP2pChannel();

        mGetCfgThread = new Thread(getCfgRunnable1);
        mGetCfgThread.start();
    }

    /**
     * Seeds the capability flags from the device record, so the loaders can choose requests before
     * the ability string arrives. ParseSystemConfigString later overwrites most of them. It needs
     * a non-null device, and every caller checks that first.
     */
    void initDeviceAbility(){
        audioSupport = device.audioSupport;
        wifiSupport = device.wifiSupport;
        apSupport = device.apSupport;
        pdSuppport = device.pdSuppport;
        pdPolygonSupport = device.pdPolygonSupport;
        mdSupport = device.mdSupport;
        ftpEmailSupport = device.ftpEmailSupport;
        emailSSLSupport = device.emailSSLSupport;
        tempHumilitySupport = device.tempHumilitySupport;
        ioOutputSupport = device.ioOutputSupport;
        ioOutputNum = device.ioOutputNum;
        isLedTypeSetSupport = device.isLedTypeSetSupport;
        isLedDelaySetSupport = device.isLedDelaySetSupport;
        isOtaSupport = device.isOtaSupport;
        isRtmpSupport = device.isRtmpSupport;
    }

    Timer mConnectingTimer = null;
    /**
     * The timer fires at once and then every 8000 ms. Each tick tears down the current channel and
     * builds a fresh reconnectable one, so a channel that has not authorized within 8 s is
     * replaced. Only stopCreateChannel ends the cycle.
     */
    void createP2pChannel() {
        mConnectingTimer = new Timer();
        mConnectingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.i(TAG, "try connect to device again.");
                // Release and creation hold GlobalData.ltApiLocker so they do not interleave with
                // sends or keepalives on the old channel.
                synchronized (GlobalData.ltApiLocker) {
                    // On the first tick there is no channel yet. Later ticks stop the old channel
                    // before releasing it.
                    if (mSettingChn != null) {
                        mSettingChn.stop();
                        mSettingChn.release();

                        mSettingChn = null;
                    }
                    // Each channel gets a new GlnkCfgDataSource, whose callbacks feed
                    // authorization state and device replies back into this controller.
                    mSettingChn = new GlnkChannel(new GlnkCfgDataSource(mGid));
                    mSettingChn.setMetaData(mGid, mUsername, mPassword, 0, 3, 2);
                    mSettingChn.setReconnectable(true);
                    mSettingChn.start();
                }
            }
        }, 0,8000);
    }

    Thread mUploadThread = null;

    /**
     * Besides cancelling the reconnect timer, it interrupts any running MP3 upload thread. The
     * loaders call it as soon as they see authorization, and stop calls it on shutdown.
     */
    void stopCreateChannel() {
        try {
            if (mUploadThread != null) {
                mUploadThread.interrupt();
                mUploadThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mConnectingTimer != null) {
                mConnectingTimer.cancel();
                mConnectingTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests the record date list, using the body built by NetSDK_RecordList.makeDateReqXml. In
     * P2P mode there is no send result to check.
     */
    public void getRecDateList(){
        NetSDK_RecordList list = new NetSDK_RecordList();
        String param = list.makeDateReqXml();
        // 1021: search record list by date
        if (mIsP2pTransMode) {
            P2PSystemControl(1021, param);
        } else {
            long result = FunclibAgent.getInstance().SystemControl(mUserHandle, 1021, param);
            if (result != 0) {
                Log.e(TAG, "send CMD_SET_MEDIA_VIDEO_ENCODE fail!");
            }
        }
    }

    /**
     * Readiness depends on the mode. Each narrow mode needs only its own fields. Full mode first
     * needs the ability string, then every config the loaders fetch, and the optional ones only
     * when their support flag is set. mWifiApInfos is checked only in wifi-only mode. When full
     * mode is not ready, the still-missing fields are logged, which shows which reply never came.
     */
    @Override
    public boolean isAllReady() {
        if (mIsSetStreamBitOnly) {
            if (m_media_capability != null && m_video_config != null) {
                return true;
            }
            return false;
        }

        if (mIsSetWifiOnly) {
            if (mWifiConfig != null && mWifiApInfos != null) {
                return true;
            }
            return false;
        }

        if (mIsStorageMngOnly) {
            if (mStorageInfo != null) {
                return true;
            }
            return false;
        }

        if (mSysControlString == null) {
            Log.i(TAG, "mSysControlString not ready");
            return false;
        }

        // Each optional field is required only when its flag is set. With mdSupport true and
        // pdSuppport false, for example, mMotionDetectAlarmCfg must be set but
        // mPersonDetectAlarmCfg may stay null.
        if (m_video_config != null && m_audio_config != null && m_media_capability != null && ((!mdSupport) || mMotionDetectAlarmCfg != null)
                && ((!pdSuppport) || mPersonDetectAlarmCfg != null) && ((!ftpEmailSupport) || mServerCfg != null)
                && ((!tempHumilitySupport) || mTemperatureHumilityAlarm != null)
                && mStorageInfo != null && mRecordConfig != null && ((!wifiSupport) || mWifiConfig != null)) {
            return true;
        }

        if (m_video_config == null) {
            Log.i(TAG, "m_video_config not ready");
        }
        if (m_audio_config == null) {
            Log.i(TAG, "m_audio_config not ready");
        }
        if (m_media_capability == null) {
            Log.i(TAG, "m_media_capability not ready");
        }
        if (mMotionDetectAlarmCfg == null) {
            Log.i(TAG, "mMotionDetectAlarmCfg not ready");
        }
        if (pdSuppport && mPersonDetectAlarmCfg == null) {
            Log.i(TAG, "mPersonDetectAlarmCfg not ready");
        }
        if (ftpEmailSupport && mServerCfg == null) {
            Log.i(TAG, "mServerCfg not ready");
        }
        if (tempHumilitySupport && mTemperatureHumilityAlarm == null) {
            Log.i(TAG, "mTemperatureHumilityAlarm not ready");
        }
        if (mStorageInfo == null) {
            Log.i(TAG, "mStorageInfo not ready");
        }
        if (wifiSupport && mWifiConfig == null) {
            Log.i(TAG, "mWifiConfig not ready");
        }
        return false;
    }

    /**
     * Maps the stream's current bitrate onto 0–100 between the capability's minimum and maximum.
     * It returns 50 in these cases: the config is not ready, the stream is not 0 or 1, the
     * capability or bitrate is missing, the result falls out of range, or parsing or the division
     * fails.
     */
    @Override
    public int getStreamQuality(int stream) {
        try {
            if (!isAllReady()) {
                return 50;
            }
            // Stream numbers are matched against stream_type and Stream as strings, so only "0"
            // and "1" can match.
            if (stream < 0 || stream > 1) {
                return 50;
            }
            NetSDK_Media_Capability.VideoCap cap = null;
            for (int i = 0; i < m_media_capability.videoCaps.size(); i++) {
                if (m_media_capability.videoCaps.get(i).stream_type.equals(String.valueOf(stream))) {
                    cap = m_media_capability.videoCaps.get(i);
                    break;
                }
            }
            if (cap == null) {
                Log.e(TAG, "warn:this stream not found media capability!!");
                return 50;
            }

            // Stays -1 if no encode entry matches, which gives a negative quality and returns 50.
            // If several entries match, the last one wins, because the loop does not break.
            int tmpBitRate = -1;
            for (NetSDK_Media_Video_Config.EncodeConfig config : m_video_config.encode.EncodeList) {
                if (config.Stream.equals(String.valueOf(stream))) {
                    tmpBitRate = Integer.valueOf(config.BitRate);
                }
            }

            int max = Integer.valueOf(cap.max_bit_rate);
            int min = Integer.valueOf(cap.min_bit_rate);

            // Integer division truncates. With min 256, max 2048 and bitrate 1152:
            // (1152-256)*100/1792 = 50. Equal min and max throw an ArithmeticException, which the
            // catch turns into 50.
            int quality = (tmpBitRate - min) * 100 / (max - min);

            if (quality < 0 || quality > 100) {
                return 50;
            }
            return quality;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 50;
    }

    /**
     * Inverse of getStreamQuality. It rewrites the cached encode entry for the stream and sends
     * the whole encode XML. A true result means the request went out; the device's acceptance
     * arrives later through Event as OnSetStreamQualityResult.
     */
    @Override
    public boolean setStreamQuality(int stream, int quality) {
        if (!isAllReady()) {
            return false;
        }

        if (stream < 0 || stream > 1) {
            return false;
        }

        NetSDK_Media_Capability.VideoCap cap = null;
        for (int i = 0; i < m_media_capability.videoCaps.size(); i++) {
            if (m_media_capability.videoCaps.get(i).stream_type
                    .equals(String.valueOf(stream))) {
                cap = m_media_capability.videoCaps.get(i);
                break;
            }
        }

        if (cap == null) {
            Log.e(TAG, "warn:this stream not found media capability!!");
            return false;
        }

        for (NetSDK_Media_Video_Config.EncodeConfig config : m_video_config.encode.EncodeList) {
            if (config.Stream.equals(String.valueOf(stream))) {

                int max = Integer.valueOf(cap.max_bit_rate);
                int min = Integer.valueOf(cap.min_bit_rate);
                // With min 256, max 2048 and quality 50: 1792*50/100 + 256 = 1152. A value that
                // lands outside the range is rejected; quality 110, for example, gives 1971 + 256
                // = 2227, which is above 2048.
                int bitrate = (max - min) * quality / 100 + min;
                if (bitrate < min || bitrate > max) {
                    Log.e(TAG, "set bitrate not in range??");
                    return false;
                }
                // The cache is edited in place before the send, and the edit stays whatever the
                // send returns.
                config.BitRate = String.valueOf(bitrate);
                // 523: set media video encode
                if (mIsP2pTransMode) {
                    m_video_config.addHead(true);
                    P2PSetDevConfig(523, m_video_config.getEncodeXMLString());
                } else {
                    m_video_config.addHead(false);
                    long result = FunclibAgent.getInstance().SetDevConfig(mUserHandle, 523, m_video_config.getEncodeXMLString());
                    if (result != 0) {
                        Log.e(TAG, "send CMD_SET_MEDIA_VIDEO_ENCODE fail!");
                        return false;
                    }
                }
                break;
            }

        }
        return true;
    }

    /**
     * Reads the flip flags from the cached capture config. A missing config or a non-numeric value
     * is caught, which leaves the VideoFlip fields as its constructor set them.
     */
    @Override
    public VideoFlip getVideoFlip() {
        VideoFlip flip = new VideoFlip();
        try {
            flip.hflip = Integer
                    .valueOf(m_video_config.capture.HFlip);
            flip.vflip = Integer
                    .valueOf(m_video_config.capture.VFlip);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return flip;
    }

    /**
     * Sends only the capture section. It dereferences m_video_config directly, so the video config
     * must already have been fetched.
     */
    @Override
    public boolean setVideoFlip(VideoFlip flip) {
        m_video_config.capture.HFlip = String.valueOf(flip.hflip);
        m_video_config.capture.VFlip = String.valueOf(flip.vflip);
        m_video_config.addHead(false);

        // 524: set media video capture
        if (mIsP2pTransMode) {
            P2PSetDevConfig(524, m_video_config.getCaptureXMLString());
        } else {
            long result = FunclibAgent.getInstance().SetDevConfig(mUserHandle, 524, m_video_config.getCaptureXMLString());
            if (result != 0) {
                Log.e(TAG, "send CMD_SET_MEDIA_VIDEO_CAPTURE fail!");
                return false;
            }
        }
        return true;
    }

    /**
     * A disabled detector reads as 0; otherwise the stored Sensitivity is returned. A null config
     * or an unparsable value gives 80.
     */
    @Override
    public int getMotionSensitivity() {
        try {
            if (mMotionDetectAlarmCfg.Enable.equals("0")) {
                return 0;
            } else {
                return Integer.valueOf(mMotionDetectAlarmCfg.Sensitivity);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // 默认80
        return 80;
    }

    /**
     * Values from 1 to 100 enable detection, store the sensitivity, and derive AlarmThreshold in
     * steps, with higher sensitivity giving a lower threshold. For example, 95 gives 10, 85 gives
     * 15, 75 gives 20, 65 gives 25, and anything below 60 gives 30. Zero, negative values and
     * values above 100 only set Enable to "0", so the old Sensitivity and threshold go out
     * unchanged in the XML.
     */
    @Override
    public boolean setMotionSensitivity(int sensitivity) {
        int threshold = 30;
        if (sensitivity <= 0 || sensitivity > 100) {
            mMotionDetectAlarmCfg.Enable = "0";
        }else {
            mMotionDetectAlarmCfg.Enable = "1";
            mMotionDetectAlarmCfg.Sensitivity = String.valueOf(sensitivity);
            if (sensitivity >= 90) {
                threshold = 10;
            } else if (sensitivity >= 80) {
                threshold = 15;
            } else if (sensitivity >= 70) {
                threshold = 20;
            } else if (sensitivity >= 60) {
                threshold = 25;
            } else {
                threshold = 30;
            }
            mMotionDetectAlarmCfg.AlarmThreshold = String.valueOf(threshold);
        }

        mMotionDetectAlarmCfg.addHead(false);

        // 822: set alarm motion detect
        if (mIsP2pTransMode) {
            P2PSetDevConfig(822, mMotionDetectAlarmCfg.toXMLString());
        } else {
            long result = FunclibAgent.getInstance().SetDevConfig(mUserHandle, 822, mMotionDetectAlarmCfg.toXMLString());
            if (result != 0) {
                Log.e(TAG, "send CMD_SET_MEDIA_VIDEO_ENCODE fail!");
                return false;
            }
        }

        return true;
    }

    /**
     * Person detection is treated as on or off. It returns 0 when both day and night are disabled
     * and a fixed 80 otherwise. Any exception, such as a null config, also gives 0.
     */
    @Override
    public int getPDSensitivity() {
        try {
            if (mPersonDetectAlarmCfg.EnableDay.equals("0") && mPersonDetectAlarmCfg.EnableNight.equals("0")) {
                return 0;
            } else {
                return 80;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Any positive value enables both day and night detection. Event turns the 829 reply into
     * OnSetPDSensitivityResult.
     */
    @Override
    public boolean setPDSensitivity(int sensitivity) {

        if(sensitivity > 0){
            mPersonDetectAlarmCfg.EnableDay = "1";
            mPersonDetectAlarmCfg.EnableNight = "1";
        }else {
            mPersonDetectAlarmCfg.EnableDay = "0";
            mPersonDetectAlarmCfg.EnableNight = "0";
        }
        mPersonDetectAlarmCfg.addHead(false);
        if (mIsP2pTransMode) {
            P2PSetDevConfig(829, mPersonDetectAlarmCfg.toXMLString());
        } else {
            long result = FunclibAgent.getInstance().SetDevConfig(mUserHandle, 829, mPersonDetectAlarmCfg.toXMLString());
            if (result != 0) {
                Log.e(TAG, "send CMD_SET_ALARM_PD fail!");
                return false;
            }
        }
        return true;
    }

    /**
     * Converts each storage device entry. Entries with a Total of 0 or less are dropped, and
     * entries whose numbers fail to parse are skipped. An entry is kept but shown unmounted when
     * Free is 0 or larger than Total, such as Total 1000 with Free 1200. mStorageInfo must already
     * have been fetched.
     */
    @Override
    public List<StorageInfo> getStorageInfo() {
        List<StorageInfo> infos = new ArrayList<StorageInfo>();
        for (NetSDK_Storage_Info.DeviceInfo os : mStorageInfo.m_dev_list) {
            try {
                StorageInfo info = new StorageInfo();
                info.DevName = os.DevName;
                // Any Mounted value other than "0" counts as mounted.
                info.Mounted = !os.Mounted.equals("0");
                info.Total = Integer.valueOf(os.Total);
                info.Free = Integer.valueOf(os.Free);
                if (info.Total > 0) {
                    // total值可能是错的，比如获取失败，free 比total大是错的
                    if (info.Free <= info.Total && info.Free > 0) {

                    } else {
                        info.Mounted = false;
                    }
                    infos.add(info);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return infos;
    }

    /**
     * Devices with isLanDevice or isTranChannelSupport set hand the cached config to RecordMode.
     * For the others, an enabled schedule store wins over the motion store: LocalEnable "1" with
     * both stores "1" gives 1.
     */
    @Override
    public int getRecordMode() {
        if (device.isLanDevice || device.isTranChannelSupport) {
            return RecordMode.getRecordMode(mRecordConfig);
        } else {
            if (mRecordConfig.common.LocalEnable.equals("0")) {
                return 0;
            }
            if (!mRecordConfig.scheduleRecord.LocalStore
                    .equals("0")) {
                return 1;
            }

            if (!mRecordConfig.motionDetectRecord.LocalStore
                    .equals("0")) {
                return 2;
            }

            return 0;
        }
    }

    /**
     * Mode 0 clears only LocalEnable and leaves the store flags and schedule as they were. Mode 1
     * replaces the whole schedule with one Workday entry, Day "7", running 00:00:00 to 23:59:59.
     * Any other mode edits nothing but still sends the cached config.
     */
    @Override
    public boolean setRecordMode(int mode) {

        // 0: disabled, 1: full time, 2: motion detect
        if (mode == 0) {
            mRecordConfig.common.LocalEnable = "0";
        } else if (mode == 1) {
            mRecordConfig.common.LocalEnable = "1";

            mRecordConfig.motionDetectRecord.LocalStore = "0";
            mRecordConfig.scheduleRecord.LocalStore = "1";

            mRecordConfig.scheduleRecord.EnableTimeList.clear();
            NetSDK_RecordConfig.Workday workday = new NetSDK_RecordConfig.Workday();
            workday.Day = "7";
            NetSDK_RecordConfig.Workday.TimeSpan timespan = new NetSDK_RecordConfig.Workday.TimeSpan();
            timespan.StartTime = "00:00:00";
            timespan.EndTime = "23:59:59";
            workday.mTimespans.add(timespan);
            mRecordConfig.scheduleRecord.EnableTimeList
                    .add(workday);

        } else if (mode == 2) {
            mRecordConfig.common.LocalEnable = "1";

            mRecordConfig.scheduleRecord.LocalStore = "0";
            mRecordConfig.motionDetectRecord.LocalStore = "1";
        }

        mRecordConfig.addHead(false);
        if (mIsP2pTransMode) {
            P2PSetDevConfig(720, mRecordConfig.toXMLString());
        } else {
            long result = FunclibAgent.getInstance().SetDevConfig(mUserHandle, 720, mRecordConfig.toXMLString());
            if (result != 0) {
                Log.e(TAG, "send CMD_SET_RECORD_CONFIG fail!");
                return false;
            }
        }

        return true;

    }

    /**
     * Starts a three-step exchange. The 1005 reply makes Event request config 202. The 202 reply
     * is adjusted by initLocalSummerTimeToConfig and sent back as 222. Only the 222 reply calls
     * OnSyncTimeResult(true). The return value covers only the first send.
     */
    @Override
    public boolean syncTime(Locale cur) {
        NetSDK_SyncTime st = new NetSDK_SyncTime(cur);
        if (mIsP2pTransMode) {
            P2PSystemControl(1005, st.toXmlString());
        } else {
            long result = FunclibAgent.getInstance().SystemControl(mUserHandle, 1005, st.toXmlString());
            if (result != 0) {
                Log.e(TAG, "send CMD_SET_SYSTEM_TIME fail!");
                return false;
            }
        }
        return true;
    }

    /**
     * In P2P mode the empty body becomes "<MESSAGE_BODY>  </MESSAGE_BODY>". The 1007 reply is
     * reported through OnRebootResult.
     */
    @Override
    public boolean rebootDevice() {
        if (mIsP2pTransMode) {
            P2PSystemControl(1007, "");
        } else {
            long result = FunclibAgent.getInstance().SystemControl(mUserHandle, 1007, "");
            if (result != 0) {
                Log.e(TAG, "send CMD_CONFIG_REBOOT_DEVICE fail!");
                return false;
            }
        }
        return true;
    }

    /**
     * The 1002 reply is reported through OnRestoreResult. As with reboot, P2P mode always returns
     * true, because its send has no result.
     */
    @Override
    public boolean restoreDevice() {
        if (mIsP2pTransMode) {
            P2PSystemControl(1002, "");
        } else {
            long result = FunclibAgent.getInstance().SystemControl(mUserHandle, 1002, "");
            if (result != 0) {
                Log.e(TAG, "send CMD_CONFIG_RESTORE fail!");
                return false;
            }
        }
        return true;
    }

    /**
     * P2P mode always answers with an empty string, even when mWifiConfig has been fetched. LAN
     * mode returns the cached ESSID, or an empty string if the config is missing.
     */
    @Override
    public String getCurrWifiSSID() {
        if (mIsP2pTransMode) {
            return "";
        }
        try {
            return mWifiConfig.ESSID;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * The list arrives asynchronously: Event rebuilds wifilist from the 1050 reply and posts
     * SETTING_GET_WIFI_AP_RESULT. P2P mode sends a null body, which gives a self-closing
     * MESSAGE_BODY.
     */
    @Override
    public boolean refreshWifiListRequest() {
        if (mIsP2pTransMode) {
            P2PSystemControl(1050, null);
        } else {
            long result = FunclibAgent.getInstance().SystemControl(mUserHandle, 1050, "");
            if (result != 0) {
                Log.e(TAG, "send CMD_GET_WIFI_AP_INFO fail!");
                return false;
            }
        }
        return true;
    }

    /**
     * getWifiList hands out this list itself. Event clears and refills it on each 1050 reply,
     * sorted by quality from best to worst.
     */
    private List<WifiInfo> wifilist = new ArrayList<WifiInfo>();

    @Override
    public List<WifiInfo> getWifiList() {
        return wifilist;
    }

    /**
     * Always enables wifi with DHCP and maps authtype onto the cached encrypt section. SHARED or
     * WEPAUTO sets WEP with the key, and OPEN turns encryption off. Any other value stores the key
     * as a WPA key and keeps whatever EncryptType the device reported. The 326 reply makes Event
     * send the 1027 connect command and post SETTING_SET_WIFI_RESULT.
     */
    @Override
    public boolean setWifiConfig(String authtype, String ssid, String passworld) {
        mWifiConfig.Enable = "1";
        mWifiConfig.DHCP = "1";
        mWifiConfig.ESSID = ssid;

        if (authtype.equals("SHARED")
                || authtype.equals("WEPAUTO")) {
            mWifiConfig.encrypt.Enable = "1";
            mWifiConfig.encrypt.EncryptType = "wep";
            mWifiConfig.encrypt.wep.KeyValue = passworld;
        } else if (authtype.equals("OPEN")) {
            mWifiConfig.encrypt.Enable = "0";
        } else {
            // tkip , ccmp
            mWifiConfig.encrypt.Enable = "1";
            mWifiConfig.encrypt.wpa.KeyValue = passworld;
        }

        mWifiConfig.addHead(false);

        if (mIsP2pTransMode) {
            P2PSetDevConfig(326, mWifiConfig.toXMLString());
        } else {
            Log.i(TAG, "send wifi config, ssid:" + ssid);
            long result = FunclibAgent.getInstance().SetDevConfig(mUserHandle, 326, mWifiConfig.toXMLString());
            if (result != 0) {
                Log.e(TAG, "send CMD_SET_NETWORK_WIFI_CONFIG fail!");
                return false;
            }
        }

        return true;
    }

    /**
     * devname goes into the DevName attribute as given. Completion arrives as
     * SETTING_FORMAT_RESULT when Event receives the 1017 reply.
     */
    @Override
    public boolean formatStorage(String devname) {

        String xml = "<REQUEST_PARAM DevName=\"" + devname + "\" />";
        if(mIsP2pTransMode) {
            P2PSystemControl(1017, xml);
        } else {
            long result = FunclibAgent.getInstance().SystemControl(mUserHandle,
                    1017, xml);
            if (result != 0) {
                Log.e(TAG, "send CMD_STORAGE_DEVICE_FORMAT fail!");
                return false;
            }
        }
        return true;
    }

    /**
     * Tears down in this order: reconnect timer and upload thread, loader, heartbeat, channel,
     * then EventBus. heartbeatTid stays null until a P2P channel authorizes, and the empty catch
     * absorbs that case. An interrupted loader can still call OnSettingInitResult(false) from some
     * wait points, so a listener may get a callback after stop.
     */
    @Override
    public void stop() {
        stopCreateChannel();
        stopGetCfgThread();
        try {
            heartbeatTid.interrupt();
        } catch (Exception ex) {
        }

        if (mSettingChn != null) {
            mSettingChn.stop();
            mSettingChn.release();

            mSettingChn = null;
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Interrupts any running loader first, then picks the P2P or the SDK loader according to the
     * transport.
     */
    private void startGetConfigAll() {
        stopGetCfgThread();
        if (mIsP2pTransMode) {
            mGetCfgThread = new Thread(getLTCfgRunnable);
        } else {
            mGetCfgThread = new Thread(getCfgRunnable);
        }
        mGetCfgThread.start();
    }

    /**
     * SDK-mode loader. It runs up to five rounds, and each round re-sends only the requests whose
     * field is still null, with 100 ms between sends and 3 s after the AP request. It then waits
     * 500 ms before checking isAllReady and pauses 1 s more if not ready. Any exception, including
     * an interrupt during a sleep, ends the loop.
     */
    private Runnable getCfgRunnable = new Runnable() {
        @Override
        public void run() {
            boolean runOk = true;
            boolean allReady = false;
            boolean notifyGetCfgResult = false;
            int trys = 5;
            while (trys-- > 0 && runOk) {
                try {
                    // only a round that reaches the ready check reports a result
                    notifyGetCfgResult = false;

                    // The ability string is requested each round until Event stores it, because
                    // full-mode readiness needs it.
                    if (mSysControlString == null) {
                        // 1020: get system control string
                        long result = FunclibAgent.getInstance().SystemControl(mUserHandle,
                                1020, "");
                        if (result != 0) {
                            Log.e(TAG, "send CMD_GET_MEDIA_VIDEO_CONFIG fail!");
                        }
                        Thread.sleep(100);
                    }

                    boolean needGetWifi = false;
                    boolean needGetVideoConfig = false;
                    boolean needGetAudioConfig = false;
                    boolean needGetMedCap = false;
                    boolean needGetStorInfo = false;
                    boolean needGetSerCfg = false;
                    boolean needGetWifiAP = false;

                    if (mIsSetWifiOnly) {
                        needGetWifi = true;
                        needGetVideoConfig = false;
                        needGetAudioConfig = false;
                        needGetMedCap = false;
                        needGetWifiAP = true;
                        needGetStorInfo = false;
                        needGetSerCfg = false;
                    } else if (mIsSetStreamBitOnly) {
                        needGetWifi = false;
                        needGetVideoConfig = true;
                        needGetAudioConfig = false;
                        needGetMedCap = false;
                        needGetWifiAP = false;
                        needGetStorInfo = false;
                        needGetSerCfg = false;
                    } else if (mIsStorageMngOnly) {
                        needGetWifi = false;
                        needGetVideoConfig = false;
                        needGetAudioConfig = false;
                        needGetMedCap = false;
                        needGetWifiAP = false;
                        needGetStorInfo = true;
                        needGetSerCfg = false;
                    } else {
                        // Full mode asks for wifi only when wifiSupport is set and for the server
                        // config only when ftpEmailSupport is set, matching the optional checks in
                        // isAllReady.
                        needGetWifi = wifiSupport;
                        needGetVideoConfig = true;
                        needGetAudioConfig = true;
                        needGetMedCap = true;
                        needGetWifiAP = false;
                        needGetStorInfo = true;
                        needGetSerCfg = ftpEmailSupport;
                    }

                    if (needGetVideoConfig && m_video_config == null) {
                        long result = FunclibAgent.getInstance().GetDevConfig(mUserHandle, 501);
                        if (result != 0) {
                            Log.e(TAG, "send CMD_GET_MEDIA_VIDEO_CONFIG fail!");
                        }
                        Thread.sleep(100);
                    }
                    if (needGetAudioConfig && m_audio_config == null) {
                        long result = FunclibAgent.getInstance().GetDevConfig(mUserHandle, 502);
                        if (result != 0) {
                            Log.e(TAG, "send CMD_GET_MEDIA_AUDIO_CONFIG fail!");
                        }
                        Thread.sleep(100);
                    }
                    if (needGetMedCap && m_media_capability == null) {
                        long result = FunclibAgent.getInstance().SystemControl(mUserHandle, 1031, "");
                        if (result != 0) {
                            Log.e(TAG, "send CMD_GET_MEDIA_CAPABILITY fail!");
                        }
                        Thread.sleep(100);
                    }
                    if (needGetWifi && mWifiConfig == null) {
                        long result = FunclibAgent.getInstance().GetDevConfig(mUserHandle, 306);
                        if (result != 0) {
                            Log.e(TAG, "send CMD_GET_NETWORK_WIFI_CONFIG fail!");
                        } else {
                            Log.i(TAG, "send CMD_GET_NETWORK_WIFI_CONFIG success!");
                        }
                        Thread.sleep(100);
                    }
                    if (needGetWifiAP && mWifiApInfos == null) {
                        long result = FunclibAgent.getInstance().SystemControl(mUserHandle, 1050, "");
                        if (result != 0) {
                            Log.e(TAG, "send CMD_GET_WIFI_AP_INFO fail!");
                        } else {
                            Log.i(TAG, "send CMD_GET_WIFI_AP_INFO success!");
                        }
                        // The AP scan gets a 3 s pause instead of 100 ms before the next request.
                        Thread.sleep(3000);
                    }
                    if (needGetStorInfo && mStorageInfo == null) {
                        long result = FunclibAgent.getInstance().SystemControl(mUserHandle, 1014, "");
                        if (result != 0) {
                            Log.e(TAG, "send CMD_GET_STORAGE_INFO fail!");
                        }
                        Thread.sleep(100);
                    }
                    if (needGetSerCfg && mServerCfg == null) {
                        long result = FunclibAgent.getInstance().GetDevConfig(mUserHandle, 400);
                        if (result != 0) {
                            Log.e(TAG, "send CMD_GET_SERVER_CONFIG fail!");
                        }
                        Thread.sleep(100);
                    }
                    if (!mIsSetStreamBitOnly && !mIsSetWifiOnly && !mIsStorageMngOnly) {
                        // In full mode the three alarm configs go out together and are re-sent as
                        // a group while motion detect is still missing. OR-ing the three results
                        // makes any nonzero return count as a failure for the log.
                        if (mMotionDetectAlarmCfg == null) {
                            // 802: motion detect, 808: person detect, 811: temperature / humidity
                            long result = FunclibAgent.getInstance().GetDevConfig(mUserHandle, 802) |
                                    FunclibAgent.getInstance().GetDevConfig(mUserHandle, 808) |
                                    FunclibAgent.getInstance().GetDevConfig(mUserHandle, 811);
                            if (result != 0) {
                                Log.e(TAG, "send CMD_GET_ALARM_MOTIONDETECT_CONFIG fail!");
                            }
                            Thread.sleep(100);
                        }

                        if (mRecordConfig == null) {
                            long result = FunclibAgent.getInstance().GetDevConfig(mUserHandle, 700);
                            if (result != 0) {
                                Log.e(TAG, "send CMD_GET_RECORD_CONFIG fail!");
                            }
                            Thread.sleep(100);
                        }
                    }
                    // Replies are stored by Event on other threads, so this pause gives them time
                    // to land before the readiness check.
                    Thread.sleep(500);
                    notifyGetCfgResult = true;
                    if (isAllReady()) {
                        Log.i(TAG, "all info ready, stop get thread.");
                        allReady = true;
                        break;
                    }
                    Thread.sleep(1000);

                } catch (Exception e) {
                    runOk = false;
                }

            }

            // Notify..
            if (notifyGetCfgResult) {
                // OnSettingInitResult fires at most once, and passes true only when isAllReady
                // held.
                mListener.OnSettingInitResult(allReady);
            }
        }
    };
    /**
     * P2P loader. It waits up to 100 s (1000 polls of 100 ms) for onAuthorized, stops the
     * reconnect timer, then fetches in a single pass. Each request is sent once, and its field is
     * polled for up to 10 s (1000 polls of 10 ms). The first timeout breaks out of the
     * do-while(false) block with runOk false, which skips to the callback.
     */
    private Runnable getLTCfgRunnable = new Runnable() {
        @Override
        public void run() {
            boolean runOk = true;
            boolean notifyGetCfgResult = true;
            boolean interrupted = false;

            int time = 1000;
            while (time-- > 0) {
                Log.d(TAG, "wait config channel connect...");
                if (isCfgChnAuthed) {
                    stopCreateChannel();
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                    interrupted = true;
                    break;
                }
            }

            // Without authorization the timer keeps retrying the channel. The listener hears false
            // unless the wait was interrupted.
            if (isCfgChnAuthed == false) {
                if (!interrupted) {
                    mListener.OnSettingInitResult(false);
                }

                return;
            }

            // 配置通道已连接
            do {
                // 1020: get system control string
                P2PSystemControl(1020, null);
                // Event parses the flags before it stores mSysControlString, so once the string is
                // seen, the support flags the branches below read reflect the device's ability
                // string.
                interrupted = false;
                time = 1000;
                while (time-- > 0 && mSysControlString == null) {
                    try {
                        Thread.sleep(10);
                    } catch (Exception ex) {
                        interrupted = true;
                        break;
                    }
                }

                if (mSysControlString == null) {
                    // 超时
                    runOk = false;
                    // An interrupted wait suppresses the callback, while a plain timeout reports
                    // false.
                    notifyGetCfgResult = !interrupted;
                    Log.w(TAG, "p2p CMD_GET_SYSTEMCONTROLSTRING timeout");
                    break;
                }

                boolean needGetWifi = false;
                boolean needGetVideoConfig = false;
                boolean needGetAudioConfig = false;
                boolean needGetMedCap = false;
                boolean needGetStorInfo = false;
                boolean needGetSerCfg = false;
                boolean needGetWifiAp = false;

                if (mIsSetWifiOnly) {
                    needGetWifi = true;
                    needGetVideoConfig = false;
                    needGetAudioConfig = false;
                    needGetMedCap = false;
                    needGetWifiAp = true;
                    needGetStorInfo = false;
                    needGetSerCfg = false;
                } else if (mIsSetStreamBitOnly) {
                    needGetWifi = false;
                    needGetVideoConfig = true;
                    needGetAudioConfig = false;
                    needGetMedCap = false;
                    needGetWifiAp = false;
                    needGetStorInfo = false;
                    needGetSerCfg = false;
                } else if (mIsStorageMngOnly) {
                    needGetWifi = false;
                    needGetVideoConfig = false;
                    needGetAudioConfig = false;
                    needGetMedCap = false;
                    needGetWifiAp = false;
                    needGetStorInfo = true;
                    needGetSerCfg = false;
                } else {
                    needGetWifi = wifiSupport;
                    Log.i(TAG, "wifiSupport:"+wifiSupport);
                    needGetVideoConfig = true;
                    needGetAudioConfig = true;
                    needGetMedCap = true;
                    needGetWifiAp = false;
                    needGetStorInfo = true;
                    needGetSerCfg = ftpEmailSupport;
                }

                // Unlike the SDK loader, this pass sends every needed request whether or not its
                // field is already set. All requests go out before any wait, so the replies may
                // arrive in any order.
                if (needGetVideoConfig) {
                    P2PGetDevConfig(501,
                            null);
                }
                if (needGetAudioConfig) {
                    P2PGetDevConfig(502,
                            null);
                }
                if (needGetMedCap) {
                    P2PSystemControl(1031,
                            null);
                }

                if (needGetWifi) {
                    P2PGetDevConfig(306,
                            null);
                }
                if (needGetWifiAp) {
                    P2PSystemControl(1050, null);
                }
                if (needGetStorInfo) {
                    P2PSystemControl(1014, null);
                }
                if (needGetSerCfg) {
                    P2PGetDevConfig(400,
                            null);
                }

                // An interrupt in these waits only ends the poll early. The null check that
                // follows then fails the fetch and still reports false.
                if (needGetVideoConfig) {
                    // 校验
                    time = 1000;
                    while (time-- > 0 && m_video_config == null) {
                        try {
                            Thread.sleep(10);
                        } catch (Exception ex) {
                            break;
                        }
                    }

                    if (m_video_config == null) {
                        Log.w(TAG, "p2p CMD_GET_MEDIA_VIDEO_CONFIG timeout");
                        // 超时
                        runOk = false;
                        break;
                    }
                }

                if (needGetAudioConfig) {
                    time = 1000;
                    while (time-- > 0 && m_audio_config == null) {
                        try {
                            Thread.sleep(10);
                        } catch (Exception ex) {
                            break;
                        }
                    }
                    if (m_audio_config == null) {
                        Log.w(TAG, "p2p CMD_GET_MEDIA_AUDIO_CONFIG timeout");
                        // 超时
                        runOk = false;
                        break;
                    }
                }

                if (needGetMedCap) {
                    time = 1000;
                    while (time-- > 0 && m_media_capability == null) {
                        try {
                            Thread.sleep(10);
                        } catch (Exception ex) {
                            break;
                        }
                    }
                    if (m_media_capability == null) {
                        Log.w(TAG, "p2p CMD_GET_MEDIA_CAPABILITY timeout");
                        // 超时
                        runOk = false;
                        break;
                    }
                }

                if (needGetWifi) {
                    time = 1000;
                    while (time-- > 0 && mWifiConfig == null) {
                        try {
                            Thread.sleep(10);
                        } catch (Exception ex) {
                            break;
                        }
                    }
                    if (mWifiConfig == null) {
                        Log.w(TAG, "p2p CMD_GET_NETWORK_WIFI_CONFIG timeout");
                        // 超时
                        runOk = false;
                        break;
                    }
                }

                if (needGetWifiAp) {
                    time = 1000;
                    while (time-- > 0 && mWifiApInfos == null) {
                        try {
                            Thread.sleep(10);
                        } catch (Exception ex) {
                            break;
                        }
                    }
                    if (mWifiApInfos == null) {
                        Log.w(TAG, "p2p CMD_GET_WIFI_AP_INFO timeout");
                        // 超时
                        runOk = false;
                        break;
                    }
                }

                if (needGetStorInfo) {
                    time = 1000;
                    while (time-- > 0 && mStorageInfo == null) {
                        try {
                            Thread.sleep(10);
                        } catch (Exception ex) {
                            break;
                        }
                    }
                    if (mStorageInfo == null) {
                        Log.w(TAG, "p2p CMD_GET_STORAGE_INFO timeout");
                        // 超时
                        runOk = false;
                        break;
                    }
                }

                if (needGetSerCfg) {
                    time = 1000;
                    while (time-- > 0 && mServerCfg == null) {
                        try {
                            Thread.sleep(10);
                        } catch (Exception ex) {
                            break;
                        }
                    }
                    if (mServerCfg == null) {
                        Log.w(TAG, "p2p CMD_GET_SERVER_CONFIG timeout");
                        // 超时
                        runOk = false;
                        break;
                    }
                }

                // Alarm and record configs are fetched only in full mode, and only after the
                // earlier configs arrived. 700 is always requested; each alarm config is requested
                // only when its support flag is set.
                if (!mIsSetStreamBitOnly && !mIsSetWifiOnly && !mIsStorageMngOnly) {

                    if (mdSupport) {
                        P2PGetDevConfig(802, null);
                    }

                    if (pdSuppport) {
                        P2PGetDevConfig(808, null);
                    }

                    if (tempHumilitySupport) {
                        P2PGetDevConfig(811, null);
                    }

                    P2PGetDevConfig(700, null);

                    if (mdSupport) {
                        time = 1000;
                        while (time-- > 0 && mMotionDetectAlarmCfg == null) {
                            try {
                                Thread.sleep(10);
                            } catch (Exception ex) {
                                break;
                            }
                        }
                        if (mMotionDetectAlarmCfg == null) {
                            Log.w(TAG,
                                    "p2p CMD_GET_ALARM_MOTIONDETECT_CONFIG timeout");
                            // 超时
                            runOk = false;
                            break;
                        }
                    }

                    if (pdSuppport) {
                        time = 1000;
                        while (time-- > 0 && mPersonDetectAlarmCfg == null) {
                            try {
                                Thread.sleep(10);
                            } catch (Exception ex) {
                                break;
                            }
                        }
                        if (mPersonDetectAlarmCfg == null) {
                            Log.w(TAG,
                                    "p2p CMD_GET_ALARM_PD timeout");
                            // 超时
                            runOk = false;
                            break;
                        }
                    }

                    if (tempHumilitySupport) {
                        time = 1000;
                        while (time-- > 0 && mTemperatureHumilityAlarm == null) {
                            try {
                                Thread.sleep(10);
                            } catch (Exception ex) {
                                break;
                            }
                        }
                        if (mTemperatureHumilityAlarm == null) {
                            Log.w(TAG,
                                    "p2p CMD_GET_TEMP_HUMIDITY_INFO timeout");
                            // 超时
                            runOk = false;
                            break;
                        }
                    }

                    time = 1000;
                    while (time-- > 0 && mRecordConfig == null) {
                        try {
                            Thread.sleep(10);
                        } catch (Exception ex) {
                            break;
                        }
                    }
                    if (mRecordConfig == null) {
                        Log.w(TAG,
                                "p2p CMD_GET_RECORD_CONFIG timeout");
                        // 超时
                        runOk = false;
                        break;
                    }
                }

            } while (false);


            // Notify..
            if (notifyGetCfgResult) {
                mListener.OnSettingInitResult(runOk);
            }
        }
    };
    /**
     * Connect-only wait: two passes of up to 1000 polls at 100 ms, about 200 s in all. It ends
     * early once isCfgChnAuthed is set, and the reconnect timer is cancelled then. The listener
     * gets the final authorization state, unless the thread was interrupted, in which case nothing
     * is reported.
     */
    private Runnable getCfgRunnable1 = new Runnable() {
        @Override
        public void run() {
            boolean runOk = true;
            boolean notifyGetCfgResult = true;
            int trys = 2;

            while (trys-- > 0 && runOk) {
                int time = 1000;
                while (time-- > 0) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception ex) {
                        runOk = false;
                        notifyGetCfgResult = false;
                        break;
                    }
                    if (isCfgChnAuthed) {
                        stopCreateChannel();
                        break;
                    }
                }

                Log.d(TAG, "wait config channel connect...");
                if (isCfgChnAuthed) {
                    break;
                }
            }

            if (notifyGetCfgResult) {
                mListener.OnSettingInitResult(isCfgChnAuthed);
            }
        }
    };
    /**
     * Keepalive loop. It checks once a second and calls keepliveReq once more than 18 s have
     * passed since the last call: started at t=0, the first request goes out near t=19 s. The lock
     * keeps it from overlapping a channel replacement. An interrupt from onAuthorized or stop ends
     * the loop through the catch.
     */
    private Runnable hb_runnable = new Runnable(){
        long current;

        @Override
        public void run() {
            hb_time_last = System.currentTimeMillis();
            try {
                while (true) {
                    current = System.currentTimeMillis();
                    if (current - hb_time_last > 18000) {
                        synchronized (GlobalData.ltApiLocker) {
                            mSettingChn.keepliveReq();
                        }
                        hb_time_last = current;
                        Log.d(TAG, "Send keep live request.");
                    }

                    Thread.sleep(1000);
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };
    /**
     * Time of the last keepalive in milliseconds, reset whenever a heartbeat thread starts.
     */
    private long hb_time_last = 0;
    /**
     * Latest heartbeat thread; it stays null until a P2P channel authorizes.
     */
    private Thread heartbeatTid = null;

    /**
     * Written by onAuthorized on a channel callback thread and polled by the loaders. volatile
     * makes that write visible to their polls. The LAN-handle constructor sets it true up front.
     */
    private volatile boolean isCfgChnAuthed = false;

    /**
     * Interrupts the old loader rather than joining it, so the old loader may still be finishing
     * when a new one starts.
     */
    private void stopGetCfgThread() {
        try {
            if (mGetCfgThread != null) {
                mGetCfgThread.interrupt();
            }

            mGetCfgThread = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 设备能力字符串
    public String mSysControlString = null;

    // media capability
    public NetSDK_Media_Capability m_media_capability = null;

    // video config
    public NetSDK_Media_Video_Config m_video_config = null;

    // audio config, 不会修改
    public NetSDK_AUDIO_PARAM_EXTEND m_audio_config = null;


    // server config
    public NetSDK_ServerConfig mServerCfg = null;

    // md config
    public NetSDK_MotionDetectAlarm mMotionDetectAlarmCfg = null;

    /**
     * Set from the 808 reply. Full-mode readiness requires it only when pdSuppport is set.
     */
    public NetSDK_PersonDetectAlarm mPersonDetectAlarmCfg = null;

    /**
     * Set from the 811 reply. Full-mode readiness requires it only when tempHumilitySupport is
     * set.
     */
    public NetSDK_TemperatureHumilityAlarm mTemperatureHumilityAlarm = null;

    // storage
    public NetSDK_Storage_Info mStorageInfo = null;

    // record config
    public NetSDK_RecordConfig mRecordConfig = null;

    // 可能不需要wifi
    public NetSDK_Wifi_Config mWifiConfig = null;

    /**
     * Set from the 1050 reply, at the same time wifilist is rebuilt. Only wifi-only mode waits for
     * it.
     */
    public NetSDK_WifiApInfos mWifiApInfos = null;

    /**
     * Filled from the 202 reply during syncTime, then sent back as 222 after
     * initLocalSummerTimeToConfig has run on it.
     */
    public NetSDK_TimeZone_DST_Config mTimeZoneDstConfig = null;

    /**
     * With ThreadMode.POSTING it runs on whichever thread posts; in P2P mode that is the channel
     * callback thread inside onIOCtrlByManu. Results with a different lUser are skipped, so each
     * SDK-mode controller sees only its own handle. Get replies replace the matching cache field,
     * set replies become listener callbacks, and time sync and wifi set trigger follow-up
     * commands. Parse failures are caught and printed.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void Event(EventMsg msg) {
        switch (msg._msg_type) {
            case EventMsg.LAN_SETTING_EXCHANGE_RESULT: // exchange result
                // The do-while(false) wrapper lets break leave the block right after the handle
                // check.
                do {
                    EventMsg.LanSettingExchangeResult result;
                    try {
                        result = (EventMsg.LanSettingExchangeResult) msg._msg_body;
                        if (result.lUser != mUserHandle) {
                            Log.d(TAG, "recv a msg not for us.");
                            break;
                        }

                        Log.i(TAG, "cmd: " + result.cmd +
                                " resp:" + result.response);

                        switch (result.cmd){
                            case 1020: // get system control string
                                do {
                                    try {
                                        // When flag is -1, SETTING_ABILITY_RESULT gets -1 and
                                        // mSysControlString stays null. Full-mode readiness can
                                        // then never be reached, and the loaders time out or run
                                        // out of rounds.
                                        if(result.flag == -1){
                                            // this device not implemented this func
                                            Log.w(TAG, "this device not support GET_SYSTEMCONTROLSTRING");
                                            EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SETTING_ABILITY_RESULT, -1));
                                            break;
                                        }
                                        NetSDK_SysControlString sysctrlstring = new NetSDK_SysControlString();
                                        // The flags are parsed before mSysControlString is stored,
                                        // because the P2P loader reads a non-null string as the
                                        // sign that the flags are current.
                                        sysctrlstring = (NetSDK_SysControlString) sysctrlstring.fromXML(result.response);
                                        ParseSystemConfigString(sysctrlstring.SystemConfigString);
                                        mSysControlString = sysctrlstring.SystemConfigString;
                                        Log.i(TAG, "get sys ability:" + sysctrlstring.SystemConfigString);
                                        EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SETTING_ABILITY_RESULT, 0));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }while (false);
                                break;
                            case 501: // get media video config
                                m_video_config = new NetSDK_Media_Video_Config();
                                m_video_config = (NetSDK_Media_Video_Config) m_video_config.fromXML(result.response);
                                break;
                            case 502: // get media audio config
                                m_audio_config = new NetSDK_AUDIO_PARAM_EXTEND();
                                m_audio_config = (NetSDK_AUDIO_PARAM_EXTEND) m_audio_config.fromXML(result.response);
                                Log.d(TAG,"CMD_GET_MEDIA_AUDIO_CONFIG success.");
                                break;
                            case 1031: // get media capability
                                m_media_capability = new NetSDK_Media_Capability();
                                m_media_capability = (NetSDK_Media_Capability) m_media_capability.fromXML(result.response);
                                break;
                            case 1014: // get storage info
                                mStorageInfo = new NetSDK_Storage_Info();
                                mStorageInfo = (NetSDK_Storage_Info) mStorageInfo.fromXML(result.response);
                                break;
                            case 400: // get server config
                                // A single 400 reply fills both the server config and the motion
                                // detect config from the same XML.
                                mServerCfg = (NetSDK_ServerConfig) NetSDK_ServerConfig.fromXML(result.response);
                                mMotionDetectAlarmCfg = (NetSDK_MotionDetectAlarm) NetSDK_MotionDetectAlarm.fromXML(result.response);
                                 break;
                            case 802: // get alarm motion detect
                                mMotionDetectAlarmCfg = (NetSDK_MotionDetectAlarm) NetSDK_MotionDetectAlarm.fromXML(result.response);
                                break;
                            case 808: // get alarm person detect
                                mPersonDetectAlarmCfg = (NetSDK_PersonDetectAlarm) NetSDK_PersonDetectAlarm.fromXML(result.response);
                                break;
                            case 811: // get temperature / humidity alarm
                                mTemperatureHumilityAlarm = (NetSDK_TemperatureHumilityAlarm) NetSDK_TemperatureHumilityAlarm.fromXML(result.response);
                                break;
                            case 700: // get record config
                                mRecordConfig = (NetSDK_RecordConfig) NetSDK_RecordConfig.fromXML(result.response);
                                break;
                            case 306: // get network wifi config
                                mWifiConfig = new NetSDK_Wifi_Config();
                                mWifiConfig = (NetSDK_Wifi_Config) mWifiConfig.fromXML(result.response);
                                break;
                            case 1050: // get wifi ap info
                                // The list is cleared before parsing, so a failed parse leaves it
                                // empty.
                                wifilist.clear();
                                mWifiApInfos = NetSDK_WifiApInfos.fromXML(result.response);
                                for (NetSDK_WifiApInfos.WifiAp os : mWifiApInfos.apList) {
                                    WifiInfo info = new WifiInfo();
                                    info.ssid = os.ssid;
                                    info.authMode = os.authMode;
                                    info.quality = os.quality;
                                    wifilist.add(info);
                                }
                                // The comparator returns 1 when the first entry has lower quality,
                                // which sorts the strongest first: qualities 40, 90, 70 become 90,
                                // 70, 40.
                                Collections.sort(wifilist, new Comparator<WifiInfo>() {
                                    public int compare(WifiInfo arg0, WifiInfo arg1) {
                                        if (arg0.quality < arg1.quality) {
                                            return 1;
                                        } else if (arg0.quality == arg1.quality) {
                                            return 0;
                                        } else {
                                            return -1;
                                        }
                                    }
                                });
                                EventBus.getDefault().post(
                                        EventMsg.NewMsg(EventMsg.SETTING_GET_WIFI_AP_RESULT, ""));
                                break;
                            case 1017: // storage device format
                                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SETTING_FORMAT_RESULT, true));
                                break;
                            case 1005: // set system time
                                Log.d(TAG,"Set system time ok.");
                                // Second step of syncTime: fetch the time-zone config so it can be
                                // rewritten and sent back.
                                if (mIsP2pTransMode) {
                                    P2PGetDevConfig(202, null);
                                } else {
                                    long rlt = FunclibAgent.getInstance().GetDevConfig(mUserHandle, 202);
                                    if (rlt != 0) {
                                        Log.e(TAG,"send CMD_GET_SYSTEM_TIME_CONFIG fail!");
                                    }
                                }
                                break;
                            case 202: // get system time config
                                Log.d(TAG,"Get time config ok.");
                                mTimeZoneDstConfig = (NetSDK_TimeZone_DST_Config)(new NetSDK_TimeZone_DST_Config()).fromXML(result.response);
                                // Third step: local summer-time settings are written into the
                                // fetched config, which goes back as 222. That reply ends the
                                // chain with OnSyncTimeResult.
                                mTimeZoneDstConfig.initLocalSummerTimeToConfig();
                                mTimeZoneDstConfig.addHead(false);
                                if (mIsP2pTransMode) {
                                    P2PSetDevConfig(222, mTimeZoneDstConfig.toXMLString());
                                }else {
                                    long rlt = FunclibAgent.getInstance().SetDevConfig(mUserHandle, 222, mTimeZoneDstConfig.toXMLString());
                                    if (rlt != 0) {
                                        Log.e(TAG,"send CMD_GET_SYSTEM_TIME_CONFIG fail!");
                                    }
                                }
                                break;
                            case 222: // set system time config
                                Log.d(TAG,"Set time config ok.");
                                mListener.OnSyncTimeResult(true);
                                break;
                            case 1007: // reboot device
                                mListener.OnRebootResult(true);
                                break;
                            case 1002: // restore
                                mListener.OnRestoreResult(true);
                                break;
                            case 523: // set media video encode
                                // Each listener callback from Event passes true, because the
                                // arrival of the reply counts as success. No failure reaches these
                                // callbacks from here.
                                mListener.OnSetStreamQualityResult(true);
                                break;
                            case 524: // set media video capture
                                mListener.OnSetVideoCaptureResult(true);
                                break;
                            case 822: // set alarm motion detect
                                mListener.OnSetMotionSensitivityResult(true);
                                break;
                            case 829: // set alarm person detect
                                mListener.OnSetPDSensitivityResult(true);
                                break;
                            case 420: // set server config
                                mListener.OnSetAlarmLinkageResult(true);
                                break;
                            case 720: // set record config
                                mListener.OnSetRecordModeResult(true);
                                break;
                            case 326: // set network wifi config
                                Log.d(TAG,"CMD_SET_NETWORK_WIFI_CONFIG get");
                                // The 1027 connect-now command goes through P2PSystemControl on a
                                // new thread. In LAN mode it therefore uses FunclibAgent.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 1027: connect wifi now
                                        P2PSystemControl(1027, "");
                                    }
                                }).start();
                                EventBus.getDefault().post(
                                        EventMsg.NewMsg(
                                                EventMsg.SETTING_SET_WIFI_RESULT, true));
                                break;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }


                } while (false);

                break;
        }
    }

    /**
     * Channel callback listener. onAuthorized gates the loaders and starts the heartbeat.
     * onIOCtrlByManu turns device XML into LAN_SETTING_EXCHANGE_RESULT events, so Event handles
     * P2P replies the same way as SDK replies. uid only labels log lines.
     */
    class GlnkCfgDataSource extends DataSourceListener2 {
        String uid = null;
        public GlnkCfgDataSource(String uid){
            this.uid = uid;
        }

        @Override
        public void onDisconnected(int err) {
            super.onDisconnected(err);
            Log.d(TAG, uid + " onDisconnected:" + err);
        }

        @Override
        public void onReConnecting() {
        }

        @Override
        public void onConnected(int err, String strData, int msgHeader) {
            super.onConnected(err, strData, msgHeader);
            Log.d(TAG, uid + " onConnected:" + err);
        }

        @Override
        public void onDataRate(int datarate) {
        }

        @Override
        public void onAVStreamFormat(byte[] StreamFormat) {
            super.onAVStreamFormat(StreamFormat);
        }

        @Override
        public void onAuthorized(int result) {
            Log.d(TAG, uid + " onAuthorized:" + result);
            // Only a result of 1 counts as authorized. Each successful authorization starts a new
            // heartbeat thread and interrupts the earlier one, so heartbeatTid keeps only the latest.
            isCfgChnAuthed = result == 1;
            if (isCfgChnAuthed) {
                if (heartbeatTid != null) {
                    heartbeatTid.interrupt();
                }
                heartbeatTid = new Thread(hb_runnable);
                heartbeatTid.start();
            }
        }

        @Override
        public void onPermision(int permision) {
        }

        @Override
        public void onIOCtrl(int ctrlType, byte[] data) {
            super.onIOCtrl(ctrlType, data);
            Log.d(TAG, uid + " onIOCtrl type:" + ctrlType);
        }

        @Override
        public void onModeChanged(int p2pMode, String strMode, int p2pErr) {
        }

        /**
         * Only payloads that start with "<?xml" are handled; others are only logged. The prefix
         * check decodes with the platform charset, but the parser reads the raw bytes, so the
         * encoding declared in the XML governs parsing.
         */
        @Override
        public void onIOCtrlByManu(byte[] data) {
            String msg = new String(data);
            Log.i(TAG, uid + " onIOCtrlByManu :" + msg);

            if (msg.startsWith("<?xml")) {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory
                            .newInstance();
                    // no DTDs / external entities from the device
                    try {
                        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (Exception ignored) {
                    }
                    dbf.setExpandEntityReferences(false);
                    DocumentBuilder build = dbf.newDocumentBuilder();
                    Document doc = build.parse(new ByteArrayInputStream(data));
                    // Msg_code and Msg_flag come from the first MESSAGE_HEADER. If there is none,
                    // the log line is written, the attribute read then throws, and the outer catch
                    // drops the message.
                    NodeList nodelist = doc.getElementsByTagName("MESSAGE_HEADER");
                    boolean gotResult = false;
                    Node nc = nodelist.item(0);
                    if (nc == null) {
                        Log.i(TAG, "not find msg header in xml!!");
                    }
                    Element ele = (Element) nc;
                    String strMsgCode = ele.getAttribute("Msg_code");
                    String strMsgFlag = ele.getAttribute("Msg_flag");
                    try {
                        nodelist = doc.getElementsByTagName("MESSAGE_BODY");

                        if (nodelist.getLength() > 0) {
                            ele = (Element) nodelist.item(0);

                            NodeList childNodes = ele.getChildNodes();
                            // Only the first element child of MESSAGE_BODY becomes the response,
                            // serialized without an XML declaration. Text nodes are skipped, such
                            // as the spaces generateAJNormalConfigString puts around a body.
                            for (int i = 0; i < childNodes.getLength(); i++) {

                                Node nodex = childNodes.item(i);
                                if (nodex.getNodeType() != Node.ELEMENT_NODE) {
                                    continue;
                                }

                                ele = (Element) nodex;
                                StringWriter sw = new StringWriter();
                                TransformerFactory tf = TransformerFactory
                                        .newInstance();
                                Transformer transformer = tf.newTransformer();
                                transformer.setOutputProperty(
                                        OutputKeys.OMIT_XML_DECLARATION, "yes");
                                transformer.transform(new DOMSource(ele),
                                        new StreamResult(new PrintWriter(sw)));

                                EventMsg.LanSettingExchangeResult lsexRlt = new EventMsg.LanSettingExchangeResult();
                                lsexRlt.lUser = mUserHandle;
                                // Masking keeps the low 24 bits, so the code lines up with Event's
                                // cases: 16777739 (0x0100020B) becomes 523.
                                lsexRlt.cmd = Integer.parseInt(strMsgCode)&0x00FFFFFF;
                                try {
                                    // A missing or non-numeric flag leaves flag at its default
                                    // value.
                                    lsexRlt.flag = Integer.parseInt(strMsgFlag);
                                } catch (Exception ex) {

                                }

                                lsexRlt.response = sw.toString();
                                gotResult = true;
                                // Post to eventbus
                                EventBus.getDefault().post(
                                        EventMsg.NewMsg(EventMsg.LAN_SETTING_EXCHANGE_RESULT,lsexRlt));

                                break;
                            }

                            // A body with no element child still produces a result with an empty
                            // response, so set and control replies that carry no payload still
                            // reach their listener callbacks.
                            if (!gotResult){
                                EventMsg.LanSettingExchangeResult lsexRlt = new EventMsg.LanSettingExchangeResult();
                                lsexRlt.lUser = mUserHandle;
                                lsexRlt.cmd = Integer.parseInt(strMsgCode)&0x00FFFFFF;
                                lsexRlt.response = "";
                                EventBus.getDefault().post(
                                        EventMsg.NewMsg(EventMsg.LAN_SETTING_EXCHANGE_RESULT,lsexRlt));
                            }
                        } else {
                            Log.w(TAG, "msg body not found!");
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

    // 发送配置命令，包括配置修改请求以及配置获取请求
    public void P2PGetDevConfig(int configid, String body) {
        // In SDK mode each of these helpers calls FunclibAgent and discards its return value, so
        // callers cannot tell whether the send worked. A null body gives a self-closing
        // MESSAGE_BODY.
        if (mIsP2pTransMode) {
            synchronized (GlobalData.ltApiLocker) {
                String msg = generateAJNormalConfigString(mChannel, "SYSTEM_CONFIG_GET_MESSAGE", configid, body);
                // Get messages are sent with the platform default charset, while set and control
                // messages are transcoded to GB2312, the encoding the header declares.
                mSettingChn.sendManuData(msg.getBytes());
            }
        } else {
            FunclibAgent.getInstance().GetDevConfig(mUserHandle, configid);
        }

    }

    /**
     * Logs the code, then sends the envelope transcoded to GB2312. The device's answer comes back
     * through onIOCtrlByManu and Event.
     */
    public void P2PSetDevConfig(int configid, String body) {

        if (mIsP2pTransMode) {
            Log.i(TAG, "send manu code:" + configid);
            synchronized (GlobalData.ltApiLocker) {
                mSettingChn.sendManuData(TranscodeUtils.utf8ToGb2312(generateAJNormalConfigString(mChannel, "SYSTEM_CONFIG_SET_MESSAGE", configid, body)));
            }
        } else {
            FunclibAgent.getInstance().SetDevConfig(mUserHandle, configid, body);
        }

    }

    /**
     * Used alike by setters, the loaders and Event's follow-up commands. In P2P mode it needs
     * mSettingChn to exist, because it is dereferenced under the lock.
     */
    public void P2PSystemControl(int configid, String body) {

        if (mIsP2pTransMode) {
            synchronized (GlobalData.ltApiLocker) {
                String msg = generateAJNormalConfigString(mChannel, "SYSTEM_CONTROL_MESSAGE", configid, body);
                mSettingChn.sendManuData(TranscodeUtils.utf8ToGb2312(msg));
            }
        } else {
            FunclibAgent.getInstance().SystemControl(mUserHandle, configid, body);
        }

    }

    // 目前仅供上传mp3文件使用
    public void P2PUploadMp3File(String filename) {
        // Starting a new upload interrupts the previous one. That thread still deletes its file
        // and posts UPLOAD_FILE_FINISH, with false when the interrupt hits a sleep.
        if (mIsP2pTransMode) {
            synchronized (GlobalData.ltApiLocker) {
                if (mUploadThread != null) {
                    mUploadThread.interrupt();
                    mUploadThread = null;
                }
                mUploadThread = new Thread(new MyUploadMp3FileRunnable(filename));
                mUploadThread.start();
            }
        } else {
            FunclibAgent.getInstance().UploadOEMMp3(mUserHandle, filename);
        }
    }

    /**
     * Builds the XML envelope, declared as GB2312, that every P2P request uses. Msg_flag is always
     * "0", and each header attribute sits on its own line. For channel 0, type
     * SYSTEM_CONTROL_MESSAGE, code 1020 and a null body, the header carries Msg_code="1020" and
     * Msg_channel="0", followed by <MESSAGE_BODY/>. A non-null body is wrapped with one space on
     * each side.
     */
    public static String generateAJNormalConfigString(int channelno, String msgType,
                                                      int msgCode, String configBody) {
        StringBuffer buf = new StringBuffer();
        buf.append("<?xml version=\"1.0\" encoding=\"GB2312\" ?><XML_TOPSEE>\n");
        buf.append("<MESSAGE_HEADER");
        buf.append("\nMsg_type=\"");
        buf.append(msgType);
        buf.append("\"\nMsg_code=\"");
        buf.append(msgCode);
        buf.append("\"\nMsg_flag=\"0\"\nMsg_channel=\"");
        buf.append(channelno);
        buf.append("\"/>\n");
        if (configBody == null) {
            buf.append("<MESSAGE_BODY/>");
        } else {
            buf.append("<MESSAGE_BODY> ");
            buf.append(configBody);
            buf.append(" </MESSAGE_BODY>\n");
        }

        buf.append("</XML_TOPSEE>");
        return buf.toString();
    }

    /**
     * Each flag is a substring test on the ability string. The output count is tested as two, then
     * three, then four, defaulting to 1, and only when IO output is supported; a string with both
     * the two- and four-output markers gives 2. isMobleNetSupport is set only here, not in
     * initDeviceAbility. A null string throws at the first test, leaving every flag as it was.
     */
    private void ParseSystemConfigString(String configstring) {
        String cap = configstring;
        try {
            audioSupport = cap.contains(NetSDK_SysControlString.FUNCTION_AUDIO);
            wifiSupport = cap.contains(NetSDK_SysControlString.FUNCTION_WIRELESS_STATION);
            apSupport = (cap.contains(NetSDK_SysControlString.FUNCTION_WIFI_AP) || cap
                    .contains(NetSDK_SysControlString.FUNCTION_WIFI_AP_STATION_SAMETIME));

            pdSuppport = cap.contains(NetSDK_SysControlString.FUNCTION_ALARM_PD);
            pdPolygonSupport = cap.contains(NetSDK_SysControlString.FUCTION_PD_POLYGON);
            mdSupport = cap.contains(NetSDK_SysControlString.FUNCTION_MD_18X22);

            ftpEmailSupport = cap.contains(NetSDK_SysControlString.FUNCTION_FTPEMAIL_STORAGE);
            emailSSLSupport = cap.contains(NetSDK_SysControlString.FUNCTION_EMAIL_SSL);
            tempHumilitySupport = cap.contains(NetSDK_SysControlString.FUNCTION_ALARM_TEMP_HUMIDITY);

            ioOutputSupport = cap.contains(NetSDK_SysControlString.FUCTION_IO_OUTPUT_SET);

            isLedTypeSetSupport = cap.contains(NetSDK_SysControlString.FUNCTION_LED_TYPE);
            isLedDelaySetSupport = cap.contains(NetSDK_SysControlString.FUNCTION_IRCUT_LED_DELAY);
            isOtaSupport = cap.contains(NetSDK_SysControlString.FUNCTION_OTA_SUPPORT);
            isRtmpSupport = cap.contains(NetSDK_SysControlString.FUNCTION_SUPPORT_RTMP);
            isMobleNetSupport = cap.contains(NetSDK_SysControlString.FUNCTION_MOBILE_NET);

            if(ioOutputSupport){
                if (cap.contains(NetSDK_SysControlString.FUCTION_TWO_OUTPUT)) {
                    ioOutputNum = 2;
                } else if (cap.contains(NetSDK_SysControlString.FUCTION_THREE_OUTPUT)) {
                    ioOutputNum = 3;
                } else if (cap.contains(NetSDK_SysControlString.FUCTION_FOUR_OUTPUT)) {
                    ioOutputNum = 4;
                } else {
                    ioOutputNum = 1;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 上传mp3文件线程
    class MyUploadMp3FileRunnable implements Runnable {
        /**
         * Path of the file to send. The same path is deleted when run ends.
         */
        String _filename;
        public MyUploadMp3FileRunnable(String filename) {
            _filename = filename;
        }
        /**
         * Announces the upload with 1022, waits 3 s, then sends the file in 1024-byte chunks
         * tagged with their offset, 100 ms apart. It finishes with a zero-length chunk at the end
         * offset. A 2500-byte file sends chunks at 0, 1024 and 2048 (452 bytes), then the
         * terminator at 2500.
         */
        @Override
        public void run() {
            // 1022: start send data
            P2PSystemControl(1022, NetSDK_FileTransport.getStartSendXmlBody(NetSDK_FileTransport.UPLOAD_OEM_MP3_FILE_TYPE, _filename));
            boolean sent = false;
            FileInputStream fs = null;
            try {
                Thread.sleep(3000);
                File uploadFile = new File(_filename);
                fs = new FileInputStream(uploadFile);
                int readed = 0;
                long total_write = 0;
                long totalLen = uploadFile.length();
                Log.d(TAG, "totalLen:" + totalLen);
                byte[] buf = new byte[1024];
                // The loop stops at the length measured when the upload starts, even if the file
                // is longer by the time it is read.
                while (total_write < totalLen
                        && (readed = fs.read(buf)) != -1) {
                    byte[] msgbytes = NetSDK_FileTransport.getSendDataXml(total_write, buf, readed);
                    mSettingChn.sendManuData(msgbytes);
                    Log.d(TAG, "send :" + total_write + " len:" + readed);
                    Thread.sleep(100);
                    total_write += readed;
                }
                readed = 0;
                // The zero-length chunk at the final offset marks the end of the data. sent
                // becomes true only after it has gone out.
                byte[] msgbytes = NetSDK_FileTransport.getSendDataXml(total_write, buf, readed);
                mSettingChn.sendManuData(msgbytes);
                sent = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The file is deleted even when reading or sending failed or the thread was
            // interrupted; 65808 carries whether the upload completed.
            File f=new File(_filename);
            f.delete();

            EventBus.getDefault().post(
                    EventMsg.NewMsg(EventMsg.UPLOAD_FILE_FINISH,
                            sent));
        }

        /**
         * Logs the response of exchange results delivered to this object; other event types are
         * ignored.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void Event(EventMsg msg) {
            switch (msg._msg_type) {
                case EventMsg.LAN_SETTING_EXCHANGE_RESULT:
                    EventMsg.LanSettingExchangeResult result;
                    try {
                        result = (EventMsg.LanSettingExchangeResult) msg._msg_body;

                        Log.d(TAG, "Get" + result.response);

                    }catch (Exception e ){
                    }

                    break;
            }
        }
    }

}
