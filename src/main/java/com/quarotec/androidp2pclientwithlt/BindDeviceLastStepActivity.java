/*
 * Final step of adding a camera: it collects the device name, group, username and password, then
 * either saves the device locally or binds it to the cloud account. onCreate fills the form from
 * Intent extras and builds group tags from the shared DeviceManager list. onClick checks the input
 * and picks a path. When the device was found by LAN search, a worker thread first logs into it on
 * the LAN, reads its video config and writes the chosen name into the title overlay, then binds.
 * Event, run on the main thread, feeds config replies back to that thread through volatile fields.
 * After a bind succeeds it re-logs into the account, and the login result then pushes the group
 * and commonly-used settings to the server.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.refactor.library.SmoothCheckBox;

import com.quarotec.androidp2pclientwithlt.dataStore.DBService;
import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
import com.quarotec.androidp2pclientwithlt.model.LTEditDeviceInfoModel;
import com.quarotec.androidp2pclientwithlt.model.LTLoginAndDeviceListModel;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.v2.MessageDialog;
import com.kongzue.dialog.v2.NotificationMsg;

import deadline.statebutton.StateButton;

import ipc.android.sdk.com.NetSDK_Media_Video_Config;
import ipc.android.sdk.impl.FunclibAgent;

import java.util.ArrayList;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen state is spread across onCreate, onClick, onActivityResult and the EventBus handler. mGid
 * is the device identifier used for binding, for the lookup after login and in error text.
 */
public class BindDeviceLastStepActivity extends BaseActivity implements View.OnClickListener{
    public final String TAG = "BindDeviceLastStep";
    /**
     * These views are injected by ButterKnife.bind in onCreate and are null until that call runs.
     */
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.tv_reconnect_wifi_tip)
    TextView tv_reconnect_wifi_tip;
    @BindView(R.id.et_dev_name)
    SjLineEdit et_dev_name;
    @BindView(R.id.et_dev_user)
    SjLineEdit et_dev_user;
    @BindView(R.id.et_area)
    SjLineEdit et_area;
    @BindView(R.id.et_dev_pwd)
    SjLineEdit et_dev_pwd;
    @BindView(R.id.btn_bind_device)
    StateButton btn_bind_device;
    @BindView(R.id.id_dev_name_tag_group)
    TagGroup dev_name_tag_group;
    @BindView(R.id.id_area_tag_group_large)
    TagGroup area_select_layout;
    @BindView(R.id.chb_add_to_frequency)
    SmoothCheckBox chb_add_to_frequency;
    @BindView(R.id.layout_add_to_frequency)
    LinearLayout layout_add_to_frequency;
    /**
     * These start as the Intent extras. mGid and mDevType are never edited by the user, while
     * name, user and password are only the initial field contents.
     */
    String mDevName;
    String mDevUserName;
    String mDevPwd;
    String mDevType;
    String mGid;
    
    /**
     * Shown while a cloud bind is in flight and dismissed by the bind-result and login-result
     * handlers and by onDestroy.
     */
    ProgressDialog wait_dialog = null;
    Typeface mIconfont;
    
    /**
     * True when the device was reached on the LAN at mIpAddr, which enables the overlay-title step
     * and the preset room-name tags.
     */
    boolean mBindFromSearch = false;
    String mIpAddr = "";
    /**
     * Extra keys read from the launching Intent in onCreate. An absent string extra leaves the
     * matching field null.
     */
    public static String ARG_BIND_FROM_SEARCH = "ARG_BIND_FROM_SEARCH";
    public static String ARG_DEVICE_IP = "ARG_DEVICE_IP";
    public static String ARG_BIND_DEV_NAME = "ARG_BIND_DEV_NAME";
    public static String ARG_BIND_DEV_TYPE = "ARG_BIND_DEV_TYPE";
    public static String ARG_BIND_DEV_USERNAME = "ARG_BIND_DEV_USERNAME";
    public static String ARG_BIND_DEV_PWD = "ARG_BIND_DEV_PWD";
    public static String ARG_BIND_GID = "ARG_BIND_GID";
    public static String ARG_RECONNECT_WIFI = "ARG_RECONNECT_WIFI";
    
    /**
     * Extra keys that AddNewRoomActivity's result Intent carries back to onActivityResult.
     */
    public static final String ARG_ROOM_NAME = "ARG_ROOM_NAME";
    public static final String ARG_ROOM_ICON_INDEX = "ARG_ROOM_ICON_INDEX";
    
    public static int REQUEST_CODE_GET_GROUP_NAME = 1560;
    /**
     * The chosen group and its icon index. The index is kept as a string, stays "-1" until a group
     * is picked, and is parsed when device info is edited after login.
     */
    String mGroupName = "";
    String mGroupIconIndex = "-1";
    
    /**
     * Next free commonly-used slot, one above the highest existing commonlyUsed value, or 0 when
     * no device has one.
     */
    int suitableFreqIdx = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device_last_step);
        StatusBarUtil.setColor(this, this.getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
    
        ButterKnife.bind(this);
        // The toolbar buttons draw glyphs from this icon font, so their text is an icon string
        // resource rather than a label.
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        wait_dialog = new ProgressDialog(this);
        wait_dialog.setMessage(getString(R.string.tip_waitting));
    
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
    
        // A last_login_type of -1 is treated throughout as local-only mode: a different title,
        // hidden cloud options, and a database insert instead of a cloud bind.
        if(GlobalData.last_login_type == -1) {
            toolbar_title.setText(R.string.add_new_device);
        } else {
            toolbar_title.setText(R.string.bind_device);
        }
    
        main_toolbar_iv_left.setOnClickListener(this);
        btn_bind_device.setOnClickListener(this);
        
        et_dev_name.initTextInput(R.string.device_name);
        et_area.initTextInput(R.string.group_name1);
        et_area.setContentHint(R.string.hint_click_to_add, -1);
        et_dev_user.initTextInput(R.string.username);
        et_dev_pwd.initPasswordInput(R.string.password, R.drawable.hide_pwd, R.drawable.show_pwd);
        // The 48-character cap here matches the length checks made again in onClick.
        et_dev_name.setMaxInputLen(48);
        et_area.setMaxInputLen(48);
        
        // The group field can't be typed into. Tapping it opens AddNewRoomActivity for a result
        // handled in onActivityResult.
        et_area.setContentEditable(false);
        et_area.getInputEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BindDeviceLastStepActivity.this, AddNewRoomActivity.class);
                intent.putExtra("ARG_FROM", BindDeviceLastStepActivity.class.getName());
                startActivityForResult(intent, REQUEST_CODE_GET_GROUP_NAME);
            }
        });
    
        // Distinct, non-empty group names taken from existing devices become the selectable group
        // tags.
        List<String> areaNameList = new ArrayList<String>();
        
        boolean no_common_used = true;
        // devicesList is shared, so it is iterated under lt_locker, the same lock used by the tag
        // click handler and by the bind-success handler.
        synchronized (DeviceManager.getInstance().lt_locker) {
            for(DeviceManager.Device d : DeviceManager.getInstance().devicesList) {
                try {
                    // If a device's areaName throws here, the catch skips that device entirely,
                    // including its commonlyUsed value.
                    if(!areaNameList.contains(d.areaName) && d.areaName.length() > 0) {
                        areaNameList.add(d.areaName);
                    }
                    
                    // Example: with commonlyUsed values -1, 0 and 3, the 0 moves suitableFreqIdx
                    // to 1 and the 3 moves it to 4. That is the maximum plus one whatever the
                    // order.
                    if(d.commonlyUsed >= 0) {
                        no_common_used = false;
                        if (d.commonlyUsed >= suitableFreqIdx) {
                            suitableFreqIdx = d.commonlyUsed + 1;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        Log.d(TAG, "suitableFreqIdx will be " + suitableFreqIdx);
        
        // When no device is in the commonly-used set yet, the box starts checked, set without
        // animation.
        if(no_common_used) {
            chb_add_to_frequency.setChecked(true, false);
        }
        
        
        area_select_layout.setTags(areaNameList);
        area_select_layout.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {
                et_area.setContent(tag);
                mGroupName = tag;
                
                synchronized (DeviceManager.getInstance().lt_locker) {
                    for(DeviceManager.Device d : DeviceManager.getInstance().devicesList) {
                        // The first device whose group name matches the tapped tag supplies the
                        // icon index and the icon shown on the field.
                        if(!d.areaName.equals(tag)) {
                            continue;
                        }
                        mGroupIconIndex = String.valueOf(d.areaIconIndex);
                        try {
                            et_area.setRightIcon(AreaIconProvider.getInstance().getAreaIconNormal(d.areaIconIndex));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        
                        break;
                    }
                }
            }
        });
    
        // In local-only mode the group and commonly-used options are hidden, since they are only
        // applied after a cloud bind.
        if(GlobalData.last_login_type == -1) {
            et_area.setVisibility(View.GONE);
            area_select_layout.setVisibility(View.GONE);
            layout_add_to_frequency.setVisibility(View.GONE);
            
            btn_bind_device.setText(R.string.add_device);
        }
        
        // Feature flags can hide these options independently of the login mode.
        if(!GlobalData.commonlyUsedOpen) {
            layout_add_to_frequency.setVisibility(View.GONE);
        }
        if(!GlobalData.groupOpen) {
            et_area.setVisibility(View.GONE);
            area_select_layout.setVisibility(View.GONE);
        }
        
        Intent intent = getIntent();
        boolean reconnect_wifi = intent.getBooleanExtra(ARG_RECONNECT_WIFI, false);
        mBindFromSearch = intent.getBooleanExtra(ARG_BIND_FROM_SEARCH, false);
        mIpAddr = intent.getStringExtra(ARG_DEVICE_IP);
        mGid = intent.getStringExtra(ARG_BIND_GID);
        mDevType = intent.getStringExtra(ARG_BIND_DEV_TYPE);
        mDevName = intent.getStringExtra(ARG_BIND_DEV_NAME);
        mDevUserName = intent.getStringExtra(ARG_BIND_DEV_USERNAME);
        mDevPwd = intent.getStringExtra(ARG_BIND_DEV_PWD);
        
        Log.d(TAG, "devtype:" + mDevType);
        
        et_dev_name.setContent(mDevName);
        et_dev_user.setContent(mDevUserName);
        et_dev_pwd.setContent(mDevPwd);
        // The hint tells the user a default password applies; onClick substitutes it when the
        // field is left empty.
        et_dev_pwd.setContentHint(R.string.tip_default_pwd, -1);
    
        // Without the reconnect flag the tip is blanked. With it, tapping the tip opens the system
        // Wi-Fi settings.
        if(!reconnect_wifi) {
            tv_reconnect_wifi_tip.setText("");
        } else {
            tv_reconnect_wifi_tip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            });
        }
        
        // Preset room names are offered as one-tap device names only for devices found by LAN
        // search.
        if(mBindFromSearch) {
            List<String> nameList = new ArrayList<String>();
            nameList.add(getString(R.string.kitchen));
            nameList.add(getString(R.string.living_room));
            nameList.add(getString(R.string.study));
            nameList.add(getString(R.string.garage));
            nameList.add(getString(R.string.the_gate));
            nameList.add(getString(R.string.storage_room));
            nameList.add(getString(R.string.flower_house));
            
            dev_name_tag_group.setTags(nameList);
            dev_name_tag_group.setOnTagClickListener(new TagGroup.OnTagClickListener() {
                @Override
                public void onTagClick(String tag) {
                    et_dev_name.setContent(tag);
                }
            });
        }
    
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // The try keeps onDestroy from failing if the dialog is already gone or not attached.
        try {
            wait_dialog.dismiss();
            wait_dialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Registration pairs with the unregister in onStop, so bind, login and config results
        // reach this screen only while it is started.
        EventBus.getDefault().register(this);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_toolbar_iv_left: {
                finish();
            }
            break;
            
            case R.id.btn_bind_device: {
                // Checks run in order and each failure shakes the field or shows a toast, then
                // returns without saving or binding anything.
                if(et_dev_name.getInputString().length() == 0) {
                    et_dev_name.shake();
                    return;
                }
    
                if(et_dev_name.getInputString().length() > 48) {
                    et_dev_name.shake();
                    ToastUtils.showLong(R.string.tip_device_name_too_long);
                    return;
                }
                
                if(et_dev_user.getInputString().length() == 0) {
                    et_dev_user.shake();
                    return;
                }
                
                if(et_area.getInputString().length() > 48) {
                    et_area.shake();
                    ToastUtils.showLong(R.string.tip_group_name_too_long);
                    return;
                }
                
                // A hyphen is refused because local mode appends "-" plus a suffix to the stored
                // name.
                if(et_dev_name.getInputString().contains("-") || et_area.getInputString().contains("-")) {
                    ToastUtils.showLong(R.string.tip_charactor_reserve);
                    return;
                }
                
                String uid = mGid;
                String de_name = et_dev_name.getInputString();
                String dev_type = mDevType;
                String dev_user = et_dev_user.getInputString();
                String dev_pwd_input = et_dev_pwd.getInputString();
                
                // An empty password field falls back to a fixed default password for both the
                // local insert and the cloud bind.
                String dev_pwd = TextUtils.isEmpty(dev_pwd_input) ? "123456" : dev_pwd_input;
                
                // Local-only mode: the device is written to the local database and added to
                // DeviceManager with an empty server item, with no network call.
                if(GlobalData.last_login_type == -1) {
                    DBService dbs = new DBService(BindDeviceLastStepActivity.this);
                    dbs.insertIntoDevice(uid, de_name, dev_user, dev_pwd, dev_type);
                    dbs.close();
                    
                    // The suffix is added after the database insert. The stored row keeps the
                    // plain name and only the in-memory device carries the suffix.
                    de_name = de_name + "-" + getString(R.string.remote_device);
                    
                    DeviceManager.getInstance().addDevice(uid, de_name, dev_user, dev_pwd, dev_type, new LTLoginAndDeviceListModel.DListItem());
    
                    // Sets a flag that tells the device list to reload. The app then goes straight
                    // to HomeActivity without waiting for anything.
                    GlobalData.reload_device_list_mark = true;
                    NotificationMsg.show(this, 1000, R.drawable.logo_color, this.getString(R.string.app_name), this.getString(R.string.add_success), 0, 0)
                            .setOnNotificationClickListener(new NotificationMsg.OnNotificationClickListener() {
                                @Override
                                public void OnClick(int id) {
                                
                                }
                            });
                    ActivityUtils.startActivity(HomeActivity.class);
                    finish();
                } else {
                    // Cloud path: the dialog stays up until Event handles LT_BIND_RESULT.
                    wait_dialog.show();
    
                    if(mBindFromSearch) {
                        // Both handshake fields are reset before the thread starts, so values left
                        // by an earlier attempt can't end the wait loops early.
                        mVideoConfg = null;
                        isMediOverlaySet = false;
                        // The LAN steps sleep while polling, so they run off the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                
                                // A temporary device object, named by its IP address, carries the
                                // credentials for a direct LAN login.
                                DeviceManager.Device tmp_dev = new DeviceManager.Device(true);
                                tmp_dev.titleName = mIpAddr;
                                tmp_dev.username = et_dev_user.getInputString();
                                tmp_dev.password = et_dev_pwd.getInputString();
    
                                // Without an IP the LAN title step is skipped, but the cloud bind
                                // below still runs.
                                if(mIpAddr != null) {
                                    try {
                                        LanDeviceManager.getInstance().tmpLoginDevice(tmp_dev);
                                        // The loop polls every 100 ms for up to 50 tries, about 5
                                        // seconds, and treats a loginState of -1000 as logged in.
                                        int times = 50;
    
                                        Log.i(TAG, "wait device login");
                                        while ((times-- > 0) && (tmp_dev.loginState != -1000)) {
                                            Thread.sleep(100);
                                        }
    
                                        if (tmp_dev.loginState != -1000) {
                                            Log.e(TAG, "login to device timeout");
                                        } else {
                                            Log.i(TAG, "wait get media config");
                                            
                                            // The reply arrives in Event as
                                            // LAN_SETTING_EXCHANGE_RESULT with cmd 501, which
                                            // parses it into mVideoConfg and ends this 6-second
                                            // wait.
                                            FunclibAgent.getInstance().GetDevConfig(tmp_dev.lanUserHandle, 501);
                                            times = 60;
                                            while ((times-- > 0) && (mVideoConfg == null)) {
                                                Thread.sleep(100);
                                            }
                                            
                                            if (mVideoConfg == null) {
                                                Log.e(TAG, "get media config timeout.");
                                            } else {
                                                Log.i(TAG, "wait set osd config");
                                                
                                                // The device name is written into both title fields
                                                // of the overlay, and the overlay XML is sent as
                                                // command 525. Its reply sets isMediOverlaySet in
                                                // Event, which ends the 8-second wait below.
                                                mVideoConfg.overlay.titleOverlay.TitleUtf8 = mVideoConfg.overlay.titleOverlay.Title = et_dev_name.getInputString();
                                                mVideoConfg.addHead(false);
                                                FunclibAgent.getInstance().SetDevConfig(tmp_dev.lanUserHandle, 525, mVideoConfg.getOverlayXMLString());
                                                
                                                times = 80;
                                                while ((times-- > 0) && (isMediOverlaySet == false)) {
                                                    Thread.sleep(100);
                                                }
                                                
                                                if (isMediOverlaySet == false) {
                                                    Log.e(TAG, "set video overlay timeout!!");
                                                } else {
                                                    Log.i(TAG, "set osd success");
                                                }
                                            }
                                        }
    
                                        
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    
                                    // This runs after the try, so the temporary LAN session is
                                    // logged out whether the steps succeeded, timed out or threw.
                                    LanDeviceManager.getInstance().tmpLogoutDevice(tmp_dev);
                                }
                                
                                
                                // The bind runs even if any LAN step failed. It uses the live
                                // field text for the name and group rather than the validated
                                // copies.
                                LTUserClient.getInstance().BindDevice(uid,
                                        et_dev_name.getInputString(),
                                        et_area.getInputString(),
                                        dev_user, dev_pwd, false);
                            }
                        }).start();
                    } else {
                        LTUserClient.getInstance().BindDevice(uid,
                                de_name,
                                et_area.getInputString(),
                                dev_user, dev_pwd, false);
                    }
                }
            }
            break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the group picker result from AddNewRoomActivity.
        Log.d(TAG, "onActivityResult requestCode:" + requestCode + "-resultCode:" + resultCode);
        
        // A mismatched request code is only logged, and the result below is still processed.
        if(requestCode != REQUEST_CODE_GET_GROUP_NAME) {
            Log.e(TAG, "request code not the same???");
        }
        
        // A resultCode of 1 means a room was chosen. Anything else leaves the current group
        // unchanged.
        if(resultCode == 1) {
            mGroupName = data.getStringExtra(ARG_ROOM_NAME);
            mGroupIconIndex = data.getStringExtra(ARG_ROOM_ICON_INDEX);
            Log.d(TAG, "onActivityResult mGroupName:" + mGroupName + "-mGroupIconIndex:" + mGroupIconIndex);
            
            et_area.setContent(mGroupName);
            
            try {
                // If the icon index doesn't parse, the exception is caught and the field keeps its
                // old icon.
                et_area.setRightIcon(AreaIconProvider.getInstance().getAreaIconNormal(Integer.parseInt(mGroupIconIndex)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "group name not change!!.");
        }
    }
    
    /*****************
     * 设备配置交换设置
     */
    volatile boolean isMediOverlaySet = false;
    volatile NetSDK_Media_Video_Config mVideoConfg = null;
    
    /************************************************
     * 绑定设备相关消息
     */
    boolean lastBindFinished = true;
    /**
     * Runs on the main thread, so it can touch views and dialogs directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        switch(msg._msg_type) {
            case EventMsg.LAN_SETTING_EXCHANGE_RESULT: {
                try {
                    EventMsg.LanSettingExchangeResult setting_ret = (EventMsg.LanSettingExchangeResult)msg._msg_body;
                    // The command code tells the two LAN replies apart: 501 carries the config
                    // XML, and 525 only confirms the overlay write.
                    if(setting_ret.cmd == 501) {
                        mVideoConfg = (NetSDK_Media_Video_Config) new NetSDK_Media_Video_Config().fromXML(setting_ret.response);
                    } else if(setting_ret.cmd == 525) {
                        isMediOverlaySet = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            
            case EventMsg.LT_BIND_RESULT: {
                try {
                    EventMsg.SuccessOrNot soc = (EventMsg.SuccessOrNot) msg._msg_body;
                    // On success the gid is registered with DeviceManager and the alarm list. The
                    // account login is then repeated so the refreshed device list contains the new
                    // device for the LT_LOGIN_RESULT step.
                    if (soc.result) {
                        lastBindFinished = false;
                        
                        Log.i(TAG, "Bind device success..");
                        
                        GlobalData.refresh_cloud_list_mark = true;
                        GlobalData.refresh_device_list_mark = true;
                        
                        String gid = mGid;
                        synchronized (DeviceManager.getInstance().lt_locker) {
                            DeviceManager.getInstance().addGid(gid);
                        }
                        LtAlarmManager.getInstance().addDeviceToAlarmList(gid);
                        
                        GlobalData.refresh_device_list_mark = true;
                        
                        // A login type of 0 logs in again with username and password. Any other
                        // type uses the Weixin login with the stored extra info.
                        if(GlobalData.last_login_type == 0) {
                            LTUserClient.getInstance().LoginAccount(GlobalData.loginUserName, GlobalData.loginPassword, false, 2);
                        } else {
                            LTUserClient.getInstance().LoginAccountWithWeixin(GlobalData.loginUserName, GlobalData.loginExtraInfo, false, 2);
                        }
                    } else {
                        Log.e(TAG, "Bind device fail, err:" + soc.reason);
                    }
                    
                    // Shown here only for failure. On success the 8194 pass below shows the
                    // success dialog.
                    if (!soc.result) {
                        showBindResultDialog(false, soc.reason);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // The dismiss is wrapped so a dialog that is already gone is ignored.
                try {
                    wait_dialog.dismiss();
                } catch (Exception e) {
                }
            }
            break;
            
            case EventMsg.LT_LOGIN_RESULT: {
                // This gate makes the edit below run once per successful bind, because the flag is
                // set back to true right away.
                if(lastBindFinished) {
                    return;
                }
                
                lastBindFinished = true;
                
                EventMsg.SuccessOrNot soc = (EventMsg.SuccessOrNot) msg._msg_body;
                if(soc.result) {
                    Log.d(TAG, "get device list success, going on modify device info..");
    
                    String gid = mGid;
                    String dev_type = mDevType;
                    
                    // The device is looked up by gid in the list refreshed by the login. If it
                    // isn't there, nothing is edited.
                    DeviceManager.Device dev_temp = DeviceManager.getInstance().findDeviceFromUid(gid);
                    if(dev_temp != null) {
                        LTEditDeviceInfoModel ltDevInfo = LTEditDeviceInfoModel.fromLTItem(dev_temp.thisDevServerInfo);
                        ltDevInfo.setUa(GlobalData.loginUserName);
    
                        // The chosen group is applied to the local record before the openkey
                        // string is built from it.
                        dev_temp.areaName = mGroupName;
                        try {
                            dev_temp.areaIconIndex = Integer.parseInt(mGroupIconIndex);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        
                        // -1 means "not in the commonly-used set". When the box is checked, the
                        // slot computed in onCreate is used.
                        int openkey_index = -1;
                        if(chb_add_to_frequency.isChecked()) {
                            openkey_index = suitableFreqIdx;
                        }
                        
                        // Type markers in the device type string pick the type code passed to the
                        // openkey builder: "MY" gives 1, "MC" or "HC" gives 3, and anything else
                        // gives 0.
                        if(dev_type.contains("MY")) {
                            ltDevInfo.setOpenkey(
                                    DeviceManager.OpenKeyStrName.fromChangeDevTypeAndFrequently(
                                            dev_temp, 1, openkey_index
                                    )
                            );
                        } else if(dev_type.contains("MC") || dev_type.contains("HC")) {
                            ltDevInfo.setOpenkey(
                                    DeviceManager.OpenKeyStrName.fromChangeDevTypeAndFrequently(
                                            dev_temp, 3, openkey_index
                                    )
                            );
                        } else {
                            ltDevInfo.setOpenkey(
                                    DeviceManager.OpenKeyStrName.fromChangeDevTypeAndFrequently(
                                            dev_temp, 0, openkey_index
                                    )
                            );
                        }
                        
                        // Sends the edited info, with the account name set as its user, to the
                        // server.
                        LTUserClient.getInstance().EditDeviceInfo(ltDevInfo);
                    } else {
                        Log.e(TAG, "dev == null? bind fail!!");
                    }
                } else {
                    Log.e(TAG, "get device list fail!!");
                }
                
                try {
                    wait_dialog.dismiss();
                } catch (Exception e) {
                }
                
                showBindResultDialog(true, 0);
            }
            break;
        }
    }
    /**
     * Shows the bind outcome. On success the OK button leaves for HomeActivity; on failure it only
     * closes the dialog.
     */
    void showBindResultDialog(boolean result, int reason) {
        if (result) {
            MessageDialog.show(this, getString(R.string.tip), getString(R.string.bind_success),
                    getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            ActivityUtils.startActivity(HomeActivity.class);
                        }
                    });
        } else {
            // Example: reason 6, 7 or 8 builds the fail text, then the already-bound text, then
            // the gid label and mGid. Reason 4 uses the device-not-exist text instead, and any
            // other reason shows only the generic fail text.
            String tip = getString(R.string.bind_fail) + " ";
            if (reason == 4) {
                tip = tip.concat(getString(R.string.err_device_not_exist)).concat(getString(R.string.err_show_gid)).concat(mGid);
            } else if (reason == 6 || reason == 7 || reason == 8) {
                tip = tip.concat(getString(R.string.err_device_binded_before)).concat(getString(R.string.err_show_gid)).concat(mGid);
            }
            
            MessageDialog.show(this, getString(R.string.tip), tip,
                    getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }
    }
}
