/*
 * Plays the Wi-Fi SSID and password, encoded as a sequence of tones, and then waits for a device
 * not seen before to appear in a LAN search, which it passes to the final binding screen. onCreate
 * builds the tone player and starts the search, whose early results fill an ignore list. It also
 * starts a one-second timer; the timer's ticks arrive through EventBus on the main thread and
 * drive a countdown on the next button. Tapping next starts a background loop that plays the
 * signal and posts amplitude levels for the wave view. The first new device is logged into on a
 * worker thread and gets its time and timezone updated, with replies coming back as EventBus
 * messages. It is then announced with DEVICE_VOICE_CFG_FOUND, which opens BindDevFinalActivity.
 */
package com.quarotec.androidp2pclientwithlt.BindDevice;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.BaseActivity;
import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.LanDeviceManager;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.PrivateProto.MyDataEncoder;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.RaderView.VoiceLineView;
import com.quarotec.androidp2pclientwithlt.utils.SystemInfoUtil;
import com.blankj.utilcode.util.ActivityUtils;
import com.jaeger.library.StatusBarUtil;

import deadline.statebutton.StateButton;

import ipc.android.sdk.com.NetSDK_IPC_ENTRY;
import ipc.android.sdk.com.NetSDK_SyncTime;
import ipc.android.sdk.com.NetSDK_TimeZone_DST_Config;
import ipc.android.sdk.com.NetSDK_UserAccount;
import ipc.android.sdk.impl.FunclibAgent;
import ipc.android.sdk.impl.SearchIPCEngine;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import voice.encoder.VoicePlayer;

public class VoiceCfgActivity extends BaseActivity implements
        View.OnClickListener,
        SearchIPCEngine.OnIPCSearchedListener{
    private static final String TAG = "VoiceCfgActivity";

    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    Typeface mIconfont;

    @BindView(R.id.voicLine)
    VoiceLineView voiceLineView;

    @BindView(R.id.btn_next)
    StateButton btn_next;
    VoicePlayer mVoicePlayer = null;
    MyVoicePlayRunable mVoicePlayRun = null;

    static {
        // Loads the native voiceRecog library when the class is first initialised; if it cannot be
        // loaded, class initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("voiceRecog");
    }

    /**
     * P2P ids seen before the user taps next; these devices are treated as already present and
     * never count as the newly configured one.
     */
    ArrayList<String> mGidIgnore = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_cfg);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.colorToolbarBg),1);
        StatusBarUtil.setLightMode(this);

        EventBus.getDefault().register(this);

        ButterKnife.bind(this);

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);

        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(getString(R.string.step3));
        main_toolbar_iv_left.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_next.setEnabled(false);

        // Builds 19 evenly spaced tone frequencies: 4000, 4150, … up to 4000 + 18 × 150 = 6700.
        int startFreq = 4000;
        int diff = 150;
        int blockCount = 19;
        int freqs[] = new int[blockCount];
        for(int i=0;i<blockCount;i++)
        {
            freqs[i] = startFreq+i*diff;
        }
        mVoicePlayer = new VoicePlayer();
        mVoicePlayer.setFreqs(freqs);

        // The search starts right away, so devices already on the LAN are listed in mGidIgnore
        // before any signal is played.
        mIpcSearchEngine = SearchIPCEngine.newInstance(this);
        mIpcSearchEngine.setListener(this);
        mIpcSearchEngine.startSearch();

        // ticks the countdown shown on the next button once per second
        mTimer = new Timer();
        // The delay of 0 makes the first tick come at once, so the countdown runs 6 → 5 … → 0.
        // That keeps the button disabled for about five seconds.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.TIME_TICK,""));
            }
        },0,1000);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each release step has its own try, so a failure in one, such as mVoicePlayRun still
        // being null, does not skip the rest.
        try {
            mTimer.cancel();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        try {
            mIpcSearchEngine.release();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        try {
            stopVoicePlay();
            mVoicePlayer.stop();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        voiceLineView.stopWave();

        // Unregistering last means the subscriber stays registered while the steps above release
        // their resources.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        btn_next.setEnabled(true);
        btn_next.setText(R.string.start_send_signal);
        // Resets the countdown start. The timer tick handler decrements this value and re-disables
        // the button until it reaches zero.
        mWaitCountDownShowSec = 6;

        int curVolumeValue = SystemInfoUtil.getMediaVolumeValue(this);
        int maxVolumeValue = SystemInfoUtil.getMediaMaxVolumeValue(this);
        // Raises the media volume to at least two thirds of its maximum, leaving it alone if it is
        // already higher. For example, max 15 gives 15*2/3 = 10.
        int setVolumeValue = maxVolumeValue*2/3;
        if(curVolumeValue<setVolumeValue)
        {
            SystemInfoUtil.setMediaVolume(this, setVolumeValue);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The volume keys adjust the media stream through SystemInfoUtil, and returning true
            // consumes the event so the default handling does not run.
            case KeyEvent.KEYCODE_VOLUME_UP: {
                SystemInfoUtil.adjustMediaVolumeValue(this,true);
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            {
                SystemInfoUtil.adjustMediaVolumeValue(this,false);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the main thread. This lets it touch views, and it makes the writes to the volatile
     * fields below visible to the worker thread that polls them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg)
    {
        switch (msg._msg_type)
        {
            // volume level for the wave view
            case EventMsg.VOICE_CFG_AMPLITUDE_UPDATE:
                int volume = (Integer)msg._msg_body;
                voiceLineView.setVolume(volume);
                break;
            // countdown tick
            case EventMsg.TIME_TICK:
                // Once the count reaches 0 the button is re-enabled and the timer is cancelled.
                // Later ticks stop, and a new countdown needs a new timer.
                mWaitCountDownShowSec--;
                if(mWaitCountDownShowSec>0) {
                    String tmpShow = getString(R.string.tip_waitting)+mWaitCountDownShowSec;
                    btn_next.setText(tmpShow);
                    btn_next.setEnabled(false);
                }else
                {
                    btn_next.setText(R.string.start_send_signal);
                    btn_next.setEnabled(true);
                    mTimer.cancel();
                }
                break;
            // new device found and configured
            case EventMsg.DEVICE_VOICE_CFG_FOUND:
                NetSDK_IPC_ENTRY ipcDevEntry = (NetSDK_IPC_ENTRY)msg._msg_body;

                // These literal defaults are used when the device reports no user accounts;
                // otherwise the first account's name and password are used.
                String username = "admin";
                String password = "123456";
                int count = ipcDevEntry.getUserCfg().getCount();
                if(count>0)
                {
                    NetSDK_UserAccount tmpAccount = ipcDevEntry.getUserCfg().getAccounts()[0];
                    username = tmpAccount.getUserName();
                    password = tmpAccount.getPassword();
                }

                Log.i(TAG, "New device of gid:"+ipcDevEntry.getP2PID());
                Log.i(TAG,"username:"+username);

                Intent intent = new Intent(this, BindDevFinalActivity.class);
                intent.putExtra(BindDevFinalActivity.ARG_BIND_GID,ipcDevEntry.getP2PID());
                // Tells the final screen the device was reached through this configuration flow,
                // along with the credentials it was configured with.
                intent.putExtra(BindDevFinalActivity.ARG_BIND_RESET_DEV,true);
                intent.putExtra(BindDevFinalActivity.ARG_BIND_DEV_USERNAME,username);
                intent.putExtra(BindDevFinalActivity.ARG_BIND_DEV_PWD,password);

                ActivityUtils.startActivity(intent);
                // Finishing here makes onDestroy stop the search, the timer and the tone loop.
                finish();
                break;
            // LAN device setting exchange result
            case EventMsg.LAN_SETTING_EXCHANGE_RESULT:
            {
                try {
                    EventMsg.LanSettingExchangeResult tmpResult = (EventMsg.LanSettingExchangeResult) msg._msg_body;
                    // The reply to command 202 is parsed into the timezone config that the worker
                    // thread is waiting for; the reply to 222 only sets a flag. Replies to other
                    // commands are ignored.
                    if(tmpResult.cmd==202)
                    {
                        mTimeZoneCfg = (NetSDK_TimeZone_DST_Config)new NetSDK_TimeZone_DST_Config().fromXML(tmpResult.response);
                    }else if(tmpResult.cmd==222)
                    {
                        mIsTimezoneCfgSet = true;
                    }

                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    void startVoicePlay()
    {
        // Signals the previous loop to stop before starting another. The old thread still finishes
        // the pass it is in before it exits.
        stopVoicePlay();
        mVoicePlayRun = new MyVoicePlayRunable();
        new Thread(mVoicePlayRun).start();
    }

    void stopVoicePlay()
    {
        try {
            // Before the first tap on next, mVoicePlayRun is null; the resulting exception is
            // caught and printed here.
            mVoicePlayRun.Stop();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.main_toolbar_iv_left:
                finish();
                break;
            case R.id.btn_next:
            {
                btn_next.setEnabled(false);
                btn_next.setText(R.string.tip_waitting);
                voiceLineView.startWave();
                // From now on, search results not in mGidIgnore count as the newly configured
                // device.
                mIsWaitNewDev = true;
                startVoicePlay();
            }
                break;
        }
    }

    SearchIPCEngine mIpcSearchEngine = null;
    int mWaitCountDownShowSec = 6;
    boolean mIsWaitNewDev = false;
    Timer mTimer = null;
    String mGidOfNewDevice= null;
    boolean mIsDevFound = false;
    /**
     * Written on the main thread by the Event handler and polled by the configuration worker
     * thread, hence volatile.
     */
    volatile NetSDK_TimeZone_DST_Config mTimeZoneCfg = null;
    volatile boolean mIsTimezoneCfgSet = false;
    @Override
    public void OnIPCSearched(final NetSDK_IPC_ENTRY ipc_entry) {
        // Once a new device has been taken, every later search result is dropped, so at most one
        // configuration thread is started.
        if(mIsDevFound)
            return;

        if(TextUtils.isEmpty(ipc_entry.getP2PID()))
        {
            return;
        }

        if(ipc_entry.getLanCfg().getIPAddress().equals("0.0.0.0"))
        {
            Log.w("VoiceCfgActivity",ipc_entry.getIpc_sn()+" invalid ip");
            return;
        }

        // devices seen before sending the signal are ignored
        if(!mIsWaitNewDev) {
            // Adding without a contains check lets the same id go in more than once; this does no
            // harm, since the list is only queried with contains.
            mGidIgnore.add(ipc_entry.getP2PID());
        }else
        {
            if(mGidIgnore.contains(ipc_entry.getP2PID()))
                return;

            mGidOfNewDevice = ipc_entry.getP2PID();
            mIsDevFound = true;

            Log.d(TAG,"====== ++++ Find new device with gid:"+mGidOfNewDevice);
            Log.d(TAG,"====== ip:"+ipc_entry.getLanCfg().getIPAddress());
            // Login and the device requests involve many sleeps, so they run off the calling
            // thread. Each wait loop gives up after 8 one-second polls.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DeviceManager.Device tmpDevice = new DeviceManager.Device(true);
                    tmpDevice.titleName = ipc_entry.getLanCfg().getIPAddress();

                    try {
                        String username = "admin";
                        String password = "123456";
                        int count = ipc_entry.getUserCfg().getCount();
                        if(count>0)
                        {
                            NetSDK_UserAccount tmpAccount = ipc_entry.getUserCfg().getAccounts()[0];
                            username = tmpAccount.getUserName();
                            password = tmpAccount.getPassword();
                        }

                        tmpDevice.username = username;
                        tmpDevice.password = password;
                        LanDeviceManager.getInstance().tmpLoginDevice(tmpDevice);
                        int waitCount = 8;
                        // Polls once a second for up to 8 seconds until loginState becomes -1000.
                        // The steps below run whether or not that value is reached.
                        while(waitCount>0 && tmpDevice.loginState!=-1000)
                        {
                            Log.i(TAG,"wait device login");
                            Thread.sleep(1000);
                            waitCount--;
                        }

                        // sync device time, then update its timezone / DST config
                        NetSDK_SyncTime syncTime = new NetSDK_SyncTime(Locale.getDefault());
                        Log.i(TAG,"sync time config:"+syncTime.toXmlString());
                        // The time-sync XML is built from the phone's default locale. The pause
                        // gives the device a second before the timezone config is requested.
                        FunclibAgent.getInstance().SystemControl(tmpDevice.lanUserHandle,1005,syncTime.toXmlString());
                        Thread.sleep(1000);
                        FunclibAgent.getInstance().GetDevConfig(tmpDevice.lanUserHandle,202);
                        waitCount = 8;

                        // mTimeZoneCfg is only filled by the Event handler when a reply to command
                        // 202 arrives, so this loop waits for that reply.
                        while (waitCount>0 && mTimeZoneCfg==null)
                        {
                            Log.i(TAG,"wait get timezone config");
                            Thread.sleep(1000);
                            waitCount--;
                        }

                        // The config is copied to a local variable once, so the null check and the
                        // calls below all use the same object.
                        NetSDK_TimeZone_DST_Config tmpTimeZoneCfg = mTimeZoneCfg;
                        // If no config arrived in time, nothing is sent, and the next wait loop
                        // simply runs out its 8 seconds.
                        if(tmpTimeZoneCfg!=null) {
                            tmpTimeZoneCfg.initLocalSummerTimeToConfig();
                            tmpTimeZoneCfg.addHead(false);
                            FunclibAgent.getInstance().SetDevConfig(tmpDevice.lanUserHandle,222,tmpTimeZoneCfg.toXMLString());
                        }
                        waitCount = 8;
                        while (waitCount>0 && !mIsTimezoneCfgSet)
                        {
                            Log.i(TAG,"wait set timezone result");
                            Thread.sleep(1000);
                            waitCount--;
                        }

                        Thread.sleep(2000);

                        // Logout is attempted only when login produced a non-zero handle.
                        if(tmpDevice.lanUserHandle!=0)
                        LanDeviceManager.getInstance().tmpLogoutDevice(tmpDevice);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // This post comes after the try block, so the device is passed on even if
                    // login or any config step threw.
                    EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.DEVICE_VOICE_CFG_FOUND,ipc_entry));
                }
            }).start();
        }
    }

    /**
     * Loops until Stop() is called, each pass playing the encoded signal once and then posting
     * random amplitude values for its expected length.
     */
    class MyVoicePlayRunable implements Runnable
    {
        volatile boolean mIsPlaying = true;

        public void Stop()
        {
            mIsPlaying = false;
        }

        @Override
        public void run() {
            String encode = "";
            try
            {
                // If encoding fails, the thread returns without playing anything, and the button
                // stays in its waiting state.
                encode = MyDataEncoder.encodeSSIDWiFi(GlobalData.wificfg_wifi_ssid,GlobalData.wificfg_wifi_password);
            }catch (Exception e)
            {
                e.printStackTrace();
                return;
            }

            int maxSec = 30;
            // The play time grows with the credential length, at one second per five characters
            // plus 9, capped at 30. For example, an 8-character SSID and a 12-character password
            // give 20/5 + 1 + 8 = 13 seconds.
            int playSec = (GlobalData.wificfg_wifi_ssid.length()+GlobalData.wificfg_wifi_password.length())/5+1+8;
            if(playSec>maxSec)
                playSec = maxSec;

            // The do-while plays at least one pass even if Stop() was called before the thread
            // started.
            do
            {
                try
                {
                    mVoicePlayer.play(encode,1,200);
                    // Splits the play time into 40 ms steps; for 13 seconds that is 13000/40 = 325
                    // amplitude posts.
                    int sleepCount = playSec*1000/40;
                    // A fixed seed of 47 is used and the generator is recreated on each pass, so
                    // every pass posts the same amplitude sequence.
                    Random random = new Random(47);
                    while(sleepCount>0)
                    {
                        Thread.sleep(40);
                        EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.VOICE_CFG_AMPLITUDE_UPDATE,random.nextInt(100)));
                        sleepCount--;
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }while (mIsPlaying);
        }
    }
}
