/*
 * Shows and edits a device's Wi-Fi access-point settings over the P2P control connection held by
 * CurrentCtrl. onCreate sends read command 316 and shows a spinner guarded by a 6-second
 * DialogTimeoutChecker. The reply arrives as an EventBus LAN_SETTING_EXCHANGE_RESULT on the main
 * thread, where Event parses the XML into mWifiApConfig and fills the switch and SSID field.
 * onClick checks the input, edits that same parsed object and sends it with write command 336,
 * whose reply Event confirms with a toast. A save can only go out after a read reply has been
 * parsed.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.DialogTimeoutChecker;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.TipDialogs;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
import com.jaeger.library.StatusBarUtil;
import com.suke.widget.SwitchButton;

import deadline.statebutton.StateButton;

import ipc.android.sdk.com.NetSDK_WIFIApConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class APSettingActivity extends SettingBaseActivity implements View.OnClickListener {

    public static final String TAG = "APSettingActivity";
    Typeface mIconfont;
    /**
     * Replaced for each request. The read-timeout version closes the activity, while the
     * save-timeout version only shows an error.
     */
    DialogTimeoutChecker timeoutChecker = null;
    /**
     * Set by a successful 316 reply; onClick returns early while it is null.
     */
    NetSDK_WIFIApConfig mWifiApConfig = null;
    @BindView(R.id.sb_enable)
    SwitchButton sb_enable;
    @BindView(R.id.le_ssid)
    SjLineEdit le_ssid;
    @BindView(R.id.le_pwd)
    SjLineEdit le_pwd;
    @BindView(R.id.id_input_group)
    LinearLayout input_group;
    @BindView(R.id.wait_spin_view)
    LoadingSpinView wait_spin_view;
    @BindView(R.id.btn_ok)
    StateButton btn_ok;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apsetting);
        // Must stay paired with the unregister in onDestroy, or the destroyed activity would keep
        // receiving results.
        EventBus.getDefault().register(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        ButterKnife.bind(this);
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(R.string.ap_settings);
        main_toolbar_iv_left.setOnClickListener(this);

        btn_ok.setOnClickListener(this);

        le_ssid.initTextInput(R.string.icon_wifi);
        le_ssid.getLeftTextView().setTypeface(mIconfont);
        le_ssid.getLeftTextView().setTextSize(26);
        le_ssid.getLeftTextView().setTextColor(getResources().getColor(R.color.icon_color1));
        // Caps the SSID input at 32 characters.
        le_ssid.setMaxInputLen(32);

        le_pwd.initTextInput(R.string.icon_password);
        le_pwd.getLeftTextView().setTypeface(mIconfont);
        le_pwd.getLeftTextView().setTextSize(26);
        le_pwd.getLeftTextView().setTextColor(getResources().getColor(R.color.icon_color1));
        // Caps the password input at 64 characters. The lower bound of 8 is checked only when
        // saving with the switch on.
        le_pwd.setMaxInputLen(64);

        // If no 316 reply arrives within 6000 ms, the spinner is hidden and the dialog's button
        // closes the activity, since there is no configuration to edit.
        timeoutChecker = DialogTimeoutChecker.createChecker(this, wait_spin_view, new DialogTimeoutChecker.OnTimeOutListener() {
            @Override
            public void onTimeOut(Object extra) {
                wait_spin_view.hide();
                btn_ok.setText(R.string.save);
                TipDialogs.showNormalInfoDialog(APSettingActivity.this, getString(R.string.error), getString(R.string.tip_get_config_timeout), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
            }
        });
        timeoutChecker.start(6000L);

        wait_spin_view.show();
        btn_ok.setText(R.string.tip_waitting);
        // 316: read the Wi-Fi AP configuration
        CurrentCtrl.getInstance().getCurrentCtrl().P2PGetDevConfig(316, "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        try {
            // Stops a pending timer so its callback cannot show a dialog on a destroyed activity.
            // The catch takes any exception thrown by stop.
            timeoutChecker.stop();
            timeoutChecker = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_ok:
                // Checks run only when the AP is to be enabled. Turning it off saves whatever text
                // is in the fields without checking it.
                if (sb_enable.isChecked()) {
                    if (le_ssid.getInputString().length() == 0) {
                        le_ssid.shake();
                        return;
                    }
                    // A password under 8 characters is refused: for example, 7 characters shakes
                    // the field, shows the error dialog, and nothing is sent.
                    if (le_pwd.getInputString().length() < 8) {
                        le_pwd.shake();
                        TipDialogs.showNormalInfoDialog(this, getString(R.string.error), getString(R.string.tip_wifi_pwd_err), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        return;
                    }
                }
                // Without a parsed read reply there is no object to edit, so the tap does nothing.
                if (mWifiApConfig == null) {
                    return;
                }
                // The earlier checker is stopped before it is replaced, so only one timer runs and
                // a late read timeout cannot close the screen during a save.
                if (timeoutChecker != null) {
                    timeoutChecker.stop();
                }
                timeoutChecker = DialogTimeoutChecker.createChecker(this, wait_spin_view, new DialogTimeoutChecker.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(Object extra) {
                        wait_spin_view.hide();
                        btn_ok.setText(R.string.save);
                        TipDialogs.showNormalInfoDialog(APSettingActivity.this, getString(R.string.error), getString(R.string.setting_change_fail), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
                timeoutChecker.start(6000L);

                wait_spin_view.show();
                btn_ok.setText(R.string.tip_waitting);

                // Edits the object parsed from the read reply, so fields this screen does not show
                // are serialized with the values the device reported.
                mWifiApConfig.addHead(false);
                mWifiApConfig.Enable = sb_enable.isChecked()?"1":"0";
                mWifiApConfig.ESSID = le_ssid.getInputString();
                // The encryption type is always set to wpa with the typed password, whatever the
                // device reported.
                mWifiApConfig.encrypt.EncryptType = "wpa";
                mWifiApConfig.encrypt.wpa.KeyValue = le_pwd.getInputString();

                Log.i(TAG, "send:" + mWifiApConfig.toXMLString());
                // 336: write the Wi-Fi AP configuration
                CurrentCtrl.getInstance().getCurrentCtrl().P2PSetDevConfig(336, mWifiApConfig.toXMLString());
                break;
            case R.id.main_toolbar_iv_left:
                finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        switch (msg._msg_type) {
            case EventMsg.LAN_SETTING_EXCHANGE_RESULT: {
                EventMsg.LanSettingExchangeResult result = (EventMsg.LanSettingExchangeResult) msg._msg_body;
                // Results for any other command on this event are ignored here.
                if (result.cmd == 316) {
                    timeoutChecker.stop();
                    wait_spin_view.hide();
                    btn_ok.setText(R.string.ok);
                    try {
                        // If fromXML throws, the assignment never happens and mWifiApConfig keeps
                        // its earlier value, which is null on the first read, and that triggers
                        // the dialog below.
                        mWifiApConfig = (NetSDK_WIFIApConfig) (new NetSDK_WIFIApConfig().fromXML(result.response));
                        sb_enable.setChecked(!mWifiApConfig.Enable.equals("0"));
                        input_group.setVisibility(sb_enable.isChecked()?View.VISIBLE:View.GONE);
                        // The listener is attached after the initial setChecked, so only user
                        // toggles reach it. The line above sets the initial visibility directly.
                        sb_enable.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                                Log.d(TAG, "onCheckedChanged:" + isChecked);
                                int visibility = isChecked?View.VISIBLE:View.GONE;
                                if (input_group.getVisibility() != visibility) {
                                    input_group.setVisibility(visibility);
                                }
                            }
                        });

                        // Only the SSID is copied into the form. The password field starts empty
                        // and must be typed before an enabled save passes the length check.
                        le_ssid.setContent(mWifiApConfig.ESSID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Null here means the reply could not be parsed. The dialog closes the
                    // activity because there is nothing to edit.
                    if (mWifiApConfig == null) {
                        Log.e(TAG, "错误: parse xml fail!!");
                        TipDialogs.showNormalInfoDialog(APSettingActivity.this, getString(R.string.error), getString(R.string.tip_get_config_timeout), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                    }
                } else if (result.cmd == 336) {
                    timeoutChecker.stop();
                    wait_spin_view.hide();
                    btn_ok.setText(R.string.ok);
                    Toast.makeText(this, R.string.tip_set_success, Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

}
