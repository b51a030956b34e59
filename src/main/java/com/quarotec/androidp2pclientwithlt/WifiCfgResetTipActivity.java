/*
 * Drives the network-setup step of adding a camera. On Next, the sound, QR and smart-link modes go
 * straight to WifiCfgFinalActivity. Only when none of those is on and AP mode is on does it ask
 * for a device name and run AP setup. AP setup searches the LAN for 5 s; if exactly one camera
 * answers, a worker thread logs in and then sends, one after another, the name as the video title
 * overlay, the stored Wi-Fi SSID and password, a network reset and, when isCloseApAfter is set, an
 * AP disable. Each step waits by polling a volatile field that Event fills on the main thread from
 * EventBus replies, and the outcome comes back as AP_CONFIG_RESULT, which opens
 * BindDeviceLastStepActivity on success.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.blankj.utilcode.util.ActivityUtils;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.listener.InputDialogOkButtonClickListener;
import com.kongzue.dialog.v2.InputDialog;

import deadline.statebutton.StateButton;

import ipc.android.sdk.com.NetSDK_IPC_ENTRY;
import ipc.android.sdk.com.NetSDK_Media_Video_Config;
import ipc.android.sdk.com.NetSDK_UserAccount;
import ipc.android.sdk.com.NetSDK_WIFIApConfig;
import ipc.android.sdk.com.NetSDK_Wifi_Config;
import ipc.android.sdk.impl.FunclibAgent;
import ipc.android.sdk.impl.SearchIPCEngine;

import java.util.ArrayList;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WifiCfgResetTipActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "WifiCfgResetTip";

    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.main_toolbar_iv_left)

    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;

    @BindView(R.id.tv_reset_tip)
    TextView tv_reset_tip;

    @BindView(R.id.ap_set_tip_layout)
    LinearLayout ap_set_tip_layout;

    @BindView(R.id.tv_ap_config_step2_tip)
    TextView tv_ap_config_step2_tip;

    @BindView(R.id.btn_next)
    StateButton btn_next;

    @BindView(R.id.wait_spin_view)
    LoadingSpinView wait_spin_view;

    /**
     * Loaded once in onCreate and applied to both toolbar buttons, so their text renders as icon
     * glyphs such as the back icon.
     */
    Typeface mIconfont;

    /**
     * Cameras seen during the current search, one entry per serial number. startAPConfig clears
     * it, the search timeout reads its size, and its first entry later supplies the P2P ID and
     * device type for binding.
     */
    List<NetSDK_IPC_ENTRY> mFoundDevList = new ArrayList<NetSDK_IPC_ENTRY>();

    boolean isCloseApDialogShowBefore = false;
    /**
     * Only when true does the worker, after the network reset, read the AP config and write it
     * back with Enable set to "0".
     */
    boolean isCloseApAfter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_cfg_reset_tip);

        // Registration lets Event receive the search timeout, the device replies and the final
        // result; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg),1);
        StatusBarUtil.setLightMode(this);

        ButterKnife.bind(this);

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);

        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);

        main_toolbar_iv_left.setText(R.string.icon_back);

        toolbar_title.setText(R.string.config_net_guide);
        main_toolbar_iv_left.setOnClickListener(this);

        btn_next.setOnClickListener(this);

        // In AP mode the extra tip block is shown, and its step-2 text becomes a link to the
        // system Wi-Fi settings screen.
        if (GlobalData.wificfg_ap_config_open)
        {
            ap_set_tip_layout.setVisibility(View.VISIBLE);
            tv_reset_tip.setText(R.string.tip_ap_config_step_tip);

            tv_ap_config_step2_tip.setOnClickListener(this);
        }

        // The engine is created once and reused by every attempt. Its listener only collects
        // entries; searching starts in startAPConfig.
        searchIPCEngine = SearchIPCEngine.newInstance(this);
        searchIPCEngine.setListener(OnSearchedListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        // onDestroy runs whether or not a search was ever started, so stopSearch is guarded and
        // any exception is only printed.
        try {
            searchIPCEngine.stopSearch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_toolbar_iv_left:
            {
                finish();
            }
                break;
            case R.id.tv_ap_config_step2_tip:
            {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
            break;
            case R.id.btn_next:
            {
                Log.d(TAG, "next step click");
                // Any of the three non-AP modes takes priority: if AP mode is also on, the name
                // dialog and AP setup are skipped.
                if (GlobalData.wificfg_sound_config_open ||
                        GlobalData.wificfg_qrcode_be_scanned_config_open ||
                        GlobalData.wificfg_smartlink_config_open) {
                    //到最后一步
                    Intent intent = new Intent(this, WifiCfgFinalActivity.class);
                    ActivityUtils.startActivity(intent);
                } else if (GlobalData.wificfg_ap_config_open) {
                    Log.d(TAG, "ap config todo!");
                    //弹出对话框，要求输入名称
                    View myDialogView = LayoutInflater.from(this)
                            .inflate(R.layout.ap_config_question, null);

                    final EditText txt_input = (EditText) myDialogView.findViewById(R.id.txt_input);

                    TagGroup mTagGroup = (TagGroup) myDialogView.findViewById(R.id.id_area_tags);
                    // Preset area names. Tapping one copies it into the input field, replacing
                    // whatever was typed.
                    final List<String> tags = new ArrayList<>();
                    tags.add(getString(R.string.kitchen));
                    tags.add(getString(R.string.living_room));
                    tags.add(getString(R.string.study));
                    tags.add(getString(R.string.garage));
                    tags.add(getString(R.string.the_gate));
                    tags.add(getString(R.string.storage_room));
                    tags.add(getString(R.string.flower_house));

                    mTagGroup.setTags(tags);

                    mTagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
                        @Override
                        public void onTagClick(String tag) {
                            txt_input.setText(tag);
                        }
                    });


                    // Prefills the field with the last name entered, so a retry after a failure
                    // keeps the earlier text; on first open it is empty.
                    txt_input.setText(newDeviceName);
                    // The OK handler ignores the dialog's own inputText and reads txt_input from
                    // myDialogView, which is attached as the custom view after show.
                    InputDialog dlg =  InputDialog.show(this,
                            getString(R.string.pic_ipc_name),
                            "",
                            getString(R.string.ok),
                            new InputDialogOkButtonClickListener() {

                            @Override
                            public void onClick(Dialog dialog, String inputText) {
                                newDeviceName = txt_input.getText().toString();

                                // Names over 128 characters are cut, e.g. a 130-character name
                                // keeps its first 128. An empty name shows a toast and returns
                                // before dismiss, so the dialog stays open for another try.
                                if (newDeviceName.length() > 128) {
                                    newDeviceName = newDeviceName.substring(0, 128);
                                } else if (newDeviceName.length() == 0) {
                                    Toast.makeText(WifiCfgResetTipActivity.this,
                                            R.string.device_name_too_short_tip,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Setup starts before the dialog is dismissed. The cancel handler
                                // does nothing beyond the dialog's own closing.
                                startAPConfig();

                                dialog.dismiss();
                            }
                            }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                    dlg.setCustomView(myDialogView);

                }
            }
            break;
        }
    }

    /**
     * The name chosen in the dialog. It prefills the next dialog, becomes the camera's title
     * overlay and is passed as the bind name; if it is still empty at the end, a default name is
     * used instead.
     */
    String newDeviceName="";

    /**
     * Login target built from the single found camera. Its lanUserHandle addresses every config
     * call, and its username and password are passed on to the bind screen.
     */
    DeviceManager.Device mWifiSetDevice;
    /**
     * Starts one AP setup attempt. It clears the previous attempt's results, starts the LAN
     * search, shows the waiting UI and schedules the 5 s timeout that decides what to do with the
     * devices found.
     */
    void startAPConfig(){

        // These resets matter because each wait in the worker ends as soon as its field is
        // non-null or true. A value left over from an earlier attempt would let a step pass
        // without a new reply.
        mFoundDevList.clear();
        mVideoConfg = null;
        mWifiConfig = null;
        mWifiAPConfig = null;
        isMediOverlaySet = false;
        isWifiConfigSet = false;
        isWifiAPConfigSet = false;
        isConfigNetworkSet = false;
        searchIPCEngine.startSearch();
        wait_spin_view.show();

        btn_next.setText(R.string.tip_waitting);

        // startAPConfig is called from the dialog's OK click, so this Handler is bound to the main
        // thread. The Runnable only posts TICK_TIMEOUT, and Event then handles it like any other
        // message. Each attempt schedules its own timeout.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // search timeout
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.TICK_TIMEOUT, ""));

            }
        }, 5000);// 5秒
    }

    /**
     * Written by Event on the main thread and polled by the worker thread, hence volatile. Null
     * means the 501 reply has not arrived in this attempt.
     */
    volatile NetSDK_Media_Video_Config mVideoConfg = null;
    /**
     * Single EventBus entry point, run on the main thread, for three message types. Device replies
     * only store a parsed config or raise a flag for the waiting worker. The search timeout picks
     * the device and starts the worker. The final result ends the waiting UI. Replies with other
     * cmd values change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        if (msg._msg_type == EventMsg.LAN_SETTING_EXCHANGE_RESULT) { // LAN setting exchange result
            try {
                // A body of another type makes this cast throw; the catch below prints the
                // exception, and no state changes.
                EventMsg.LanSettingExchangeResult result = (EventMsg.LanSettingExchangeResult) msg._msg_body;
                if (result.cmd == 306) { // get wifi config
                    // If parsing throws, the field stays null, and the matching wait in the worker
                    // runs out.
                    mWifiConfig = (NetSDK_Wifi_Config) new NetSDK_Wifi_Config().fromXML(result.response);
                } else if (result.cmd == 501) { // get media video config
                    mVideoConfg = (NetSDK_Media_Video_Config) new NetSDK_Media_Video_Config().fromXML(result.response);
                }
                else if (result.cmd == 316) { // get wifi ap config
                    Log.i(TAG, "result.response:" + result.response);
                    mWifiAPConfig = (NetSDK_WIFIApConfig) new NetSDK_WIFIApConfig().fromXML(result.response);
                }
                else if (result.cmd == 525) { // set video overlay
                    // Set replies only raise flags. The response content is not read, so any reply
                    // with the matching cmd counts as done.
                    isMediOverlaySet = true;
                }
                else if (result.cmd == 326) { // set wifi config
                    isWifiConfigSet = true;
                }
                else if (result.cmd == 336) { // set wifi ap config
                    isWifiAPConfigSet = true;
                }
                else if (result.cmd == 1027) { // reset device network
                    isConfigNetworkSet = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        else if (msg._msg_type == EventMsg.TICK_TIMEOUT) { // search timeout

            try {
                // The search ends at the timeout, and the entries collected so far decide the
                // branch below.
                searchIPCEngine.stopSearch();
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Only exactly one camera starts setup. With zero or several cameras, the attempt ends
            // with a message.
            if (mFoundDevList.size() == 1) {
                NetSDK_IPC_ENTRY entry = mFoundDevList.get(0);
                mWifiSetDevice = new DeviceManager.Device(true);
                // The camera is addressed by its LAN IP address, which is stored as titleName.
                mWifiSetDevice.titleName = entry.getLanCfg().getIPAddress();
                // Login uses the first account in the camera's search entry. If there is none,
                // fixed fallback credentials are used.
                if (entry.getUserCfg().getCount() > 0) {
                    NetSDK_UserAccount account = entry.getUserCfg().getAccounts()[0];
                    mWifiSetDevice.username = account.getUserName();
                    mWifiSetDevice.password = account.getPassword();
                } else {
                    mWifiSetDevice.username = "admin";
                    mWifiSetDevice.password = "123456";
                }

                Log.i(TAG, "login username:" + mWifiSetDevice.username);

                //登录然后进行配置
                new Thread(new Runnable() {
                    // The whole setup runs off the main thread because every step sleeps while it
                    // polls. Each step sends one request, then checks every 100 ms for a bounded
                    // number of tries.
                    @Override
                    public void run() {
                        // Login completes asynchronously. The loop below waits up to 50 × 100 ms =
                        // 5 s for loginState to reach -1000 and treats any other value as a login
                        // timeout.
                        LanDeviceManager.getInstance().tmpLoginDevice(mWifiSetDevice);

                        boolean isTimeOut = false;
                        try {
                            Log.i(TAG, "wait device login");
                            int i = 50; //5s登录超时时间。
                            while (i-- > 0) {
                                if (mWifiSetDevice.loginState == -1000) {
                                    break;
                                }
                                Thread.sleep(100);
                            }
                            if (mWifiSetDevice.loginState != -1000) {
                                Log.e(TAG, "login to device timeout");
                                isTimeOut = true;
                            } else {
                                Log.i(TAG, "wait get media config");
                                //获取视频配置
                                FunclibAgent.getInstance().GetDevConfig(mWifiSetDevice.lanUserHandle, 501);

                                // Waits up to 60 × 100 ms = 6 s for the 501 reply that Event
                                // parses into mVideoConfg.
                                i = 60;
                                while (i-- > 0) {
                                    if (mVideoConfg != null) {
                                        break;
                                    }
                                    Thread.sleep(100);
                                }

                                if (mVideoConfg == null) {
                                    Log.e(TAG, "get media config timeout.");
                                    isTimeOut = true;
                                } else {
                                    Log.i(TAG, "wait set osd config");

                                    //设置OSD
                                    mVideoConfg.overlay.titleOverlay.Title = newDeviceName;
                                    // The user's name is written to both title fields, then only
                                    // the overlay part of the config is sent back with cmd 525.
                                    // The reply must come within 80 × 100 ms = 8 s.
                                    mVideoConfg.overlay.titleOverlay.TitleUtf8 = newDeviceName;

                                    mVideoConfg.addHead(false);

                                    FunclibAgent.getInstance().SetDevConfig(mWifiSetDevice.lanUserHandle, 525, mVideoConfg.getOverlayXMLString());

                                    i = 80;
                                    while (i-- > 0) {
                                        if (isMediOverlaySet) {
                                            break;
                                        }
                                        Thread.sleep(100);
                                    }

                                    if (!isMediOverlaySet) {
                                        Log.e(TAG, "set video overlay timeout!!");
                                        isTimeOut = true;
                                    }
                                }


                                //设置Wifi
                                if (!isTimeOut) {
                                    // The Wi-Fi steps run only if login, the config read and the
                                    // overlay write all succeeded. Any earlier timeout skips
                                    // straight to posting a failed result.
                                    Log.i(TAG, "wait get wifi config");
                                    //获取配置
                                    FunclibAgent.getInstance().GetDevConfig(mWifiSetDevice.lanUserHandle, 306);

                                    i = 60;
                                    while (i-- > 0) {
                                        if (mWifiConfig != null) {
                                            break;
                                        }
                                        Thread.sleep(100);
                                    }

                                    if (mWifiConfig == null) {
                                        Log.e(TAG, "get wifi config timeout.");
                                        isTimeOut = true;
                                    } else {
                                        Log.i(TAG, "wait set wifi config");
                                        // The camera is set to join the SSID and password stored
                                        // in GlobalData, with DHCP on and WPA encryption. The 326
                                        // reply must arrive within 8 s.
                                        mWifiConfig.Enable = "1";
                                        mWifiConfig.DHCP = "1";
                                        mWifiConfig.ESSID = GlobalData.wificfg_wifi_ssid;
                                        mWifiConfig.encrypt.EncryptType = "wpa";
                                        mWifiConfig.encrypt.wpa.KeyValue = GlobalData.wificfg_wifi_password;

                                        mWifiConfig.addHead(false);
                                        FunclibAgent.getInstance().SetDevConfig(mWifiSetDevice.lanUserHandle, 326, mWifiConfig.toXMLString());

                                        i = 80;
                                        while (i-- > 0) {
                                            if (isWifiConfigSet) {
                                                break;
                                            }
                                            Thread.sleep(100);
                                        }

                                        if (!isWifiConfigSet) {
                                            Log.e(TAG, "set wifi config timeout.");
                                            isTimeOut = true;
                                        } else {
                                            Log.i(TAG, "wait reset network config");

                                            // If the reset reply does not arrive within 40 × 100
                                            // ms = 4 s, this is only logged as a warning; the
                                            // attempt is not marked as failed.
                                            FunclibAgent.getInstance().SystemControl(mWifiSetDevice.lanUserHandle, 1027,"");

                                            i = 40;
                                            while (i-- > 0) {
                                                if (isConfigNetworkSet) {
                                                    break;
                                                }
                                                Thread.sleep(100);
                                            }

                                            if (!isConfigNetworkSet) {
                                                Log.w(TAG, "reset network timeout");
                                            } else {
                                                Log.i(TAG, "reset network success!!");
                                            }

                                            //最后一步关闭AP
                                            if (isCloseApAfter) {
                                                // Failures in the AP-disable steps are only logged
                                                // and never set isTimeOut, so they do not change the
                                                // reported result.
                                                Log.i(TAG, "wait get wifi ap config");
                                                //获取配置
                                                FunclibAgent.getInstance().GetDevConfig(mWifiSetDevice.lanUserHandle, 316);

                                                i = 60;
                                                while (i-- > 0) {
                                                    if (mWifiAPConfig != null) {
                                                        break;
                                                    }
                                                    Thread.sleep(100);
                                                }

                                                if (mWifiAPConfig == null) {
                                                    Log.e(TAG, "get wifi ap config timeout.");
                                                } else {
                                                    Log.i(TAG, "wait close wifi ap config");
                                                    mWifiAPConfig.Enable = "0";

                                                    mWifiAPConfig.addHead(false);
                                                    FunclibAgent.getInstance().SetDevConfig(mWifiSetDevice.lanUserHandle,
                                                            336,
                                                            mWifiAPConfig.toXMLString());

                                                    Log.i(TAG, "mWifiAPConfig.toXMLString():" + mWifiAPConfig.toXMLString());

                                                    i = 80;
                                                    while (i-- > 0) {
                                                        if (isWifiAPConfigSet) {
                                                            break;
                                                        }
                                                        Thread.sleep(100);
                                                    }

                                                    if (!isWifiAPConfigSet) {
                                                        Log.e(TAG, "set wifi ap config timeout.");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception, including an InterruptedException from sleep or a
                            // null config field, counts as a failed attempt.
                            e.printStackTrace();
                            isTimeOut = true;
                        }

                        //发送配置结果（true表示成功），然后登出设备
                        EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.AP_CONFIG_RESULT, !isTimeOut));

                        // On every path (success, timeout or exception), the result is posted
                        // first as the negation of isTimeOut, so true means success, and then the
                        // camera is logged out.
                        LanDeviceManager.getInstance().tmpLogoutDevice(mWifiSetDevice);
                        Log.i(TAG, "logout finished.");
                    }
                }).start();
            } else {
                // More than one camera shows an error dialog; none shows a toast. In both cases
                // the waiting UI is reset here, while the single-camera path keeps it until
                // AP_CONFIG_RESULT.
                if (mFoundDevList.size() > 1) {
                    //已经连接上AP，并且局域网也多于了一台ipc
                    TipDialogs.showNormalInfoDialog(this,
                            getString(R.string.error),
                            getString(R.string.warn_not_conn_ap),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    Toast.makeText(WifiCfgResetTipActivity.this,
                            getString(R.string.no_device_found),
                            Toast.LENGTH_SHORT).show();
                }

                wait_spin_view.hide();
                btn_next.setText(R.string.next);
            }
        } else if (msg._msg_type == EventMsg.AP_CONFIG_RESULT) { // ap config result
            Log.i(TAG, "AP_CONFIG_RESULT msg come..");
            // The waiting UI is reset first, so it ends on both success and failure.
            try {
                //隐藏等待
                wait_spin_view.hide();
                btn_next.setText(R.string.next);

                // The body is the Boolean posted by the worker thread.
                boolean isSuccess = (boolean) msg._msg_body;
                if (!isSuccess) {
                    TipDialogs.showNormalInfoDialog(this,getString(R.string.error),
                            getString(R.string.tip_set_wifi_config_timeout), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    //设置完成，需要跳转至添加设备页面
                    NetSDK_IPC_ENTRY entry = mFoundDevList.get(0);

                    // The default name is the cloud_camera string, a space and the last four
                    // characters of the P2P ID; e.g. an ID ending in 7F3A gives that string
                    // followed by " 7F3A". If the ID is shorter than four characters, substring
                    // throws, the catch below prints the exception, and the screen stays open.
                    String devDefaultName = getResources().getString(R.string.cloud_camera) + " ";
                    String ipcId = entry.getP2PID();
                    devDefaultName += ipcId.substring(ipcId.length() - 4, ipcId.length());

                    //用户优先，用户没设置就用默认名称。
                    String bindDeviceName = newDeviceName.equals("") ? devDefaultName : newDeviceName;

                    // The bind screen gets the camera's P2P ID and type, the chosen name and the
                    // same credentials used to log in, with the reconnect-Wi-Fi flag set. This
                    // activity then finishes.
                    Intent intent = new Intent(this, BindDeviceLastStepActivity.class);
                    intent.putExtra(BindDeviceLastStepActivity.ARG_RECONNECT_WIFI, true);
                    intent.putExtra(BindDeviceLastStepActivity.ARG_BIND_GID, entry.getP2PID());
                    intent.putExtra(BindDeviceLastStepActivity.ARG_BIND_DEV_TYPE, entry.getDeviceType());
                    intent.putExtra(BindDeviceLastStepActivity.ARG_BIND_DEV_NAME, bindDeviceName);
                    intent.putExtra(BindDeviceLastStepActivity.ARG_BIND_DEV_USERNAME, mWifiSetDevice.username);
                    intent.putExtra(BindDeviceLastStepActivity.ARG_BIND_DEV_PWD, mWifiSetDevice.password);
                    ActivityUtils.startActivity(intent);

                    this.finish();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Raised by Event when the matching set or control reply arrives, and polled by the worker
     * thread; volatile so the worker sees writes made on the main thread.
     */
    volatile boolean isMediOverlaySet = false;
    volatile boolean isWifiConfigSet = false;
    volatile boolean isWifiAPConfigSet = false;
    volatile boolean isConfigNetworkSet = false;
    volatile NetSDK_WIFIApConfig mWifiAPConfig;
    volatile NetSDK_Wifi_Config mWifiConfig;
    /**
     * Search callback. An entry whose serial number is already in the list is dropped, so repeated
     * answers from one camera count once; e.g. two replies with the same serial leave a size of 1,
     * and the single-camera branch still runs.
     */
    SearchIPCEngine.OnIPCSearchedListener OnSearchedListener = new SearchIPCEngine.OnIPCSearchedListener() {
        @Override
        public void OnIPCSearched(NetSDK_IPC_ENTRY entry) {
            boolean add = true;

            for (NetSDK_IPC_ENTRY tempSave : mFoundDevList) {
                if (tempSave.getIpc_sn().equals(entry.getIpc_sn())) {
                    add = false;
                    break;
                }
            }

            if (add) {
                mFoundDevList.add(entry);
            }
        }
    };

    /**
     * Assigned in onCreate, before any click can start a search.
     */
    SearchIPCEngine searchIPCEngine = null;
}
