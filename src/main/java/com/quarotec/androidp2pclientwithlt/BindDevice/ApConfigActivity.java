/*
 * Runs the AP setup across three threads that share state on this activity. The search listener
 * fills mFoundDevList under its lock. A worker thread started by Next runs configure() and blocks
 * on mReplies. onReply, on whatever thread posts the camera's replies, queues them only while
 * mDevice is set. The final result returns to the main thread as an EventMsg handled by Event,
 * which re-enables the button. Only one setup runs at a time, because the button stays disabled
 * until that result arrives.
 */
package com.quarotec.androidp2pclientwithlt.BindDevice;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarotec.androidp2pclientwithlt.BaseActivity;
import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.LanDeviceManager;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.TipDialogs;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.quarotec.androidp2pclientwithlt.utils.XWifiManager;
import com.blankj.utilcode.util.ActivityUtils;
import com.jaeger.library.StatusBarUtil;

import deadline.statebutton.StateButton;

import ipc.android.sdk.com.NetSDK_IPC_ENTRY;
import ipc.android.sdk.com.NetSDK_UserAccount;
import ipc.android.sdk.com.NetSDK_Wifi_Config;
import ipc.android.sdk.impl.FunclibAgent;
import ipc.android.sdk.impl.SearchIPCEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * AP-mode Wi-Fi setup, the step after ConnectPowerActivity for config type 0. With the phone on
 * the camera's own hotspot, Next searches the LAN for the camera (exactly one must answer), logs
 * in to it, gives it the Wi-Fi entered before (GlobalData.wificfg_wifi_ssid / _password: 306 read,
 * 326 written, 1027 applied) and logs out. The result is posted as AP_CONFIG_RESULT; on success the
 * camera goes on to BindDevFinalActivity, as a reset device, like VoiceCfgActivity does.
 */
public class ApConfigActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Also the name of the setup thread.
     */
    private static final String TAG = "ApConfigActivity";

    TextView tv_curr_wifi;
    StateButton btn_next;
    LoadingSpinView wait_spin_view;

    SearchIPCEngine mSearchEngine;
    /** Cameras answering the search, by serial id. */
    final List<NetSDK_IPC_ENTRY> mFoundDevList = new ArrayList<>();
    /** The logged-in camera's replies (12289), for the setup thread. */
    final LinkedBlockingQueue<EventMsg.LanSettingExchangeResult> mReplies = new LinkedBlockingQueue<>();
    /**
     * volatile because the setup thread writes it and onReply reads it on the posting thread. It
     * is non-null only during a setup's login, which gates the reply queue.
     */
    volatile DeviceManager.Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_config);
        // Registration serves both subscriber methods, and onDestroy undoes it.
        EventBus.getDefault().register(this);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);

        Button main_toolbar_iv_left = findViewById(R.id.main_toolbar_iv_left);
        main_toolbar_iv_left.setTypeface(Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH));
        main_toolbar_iv_left.setText(R.string.icon_back);
        main_toolbar_iv_left.setOnClickListener(this);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.step3);
        tv_curr_wifi = findViewById(R.id.tv_curr_wifi);
        btn_next = findViewById(R.id.btn_next);
        wait_spin_view = findViewById(R.id.wait_spin_view);
        findViewById(R.id.tv_open_wifi_settings).setOnClickListener(this);
        btn_next.setOnClickListener(this);

        mSearchEngine = SearchIPCEngine.newInstance(this);
        mSearchEngine.setListener(new SearchIPCEngine.OnIPCSearchedListener() {
            @Override
            public void OnIPCSearched(NetSDK_IPC_ENTRY entry) {
                // The serial check makes a camera that answers several times count once, so the
                // size check in configure counts cameras, not answers.
                synchronized (mFoundDevList) {
                    for (NetSDK_IPC_ENTRY found : mFoundDevList) {
                        if (found.getIpc_sn().equals(entry.getIpc_sn())) {
                            return;
                        }
                    }
                    mFoundDevList.add(entry);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Shown again on return from the Wi-Fi settings.
        tv_curr_wifi.setText(getString(R.string.ap_config_curr_wifi, XWifiManager.getInstance().getSSID()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mSearchEngine.release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_toolbar_iv_left:
                finish();
                break;
            case R.id.tv_open_wifi_settings:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.btn_next:
                // Disabling the button keeps a second setup thread from starting. Event re-enables
                // it when the result comes back.
                btn_next.setEnabled(false);
                btn_next.setText(R.string.tip_waitting);
                wait_spin_view.show();
                // configure blocks for seconds at a time: 5 s of search, up to 5 s for login and
                // up to 8 s per reply. So it runs off the main thread and posts its result to the
                // bus.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.AP_CONFIG_RESULT, configure()));
                    }
                }, TAG).start();
                break;
        }
    }

    /** The setup, on its own thread. */
    EventMsg.ApConfigResult configure() {
        EventMsg.ApConfigResult result = new EventMsg.ApConfigResult();
        // Records the SSID the phone is on when the setup starts.
        result.apSsid = XWifiManager.getInstance().getSSID();
        NetSDK_IPC_ENTRY entry;
        try {
            synchronized (mFoundDevList) {
                // Clearing the list first keeps answers from an earlier try from counting.
                mFoundDevList.clear();
            }
            mSearchEngine.startSearch();
            // The search runs for a fixed 5 s window before the answers are counted.
            Thread.sleep(5000);
            mSearchEngine.stopSearch();
            synchronized (mFoundDevList) {
                // Any count other than one fails: zero answers, or two or more.
                if (mFoundDevList.size() != 1) {
                    result.ret = EventMsg.ApConfigResult.RET_FAIL_SEARCH;
                    return result;
                }
                entry = mFoundDevList.get(0);
            }
            result.uid = entry.getP2PID();
            // A built-in default account is used when the camera lists no user accounts. Otherwise
            // its first account is used.
            result.username = "admin";
            result.password = "123456";
            if (entry.getUserCfg().getCount() > 0) {
                NetSDK_UserAccount account = entry.getUserCfg().getAccounts()[0];
                result.username = account.getUserName();
                result.password = account.getPassword();
            }

            DeviceManager.Device device = new DeviceManager.Device(true);
            device.titleName = entry.getLanCfg().getIPAddress();
            device.username = result.username;
            device.password = result.password;
            // Replies from an earlier try are dropped, and mDevice is set before login, so onReply
            // collects replies for this device only.
            mReplies.clear();
            mDevice = device;
            LanDeviceManager.getInstance().tmpLoginDevice(device);
            // Polls 50 times at 100 ms, which gives the login at most 5 s to report the device
            // online.
            for (int i = 0; i < 50 && device.loginState != DeviceManager.Device.STATE_DEVICE_ONLINE; i++) {
                Thread.sleep(100);
            }
            if (device.loginState != DeviceManager.Device.STATE_DEVICE_ONLINE) {
                result.ret = EventMsg.ApConfigResult.RET_FAIL_LOGIN;
                return result;
            }

            // Reads the camera's current Wi-Fi settings, so that only the fields below change
            // before they are written back. A missing reply, a refused reply or unparsable XML
            // gives RET_FAIL_GET_PARAM.
            FunclibAgent.getInstance().GetDevConfig(device.lanUserHandle, 306);
            String response = waitReply(306);
            NetSDK_Wifi_Config wifi = response == null ? null
                    : (NetSDK_Wifi_Config) new NetSDK_Wifi_Config().fromXML(response);
            if (wifi == null) {
                result.ret = EventMsg.ApConfigResult.RET_FAIL_GET_PARAM;
                return result;
            }
            // Turns on Wi-Fi with DHCP and WPA, using the SSID and password the user entered in
            // the earlier step.
            wifi.Enable = "1";
            wifi.DHCP = "1";
            wifi.ESSID = GlobalData.wificfg_wifi_ssid;
            wifi.encrypt.Enable = "1";
            wifi.encrypt.EncryptType = "wpa";
            wifi.encrypt.wpa.KeyValue = GlobalData.wificfg_wifi_password;
            wifi.addHead(false);
            FunclibAgent.getInstance().SetDevConfig(device.lanUserHandle, 326, wifi.toXMLString());
            // A missing or refused reply to the write gives RET_FAIL_SET_PARAM.
            if (waitReply(326) == null) {
                result.ret = EventMsg.ApConfigResult.RET_FAIL_SET_PARAM;
                return result;
            }
            // The camera leaves its hotspot for the Wi-Fi now, so this reply may not come.
            FunclibAgent.getInstance().SystemControl(device.lanUserHandle, 1027, "");
            // The reply is not checked, so success is reported after at most an 8 s wait either
            // way.
            waitReply(1027);
            result.ret = EventMsg.ApConfigResult.RET_SUCCESS;
        } catch (InterruptedException e) {
            Log.w(TAG, "setup interrupted");
        } finally {
            // Stopping the search again covers an interruption during the search sleep. Logout
            // happens only when login produced a non-zero handle, and clearing mDevice stops
            // onReply from queueing.
            mSearchEngine.stopSearch();
            if (mDevice != null && mDevice.lanUserHandle != 0) {
                LanDeviceManager.getInstance().tmpLogoutDevice(mDevice);
            }
            mDevice = null;
        }
        return result;
    }

    /** The camera's reply to cmd within 8 s: its response, or null when refused or missing. */
    String waitReply(int cmd) throws InterruptedException {
        // Waits against a fixed deadline, not a fixed count of polls. A reply for another command
        // is consumed and dropped, and the next poll gets only the time left. For example, a stray
        // reply after 1 s leaves 7 s. A flag of -1 means the camera refused, which also gives
        // null.
        long end = System.currentTimeMillis() + 8000;
        for (long left = 8000; left > 0; left = end - System.currentTimeMillis()) {
            EventMsg.LanSettingExchangeResult reply = mReplies.poll(left, TimeUnit.MILLISECONDS);
            if (reply != null && reply.cmd == cmd) {
                return reply.flag == -1 ? null : reply.response;
            }
        }
        return null;
    }

    /** Collects the logged-in camera's replies on the posting thread. */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onReply(EventMsg msg) {
        // A local copy, so the null check and the handle compare use the same device even if the
        // setup thread clears the field in between.
        DeviceManager.Device device = mDevice;
        // Keeps only replies whose lUser is this login's handle. Replies for other logins are
        // ignored.
        if (msg._msg_type == EventMsg.LAN_SETTING_EXCHANGE_RESULT && device != null
                && ((EventMsg.LanSettingExchangeResult) msg._msg_body).lUser == device.lanUserHandle) {
            mReplies.offer((EventMsg.LanSettingExchangeResult) msg._msg_body);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        // Every EventMsg reaches this method, so both the type and the body class are checked
        // before the cast.
        if (msg._msg_type != EventMsg.AP_CONFIG_RESULT || !(msg._msg_body instanceof EventMsg.ApConfigResult)) {
            return;
        }
        EventMsg.ApConfigResult result = (EventMsg.ApConfigResult) msg._msg_body;
        wait_spin_view.hide();
        btn_next.setEnabled(true);
        btn_next.setText(R.string.next);
        switch (result.ret) {
            case EventMsg.ApConfigResult.RET_SUCCESS:
                // Passes on the camera's uid and the credentials used, and marks it as a reset
                // device. finish() keeps Back from returning to this step.
                Intent intent = new Intent(this, BindDevFinalActivity.class);
                intent.putExtra(BindDevFinalActivity.ARG_BIND_GID, result.uid);
                intent.putExtra(BindDevFinalActivity.ARG_BIND_RESET_DEV, true);
                intent.putExtra(BindDevFinalActivity.ARG_BIND_DEV_USERNAME, result.username);
                intent.putExtra(BindDevFinalActivity.ARG_BIND_DEV_PWD, result.password);
                ActivityUtils.startActivity(intent);
                finish();
                break;
            case EventMsg.ApConfigResult.RET_FAIL_SEARCH:
                // More than one camera answering means the phone is not on a camera's hotspot.
                boolean none;
                // The list still holds the last search's answers, because configure clears it only
                // when a setup starts. It is read under the same lock the search listener uses.
                synchronized (mFoundDevList) {
                    none = mFoundDevList.isEmpty();
                }
                TipDialogs.showNormalInfoDialog(this, getString(R.string.error),
                        getString(none ? R.string.no_device_found : R.string.warn_not_conn_ap));
                break;
            case EventMsg.ApConfigResult.RET_FAIL_LOGIN:
                TipDialogs.showNormalInfoDialog(this, getString(R.string.error), getString(R.string.ap_config_login_fail));
                break;
            // Covers the get and set failures and any other ret value, including an interrupted
            // setup.
            default:
                TipDialogs.showNormalInfoDialog(this, getString(R.string.error), getString(R.string.tip_set_wifi_config_timeout));
                break;
        }
    }
}
