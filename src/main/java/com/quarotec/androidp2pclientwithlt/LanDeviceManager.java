package com.quarotec.androidp2pclientwithlt;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.libemp4.Emp4Muxer;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.other.ADecoderParam;
import com.sjplaycontroller.SJPlayController;

import ipc.android.sdk.com.NetSDK_IPC_ENTRY;
import ipc.android.sdk.com.NetSDK_LANConfig;
import ipc.android.sdk.com.NetSDK_Media_Video_Config;
import ipc.android.sdk.com.NetSDK_OTA;
import ipc.android.sdk.com.NetSDK_SysControlString;
import ipc.android.sdk.impl.FunclibAgent;
import ipc.android.sdk.impl.SearchIPCEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * The cameras of the local network, through the LAN SDK: search, login, live play and replay into
 * the players' channels, PTZ and IP setting. Every reply of the SDK agent is posted as 12289
 * (LanSettingExchangeResult) for the screens and setting controllers that wait for it.
 */
public class LanDeviceManager implements FunclibAgent.OnLanMsgListener, SearchIPCEngine.OnIPCSearchedListener {
    private static final String TAG = "LanDeviceManager";
    /** The cameras' LAN service port. */
    private static final int LAN_PORT = 8091;

    private static LanDeviceManager ourInstance = new LanDeviceManager();

    public final Object lanDevLocker = new Object();
    public List<DeviceManager.Device> lanDeviceList = new ArrayList<>();

    private Context mContext;
    private SearchIPCEngine mSearchEngine;
    /** LAN user handle -> login waiting for the camera's title (501) */
    private final Map<Long, java.util.concurrent.CountDownLatch> mTitleWaits = new ConcurrentHashMap<>();
    /** serialId -> running replay */
    private final Map<String, Replay> mReplays = new ConcurrentHashMap<>();

    private static class Replay {
        long stream;
        long recHandle;
        int recBase;
        int lastRecTs;
        int lastProgressSec = -1;
    }

    public static LanDeviceManager getInstance() {
        return ourInstance;
    }

    private LanDeviceManager() {
        FunclibAgent.getInstance().setOnLanMsgListener(this);
    }

    public void init(Context appCtx) {
        mContext = appCtx.getApplicationContext();
    }

    //---------------------------------------------------------------- search and login

    public void startSearch() {
        synchronized (this) {
            if (mSearchEngine == null) {
                mSearchEngine = SearchIPCEngine.newInstance(mContext);
                mSearchEngine.setListener(this);
            }
        }
        mSearchEngine.startSearch();
    }

    public void stopSearch() {
        if (mSearchEngine != null) {
            mSearchEngine.stopSearch();
        }
    }

    /**
     * A camera found (again): added to the list or its address updated, and logged in with the
     * default LAN account unless that account was refused; 4105 when it is new or changed.
     */
    @Override
    public void OnIPCSearched(NetSDK_IPC_ENTRY entry) {
        DeviceManager.Device dev;
        boolean changed;
        synchronized (lanDevLocker) {
            dev = findDevice(entry.getIpc_sn());
            changed = dev == null || !dev.titleName.equals(entry.getLanCfg().getIPAddress());
            if (dev == null) {
                dev = new DeviceManager.Device(true);
                dev.SerialID = entry.getIpc_sn();
                dev.osdTitleName = entry.getIpc_sn();
                dev.loginState = DeviceManager.Device.STATE_DEVICE_OFFLINE;
                lanDeviceList.add(dev);
            }
            dev.uid = entry.getP2PID();
            dev.MacAddr = entry.getLanCfg().MACAddress;
            dev.dhcpEnable = entry.getLanCfg().DhcpEnable;
            dev.titleName = entry.getLanCfg().getIPAddress();
        }
        if (changed || (dev.loginState != DeviceManager.Device.STATE_DEVICE_ONLINE
                && dev.err_code != DeviceManager.Device.ERR_AUTH_TO_DEVICE_FAIL)) {
            PreferencesStore.CLanUserDefaultConfig cfg = PreferencesStore.GetLanUserDefaultConfig(mContext);
            dev.username = cfg.username;
            dev.password = cfg.password;
            int before = dev.loginState;
            login(dev, true);
            changed |= before != dev.loginState;
        }
        if (changed) {
            EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LAN_DEVICE_STATE_CHANGE, dev));
        }
    }

    /** Blocking: logs in every listed camera that is offline with this account. */
    public void reLoginOfflineDevices(String user, String pwd) {
        List<DeviceManager.Device> offline = new ArrayList<>();
        synchronized (lanDevLocker) {
            for (DeviceManager.Device dev : lanDeviceList) {
                if (dev.loginState != DeviceManager.Device.STATE_DEVICE_ONLINE) offline.add(dev);
            }
        }
        for (DeviceManager.Device dev : offline) {
            dev.username = user;
            dev.password = pwd;
            login(dev, true);
            EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LAN_DEVICE_STATE_CHANGE, dev));
        }
    }

    /**
     * Logs in to d.titleName (its IP) with d.username and d.password: lanUserHandle and
     * loginState -1000 when online, -1001 otherwise (err_code tells a refused account).
     * A listed camera then asks for its capabilities (1020) and its title (501), and waits for the title.
     */
    private void login(DeviceManager.Device d, boolean listed) {
        if (d.lanUserHandle != 0) {
            FunclibAgent.getInstance().LogoutDev(d.lanUserHandle);
        }
        long handle = FunclibAgent.getInstance().LoginDev(d.titleName, LAN_PORT, d.username, d.password);
        if (handle > 0) {
            d.lanUserHandle = handle;
            d.err_code = DeviceManager.Device.ERR_NO;
            d.loginState = DeviceManager.Device.STATE_DEVICE_ONLINE;
            if (listed) {
                // the list names the camera by its title: wait for it (a few seconds at most)
                java.util.concurrent.CountDownLatch title = new java.util.concurrent.CountDownLatch(1);
                mTitleWaits.put(handle, title);
                FunclibAgent.getInstance().SystemControl(handle, 1020, "");
                FunclibAgent.getInstance().GetDevConfig(handle, 501);
                try {
                    title.await(3, java.util.concurrent.TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                mTitleWaits.remove(handle);
            }
        } else {
            Log.w(TAG, "login " + d.titleName + " fail:" + handle);
            d.lanUserHandle = 0;
            d.err_code = handle == -2 ? DeviceManager.Device.ERR_AUTH_TO_DEVICE_FAIL : DeviceManager.Device.ERR_NO;
            d.loginState = DeviceManager.Device.STATE_DEVICE_OFFLINE;
        }
    }

    /** Blocking login of a camera that is not in the list (device setup); callers poll d.loginState. */
    public void tmpLoginDevice(DeviceManager.Device d) {
        login(d, false);
    }

    public void tmpLogoutDevice(DeviceManager.Device d) {
        FunclibAgent.getInstance().LogoutDev(d.lanUserHandle);
        d.lanUserHandle = 0;
        d.loginState = DeviceManager.Device.STATE_DEVICE_OFFLINE;
    }

    /** Blocking: sends the LAN configuration to the camera with this serial number. */
    public void setIPByBroadcast(String serialId, NetSDK_LANConfig cfg) {
        cfg.addHead(false);
        int ret = FunclibAgent.getInstance().SetIPByBroadcast(serialId, cfg.toXMLString());
        Log.i(TAG, "set ip of " + serialId + " to " + cfg.getIPAddress() + ": " + ret);
    }

    //---------------------------------------------------------------- lookups

    /** The listed camera with this serial number, or null. */
    public DeviceManager.Device getLanDevice(String serialId) {
        synchronized (lanDevLocker) {
            for (DeviceManager.Device dev : lanDeviceList) {
                if (dev.SerialID.equals(serialId)) return dev;
            }
        }
        return null;
    }

    public DeviceManager.Device findDevice(String serialId) {
        return getLanDevice(serialId);
    }

    public DeviceManager.Device findDeviceFromLanHandle(long lUserHandle) {
        synchronized (lanDevLocker) {
            for (DeviceManager.Device dev : lanDeviceList) {
                if (dev.lanUserHandle == lUserHandle) return dev;
            }
        }
        return null;
    }

    //---------------------------------------------------------------- agent replies

    /**
     * Every reply goes on as 12289; a listed camera's capabilities (1020) and title (501) are kept
     * first, and its upgrade progress (1100) also goes out as LAN_UPGRADE_PROGRESS_CHANGE.
     */
    @Override
    public void onMsg(long lUser, int cmd, int flag, String response) {
        DeviceManager.Device dev = findDeviceFromLanHandle(lUser);
        if (dev != null && flag != -1) {
            try {
                if (cmd == 1020) {
                    NetSDK_SysControlString sys = (NetSDK_SysControlString) new NetSDK_SysControlString().fromXML(response);
                    DeviceManager.parseCapFuns(dev, sys.SystemConfigString);
                } else if (cmd == 1100) {
                    NetSDK_OTA.NetSDK_StartUpgradeOrProgress p = (NetSDK_OTA.NetSDK_StartUpgradeOrProgress)
                            new NetSDK_OTA.NetSDK_StartUpgradeOrProgress().fromXML(response);
                    EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LAN_UPGRADE_PROGRESS_CHANGE,
                            new EventMsg.LanUpgradeProgressResult(lUser, Integer.parseInt(p.Result))));
                } else if (cmd == 501) {
                    NetSDK_Media_Video_Config cfg = (NetSDK_Media_Video_Config) new NetSDK_Media_Video_Config().fromXML(response);
                    String title = TextUtils.isEmpty(cfg.overlay.titleOverlay.TitleUtf8) ? cfg.overlay.titleOverlay.Title
                            : cfg.overlay.titleOverlay.TitleUtf8;
                    if (!TextUtils.isEmpty(title) && !title.equals(dev.osdTitleName)) {
                        dev.osdTitleName = title;
                        EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LAN_DEVICE_STATE_CHANGE, dev));
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "reply " + cmd + " not read: " + e);
            }
        }
        java.util.concurrent.CountDownLatch title = mTitleWaits.get(lUser);
        if (cmd == 501 && title != null) title.countDown();
        EventMsg.LanSettingExchangeResult r = new EventMsg.LanSettingExchangeResult();
        r.lUser = lUser;
        r.cmd = cmd;
        r.flag = flag;
        r.response = response;
        EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LAN_SETTING_EXCHANGE_RESULT, r));
    }

    /** The camera dropped the login (reboot): offline until a search finds it again. */
    @Override
    public void onDisconnected(long lUser) {
        DeviceManager.Device dev = findDeviceFromLanHandle(lUser);
        if (dev == null) return;
        dev.lanUserHandle = 0;
        dev.loginState = DeviceManager.Device.STATE_DEVICE_OFFLINE;
        EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LAN_DEVICE_STATE_CHANGE, dev));
    }

    //---------------------------------------------------------------- live play

    /**
     * Opens the live stream (0 main, 1 sub) into chn: its handles, its stream format and decoders
     * once the format comes, then every frame to the decoders and, while chn records, to its file.
     */
    public void startPlay(String serialId, int stream, final LanDeviceRealplayerActivity.LanPlayChannel chn) {
        DeviceManager.Device dev = findDevice(serialId);
        if (dev == null || dev.lanUserHandle == 0) {
            Log.e(TAG, "startPlay: " + serialId + " not logged in");
            return;
        }
        chn.lUser = dev.lanUserHandle;
        chn.lanRealDataHandle = FunclibAgent.getInstance().RealPlay(chn.lUser, stream, new FunclibAgent.OnStreamListener() {
            @Override
            public void onFormat(long h, String videoCodec, int width, int height, int fps,
                                 String audioCodec, int sampleRate, int channels, int bitRate) {
                chn.mCurrPlayParam = decoderParam(videoCodec, width, height, fps, audioCodec, sampleRate, channels, bitRate);
                int[] dec = createDecoders(chn.mCurrPlayParam);
                chn.mDecodeChn = dec[0];
                chn.mAudioDecodeChn = dec[1];
            }

            @Override
            public void onVideo(long h, byte[] data, int tsMs, boolean key) {
                if (chn.mDecodeChn >= 0) {
                    SJPlayController.getInstance().AddCodecData(chn.mDecodeChn, key ? 1 : 0, data, data.length, tsMs);
                }
                if (chn.mRecHandle != 0) {
                    Emp4Muxer.Emp4MuxerWriteVideoNALU(chn.mRecHandle, key ? 1 : 0, data, data.length, recordTime(chn, tsMs));
                }
            }

            @Override
            public void onAudio(long h, byte[] data, int tsMs) {
                if (chn.mAudioDecodeChn >= 0) {
                    SJPlayController.getInstance().AddCodecData(chn.mAudioDecodeChn, 1, data, data.length, tsMs);
                }
                if (chn.mRecHandle != 0) {
                    Emp4Muxer.Emp4MuxerWriteAudio(chn.mRecHandle, data, data.length, recordTime(chn, tsMs));
                }
            }

            @Override
            public void onEnd(long h) {
            }
        });
    }

    /**
     * Time in the recording: from 0 at its first frame, rising by at least 10 ms. mFrameTimestamp
     * keeps the stream time of the first frame plus one (0: recording just started), and
     * mPreFrameTimestamp the last time written.
     */
    private static int recordTime(LanDeviceRealplayerActivity.LanPlayChannel chn, int tsMs) {
        if (chn.mFrameTimestamp == 0) {
            chn.mFrameTimestamp = tsMs + 1L;
            chn.mPreFrameTimestamp = -10;
        }
        long t = Math.max(tsMs + 1L - chn.mFrameTimestamp, chn.mPreFrameTimestamp + 10);
        chn.mPreFrameTimestamp = t;
        return (int) t;
    }

    public void stopPlay(LanDeviceRealplayerActivity.LanPlayChannel chn) {
        if (chn.lanRealDataHandle > 0) {
            FunclibAgent.getInstance().StopRealPlay(chn.lanRealDataHandle);
        }
        chn.lanRealDataHandle = 0;
    }

    public void ptzCtrl(LanDeviceRealplayerActivity.LanPlayChannel chn, String xml) {
        if (FunclibAgent.getInstance().PTZControl(chn.lUser, xml) != 0) {
            Log.w(TAG, "ptz fail: " + xml);
        }
    }

    //---------------------------------------------------------------- replay

    /**
     * Replays the camera's recordings of the day from startEpochSec into chn: its format and
     * decoders, frames to them and, while chn records, to its file; the position goes out as 4114
     * (ms since the day's 00:00) once a second.
     */
    public void startReplay(String serialId, final LanPlaybackActivity.PlayChannel chn, long startEpochSec) {
        stopReplay(serialId);
        DeviceManager.Device dev = findDevice(serialId);
        if (dev == null || dev.lanUserHandle == 0) {
            Log.e(TAG, "startReplay: " + serialId + " not logged in");
            return;
        }
        final Replay replay = new Replay();
        mReplays.put(serialId, replay);
        replay.stream = FunclibAgent.getInstance().PlayBackByTime(dev.lanUserHandle, startEpochSec, new FunclibAgent.OnStreamListener() {
            @Override
            public void onFormat(long h, String videoCodec, int width, int height, int fps,
                                 String audioCodec, int sampleRate, int channels, int bitRate) {
                chn.format = decoderParam(videoCodec, width, height, fps, audioCodec, sampleRate, channels, bitRate);
                int[] dec = createDecoders(chn.format);
                chn.mDecodeChn = dec[0];
                chn.mAudioDecodeChn = dec[1];
            }

            @Override
            public void onVideo(long h, byte[] data, int tsMs, boolean key) {
                if (chn.mDecodeChn >= 0) {
                    SJPlayController.getInstance().AddCodecData(chn.mDecodeChn, key ? 1 : 0, data, data.length, tsMs);
                }
                if (chn.mRecHandle != 0) {
                    Emp4Muxer.Emp4MuxerWriteVideoNALU(chn.mRecHandle, key ? 1 : 0, data, data.length, recordTime(replay, chn.mRecHandle, tsMs));
                }
                if (tsMs / 1000 != replay.lastProgressSec) {
                    replay.lastProgressSec = tsMs / 1000;
                    EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.PLAYBACK_TIME_CHANGED, tsMs));
                }
            }

            @Override
            public void onAudio(long h, byte[] data, int tsMs) {
                if (chn.mAudioDecodeChn >= 0) {
                    SJPlayController.getInstance().AddCodecData(chn.mAudioDecodeChn, 1, data, data.length, tsMs);
                }
                if (chn.mRecHandle != 0) {
                    Emp4Muxer.Emp4MuxerWriteAudio(chn.mRecHandle, data, data.length, recordTime(replay, chn.mRecHandle, tsMs));
                }
            }

            @Override
            public void onEnd(long h) {
                Log.i(TAG, "replay of the day ended");
            }
        });
    }

    /** As the live one, for the replay's recording (a new file starts again from 0). */
    private static int recordTime(Replay replay, long recHandle, int tsMs) {
        if (replay.recHandle != recHandle) {
            replay.recHandle = recHandle;
            replay.recBase = tsMs;
            replay.lastRecTs = -10;
        }
        replay.lastRecTs = Math.max(tsMs - replay.recBase, replay.lastRecTs + 10);
        return replay.lastRecTs;
    }

    public void stopReplay(String serialId) {
        Replay replay = mReplays.remove(serialId);
        if (replay != null && replay.stream > 0) {
            FunclibAgent.getInstance().StopPlayBack(replay.stream);
        }
    }

    public void replaySeek(String serialId, long epochSec) {
        Replay replay = mReplays.get(serialId);
        if (replay == null || FunclibAgent.getInstance().PlayBackSeek(replay.stream, epochSec) != 0) {
            Log.w(TAG, "seek of " + serialId + " to " + epochSec + " fail");
        }
    }

    //---------------------------------------------------------------- stream format

    private static ADecoderParam decoderParam(String videoCodec, int width, int height, int fps,
                                              String audioCodec, int sampleRate, int channels, int bitRate) {
        return new ADecoderParam(new ADecoderParam.VideoParam(videoCodec, width, height, fps),
                new ADecoderParam.AudioParam(audioCodec, sampleRate, channels, bitRate),
                TextUtils.isEmpty(audioCodec) ? 0 : 1);
    }

    /** {video decoder, audio decoder} of the format, -1 where none could be made. */
    private static int[] createDecoders(ADecoderParam p) {
        ADecoderParam.VideoParam v = p.getVideoParam();
        int video = SJPlayController.getInstance().CreateVideoPlayChn(v.getCodec().equals("H265") ? 1 : 0,
                v.getFramerate(), v.getWidth(), v.getHeight());
        int audio = -1;
        if (p.getbHaveAudio() == 1) {
            ADecoderParam.AudioParam a = p.getAudioParam();
            int codec = a.getCodec().equals("PCMU") ? 10 : a.getCodec().equals("PCMA") ? 11 : 12;
            audio = SJPlayController.getInstance().CreateAudioPlayChn(codec, a.getSamplerate(), a.getSamplerate(), a.getChannels());
        }
        return new int[]{video, audio};
    }
}
