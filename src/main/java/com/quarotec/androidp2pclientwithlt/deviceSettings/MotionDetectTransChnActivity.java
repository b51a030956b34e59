/*
 * Edits the motion detection setting of the device held by CurrentCtrl. onCreate reads the current
 * sensitivity into a switch and a 1-based seek bar. Save turns them into one value and sends it
 * through the LanSettingCtrl. The save button's enabled state serves as the waiting flag shared by
 * onClick, the EventBus handler and the timeout listener: it is disabled while a request is
 * waiting and enabled again by whichever of the answer or the timeout comes first.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarotec.androidp2pclientwithlt.DialogTimeoutChecker;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.TipDialogs;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.suke.widget.SwitchButton;

import deadline.statebutton.StateButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Motion detection of the current device (CurrentCtrl): on or off, and its sensitivity 1..100.
 * Save sends it with setMotionSensitivity (0 turns it off); the device's answer comes back through
 * DeviceSettingsActivity's SettingChangeListener as 12295 (set, the page closes) or 12294 (failed).
 */
public class MotionDetectTransChnActivity extends SettingBaseActivity implements View.OnClickListener {

    SwitchButton sb_open_or_off;
    SeekBar sb_sensitivity;
    TextView tv_sensitivity;
    StateButton btn_save;
    LoadingSpinView wait_spin_view;
    DialogTimeoutChecker timeoutChecker;
    /**
     * Controller of the current device; when it is null the page closes before any listener is
     * set.
     */
    LanSettingCtrl mCtrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion_detect_trans_chn);
        // Registration happens before the null check below, and onDestroy still runs after that
        // early finish, so the unregister there stays balanced.
        EventBus.getDefault().register(this);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.hideFakeStatusBarView(this);

        Button main_toolbar_iv_left = findViewById(R.id.main_toolbar_iv_left);
        // The back button's text is drawn with the icon font from the assets, so the icon_back
        // string shows as an icon.
        main_toolbar_iv_left.setTypeface(Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH));
        main_toolbar_iv_left.setText(R.string.icon_back);
        main_toolbar_iv_left.setOnClickListener(this);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.motion_detect);
        sb_open_or_off = findViewById(R.id.sb_open_or_off);
        sb_sensitivity = findViewById(R.id.sb_sensitivity);
        tv_sensitivity = findViewById(R.id.tv_sensitivity);
        btn_save = findViewById(R.id.btn_save);
        wait_spin_view = findViewById(R.id.wait_spin_view);

        mCtrl = CurrentCtrl.getInstance().getCurrentCtrl();
        // Returning here leaves timeoutChecker null, which is why onDestroy checks it.
        if (mCtrl == null) {
            finish();
            return;
        }
        int sensitivity = mCtrl.getMotionSensitivity();
        sb_open_or_off.setChecked(sensitivity > 0);
        // Off keeps the level the device reports when it is turned on again (80 by default).
        sb_sensitivity.setProgress((sensitivity > 0 ? sensitivity : 80) - 1);
        sb_sensitivity.setEnabled(sensitivity > 0);
        tv_sensitivity.setText(getString(R.string.motion_sensitivity, sb_sensitivity.getProgress() + 1));

        sb_open_or_off.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Toggling only enables or disables the bar; nothing reaches the device until Save
                // is pressed.
                sb_sensitivity.setEnabled(isChecked);
            }
        });
        sb_sensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Adds 1 so that the label shows the same value that Save sends.
                tv_sensitivity.setText(getString(R.string.motion_sensitivity, progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        btn_save.setOnClickListener(this);

        // On timeout the button is enabled again, which also ends the waiting state, so a late
        // answer is ignored by Event.
        timeoutChecker = DialogTimeoutChecker.createChecker(this, wait_spin_view, new DialogTimeoutChecker.OnTimeOutListener() {
            @Override
            public void onTimeOut(Object tag) {
                wait_spin_view.hide();
                btn_save.setText(R.string.save);
                btn_save.setEnabled(true);
                TipDialogs.showNormalInfoDialog(MotionDetectTransChnActivity.this, getString(R.string.error),
                        getString(R.string.tip_set_timeout));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The checker is stopped so that no timeout fires on a finished page.
        EventBus.getDefault().unregister(this);
        if (timeoutChecker != null) {
            timeoutChecker.stop();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        // Only a save of this page is waiting while the button is disabled.
        if (btn_save.isEnabled() || (msg._msg_type != EventMsg.SETTING_SET_SUCCESS && msg._msg_type != EventMsg.SETTING_SET_FAIL)) {
            return;
        }
        // Stopping the checker keeps the timeout dialog from also appearing after this answer.
        timeoutChecker.stop();
        wait_spin_view.hide();
        btn_save.setText(R.string.save);
        btn_save.setEnabled(true);
        if (msg._msg_type == EventMsg.SETTING_SET_SUCCESS) {
            finish();
            ToastUtils.showShort(R.string.modify_success);
        } else {
            TipDialogs.showNormalInfoDialog(this, getString(R.string.error), getString(R.string.setting_change_fail));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_toolbar_iv_left:
                finish();
                break;
            case R.id.btn_save:
                // Worked example: with the switch on and progress 49 this sends 50, and with the
                // switch off it sends 0 whatever the bar shows.
                int sensitivity = sb_open_or_off.isChecked() ? sb_sensitivity.getProgress() + 1 : 0;
                // A false result means nothing was sent, so the button stays enabled and only a
                // toast reports the failure.
                if (mCtrl.setMotionSensitivity(sensitivity)) {
                    // Disabling the button blocks a second tap and marks the page as waiting,
                    // which is the condition Event checks.
                    btn_save.setEnabled(false);
                    btn_save.setText(R.string.wait);
                    wait_spin_view.show();
                    // The checker calls onTimeOut if no answer has stopped it within this 6000
                    // setting.
                    timeoutChecker.start(6000);
                } else {
                    ToastUtils.showShort(R.string.setting_change_fail);
                }
                break;
        }
    }
}
