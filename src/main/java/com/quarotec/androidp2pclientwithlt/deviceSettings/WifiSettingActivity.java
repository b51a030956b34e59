/*
 * Lists the Wi-Fi networks a device reports and lets the user switch the device to one of them.
 * The list comes from the shared SettingCtrl: onCreate and pull-to-refresh call
 * refreshWifiListRequest, and replies arrive as EventBus messages handled in Event, which rebuilds
 * the rows in loadWifiList. Tapping a row asks for confirmation, or for a password on secured
 * networks, then calls setWifiConfig and starts a timeout guard with a spinner. A success or
 * failure event then shows a dialog that leaves the screen.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.DialogTimeoutChecker;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.HomeActivity;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.TipDialogs;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;
import com.quarotec.androidp2pclientwithlt.utils.BytesHexStrTranslate;
import com.blankj.utilcode.util.ActivityUtils;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.listener.InputDialogOkButtonClickListener;
import com.kongzue.dialog.v2.InputDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WifiSettingActivity extends SettingBaseActivity implements View.OnClickListener, SettingsItem.OnRootClickListener {
    private final String TAG = "WifiSettingActivity";

    /**
     * Intent extra keys; the connection type must be present and non-negative, and the serial is
     * stored in mSid.
     */
    public static final String ARG_LAN_OR_P2P = "ARG_LAN_OR_P2P";
    public static final String ARG_SERIAL_ID = "ARG_SERIAL_ID";
    /**
     * -1 when the extra is missing, which makes onCreate call finish.
     */
    int mType;
    String mSid;

    /**
     * Taken from CurrentCtrl in onCreate; it supplies both the network list and the current SSID,
     * and it applies the new configuration.
     */
    SettingCtrl mSettingCtrl;

    @BindView(R.id.ptr_frame_layout)
    SwipeRefreshLayout ptr_frame_layout;
    @BindView(R.id.empty_view)
    RelativeLayout empty_view;
    @BindView(R.id.id_wifi_list_container)
    LinearLayout wifi_list_container;

    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;

    @BindView(R.id.toolbar_title)
    TextView toolbar_title;


    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;

    @BindView(R.id.wait_spin_view)
    LoadingSpinView wait_spin_view;

    Typeface mIconfont;

    DialogTimeoutChecker timeoutChecker = null;
    /**
     * Cleared in onStop and set again in onStart, so the set-success branch of Event does nothing
     * while the screen is not visible.
     */
    boolean isCanStartDialog = true;

    // Forwards setting results to the event bus
    SettingChangeListener settingChangeListener = new SettingChangeListener() {
        @Override
        public void OnSettingInitResult(boolean success) {
            // Setting init results become event 12293, the same event Event uses to end a refresh
            // and load the list.
            EventBus.getDefault().post(EventMsg.NewMsg(12293, success));
        }

        @Override
        public void OnSetWifiConfigResult(boolean success) {
            // Outcomes are posted as set-success or set-fail with the tag "wifi"; Event handles
            // the fail case directly.
            if (success) {
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SETTING_SET_SUCCESS, "wifi"));
            } else {
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SETTING_SET_FAIL, "wifi"));
            }
        }

        @Override
        public void OnFormatResult(boolean success) {}

        @Override
        public void OnRebootResult(boolean success) {}

        @Override
        public void OnRestoreResult(boolean success) {}

        @Override
        public void OnSetAlarmLinkageResult(boolean success) {}

        @Override
        public void OnSetMotionSensitivityResult(boolean success) {}

        @Override
        public void OnSetPDSensitivityResult(boolean success) {}

        @Override
        public void OnSetRecordModeResult(boolean success) {}

        @Override
        public void OnSetStreamQualityResult(boolean success) {}

        @Override
        public void OnSetVideoCaptureResult(boolean success) {}

        @Override
        public void OnSyncTimeResult(boolean success) {}
    };


    @Override
    protected void onStart() {
        super.onStart();
        isCanStartDialog = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isCanStartDialog = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_setting);

        // Binding must come before any use of the annotated views below, or they would still be
        // null.
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);

        // Registered before the first request is sent, so a reply that arrives quickly is not
        // missed.
        EventBus.getDefault().register(this);


        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);

        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(getString(R.string.wifi_configuration));
        main_toolbar_iv_left.setOnClickListener(this);


        mSettingCtrl = CurrentCtrl.getInstance().getCurrentCtrl();

        // The guard is started after each setWifiConfig call; if it fires first, the spinner is
        // hidden and a timeout error dialog is shown.
        timeoutChecker = DialogTimeoutChecker.createChecker(this, wait_spin_view,
                new DialogTimeoutChecker.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(Object param) {
                        wait_spin_view.hide();
                        TipDialogs.showNormalInfoDialog(WifiSettingActivity.this,
                                getString(R.string.error),
                                getString(R.string.tip_set_timeout),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                });
        Intent intent = getIntent();
        mType = intent.getIntExtra(ARG_LAN_OR_P2P, -1);
        // finish only schedules closing, so the rest of onCreate still runs with the invalid type.
        if (mType < 0)
            finish();
        mSid = intent.getStringExtra(ARG_SERIAL_ID);

        ptr_frame_layout.setColorSchemeResources(R.color.blue_0);
        ptr_frame_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is disabled while a refresh is pending; the 12293 handler enables it
                // again whether the load failed or succeeded.
                wifi_list_container.setEnabled(false);
                try {
                    mSettingCtrl.refreshWifiListRequest();
                } catch (Exception e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(EventMsg.NewMsg(12293, false));
                }
            }
        });
        // Shows the spinner for the initial load, which the 12293 or access-point result handler
        // stops.
        ptr_frame_layout.setRefreshing(true);

        try{
            // A request that throws is handled as a failed 12293 event, which stops the refresh
            // indicator. It is not posted: the settings screen below is not stopped yet and would
            // take it as its own failed init.
            mSettingCtrl.refreshWifiListRequest();
        }catch (Exception e){
            e.printStackTrace();
            Event((EventMsg) EventMsg.NewMsg(12293, false));
        }


        Log.d(TAG, "onCreate.");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy.");
        // Unregistering stops later events from reaching a destroyed activity's views.
        EventBus.getDefault().unregister(this);
        // Wrapped in try because the guard may already be null or stopped.
        try {
            timeoutChecker.stop();
            timeoutChecker = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_toolbar_iv_left) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        switch (msg._msg_type) {
            case 12293:
                // The body is cast to Boolean, so a 12293 message must carry a boolean.
                boolean isSuccess = (Boolean) msg._msg_body;
                ptr_frame_layout.setRefreshing(false);
                if (!isSuccess) {
                    // A failed load cannot be retried here: dismissing the dialog closes the
                    // screen.
                    TipDialogs.showNormalInfoDialog(WifiSettingActivity.this,
                            getString(R.string.error),
                            getString(R.string.get_wifi_list_fail),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                } else {
                    loadWifiList();
                }
                wifi_list_container.setEnabled(true);
                break;
            case EventMsg.SETTING_SET_WIFI_RESULT:
                Log.d(TAG, "Wifi set success!!");
                // When the screen is stopped the result is dropped, so the spinner and timeout
                // guard are left as they are.
                if (isCanStartDialog == false)
                    return;
                wait_spin_view.hide();
                timeoutChecker.stop();
                loadWifiList();
                TipDialogs.showNormalInfoDialog(WifiSettingActivity.this,
                        getString(R.string.tip),
                        getString(R.string.tip_wifi_set_config_success),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // On success the user is sent to HomeActivity and this screen is
                                // finished; the dialog cannot be cancelled, so the button is the
                                // only way out.
                                ActivityUtils.startActivity(HomeActivity.class);
                                WifiSettingActivity.this.finish();
                            }
                        }).setCanCancel(false);
                break;
            case EventMsg.SETTING_SET_FAIL:
                wait_spin_view.hide();
                timeoutChecker.stop();
                TipDialogs.showNormalInfoDialog(WifiSettingActivity.this,
                        getString(R.string.tip),
                        getString(R.string.tip_wifi_set_fail),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                break;
            // A fresh access-point result stops the timeout guard, hides both spinners and redraws
            // the list.
            case EventMsg.SETTING_GET_WIFI_AP_RESULT:
                timeoutChecker.stop();
                wait_spin_view.hide();
                ptr_frame_layout.setRefreshing(false);
                loadWifiList();
                break;
            default:
                break;
        }
    }


    /**
     * Rebuilds every row from scratch, so it can be called again after each refresh or set result
     * without duplicating rows.
     */
    void loadWifiList() {
        wifi_list_container.removeAllViews();
        List<WifiInfo> wifiList = mSettingCtrl.getWifiList();
        for (int i = 0; i < wifiList.size(); i++) {
            // A failure while building one row skips only that row; the rest are still added.
            try {
                WifiInfo wifiInfo = wifiList.get(i);
                // Higher quality picks a lower-numbered drawable: 90 gives wifi_sig0, 70 gives
                // wifi_sig1, 50 gives wifi_sig2, and 40 or below keeps wifi_sig3, since every test
                // is strictly greater than.
                int sigDrawId = R.drawable.wifi_sig3;
                if (wifiInfo.quality > 85) {
                    sigDrawId = R.drawable.wifi_sig0;
                } else if (wifiInfo.quality > 65) {
                    sigDrawId = R.drawable.wifi_sig1;
                } else if (wifiInfo.quality > 40) {
                    sigDrawId = R.drawable.wifi_sig2;
                }

                Log.d(TAG, wifiInfo.ssid + ":" + BytesHexStrTranslate.bytesToHexFun1(wifiInfo.ssid.getBytes()));
                int checked = R.drawable.empty;
                // The current network gets the check mark even when it is secured; other non-OPEN
                // networks get the lock icon, and open ones get none.
                if (mSettingCtrl.getCurrWifiSSID().equals(wifiInfo.ssid)) {
                    checked = R.drawable.checked;
                } else if (!wifiInfo.authMode.equals("OPEN")) {
                    checked = R.drawable.wifi_lock;
                }

                wifi_list_container.addView(
                        new SettingsItem(this)
                                .initMine(checked, wifiInfo.ssid, "", true)
                                .setRootPaddingTopBottom(14, 14)
                                .setLeftIconSize(18, 18)
                                .setTextContentSize(16)
                                .setIvRightIcon(sigDrawId)
                                .setDividerBottomColor(R.color.splitter_line1)
                                .setOnRootClickListener(WifiSettingActivity.this, i)
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The empty placeholder shows only when the device reported no networks.
        if (wifiList.size() > 0)
            empty_view.setVisibility(View.GONE);
        else
            empty_view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRootClick(View v) {
        // The tag is read as the index given in loadWifiList, so the list must not change between
        // drawing and tapping.
        int pos = (int) v.getTag();
        WifiInfo wifiInfo = null;
        try {
            wifiInfo = mSettingCtrl.getWifiList().get(pos);
            Log.d(TAG, "ready to set wifi:" + wifiInfo.ssid);
            List<String> popTips = new ArrayList<>();
            popTips.add(".");
            String tipMsg = getString(R.string.tip_going_connect_to) + " " + wifiInfo.ssid + ", ";
            final WifiInfo finalWifiInfo = wifiInfo;
            // Open networks only need a confirmation and are sent with an empty password; all
            // other auth modes ask for one.
            if (wifiInfo.authMode.equals("OPEN")) {
                TipDialogs.showQuestionDialog(this,
                        getString(R.string.tip),
                        tipMsg + getString(R.string.tip_setwifi_confirm),
                        getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // If the request cannot be sent the screen closes; otherwise the
                                // spinner shows until a result event or the timeout guard ends it.
                                if (mSettingCtrl.setWifiConfig("OPEN", finalWifiInfo.ssid, "")) {
                                    wait_spin_view.show();
                                    timeoutChecker.start(6000L);
                                } else {
                                    finish();
                                }
                            }
                        },
                        getString(R.string.cancel));

            } else {
                InputDialog.show(this,
                        getString(R.string.tip),
                        tipMsg + getString(R.string.tip_input_wifi_password),
                        getString(R.string.ok),
                        new InputDialogOkButtonClickListener() {
                            @Override
                            public void onClick(Dialog dialog, String inputText) {
                                // Accepts 1 to 32 characters: an empty entry or 33 characters
                                // shows a toast and leaves the dialog open for another try.
                                if (inputText.length() > 32 || inputText.equals("")) {
                                    Toast.makeText(WifiSettingActivity.this, getString(R.string.tip_wifi_password_not_empty), Toast.LENGTH_SHORT).show();
                                } else {
                                    dialog.dismiss();

                                    // The network's own auth mode is sent with the typed password,
                                    // so the device gets the same mode it reported.
                                    if (mSettingCtrl.setWifiConfig(finalWifiInfo.authMode, finalWifiInfo.ssid, inputText)) {
                                        wait_spin_view.show();
                                        timeoutChecker.start(6000L);
                                    } else {
                                        finish();
                                    }
                                }
                            }
                        }, getString(R.string.cancel));
            }

        } catch (Exception e) {
            // Any failure while preparing the dialog, such as a bad index, is logged and the tap
            // is ignored.
            e.printStackTrace();
        }
    }
}
