/*
 * Loads the device's RTMP push settings into a switch and two text fields, then writes them back.
 * onCreate sends the get request and starts the timeout checker. Event receives setting-exchange
 * results on the main thread and tells the two replies apart by command number and page state: a
 * null mConfig means the load is pending, and a disabled save button means a save is pending.
 * onClick copies the widgets into that same mConfig and sends it, so a save needs a loaded config.
 * One checker times both requests, and a timeout of either closes the page.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarotec.androidp2pclientwithlt.DialogTimeoutChecker;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.TipDialogs;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.suke.widget.SwitchButton;

import deadline.statebutton.StateButton;

import ipc.android.sdk.com.NetSDK_RtmpConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * RTMP push of the current device (CurrentCtrl): on or off, server URL and stream name. No
 * SettingCtrl member covers it, so the page asks for the config (410) and sends it (430) with the
 * controller's P2PGetDevConfig / P2PSetDevConfig and reads the replies (12289) itself, as
 * OtaActivity does. A device that refuses 410 does not support it, and the page closes.
 */
public class RtmpSettingActivity extends SettingBaseActivity implements View.OnClickListener {

    SwitchButton sb_open_or_off;
    SjLineEdit et_rtmp_server;
    SjLineEdit et_rtmp_stream;
    StateButton btn_save;
    LoadingSpinView wait_spin_view;
    /**
     * Shared by the load and the save; its listener closes the page whichever request ran out of
     * time.
     */
    DialogTimeoutChecker timeoutChecker;
    /**
     * Null until the first usable get reply; after that it is the object that onClick edits and
     * sends.
     */
    NetSDK_RtmpConfig mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtmp_setting);
        EventBus.getDefault().register(this);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.hideFakeStatusBarView(this);

        Button main_toolbar_iv_left = findViewById(R.id.main_toolbar_iv_left);
        main_toolbar_iv_left.setTypeface(Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH));
        main_toolbar_iv_left.setText(R.string.icon_back);
        main_toolbar_iv_left.setOnClickListener(this);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.rtmp_settings);
        sb_open_or_off = findViewById(R.id.sb_open_or_off);
        et_rtmp_server = findViewById(R.id.et_rtmp_server);
        et_rtmp_stream = findViewById(R.id.et_rtmp_stream);
        btn_save = findViewById(R.id.btn_save);
        wait_spin_view = findViewById(R.id.wait_spin_view);
        // The server field takes at most 256 as its input length, the stream field 128.
        et_rtmp_server.initTextInput(R.string.rtmp_server).setMaxInputLen(256);
        et_rtmp_stream.initTextInput(R.string.rtmp_stream).setMaxInputLen(128);
        btn_save.setOnClickListener(this);
        // Stays disabled until a config is loaded, because onClick writes into mConfig; later its
        // state also marks a save in flight.
        btn_save.setEnabled(false);

        // Without an answer in time the page closes, as it has nothing to show.
        timeoutChecker = DialogTimeoutChecker.createChecker(this, wait_spin_view, new DialogTimeoutChecker.OnTimeOutListener() {
            @Override
            public void onTimeOut(Object tag) {
                wait_spin_view.hide();
                TipDialogs.showNormalInfoDialog(RtmpSettingActivity.this, getString(R.string.error),
                        getString(R.string.tip_set_timeout), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
            }
        });

        // With no current controller there is nothing to ask, so the page closes straight away.
        LanSettingCtrl ctrl = CurrentCtrl.getInstance().getCurrentCtrl();
        if (ctrl == null) {
            finish();
            return;
        }
        // The checker gets the limit 6000 unchanged; the save uses the same figure.
        timeoutChecker.start(6000);
        ctrl.P2PGetDevConfig(410, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stopping the checker keeps its timeout dialog from opening over a page that is already
        // gone.
        timeoutChecker.stop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        // Only setting-exchange results matter here; every other event type is dropped.
        if (msg._msg_type != EventMsg.LAN_SETTING_EXCHANGE_RESULT) {
            return;
        }
        EventMsg.LanSettingExchangeResult result = (EventMsg.LanSettingExchangeResult) msg._msg_body;
        // The mConfig check takes only the first 410 reply that parses; once a config is loaded,
        // later 410 replies match neither branch and are ignored.
        if (result.cmd == 410 && mConfig == null) {
            timeoutChecker.stop();
            wait_spin_view.hide();
            // A flag of -1 means the device refused; otherwise the reply XML is parsed, and a null
            // mConfig from either path leads to the unsupported dialog.
            mConfig = result.flag == -1 ? null : (NetSDK_RtmpConfig) NetSDK_RtmpConfig.fromXML(result.response);
            if (mConfig == null) {
                TipDialogs.showNormalInfoDialog(this, getString(R.string.error), getString(R.string.dev_no_support),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                return;
            }
            // Only the exact string "1" turns the switch on; "0", any other value, or a null
            // Enable leaves it off.
            sb_open_or_off.setChecked("1".equals(mConfig.Enable));
            et_rtmp_server.setContent(mConfig.Server);
            et_rtmp_stream.setContent(mConfig.Stream);
            btn_save.setEnabled(true);
        } else if (result.cmd == 430 && !btn_save.isEnabled()) {
            timeoutChecker.stop();
            wait_spin_view.hide();
            // The button is restored first, so that after a failed save the same values can be
            // sent again.
            btn_save.setText(R.string.save);
            btn_save.setEnabled(true);
            // A -1 flag keeps the page open with an error dialog; any other flag counts as
            // success, which closes the page and shows a toast.
            if (result.flag == -1) {
                TipDialogs.showNormalInfoDialog(this, getString(R.string.error), getString(R.string.setting_change_fail));
            } else {
                finish();
                ToastUtils.showShort(R.string.modify_success);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_toolbar_iv_left:
                finish();
                break;
            case R.id.btn_save:
                LanSettingCtrl ctrl = CurrentCtrl.getInstance().getCurrentCtrl();
                if (ctrl == null) {
                    finish();
                    return;
                }
                // Switch on becomes "1" and off becomes "0"; both texts are trimmed, so "  live "
                // is sent as "live".
                mConfig.Enable = sb_open_or_off.isChecked() ? "1" : "0";
                mConfig.Server = et_rtmp_server.getInputString().trim();
                mConfig.Stream = et_rtmp_stream.getInputString().trim();
                mConfig.addHead(false);
                // Disabling the button blocks a second tap and also marks the save as pending,
                // which the 430 branch in Event checks.
                btn_save.setEnabled(false);
                btn_save.setText(R.string.wait);
                wait_spin_view.show();
                timeoutChecker.start(6000);
                // The edited mConfig is turned into XML only after addHead; the reply arrives
                // later through Event.
                ctrl.P2PSetDevConfig(430, mConfig.toXMLString());
                break;
        }
    }
}
