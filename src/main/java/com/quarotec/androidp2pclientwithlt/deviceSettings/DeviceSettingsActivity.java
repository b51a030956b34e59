/*
 * Drives a device settings screen that works for both LAN and P2P cameras. onCreate resolves the
 * device from the launch extras, builds one reusable SettingsItem row per setting and lays them
 * out from the device's cached capability flags. The first onStart creates a LanSettingCtrl and
 * publishes it through CurrentCtrl. The controller reports back through settingChangeListener,
 * which reposts each result as an EventMsg so that Event can handle it on the main thread. Event
 * rebuilds the rows from the controller's own flags, refreshes their labels, or ends a pending
 * change. Row taps either open a sub-screen or start a device command guarded by a spinner and a
 * timeout checker.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.DialogTimeoutChecker;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.HomeActivity;
import com.quarotec.androidp2pclientwithlt.LanDeviceManager;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.TipDialogs;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;
import com.quarotec.androidp2pclientwithlt.utils.DensityUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.v2.MessageDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as both the toolbar click listener and the row click listener for every SettingsItem. It
 * extends SettingBaseActivity.
 */
public class DeviceSettingsActivity extends SettingBaseActivity implements View.OnClickListener, SettingsItem.OnRootClickListener {

    /**
     * Row views are built once in onCreate and reused. ResetItems only detaches and reattaches
     * them, so each field always holds the same view object.
     */
    SettingsItem siVideoDirection;
    SettingsItem siMdAlarmMotion;
    SettingsItem siPdAlarmMotion;
    SettingsItem siAlarmLinkage;
    SettingsItem siVideoEncode;
    SettingsItem siTempHumility;
    SettingsItem siStorageMode;
    SettingsItem siStorageState;
    SettingsItem siChangeWifi;
    SettingsItem siSyncTime;
    SettingsItem siVideoOsd;
    SettingsItem siRestore;
    SettingsItem siIRCut;
    SettingsItem siAudioSet;
    SettingsItem siReboot;
    SettingsItem siChangeAp;
    SettingsItem siRtmpSet;
    SettingsItem siOta;
    SettingsItem siMobileNet;

    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.scroll_area)
    ScrollView scroll_area;
    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.id_settings_group_content)
    LinearLayout settings_group_content;

    /**
     * The spinner is shown while the initial configuration loads and while any set command waits
     * for its result. Every path that ends a wait hides it.
     */
    @BindView(R.id.wait_spin_view)
    LoadingSpinView wait_spin_view;
    /**
     * Created in onCreate and started with a limit only after a set command has been accepted. If
     * it fires, the pending change is abandoned and the screen is closed. onDestroy stops it and
     * sets it to null.
     */
    DialogTimeoutChecker timeoutChecker = null;


    private final static String TAG = "LanDeviceSettings";
    Typeface mIconfont;
    /**
     * Option labels for the selection screen. onActivityResult maps the returned text back to
     * values by comparing it with these same strings, so a label and its comparison must come from
     * the same resource.
     */
    ArrayList<String> mRotateTypeList = new ArrayList<>();
    ArrayList<String> mMotionDetectList = new ArrayList<>();
    ArrayList<String> mPDetectList = new ArrayList<>();
    ArrayList<String> mRecordModeList = new ArrayList<>();

    /**
     * Row identifiers. onRootClick switches on a row view's tag against these constants.
     * VIDEO_DIRECTION_TAG also serves as the request code for startActivityForResult, and each
     * value must stay distinct so that a click cannot match two cases.
     */
    private final static int VIDEO_DIRECTION_TAG = 3;
    private final static int ALARM_MOTION_TAG = 4;
    private final static int CHANGE_WIFI_TAG = 5;
    private final static int REBOOT_TAG = 6;
    private final static int RESTORE_TAG = 7;
    private final static int SYNC_TIME_TAG = 8;
    private final static int SHARE_DEVICE_TAG = 9;
    private final static int STORAGE_CLOUD_TAG = 10;
    private final static int ALARM_HUMAN_TAG = 11;
    private final static int ALARM_LINKAGE_TAG = 12;
    private final static int VIDEO_ENCODE_TAG = 13;
    private final static int AP_SETTING_TAG = 14;
    private final static int VIDEO_OSD_TAG = 15;
    private final static int TEMP_HUMILITY_TAG = 16;
    private final static int IRCUT_TAG = 17;
    private final static int AUDIO_CFG_TAG = 18;
    private final static int OTA_TAG = 19;
    private final static int RTMP_TAG = 20;
    private final static int MOBILE_NET_TAG = 21;
    private final static int STORAGE_STATE_TAG = 0;
    private final static int STORAGE_MODE_TAG = 1;
    private final static int VIDEO_STREAM_TAG = 2;


    /**
     * Intent extra keys shared with the sub-screens. An ARG_LAN_OR_P2P value of 1 means a LAN
     * device, any other value means P2P, and a missing value reads as -1.
     */
    public final static String ARG_LAN_OR_P2P = "ARG_LAN_OR_P2P";
    public final static String ARG_SERIAL_ID = "ARG_SERIAL_ID";
    public final static String ARG_PLAY_CHANNEL = "ARG_PLAY_CHANNEL";
    public final static String ARG_PLAY_USERNAME = "ARG_PLAY_USERNAME";
    public final static String ARG_PLAY_PASSWORD = "ARG_PLAY_PASSWORD";
    public final static String ARG_PLAY_TITLE = "ARG_PLAY_TITLE";
    public final static String ARG_SELECT_RESULT = "ARG_SELECT_RESULT";

    /**
     * Null until the first onStart creates it. It is nulled again in onDestroy or when the ability
     * check fails, so methods that reach it at other times depend on that window.
     */
    private SettingCtrl mSettingCtrl;
    /**
     * Records the tag of the last row tapped, after the readiness check passes. When a success
     * event arrives, the handler reads it to choose which confirmation to show.
     */
    private int lastOperationTag = -1;
    /**
     * Makes sure the controller is created only on the first onStart. Later starts, such as
     * returning from a sub-screen, only refresh the labels.
     */
    private boolean isParamInit = false;
    /**
     * True between onStart and onStop. Event and the Wi-Fi callback drop results that arrive while
     * the screen is stopped.
     */
    private boolean isFront = true;
    /**
     * Resolved once in onCreate from either the LAN or the P2P registry. If it is null, the
     * activity finishes before any row logic runs.
     */
    DeviceManager.Device device;
    /**
     * The playback channel passed in the launch intent, defaulting to 0. It is forwarded to P2P
     * sub-screens.
     */
    int mChannel = 0;

    // Forwards setting results to the main thread: 12293 = init result, 12294 = set failed, 12295 = set succeeded
    SettingChangeListener settingChangeListener = new SettingChangeListener() {
        // Wraps the boolean outcome in the message body, and Event casts it back to boolean.
        // Posting through the event bus moves handling onto the main thread, whatever thread the
        // controller calls from.
        @Override
        public void OnSettingInitResult(boolean success) {
            EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SETTING_INIT_RESULT, success));
        }

        // Each set-style callback follows the same pattern: it posts SETTING_SET_FAIL or
        // SETTING_SET_SUCCESS with an empty body. Event then tells operations apart only by
        // lastOperationTag, not by which callback fired.
        @Override
        public void OnSetVideoCaptureResult(boolean success) {
            if (!success) {
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SETTING_SET_FAIL, ""));
            } else {
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SETTING_SET_SUCCESS, ""));
            }
        }

        @Override
        public void OnSetAlarmLinkageResult(boolean success) {
            if (!success) {
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SETTING_SET_FAIL, ""));
            } else {
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SETTING_SET_SUCCESS, ""));
            }
        }

        @Override
        public void OnSetMotionSensitivityResult(boolean success) {
            if (!success) {
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SETTING_SET_FAIL, ""));
            } else {
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SETTING_SET_SUCCESS, ""));
            }
        }

        @Override
        public void OnSetPDSensitivityResult(boolean success) {
            if (!success) {
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SETTING_SET_FAIL, ""));
            } else {
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SETTING_SET_SUCCESS, ""));
            }
        }

        @Override
        public void OnSetRecordModeResult(boolean success) {
            if (!success) {
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SETTING_SET_FAIL, ""));
            } else {
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SETTING_SET_SUCCESS, ""));
            }
        }

        @Override
        public void OnRebootResult(boolean success) {
            if (!success) {
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SETTING_SET_FAIL, ""));
            } else {
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SETTING_SET_SUCCESS, ""));
            }
        }

        @Override
        public void OnRestoreResult(boolean success) {
            if (!success) {
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SETTING_SET_FAIL, ""));
            } else {
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SETTING_SET_SUCCESS, ""));
            }
        }

        // Unlike the other callbacks, this one is dropped before posting when the screen is not in
        // front. Event's own isFront check would discard it anyway.
        @Override
        public void OnSetWifiConfigResult(boolean success) {
            if (!isFront) {
                return;
            }
            if (!success) {
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SETTING_SET_FAIL, ""));
            } else {
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SETTING_SET_SUCCESS, ""));
            }
        }

        @Override
        public void OnSyncTimeResult(boolean success) {
            if (!success) {
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SETTING_SET_FAIL, ""));
            } else {
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SETTING_SET_SUCCESS, ""));
            }
        }

        // Format and stream-quality results are ignored here. No event is posted, so nothing on
        // this screen reacts to them.
        @Override
        public void OnFormatResult(boolean success) {}

        @Override
        public void OnSetStreamQualityResult(boolean success) {}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. Views must be bound before the status bar, toolbar and spinner setup
        // that use them, and the rows must exist before ResetItems adds them to the layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_settings);
        ButterKnife.bind(this);
        // Registration is undone in onDestroy. Events are delivered to Event on the main thread.
        EventBus.getDefault().register(this);

        StatusBarUtil.setColor(DeviceSettingsActivity.this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.hideFakeStatusBarView(this);
        // The toolbar buttons draw their icons as glyphs from this asset font, so the back
        // button's text resource only renders correctly after the typeface is set.
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        main_toolbar_iv_left.setOnClickListener(this);

        OverScrollDecoratorHelper.setUpOverScroll(scroll_area);

        // On timeout, the spinner is hidden and an error dialog is shown. Dismissing the dialog
        // closes the screen, so a device that never answers leaves the user back on the previous
        // screen.
        timeoutChecker = DialogTimeoutChecker.createChecker(this, wait_spin_view, new DialogTimeoutChecker.OnTimeOutListener() {
            @Override
            public void onTimeOut(Object obj) {
                wait_spin_view.hide();
                TipDialogs.showNormalInfoDialog(DeviceSettingsActivity.this, getString(R.string.error), getString(R.string.tip_set_timeout), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DeviceSettingsActivity.this.finish();
                    }
                });
            }
        });



        // The order here is the order shown in the selection list. Results are matched by text,
        // not by position.
        mRotateTypeList.add(getString(R.string.normal));
        mRotateTypeList.add(getString(R.string.flip_horizontally));
        mRotateTypeList.add(getString(R.string.flip_vertically));
        mRotateTypeList.add(getString(R.string.rotate180));

        // onActivityResult turns these labels into sensitivity values: off 0, very low 50, low 60,
        // middle 70, high 80 and very high 90.
        mMotionDetectList.add(getString(R.string.off));
        mMotionDetectList.add(getString(R.string.very_low));
        mMotionDetectList.add(getString(R.string.low));
        mMotionDetectList.add(getString(R.string.middle));
        mMotionDetectList.add(getString(R.string.hight));
        mMotionDetectList.add(getString(R.string.very_hight));

        // For human detection, only "open" maps to a non-zero value (80). Any other text maps to
        // 0.
        mPDetectList.add(getString(R.string.off));
        mPDetectList.add(getString(R.string.open));

        // onActivityResult maps the schedule label to 1 and the motion label to 2. Any other text,
        // including the no-record label, maps to 0.
        mRecordModeList.add(getString(R.string.no_record));
        mRecordModeList.add(getString(R.string.motion_record));
        mRecordModeList.add(getString(R.string.schedule_record));

        // Every row gets the same padding, icon size and text size. The tag passed to
        // setOnRootClickListener is the value onRootClick later reads from the view to pick an
        // action.
        siVideoDirection = new SettingsItem(this).initMine(R.drawable.settings_direction,getString(R.string.video_direction),"",true)
                .setRootPaddingTopBottom(12,12)
                .setLeftIconSize(28,28)
                .setTextContentSize(15)
                .setOnRootClickListener(this,VIDEO_DIRECTION_TAG);
        siVideoEncode = new SettingsItem(this).initMine(R.drawable.settings_encode,getString(R.string.video_encode),"",true)
                .setRootPaddingTopBottom(12,12)
                .setLeftIconSize(28,28)
                .setTextContentSize(15)
                .setOnRootClickListener(this,VIDEO_ENCODE_TAG);
        siVideoOsd = new SettingsItem(this).initMine(R.drawable.title,getString(R.string.video_osd),"",true)
                .setRootPaddingTopBottom(12,12)
                .setLeftIconSize(28,28)
                .setTextContentSize(15)
                .setOnRootClickListener(this,VIDEO_OSD_TAG);
        siIRCut = new SettingsItem(this).initMine(R.drawable.light,getString(R.string.ircut_setting),"",true)
                .setRootPaddingTopBottom(12,12)
                .setLeftIconSize(28,28)
                .setTextContentSize(15)
                .setOnRootClickListener(this,IRCUT_TAG);
        siAudioSet = new SettingsItem(this).initMine(R.drawable.audio_setting,getString(R.string.audio_settings),"",true)
                .setRootPaddingTopBottom(12,12)
                .setLeftIconSize(28,28)
                .setTextContentSize(15)
                .setOnRootClickListener(this,AUDIO_CFG_TAG);
        // The linkage row alone uses a 20 by 20 icon instead of 28 by 28.
        siAlarmLinkage = new SettingsItem(this).initMine(R.drawable.linkage,getString(R.string.linkage_settings),"",true)
                .setRootPaddingTopBottom(12,12)
                .setLeftIconSize(20,20)
                .setTextContentSize(15)
                .setOnRootClickListener(this,ALARM_LINKAGE_TAG);
        siMdAlarmMotion = new SettingsItem(this).initMine(R.drawable.setting_picture,getString(R.string.motion_detect),"",true)
                .setRootPaddingTopBottom(12,12)
                .setLeftIconSize(28,28)
                .setTextContentSize(15)
                .setOnRootClickListener(this,ALARM_MOTION_TAG);
        siPdAlarmMotion = new SettingsItem(this).initMine(R.drawable.settings_motion,getString(R.string.human_detect),"",true)
                .setRootPaddingTopBottom(12,12)
                .setLeftIconSize(28,28)
                .setTextContentSize(15)
                .setOnRootClickListener(this,ALARM_HUMAN_TAG);
        siTempHumility = new SettingsItem(this).initMine(R.drawable.temp_humility,getString(R.string.temp_and_humility),"",true)
                .setRootPaddingTopBottom(12,12)
                .setLeftIconSize(28,28)
                .setTextContentSize(15)
                .setOnRootClickListener(this,TEMP_HUMILITY_TAG);
        siStorageState = new SettingsItem(this).initMine(R.drawable.settings_storage,getString(R.string.status_of_storage),"",true)
                .setRootPaddingTopBottom(12,12)
                .setLeftIconSize(28,28)
                .setTextContentSize(15)
                .setOnRootClickListener(this,STORAGE_STATE_TAG);
        siStorageMode = new SettingsItem(this).initMine(R.drawable.settings_rec_mode,getString(R.string.record_mode),"",true)
                .setRootPaddingTopBottom(12,12)
                .setLeftIconSize(28,28)
                .setTextContentSize(15)
                .setOnRootClickListener(this,STORAGE_MODE_TAG);
        siChangeWifi = new SettingsItem(this).initMine(R.drawable.settings_wifi,getString(R.string.change_wifi_connect),"",true)
                .setRootPaddingTopBottom(12,12)
                .setLeftIconSize(28,28)
                .setTextContentSize(15)
                .setOnRootClickListener(this,CHANGE_WIFI_TAG);
        siChangeAp = new SettingsItem(this).initMine(R.drawable.wifi_ap,getString(R.string.ap_settings),"",true)
                .setRootPaddingTopBottom(12,12)
                .setLeftIconSize(28,28)
                .setTextContentSize(15)
                .setOnRootClickListener(this,AP_SETTING_TAG);
        siRtmpSet = new SettingsItem(this).initMine(R.drawable.settings_rtmp,getString(R.string.rtmp_settings),"",true)
                .setRootPaddingTopBottom(12,12)
                .setLeftIconSize(28,28)
                .setTextContentSize(15)
                .setOnRootClickListener(this,RTMP_TAG);
        siSyncTime = new SettingsItem(this).initMine(R.drawable.settings_synctime,getString(R.string.sync_time),"",true)
                .setRootPaddingTopBottom(12,12)
                .setLeftIconSize(28,28)
                .setTextContentSize(15)
                .setOnRootClickListener(this,SYNC_TIME_TAG);
        siRestore = new SettingsItem(this).initMine(R.drawable.settings_recovery,getString(R.string.restore_cfg),"",true)
                .setRootPaddingTopBottom(12,12)
                .setLeftIconSize(28,28)
                .setTextContentSize(15)
                .setOnRootClickListener(this,RESTORE_TAG);
        siReboot = new SettingsItem(this).initMine(R.drawable.settings_reboot,getString(R.string.reboot),"",true)
                .setRootPaddingTopBottom(12,12)
                .setLeftIconSize(28,28)
                .setTextContentSize(15)
                .setOnRootClickListener(this,REBOOT_TAG);
        siOta = new SettingsItem(this).initMine(R.drawable.settings_sys_info,getString(R.string.device_sys_info),"",true)
                .setRootPaddingTopBottom(12,12)
                .setLeftIconSize(28,28)
                .setTextContentSize(15)
                .setOnRootClickListener(this,OTA_TAG);
        siMobileNet = new SettingsItem(this).initMine(R.drawable.signal,getString(R.string.moble_net),"",true)
                .setRootPaddingTopBottom(12,12)
                .setLeftIconSize(28,28)
                .setTextContentSize(15)
                .setOnRootClickListener(this,MOBILE_NET_TAG);


        // The same extras are read again in onStart and onRootClick. Only mChannel and device are
        // kept in fields.
        Intent intent = getIntent();
        int playType = intent.getIntExtra(ARG_LAN_OR_P2P, -1);
        String serialId = intent.getStringExtra(ARG_SERIAL_ID);
        mChannel = intent.getIntExtra(ARG_PLAY_CHANNEL, 0);
        // A mode of 1 uses the LAN registry keyed by serial ID. Any other value, including -1 for
        // a missing extra, looks the device up by UID.
        if (playType == 1) {//lan device
            device = LanDeviceManager.getInstance().getLanDevice(serialId);
        } else {
            device = DeviceManager.getInstance().findDeviceFromUid(serialId);
        }

        // The return stops onCreate from passing a null device to ResetItems or startWaitDialog.
        // finish() on its own would not end the method.
        if (device == null) {
            finish();
            return;
        }

        // This first layout uses flags stored on the device. The last argument is false, so the
        // mobile-network row stays hidden until SETTING_ABILITY_RESULT rebuilds the rows from the
        // controller.
        ResetItems(device.isLanDevice,device.isLedTypeSetSupport,device.mdSupport,device.pdSuppport,device.ftpEmailSupport,device.tempHumilitySupport,device.wifiSupport,device.apSupport,device.isRtmpSupport,device.isOtaSupport,false);


        // Only the spinner is shown here, and no timeout is started. The initial wait therefore
        // ends only when SETTING_INIT_RESULT hides the spinner.
        startWaitDialog();

    }



    /**
     * Rebuilds the whole list from capability flags and can be called more than once. Parameter
     * names do not always match the flags callers pass: for example, the IR-cut row depends on the
     * second argument, which callers fill from isLedTypeSetSupport.
     */
    void ResetItems(boolean bLanDevice, boolean bRecordSupport,boolean mdOpened, boolean pdOpened,boolean bLinkageSupport,boolean bTempHumilityParse,boolean bWifiSupport,boolean bApSupport,boolean bRtmpSupport,boolean bOtaSupport,boolean bGoogleMap){
        // Clearing first is required, because the same row instances are re-added and a view
        // cannot be added while it still has a parent.
        settings_group_content.removeAllViews();

        TextView viewVideo = new TextView(this);
        viewVideo.setText(R.string.video);

        TextView viewAlarmSet = new TextView(this);
        viewAlarmSet.setText(R.string.alarm);

        TextView viewStorageSet = new TextView(this);
        viewStorageSet.setText(R.string.rec_and_storage);

        TextView viewOtherSet = new TextView(this);
        viewOtherSet.setText(R.string.other);
        // Margins are given in dp and converted to pixels for the current screen before they are
        // used in LayoutParams.
        int topDp = 16,leftDp = 22,bottomDp = 11;
        topDp = DensityUtils.dp2px(this,topDp);
        leftDp = DensityUtils.dp2px(this,leftDp);
        bottomDp = DensityUtils.dp2px(this,bottomDp);

        LinearLayout.LayoutParams param_title_video = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // The first group header uses half the top margin (8 dp instead of 16 dp), since nothing
        // sits above it. Later headers share param_title with the full margin.
        param_title_video.setMargins(leftDp,topDp/2,0,bottomDp);

        settings_group_content.addView(viewVideo,param_title_video);
        settings_group_content.addView(siVideoDirection);
        // The video-encode row appears only for LAN devices.
        if(bLanDevice){
            settings_group_content.addView(siVideoEncode);
        }

        settings_group_content.addView(siVideoOsd);

        if(bRecordSupport){
            settings_group_content.addView(siIRCut);
        }

        settings_group_content.addView(siAudioSet);

        LinearLayout.LayoutParams param_title = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        param_title.setMargins(leftDp,topDp,0,bottomDp);

        // The alarm header is added only when at least one alarm row will follow, so the group
        // never appears empty.
        if(mdOpened || pdOpened || bLinkageSupport || bTempHumilityParse){
            settings_group_content.addView(viewAlarmSet, param_title);

            if(bLinkageSupport){
                settings_group_content.addView(siAlarmLinkage);
            }

            // Motion detection and human detection are mutually exclusive. When both are
            // supported, only the human-detection row is shown.
            if(mdOpened && !pdOpened){
                settings_group_content.addView(siMdAlarmMotion);
            }

            if(pdOpened){
                settings_group_content.addView(siPdAlarmMotion);
            }
            if(bTempHumilityParse){
                settings_group_content.addView(siTempHumility);
            }
        }

        // The storage group and its two rows are always shown, whatever the flags say.
        settings_group_content.addView(viewStorageSet, param_title);
        settings_group_content.addView(siStorageState);
        settings_group_content.addView(siStorageMode);

        settings_group_content.addView(viewOtherSet, param_title);
        // The last parameter controls the mobile-network row. onCreate passes false, and the
        // ability result passes the controller's isMobleNetSupport.
        if(bGoogleMap){
            settings_group_content.addView(siMobileNet);
        }

        if(bWifiSupport){
            settings_group_content.addView(siChangeWifi);
        }

        if(bApSupport){
            settings_group_content.addView(siChangeAp);
        }

        // The RTMP row is shown when the device supports it or when the global specialVersion1
        // flag is set.
        if(bRtmpSupport || GlobalData.specialVersion1){
            settings_group_content.addView(siRtmpSet);
        }

        // Time sync, restore and reboot are always present, in this order. OTA follows only when
        // supported.
        settings_group_content.addView(siSyncTime);
        settings_group_content.addView(siRestore);
        settings_group_content.addView(siReboot);

        if(bOtaSupport){
            settings_group_content.addView(siOta);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        CurrentCtrl.getInstance().setCurrentCtrl(null);
        try{
            mSettingCtrl.stop();
            mSettingCtrl = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            timeoutChecker.stop();
            timeoutChecker = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        isFront = true;
        if (!isParamInit) {
            isParamInit = true;
            Intent intent = getIntent();
            int playType = intent.getIntExtra(ARG_LAN_OR_P2P, -1);
            // A missing mode extra (-1) closes the screen.
            if (playType < 0) {
                finish();
            }
            String serialId = intent.getStringExtra(ARG_SERIAL_ID);
            if (playType == 1) {//lan device
                Log.d(TAG, "lan device settings ready open");
                DeviceManager.Device device = LanDeviceManager.getInstance().getLanDevice(serialId);
                // A LAN controller is built from the device's lanUserHandle. Publishing it through
                // CurrentCtrl is what allows Event to read it back with getCurrentCtrl().
                mSettingCtrl = new LanSettingCtrl(device.lanUserHandle, false,false,false,settingChangeListener);
                toolbar_title.setText(device.titleName+"-"+getString(R.string.setting));
                CurrentCtrl.getInstance().setCurrentCtrl((LanSettingCtrl)mSettingCtrl);
            } else {
                DeviceManager.getInstance().findDeviceFromUid(serialId);
                // The P2P controller is opened by serial ID, channel and credentials from the
                // intent. The constructor's default channel here is -1, whereas the mChannel field
                // defaults to 0.
                mSettingCtrl = new LanSettingCtrl(serialId,intent.getIntExtra(ARG_PLAY_CHANNEL,-1),intent.getStringExtra(ARG_PLAY_USERNAME),intent.getStringExtra(ARG_PLAY_PASSWORD),false,false,false,settingChangeListener);
                CurrentCtrl.getInstance().setCurrentCtrl((LanSettingCtrl)mSettingCtrl);
                // The title shows the channel as 1-based. For example, channel 0 with title "Door"
                // gives "Door CH1-" followed by the setting string. A channel below 0 omits the CH
                // part.
                int channel = intent.getIntExtra(ARG_PLAY_CHANNEL,-1);
                if(channel >= 0){
                    toolbar_title.setText(intent.getStringExtra(ARG_PLAY_TITLE)+" CH"+(channel+1)+"-"+getString(R.string.setting));
                }else{
                    toolbar_title.setText(intent.getStringExtra(ARG_PLAY_TITLE)+"-"+getString(R.string.setting));
                }

            }
        } else if (mSettingCtrl != null) {
            // Refreshes labels on return from a sub-screen. This branch runs only while the
            // mSettingCtrl created by the first start still exists.
            loadConfigName();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isFront = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_toolbar_iv_left:
                finish();
                break;
        }
    }

    @Override
    public void onRootClick(View v) {
        if(!mSettingCtrl.isAllReady()){
            Log.w(TAG,"Init config not ready");
            return ;
        }
        // The tag is stored before the switch, so even rows that only open a sub-screen overwrite
        // the last operation.
        lastOperationTag = (int) v.getTag();
        switch ((int) v.getTag()) {
            // The storage list receives the same mode and serial ID this screen was opened with.
            case STORAGE_STATE_TAG:
                Intent intent = getIntent();
                int playType = intent.getIntExtra(ARG_LAN_OR_P2P, -1);
                String serialId = intent.getStringExtra(ARG_SERIAL_ID);
                Intent goIntent = new Intent(this, StorageListActivity.class);
                goIntent.putExtra(ARG_LAN_OR_P2P, playType);
                goIntent.putExtra(ARG_SERIAL_ID, serialId);

                ActivityUtils.startActivity(goIntent);
                break;
            case STORAGE_MODE_TAG:
                ActivityUtils.startActivity(RecordModeSettingActivity.class);
                break;
            case VIDEO_DIRECTION_TAG:
                // The current flip state is converted into the label to preselect. The full label
                // list is sent, and the choice comes back in onActivityResult under this same tag.
                Intent selectIntent = new Intent(this, SelectListActivity.class);
                selectIntent.putExtra("ARG_TITLE", getString(R.string.video_direction));
                VideoFlip vf = mSettingCtrl.getVideoFlip();
                // Both flips together count as a 180° rotation. For example, hflip 1 and vflip 1
                // preselect "rotate180", while hflip 0 and vflip 1 preselect "flip vertically".
                if (vf.hflip == 1 && vf.vflip == 1) {
                    selectIntent.putExtra("ARG_SELECTED_ITEM", getString(R.string.rotate180));
                } else if (vf.hflip == 1) {
                    selectIntent.putExtra("ARG_SELECTED_ITEM", getString(R.string.flip_horizontally));
                } else if (vf.vflip == 1) {
                    selectIntent.putExtra("ARG_SELECTED_ITEM", getString(R.string.flip_vertically));
                } else {
                    selectIntent.putExtra("ARG_SELECTED_ITEM", getString(R.string.normal));
                }

                selectIntent.putExtra("ARG_ARRAY", mRotateTypeList);
                startActivityForResult(selectIntent, VIDEO_DIRECTION_TAG);
                break;
            case ALARM_MOTION_TAG:
                ActivityUtils.startActivity(MotionDetectTransChnActivity.class);
                break;
            case MOBILE_NET_TAG:
                ActivityUtils.startActivity(new Intent(DeviceSettingsActivity.this,MobileNetInfoActivity.class));
                break;
            case ALARM_HUMAN_TAG:
                // LAN devices are identified only by SerialID. P2P devices also need the UID,
                // channel and credentials, so the human-detection screen can open its own
                // connection. Both branches forward polygon and audio-upload support.
                if (device.isLanDevice) {

                    Intent senior_detect_intent = new Intent(DeviceSettingsActivity.this,HumanDetectSettingActivity.class);
                    senior_detect_intent.putExtra(ARG_LAN_OR_P2P,device.isLanDevice?1:0);
                    senior_detect_intent.putExtra(ARG_SERIAL_ID,device.SerialID);
                    senior_detect_intent.putExtra("ARG_POLYGON_SUPPORT",mSettingCtrl.pdPolygonSupport);
                    senior_detect_intent.putExtra("ARG_AUDIO_UPLOAD_SUPPORT",device.isAudioUploadSupport);
                    ActivityUtils.startActivity(senior_detect_intent);
                } else {

                    Intent senior_detect_intent = new Intent(DeviceSettingsActivity.this,HumanDetectSettingActivity.class);
                    senior_detect_intent.putExtra(ARG_LAN_OR_P2P,device.isLanDevice?1:0);
                    senior_detect_intent.putExtra(ARG_SERIAL_ID,device.uid);
                    senior_detect_intent.putExtra(ARG_PLAY_CHANNEL,mChannel);
                    senior_detect_intent.putExtra(ARG_PLAY_USERNAME,device.username);
                    senior_detect_intent.putExtra(ARG_PLAY_PASSWORD,device.password);
                    senior_detect_intent.putExtra("ARG_POLYGON_SUPPORT",mSettingCtrl.pdPolygonSupport);
                    senior_detect_intent.putExtra("ARG_AUDIO_UPLOAD_SUPPORT",device.isAudioUploadSupport);
                    ActivityUtils.startActivity(senior_detect_intent);
                }
                break;
            case IRCUT_TAG:
                // LAN devices and multi-channel P2P devices use IRCutSettingActivity. A P2P device
                // with one channel goes to IRCutSettingIPCActivity with the same extras.
                if (device.isLanDevice) {
                    Intent ircutIntent = new Intent(DeviceSettingsActivity.this, IRCutSettingActivity.class);
                    ircutIntent.putExtra(ARG_LAN_OR_P2P, device.isLanDevice ? 1 : 0);
                    ircutIntent.putExtra(ARG_SERIAL_ID, device.SerialID);
                    ircutIntent.putExtra("ARG_LED_CTRL_SUPPORT", mSettingCtrl.isLedTypeSetSupport);
                    ircutIntent.putExtra("ARG_LED_DELAY_SUPPORT", mSettingCtrl.isLedDelaySetSupport);
                    ActivityUtils.startActivity(ircutIntent);
                } else {
                    if (device.channel_num > 1) {
                        Intent ircutIntent = new Intent(DeviceSettingsActivity.this, IRCutSettingActivity.class);
                        ircutIntent.putExtra(ARG_LAN_OR_P2P, device.isLanDevice ? 1 : 0);
                        ircutIntent.putExtra(ARG_SERIAL_ID, device.uid);
                        ircutIntent.putExtra(ARG_PLAY_CHANNEL, mChannel);
                        ircutIntent.putExtra(ARG_PLAY_USERNAME, device.username);
                        ircutIntent.putExtra(ARG_PLAY_PASSWORD, device.password);
                        ircutIntent.putExtra("ARG_LED_CTRL_SUPPORT", mSettingCtrl.isLedTypeSetSupport);
                        ircutIntent.putExtra("ARG_LED_DELAY_SUPPORT", mSettingCtrl.isLedDelaySetSupport);
                        ActivityUtils.startActivity(ircutIntent);
                    } else {
                        Intent ircutIntent = new Intent(DeviceSettingsActivity.this, IRCutSettingIPCActivity.class);
                        ircutIntent.putExtra(ARG_LAN_OR_P2P, device.isLanDevice ? 1 : 0);
                        ircutIntent.putExtra(ARG_SERIAL_ID, device.uid);
                        ircutIntent.putExtra(ARG_PLAY_CHANNEL, mChannel);
                        ircutIntent.putExtra(ARG_PLAY_USERNAME, device.username);
                        ircutIntent.putExtra(ARG_PLAY_PASSWORD, device.password);
                        ircutIntent.putExtra("ARG_LED_CTRL_SUPPORT", mSettingCtrl.isLedTypeSetSupport);
                        ircutIntent.putExtra("ARG_LED_DELAY_SUPPORT", mSettingCtrl.isLedDelaySetSupport);
                        ActivityUtils.startActivity(ircutIntent);
                    }
                }
                break;
            case AUDIO_CFG_TAG:
                ActivityUtils.startActivity(AudioSettingActivity.class);
                break;
            case TEMP_HUMILITY_TAG:
                ActivityUtils.startActivity(TempratureHumidityActivity.class);
                break;
            case VIDEO_OSD_TAG:
                Intent osd_intent = new Intent(DeviceSettingsActivity.this,OSDSettingsActivity.class);
                ActivityUtils.startActivity(osd_intent);
                break;
            case VIDEO_ENCODE_TAG:
                Intent encode_intent = new Intent(DeviceSettingsActivity.this, VideoEncodeActivity.class);
                ActivityUtils.startActivity(encode_intent);
                break;
            case SYNC_TIME_TAG:
                // Asks for confirmation first. Only the OK button runs the command, and cancel
                // does nothing.
                TipDialogs.showQuestionDialog(this, getString(R.string.tip), getString(R.string.tip_sync_time_req), getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try{
                            // The default locale is passed to the controller. A false return,
                            // which means the command was not sent, shows the error dialog, and
                            // that dialog closes the screen. An exception closes the screen
                            // directly.
                            boolean syncTimeRet = mSettingCtrl.syncTime(Locale.getDefault());
                            if (syncTimeRet) {
                                wait_spin_view.show();
                                // Time sync waits 12000 on the checker, longer than the 6000 used
                                // for the other commands. A result arriving within that limit is
                                // handled by the SETTING_SET_SUCCESS or SETTING_SET_FAIL case in
                                // Event.
                                timeoutChecker.start(12000);
                            } else {
                                showSetErrDialog();
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                            finish();
                        }

                    }
                },getString(R.string.cancel));
                break;
            case REBOOT_TAG:
                // Reboot follows the same confirm, send, then wait flow. On success, Event shows a
                // dialog that returns to HomeActivity.
                TipDialogs.showQuestionDialog(this, getString(R.string.tip), getString(R.string.tip_reboot_qestion), getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try{
                            if (mSettingCtrl.rebootDevice()) {
                                wait_spin_view.show();
                                timeoutChecker.start(6000);
                            } else {
                                showSetErrDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            finish();
                        }

                    }
                },getString(R.string.cancel));
                break;
            case RESTORE_TAG:
                // Restore follows the same flow. On success, Event shows a dialog that only closes
                // this screen.
                TipDialogs.showQuestionDialog(this, getString(R.string.tip), getString(R.string.tip_restore_qestion), getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try{
                            if (mSettingCtrl.restoreDevice()) {
                                wait_spin_view.show();
                                timeoutChecker.start(6000);
                            } else {
                                showSetErrDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            finish();
                        }

                    }
                },getString(R.string.cancel));
                break;
            case AP_SETTING_TAG:
                Intent apIntent = new Intent(DeviceSettingsActivity.this,APSettingActivity.class);
                ActivityUtils.startActivity(apIntent);
                break;
            case ALARM_LINKAGE_TAG:
                ActivityUtils.startActivity(AlarmLinkageTransChnActivity.class);
                break;
            case CHANGE_WIFI_TAG:
                // The Wi-Fi screen receives the same mode and serial ID extras that this screen
                // was launched with.
                Intent wifiIntent = getIntent();
                int wifiPlayType = wifiIntent.getIntExtra(ARG_LAN_OR_P2P, -1);
                String wifiSerialId = wifiIntent.getStringExtra(ARG_SERIAL_ID);
                Intent goWifiIntent = new Intent(this, WifiSettingActivity.class);
                goWifiIntent.putExtra(ARG_LAN_OR_P2P, wifiPlayType);
                goWifiIntent.putExtra(ARG_SERIAL_ID, wifiSerialId);
                ActivityUtils.startActivity(goWifiIntent);
                break;
            case RTMP_TAG:
                ActivityUtils.startActivity(RtmpSettingActivity.class);
                break;
            case OTA_TAG:
                // The serial ID is forwarded under the key ARG_GID, not ARG_SERIAL_ID.
                String serial_id = getIntent().getStringExtra(ARG_SERIAL_ID);

                Intent ota_intent = new Intent(DeviceSettingsActivity.this,OtaActivity.class);
                ota_intent.putExtra("ARG_GID",serial_id);
                ActivityUtils.startActivity(ota_intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode:" + requestCode + "-resultCode:" + resultCode);
        // Only a result code of 1 means a choice was made. In that case data must carry
        // ARG_SELECT_RESULT, because its text is compared with equals without a null check.
        if (resultCode == 1) {
            String returnStringValue = data.getStringExtra(ARG_SELECT_RESULT);
            Log.d(TAG, "selectedItemName:" + returnStringValue);
            switch (requestCode) {
                case VIDEO_DIRECTION_TAG:
                    // This reverses the mapping used to preselect. Any text that matches none of
                    // the three labels becomes normal, with both flips set to 0.
                    VideoFlip vf = new VideoFlip();
                    if (returnStringValue.equals(getString(R.string.rotate180))) {
                        vf.hflip = 1;
                        vf.vflip = 1;
                    } else if (returnStringValue.equals(getString(R.string.flip_vertically))) {
                        vf.hflip = 0;
                        vf.vflip = 1;
                    } else if (returnStringValue.equals(getString(R.string.flip_horizontally))) {
                        vf.hflip = 1;
                        vf.vflip = 0;
                    } else {
                        vf.hflip = 0;
                        vf.vflip = 0;
                    }

                    // If the controller refuses the change, the user gets only a toast. If it
                    // accepts, the spinner and the checker wait for the callback.
                    if (!mSettingCtrl.setVideoFlip(vf)) {
                        ToastUtils.showShort(R.string.setting_change_fail);
                    } else {
                        wait_spin_view.show();
                        timeoutChecker.start(6000);
                    }
                    break;
                case ALARM_MOTION_TAG:
                    // Text that matches no label leaves the sensitivity at 0, which means off. For
                    // example, choosing "middle" sends 70.
                    int mdSensitivity = 0;
                    if(returnStringValue.equals(getString(R.string.off))){
                        mdSensitivity = 0;
                    }else if(returnStringValue.equals(getString(R.string.very_low))){
                        mdSensitivity = 50;
                    }else if(returnStringValue.equals(getString(R.string.low))){
                        mdSensitivity = 60;
                    }else if(returnStringValue.equals(getString(R.string.middle))){
                        mdSensitivity = 70;
                    }else if(returnStringValue.equals(getString(R.string.hight))){
                        mdSensitivity = 80;
                    }else if(returnStringValue.equals(getString(R.string.very_hight))){
                        mdSensitivity = 90;
                    }

                    if(!mSettingCtrl.setMotionSensitivity(mdSensitivity)){
                        ToastUtils.showShort(R.string.setting_change_fail);
                    }else{
                        wait_spin_view.show();
                        timeoutChecker.start(6000);
                    }
                    break;
                case STORAGE_MODE_TAG:

                    // The numeric encoding must match loadConfigName, which reads 2 as motion and
                    // 1 as schedule. A returned "motion record" label therefore becomes 2.
                    int rec_mode = 0;
                    if(returnStringValue.equals(getString(R.string.schedule_record))){
                        rec_mode = 1;
                    }else if(returnStringValue.equals(getString(R.string.motion_record))){
                        rec_mode = 2;
                    }else{
                        rec_mode = 0;
                    }

                    if(!mSettingCtrl.setRecordMode(rec_mode)){
                        ToastUtils.showShort(R.string.setting_change_fail);
                    }else{
                        wait_spin_view.show();
                        timeoutChecker.start(6000);
                    }
                    break;
                case ALARM_HUMAN_TAG:
                    // Human detection is on or off only. The open label sends 80, and anything
                    // else sends 0.
                    int pdDetectItem = 0;

                    if(returnStringValue.equals(getString(R.string.open))){
                        pdDetectItem = 80;
                    }

                    if(mSettingCtrl.setPDSensitivity(pdDetectItem)){
                        wait_spin_view.show();
                        timeoutChecker.start(6000);
                    }else{
                        ToastUtils.showShort(R.string.setting_change_fail);
                    }

                    break;
                default:
                    break;
            }
        } else {
            // A cancelled selection returns before loadConfigName, so the labels are left as they
            // were.
            Log.d(TAG, "config not change.");
            return;
        }
        // This refreshes the labels right after the set is sent, using values the controller holds
        // at that moment. SETTING_SET_SUCCESS refreshes them again once the device confirms.
        loadConfigName();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg event) {
        if (!isFront) {
            return;
        }
        switch (event._msg_type) {
            // A status of 0 means the controller has learned the device's capabilities. Any other
            // status means the device cannot be configured here.
            case EventMsg.SETTING_ABILITY_RESULT: // all setting data prepared
                try{
                    // The body is cast to int. A wrong type, or a null device or controller in
                    // this block, is caught by the outer try and only logged.
                    int openRet = (int) event._msg_body;
                    if (openRet == 0) {//success
                        LanSettingCtrl settingCtrl = CurrentCtrl.getInstance().getCurrentCtrl();
                        // Rebuilds the rows from the controller's capability flags, which replace
                        // the cached device flags used in onCreate. This call may show the
                        // mobile-network row, which onCreate always hides.
                        ResetItems(device.isLanDevice,settingCtrl.isLedTypeSetSupport,settingCtrl.mdSupport,settingCtrl.pdSuppport,settingCtrl.ftpEmailSupport,settingCtrl.tempHumilitySupport,settingCtrl.wifiSupport,settingCtrl.apSupport,settingCtrl.isRtmpSupport,settingCtrl.isOtaSupport,settingCtrl.isMobleNetSupport);
                    } else {
                        // On failure, the controller is released the same way onDestroy releases
                        // it. Dismissing the dialog returns to HomeActivity.
                        CurrentCtrl.getInstance().setCurrentCtrl(null);
                        try{
                            mSettingCtrl.stop();
                            mSettingCtrl = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TipDialogs.showNormalInfoDialog(this,getString(R.string.error),getString(R.string.dev_no_support),new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ActivityUtils.startActivity(HomeActivity.class);
                                finish();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }



                break;
            case EventMsg.SETTING_INIT_RESULT: // init config result
                // The body is cast to boolean. Either outcome hides the initial spinner started by
                // startWaitDialog.
                boolean initRet = (boolean) event._msg_body;
                wait_spin_view.hide();
                if(initRet){
                    loadConfigName();
                }else{
                    // For a P2P device, the pre-linked channel for its UID is reconnected before
                    // the error dialog, which then returns to HomeActivity.
                    if(!device.isLanDevice){
                        PreLinkedP2pChannel.getInstance().forceReconnect(device.uid);
                    }
                    TipDialogs.showNormalInfoDialog(this,getString(R.string.error),getString(R.string.param_init_fail),new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ActivityUtils.startActivity(HomeActivity.class);
                            finish();
                        }
                    });
                }
                break;
            case EventMsg.SETTING_SET_FAIL: // setting failed
                // The checker is stopped so that it cannot fire a timeout dialog as well. The
                // shared error dialog then closes the screen.
                wait_spin_view.hide();
                timeoutChecker.stop();
                showSetErrDialog();
                break;
            case EventMsg.SETTING_SET_SUCCESS: // setting succeeded
                // The confirmation depends on lastOperationTag. Sync time and video direction show
                // a toast, reboot goes home, and restore closes the screen. Any other tag shows
                // nothing extra.
                wait_spin_view.hide();
                timeoutChecker.stop();

                if(lastOperationTag == SYNC_TIME_TAG){
                    ToastUtils.showShort(R.string.tip_sync_time_success);
                } else if (lastOperationTag == REBOOT_TAG) {
                    TipDialogs.showNormalInfoDialog(DeviceSettingsActivity.this, getString(R.string.tip), getString(R.string.tip_reboot_success), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ActivityUtils.startActivity(HomeActivity.class);
                            DeviceSettingsActivity.this.finish();
                        }
                    });
                } else if (lastOperationTag == RESTORE_TAG) {
                    TipDialogs.showNormalInfoDialog(DeviceSettingsActivity.this, getString(R.string.tip), getString(R.string.tip_restore_config_succ), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                } else if(lastOperationTag == VIDEO_DIRECTION_TAG) {
                    ToastUtils.showShort(R.string.set_success);
                }
                // Labels are refreshed after every success, including reboot and restore, whose
                // dialogs are still open at this point.
                loadConfigName();


                break;
        }
    }

    /**
     * Copies the controller's current values into the rows' right-hand text. Callers need
     * mSettingCtrl to be non-null.
     */
    void loadConfigName() {
        // The flip state maps to labels exactly as in onRootClick. Both flips set means a 180°
        // rotation.
        VideoFlip vf = mSettingCtrl.getVideoFlip();
        if (vf.hflip == 1 && vf.vflip == 1) {
            siVideoDirection.setRightText(getString(R.string.rotate180));
        } else if (vf.hflip == 1) {
            siVideoDirection.setRightText(getString(R.string.flip_horizontally));
        } else if (vf.vflip == 1) {
            siVideoDirection.setRightText(getString(R.string.flip_vertically));
        } else {
            siVideoDirection.setRightText(getString(R.string.normal));
        }

        // Any motion sensitivity above 0 shows "open". Exactly 0 shows "off". A negative value
        // leaves the label as it was.
        if (mSettingCtrl.mdSupport) {
            if (mSettingCtrl.getMotionSensitivity() > 0) {
                siMdAlarmMotion.setRightText(getString(R.string.open));
            } else if (mSettingCtrl.getMotionSensitivity() == 0) {
                siMdAlarmMotion.setRightText(getString(R.string.off));
            }
        }

        // Unlike motion detection, any human-detection value that is not positive, including
        // negative values, shows "off".
        if (mSettingCtrl.pdSuppport) {
            if (mSettingCtrl.getPDSensitivity() > 0) {
                siPdAlarmMotion.setRightText(getString(R.string.open));
            } else {
                siPdAlarmMotion.setRightText(getString(R.string.off));
            }
        }

        try{
            // If any storage unit is unmounted, the state reads "abnormal"; otherwise it reads
            // "normal". An empty list shows "no storage". An exception from this block is logged
            // and leaves the label as it was.
            List<StorageInfo> storageInfoArray = mSettingCtrl.getStorageInfo();
            if (storageInfoArray.size() > 0) {
                boolean ret = false;
                for (StorageInfo si : storageInfoArray
                ) {
                    // The loop does not stop at the first unmounted unit. It keeps setting the
                    // same "abnormal" text, and ret only stops the "normal" label afterwards.
                    if (!si.Mounted) {
                        ret = true;
                        siStorageState.setRightText(getString(R.string.abnormal));
                    }
                }

                if (!ret) {
                    siStorageState.setRightText(getString(R.string.normal));
                }
            } else {
                siStorageState.setRightText(getString(R.string.no_storage));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // 2 means motion, 1 means schedule and 4 means a user-defined schedule. Any other value,
        // such as 0 or 3, shows "no record".
        int rec_mode = mSettingCtrl.getRecordMode();
        if (rec_mode == 2) {
            siStorageMode.setRightText(getString(R.string.motion_record));
        } else if (rec_mode == 1) {
            siStorageMode.setRightText(getString(R.string.schedule_record));
        } else if (rec_mode == 4) {
            siStorageMode.setRightText(getString(R.string.user_def_time_record));
        } else {
            siStorageMode.setRightText(getString(R.string.no_record));
        }

        // The Wi-Fi row shows the SSID the controller currently reports.
        siChangeWifi.setRightText(mSettingCtrl.getCurrWifiSSID());
    }

    /**
     * Stops any running timeout before showing the spinner, so an earlier checker cannot close the
     * screen during the new wait.
     */
    void startWaitDialog() {
        stopWaitDialog();
        wait_spin_view.show();
    }

    /**
     * Hides the spinner and stops the timeout checker together, so neither outlives the other.
     */
    void stopWaitDialog() {
        wait_spin_view.hide();
        timeoutChecker.stop();
    }



    /**
     * Used whenever a command fails to send or is reported as failed. Dismissing it always closes
     * the screen, so the user must reopen settings to try again.
     */
    void showSetErrDialog() {
        MessageDialog.show(this, getString(R.string.error), getString(R.string.setting_change_fail), getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
    }
}
