/*
 * Shows a device's firmware version and runs an over-the-air upgrade through a chain of
 * P2PSystemControl requests whose replies all come back to Event. onCreate sends 1012, and its
 * reply fills mMyVersion. The first tap on btn_ctrl sends 1098; that reply compares the latest
 * version with mMyVersion and, if they differ, sets isDeviceNewFirmware, so the next tap asks for
 * confirmation and sends 1099. After 1099 succeeds, 1100 replies carry percentages until 100,
 * which returns to HomeActivity, or a negative value, which marks failure.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.HomeActivity;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.TipDialogs;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.github.ybq.android.spinkit.SpinKitView;
import com.jaeger.library.StatusBarUtil;

import deadline.statebutton.StateButton;

import ipc.android.sdk.com.NetSDK_OTA;
import ipc.android.sdk.com.NetSDK_SystemVersionInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OtaActivity extends SettingBaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the gid string shown in tv_device_gid; if it is absent, the field keeps
     * its layout text.
     */
    public static final String ARG_GID = "ARG_GID";

    private static final String TAG = "OtaActivity";

    @BindView(R.id.main_toolbar_iv_left) Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right) Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title) TextView toolbar_title;
    @BindView(R.id.id_toolbar_normal) RelativeLayout toolbar_normal;
    @BindView(R.id.tv_device_version) TextView tv_device_version;
    @BindView(R.id.tv_device_latest_version) TextView tv_device_latest_version;
    @BindView(R.id.btn_ctrl) StateButton btn_ctrl;
    @BindView(R.id.tv_device_gid) TextView tv_device_gid;
    @BindView(R.id.spin_wait_upgrade) SpinKitView spin_wait_upgrade;

    Typeface mIconfont;
    /**
     * Set only when the check-update reply names a version different from mMyVersion; it moves
     * btn_ctrl from the check path to the confirm-and-upgrade path.
     */
    boolean isDeviceNewFirmware = false;
    NetSDK_SystemVersionInfo mVersionInfo;
    /**
     * Version parsed from the 1012 reply; it stays null if that parse fails, and the update check
     * then reports the latest version.
     */
    String mMyVersion;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota);
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        EventBus.getDefault().register(this); //注册EventBus

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(getString(R.string.device_sys_info));
        main_toolbar_iv_left.setOnClickListener(this);
        setKeepScreenOn();
        // With no current controller no request can be sent, so the screen closes before the
        // button is wired.
        if (CurrentCtrl.getInstance().getCurrentCtrl() == null) {
            this.finish(); return;
        }
        // Request the device's system version info
        CurrentCtrl.getInstance().getCurrentCtrl().P2PSystemControl(1012, "");
        btn_ctrl.setOnClickListener(this);
        String deviceGid = getIntent().getStringExtra(ARG_GID);
        if (deviceGid != null) { tv_device_gid.setText(deviceGid); }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this); //注销EventBus
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        if (msg._msg_type == EventMsg.LAN_SETTING_EXCHANGE_RESULT) { //设置参数返回的消息
            // Each branch below matches a reply to the command code that onCreate or onClick sent;
            // other codes fall through unhandled.
            EventMsg.LanSettingExchangeResult cmdResult = (EventMsg.LanSettingExchangeResult)msg._msg_body;
            if ( cmdResult.cmd == 1098 ) {
                Log.d(TAG, "CMD_OTA_CHECK_UPDATE resp:" + cmdResult.response);
                // Re-enables the button that onClick disabled while waiting.
                btn_ctrl.setEnabled(true);
                try {
                    NetSDK_OTA.NetSDK_CheckUpdate checkUpdate = (NetSDK_OTA.NetSDK_CheckUpdate) new NetSDK_OTA.NetSDK_CheckUpdate().fromXML(cmdResult.response);
                    // An upgrade is offered only for Result "0" with a non-empty LatestVersion
                    // that differs from mMyVersion; any other result, an empty version, an unknown
                    // own version or a parse error hides the button and shows the latest-version
                    // text.
                    if (checkUpdate.Result.equals("0")) {
                        if (TextUtils.isEmpty(checkUpdate.LatestVersion)
                                || mMyVersion == null) {
                            tv_device_latest_version.setText(R.string.version_latest);
                            btn_ctrl.setVisibility(View.INVISIBLE);
                            return;
                        }
                        // Exact string comparison with no version ordering, so any difference,
                        // older or newer, offers an upgrade.
                        if ( mMyVersion.equals(checkUpdate.LatestVersion) ) {
                            tv_device_latest_version.setText(R.string.version_latest);
                            btn_ctrl.setVisibility(View.INVISIBLE);
                        } else {
                            tv_device_latest_version.setText(checkUpdate.LatestVersion);
                            btn_ctrl.setText(R.string.start_firmware_upgrade);
                            isDeviceNewFirmware = true;
                        }
                    } else {
                        tv_device_latest_version.setText(R.string.version_latest);
                        btn_ctrl.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tv_device_latest_version.setText(R.string.version_latest);
                    btn_ctrl.setVisibility(View.INVISIBLE);
                }
            } else if (cmdResult.cmd == 1012) {
                Log.d(TAG, "CMD_GET_SYSTEM_VERSION_INFO resp:" + cmdResult.response);
                mVersionInfo = (NetSDK_SystemVersionInfo) new NetSDK_SystemVersionInfo().fromXML(cmdResult.response);
                // Extract the version between " V" and " build"
                try {
                    // Example: "fs V1.2.3 build 7" gives start 2 and end 9, the substring "
                    // V1.2.3", and after trim "V1.2.3". If either marker is missing, indexOf
                    // returns -1 and substring throws, so "1.0.0" is displayed while mMyVersion
                    // stays unset.
                    int start = mVersionInfo.FileSystemVersion.indexOf(" V");
                    int end = mVersionInfo.FileSystemVersion.indexOf(" build");
                    mMyVersion = mVersionInfo.FileSystemVersion.substring(start, end).trim();
                    tv_device_version.setText(mMyVersion);
                } catch (Exception e) {
                    tv_device_version.setText("1.0.0");
                    e.printStackTrace();
                }
            } else if (cmdResult.cmd == 1099) {
                NetSDK_OTA.NetSDK_StartUpgradeOrProgress startUpgradeOrProgress =
                        (NetSDK_OTA.NetSDK_StartUpgradeOrProgress) new NetSDK_OTA.NetSDK_StartUpgradeOrProgress().fromXML(cmdResult.response);
                Log.d(TAG, "CMD_OTA_START_UPGRADE Result:"+startUpgradeOrProgress.Result);
                // On "0" the screen switches to the upgrading state with the spinner; any other
                // value hides the button and toasts that starting failed.
                if (startUpgradeOrProgress.Result.equals("0")) {
                    btn_ctrl.setEnabled(false);
                    btn_ctrl.setText(R.string.upgrading);
                    tv_device_version.setText(R.string.upgrading);
                    spin_wait_upgrade.setVisibility(View.VISIBLE);
                } else {
                    btn_ctrl.setVisibility(View.INVISIBLE);
                    ToastUtils.showShort(R.string.upgrade_start_fail);
                }
            } else if (cmdResult.cmd == 1100) {
                // Keeps the button disabled for the whole progress phase, whatever state it was
                // in.
                if (btn_ctrl.isEnabled()) btn_ctrl.setEnabled(false);
                NetSDK_OTA.NetSDK_StartUpgradeOrProgress progressResult = null;
                try {
                    progressResult =
                            (NetSDK_OTA.NetSDK_StartUpgradeOrProgress) new NetSDK_OTA.NetSDK_StartUpgradeOrProgress().fromXML(cmdResult.response);
                    Log.d(TAG, "==== CMD_OTA_UPGRADE_PROGRESS ==== Result:"+progressResult.Result);
                    // Result carries the percentage as text: 100 ends with the success dialog, 0
                    // to 99 shows for example "upgrading 42%", and a negative value marks failure;
                    // non-numeric text throws and is only logged.
                    int percent = Integer.parseInt(progressResult.Result);
                    if (percent == 100) {
                        spin_wait_upgrade.setVisibility(View.GONE);
                        tv_device_version.setText(R.string.upgrading_success);
                        btn_ctrl.setText(R.string.upgrading_success);
                        TipDialogs.showNormalInfoDialog(OtaActivity.this,
                                getString(R.string.tip),
                                getString(R.string.upgrading_success_tip),
                                new DialogInterface.OnClickListener() {
                                    // Dismissing the success dialog opens HomeActivity and closes
                                    // this screen.
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ActivityUtils.startActivity(HomeActivity.class);
                                        OtaActivity.this.finish();
                                    }
                                });
                    } else if (percent >= 0) {
                        tv_device_version.setText(getString(R.string.upgrading)+" "+progressResult.Result+"%");
                    } else {
                        tv_device_version.setText(R.string.upgrading_fail);
                        spin_wait_upgrade.setVisibility(View.GONE);
                        btn_ctrl.setText(R.string.upgrading_fail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override public void onClick(View v) {
        switch(v.getId()){
            case R.id.main_toolbar_iv_left: {
                OtaActivity.this.finish();
            } break;
            case R.id.btn_ctrl: {
                // One button with two roles: before a differing version is found it sends the
                // check (1098); afterwards it asks for confirmation and only then sends the start
                // request (1099).
                if (isDeviceNewFirmware) {
                    TipDialogs.showQuestionDialog(
                            this,
                            getString(R.string.tip),
                            getString(R.string.upgrade_tip),
                            getString(R.string.begin_upgrade),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Disabling the button blocks repeat requests until the reply
                                    // for this command arrives.
                                    btn_ctrl.setEnabled(false);
                                    btn_ctrl.setText(R.string.tip_waitting);
                                    CurrentCtrl.getInstance().getCurrentCtrl().P2PSystemControl(1099, "");
                                }
                            }, getString(R.string.cancel));
                } else {
                    btn_ctrl.setEnabled(false);
                    btn_ctrl.setText(R.string.tip_waitting);
                    CurrentCtrl.getInstance().getCurrentCtrl().P2PSystemControl(1098, "");
                }
            } break;
            default: break;
        }
    }
}
