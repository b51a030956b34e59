/*
 * Shows a live camera preview over P2P or LAN while the user edits the camera's IR-cut and LED
 * capture settings on a private copy of the shared video config. onCreate copies that config
 * through an XML round trip, starts playback and builds the picker lists. It then wires each
 * widget to write straight into mConfig.capture, and loadConfigToUi fills the widgets and shows or
 * hides sections by work mode. Save checks the numeric fields, starts a 6-second timeout spinner
 * and sends the capture XML as command 524. The EventBus handler for result 524 copies mConfig
 * back to the shared controller and sends the user home, while the day/night buttons send command
 * 1046, whose result only shows a toast.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.DialogTimeoutChecker;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.HomeActivity;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.TipDialogs;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.listener.OnMenuItemClickListener;
import com.kongzue.dialog.v2.BottomMenu;
import com.sevenheaven.segmentcontrol.SegmentControl;
import com.suke.widget.SwitchButton;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import deadline.statebutton.StateButton;

import ipc.android.sdk.com.NetSDK_IRCut_Ctrl;
import ipc.android.sdk.com.NetSDK_Media_Video_Config;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One onClick serves the back button, "more settings", save and the two manual day/night buttons,
 * dispatched by view id.
 */
public class IRCutSettingIPCActivity extends SettingBaseActivity implements View.OnClickListener{
    private static final String TAG = "IRCutSettingIPC";
    /**
     * Int extra; 0, which is also the default when absent, selects P2P playback, and any other
     * value selects LAN.
     */
    public static final String ARG_LAN_OR_P2P = "ARG_LAN_OR_P2P";

    // lan mode only argument
    public static final String ARG_LAN_USER   = "ARG_LAN_USER";

    // p2p mode only argument
    public static final String ARG_SERIAL_ID  = "ARG_SERIAL_ID";
    public static final String ARG_PLAY_USERNAME = "ARG_PLAY_USERNAME";
    public static final String ARG_PLAY_PASSWORD = "ARG_PLAY_PASSWORD";
    /**
     * Int extra holding the channel passed to startPlayP2p; it defaults to -1 when the caller
     * leaves it out.
     */
    public static final String ARG_PLAY_CHANNEL = "ARG_PLAY_CHANNEL";

    /**
     * Boolean extras, both defaulting to false; CTRL gates the LED mode and option rows, and DELAY
     * gates brightness, light-off sensitivity and open-LED delay, including their check on save.
     */
    public static final String ARG_LED_CTRL_SUPPORT = "ARG_LED_CTRL_SUPPORT";
    public static final String ARG_LED_DELAY_SUPPORT = "ARG_LED_DELAY_SUPPORT";

    /**
     * Icon font loaded from assets so the toolbar buttons can render glyph strings such as
     * icon_back.
     */
    Typeface mIconfont;

    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;

    @BindView(R.id.ircut_manual_ctrl_layout)
    LinearLayout ircut_manual_ctrl_layout;

    /**
     * Looked up from the layout in onCreate rather than bound; onDestroy stops its playback and
     * then drops the reference.
     */
    RealStreamPlayerFragment video_player_frag;

    @BindView(R.id.le_ircut_sensitivity_editor)
    SjLineEdit le_ircut_sensitivity_editor;
    @BindView(R.id.le_work_mode_select)
    SjLineEdit le_work_mode_select;
    @BindView(R.id.le_ircut_start_time)
    SjLineEdit le_ircut_start_time;
    @BindView(R.id.le_ircut_end_time)
    SjLineEdit le_ircut_end_time;
    @BindView(R.id.le_ircut_openled_delay)
    SjLineEdit le_ircut_openled_delay;
    @BindView(R.id.le_light_off_sensitivity)
    SjLineEdit le_light_off_sensitivity;    // 开灯照度
    @BindView(R.id.le_ircut_led_mode)
    SjLineEdit le_ircut_led_mode;           // 灯光模式
    @BindView(R.id.le_ircut_led_option)
    SjLineEdit le_ircut_led_option;
    @BindView(R.id.le_led_brightness_value)
    SjLineEdit le_led_brightness_value;

    @BindView(R.id.ircut_sensitivity_layout)
    LinearLayout ircut_sensitivity_layout;

    @BindView(R.id.btn_ircut_day_switch)
    StateButton btn_ircut_day_switch;

    @BindView(R.id.btn_ircut_night_switch)
    StateButton btn_ircut_night_switch;

    @BindView(R.id.ircut_day_night_time_layout)
    LinearLayout ircut_day_night_time_layout;

    @BindView(R.id.ircut_led_mode_layout)
    LinearLayout ircut_led_mode_layout;

    @BindView(R.id.ircut_led_delay_layout)
    LinearLayout ircut_led_delay_layout;

    /**
     * Toggling writes "1" or "0" into IrcutKeepColor; loadConfigToUi checks it for any value other
     * than "0".
     */
    @BindView(R.id.sb_keep_color_on)
    SwitchButton sb_keep_color_on;

    @BindView(R.id.btn_save)
    StateButton btn_save;

    @BindView(R.id.wait_spin_view)
    LoadingSpinView wait_spin_view;

    @BindView(R.id.btn_more_settings)
    RelativeLayout btn_more_settings;

    @BindView(R.id.rl_normal_setting)
    RelativeLayout rl_normal_setting;

    @BindView(R.id.tip_tip_text)
    TextView tip_tip_text;

    /**
     * The selected index is stored as led_brightness_mode, and index 0 hides the brightness value
     * row.
     */
    @BindView(R.id.led_brightness_mode_list_view)
    SegmentControl led_brightness_mode_list_view;

    /**
     * Stays null until the first save starts it, so onDestroy wraps stop() in a try.
     */
    DialogTimeoutChecker timeoutChecker = null;

    /**
     * Working copy of the device's video config; edits land here and reach the shared controller
     * only after a 524 reply.
     */
    NetSDK_Media_Video_Config mConfig = null;

    boolean mIsLedLightCtrlSupport = false;
    boolean mIsLedDelaySupport = false;

    /**
     * True only when IrcutMode parsed as 3; it lets loadConfigToUi keep mode 3 even though
     * mWorkModeList has only indexes 0 to 2.
     */
    boolean mDeviceInManualMode = false;

    boolean mIsAdvanceVisible = false;

    /**
     * Menu order matches the stored codes: the picked index is written as IrcutMode and read back
     * the same way.
     */
    ArrayList<String> mWorkModeList = new ArrayList<>();
    ArrayList<String> mLedModeList = new ArrayList<>();
    ArrayList<String> mLedOptionModeList = new ArrayList<>();
    /**
     * The index, not the shown number, is stored in IrcutOpenLedDelay; for example "0.20" at index
     * 4 stores "4".
     */
    ArrayList<String> illumination_list = new ArrayList<>();
    /**
     * Index i stands for a brightness of (i + 1) * 10 percent.
     */
    ArrayList<String> brightness_value_list = new ArrayList<>();

    public IRCutSettingIPCActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ircut_setting);
        // Must follow setContentView so the @BindView fields can be found in the inflated layout.
        ButterKnife.bind(this);

        int statusbar_color  = getResources().getColor(R.color.colorToolbarBg);
        StatusBarUtil.setColor(this, statusbar_color, 1);
        StatusBarUtil.setLightMode(this);

        // Registration is needed for Event to receive replies; onDestroy unregisters.
        EventBus.getDefault().register(this);

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);

        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(getString(R.string.ircut_setting));

        main_toolbar_iv_left.setOnClickListener(this);
        btn_more_settings.setOnClickListener(this);

        video_player_frag = (RealStreamPlayerFragment)getSupportFragmentManager().findFragmentById(R.id.video_player_frag);

        // The normal settings block stays hidden until "more settings" is tapped.
        rl_normal_setting.setVisibility(View.GONE);

        btn_save.setOnClickListener(this);

        try {
            // Parses the shared config's XML into a new config object, so edits do not touch the
            // controller's m_video_config. Any failure ends the activity and skips the rest of
            // setup.
            mConfig = (NetSDK_Media_Video_Config) new NetSDK_Media_Video_Config().fromXML(
                    CurrentCtrl.getInstance().getCurrentCtrl().m_video_config.toXMLString());
        }
        catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        Intent intent = getIntent();
        mIsLedLightCtrlSupport = intent.getBooleanExtra(ARG_LED_CTRL_SUPPORT, false);
        mIsLedDelaySupport = intent.getBooleanExtra(ARG_LED_DELAY_SUPPORT, false);

        // 0 means P2P mode; the else branch plays over the LAN.
        int lanOrP2p = intent.getIntExtra(ARG_LAN_OR_P2P, 0);
        if (lanOrP2p == 0) {
            // P2P模式
            String serialID = intent.getStringExtra(ARG_SERIAL_ID);
            String username = intent.getStringExtra(ARG_PLAY_USERNAME);
            String password = intent.getStringExtra(ARG_PLAY_PASSWORD);
            int channel_no = intent.getIntExtra(ARG_PLAY_CHANNEL, -1);
            video_player_frag.startPlayP2p(serialID, channel_no, username, password);
        }
        else {
            // Lan模式
            String host = intent.getStringExtra(ARG_SERIAL_ID);
            // In LAN mode the host arrives in the ARG_SERIAL_ID extra, and the LAN user defaults
            // to -1 when absent.
            long lan_user = intent.getLongExtra(ARG_LAN_USER, -1);
            video_player_frag.startPlayLan(host, lan_user);
        }

        // Positions 0, 1 and 2 stand for auto, timing and passive, the values loadConfigToUi
        // switches on.
        mWorkModeList.add(getString(R.string.auto));
        mWorkModeList.add(getString(R.string.timing));
        mWorkModeList.add(getString(R.string.passive));
        // Index 0 is written as led_mode "0", and index 1 as led_mode "2".
        mLedModeList.add(getString(R.string.pure_infrared));
        mLedModeList.add(getString(R.string.two_light));

        // Labels only; the value saved for a pick is computed from its index in the brightness
        // listener.
        brightness_value_list.add("10%");
        brightness_value_list.add("20%");
        brightness_value_list.add("30%");
        brightness_value_list.add("40%");
        brightness_value_list.add("50%");
        brightness_value_list.add("60%");
        brightness_value_list.add("70%");
        brightness_value_list.add("80%");
        brightness_value_list.add("90%");
        brightness_value_list.add("100%");

        // The picked position is stored as ispadvmode and clamped to this list's size when read
        // back.
        mLedOptionModeList.add(getString(R.string.led_img_normal));
        mLedOptionModeList.add(getString(R.string.led_img_face_exposure_prevention));
        mLedOptionModeList.add(getString(R.string.led_img_plate_mode1));
        mLedOptionModeList.add(getString(R.string.led_img_smart_face_exposure));
        mLedOptionModeList.add(getString(R.string.led_img_plate_mode2));
        mLedOptionModeList.add(getString(R.string.led_img_plate_mode3));
        mLedOptionModeList.add(getString(R.string.led_img_plate_mode4));
        mLedOptionModeList.add(getString(R.string.led_img_plate_mode5));
        mLedOptionModeList.add(getString(R.string.led_img_plate_mode6));

        illumination_list.add("0.01");
        illumination_list.add("0.05");
        illumination_list.add("0.08");
        illumination_list.add("0.10");
        illumination_list.add("0.20");
        illumination_list.add("0.30");
        illumination_list.add("0.40");
        illumination_list.add("0.50");
        illumination_list.add("0.60");
        illumination_list.add("0.70");
        illumination_list.add("0.80");
        illumination_list.add("0.90");
        illumination_list.add("1.0");
        illumination_list.add("1.1");
        illumination_list.add("1.2");
        illumination_list.add("1.3");
        illumination_list.add("1.4");
        illumination_list.add("1.5");

        // Picking a mode writes its index and reloads the UI at once, so the sections switch;
        // picking the second entry stores "1" and shows the night time rows.
        le_work_mode_select.initTextInput(R.string.ircut_mode).setContentEditable(false).getInputEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomMenu.show(IRCutSettingIPCActivity.this, mWorkModeList, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        mConfig.capture.IrcutMode = String.valueOf(index);
                        le_work_mode_select.setContent(mWorkModeList.get(index));
                        loadConfigToUi();
                    }
                }, true, getString(R.string.cancel));


            }
        });
        // Sets mDeviceInManualMode before the loadConfigToUi call at the end of onCreate, which
        // needs it to decide whether mode 3 is kept.
        le_work_mode_select.getLeftTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);test_and_set_ircut_mode();

        btn_ircut_day_switch.setOnClickListener(this);
        btn_ircut_night_switch.setOnClickListener(this);

        le_ircut_sensitivity_editor.initTextInput(R.string.ircut_sensitivity);
        // Signed numeric keyboard; the 0–100 range is only enforced when save is tapped.
        le_ircut_sensitivity_editor.getInputEdit().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        le_ircut_sensitivity_editor.getLeftTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        le_ircut_led_mode.initTextInput(R.string.ircut_led_mode).setContentEditable(false).getInputEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomMenu.show(IRCutSettingIPCActivity.this, mLedModeList, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        NetSDK_Media_Video_Config.Capture capture = mConfig.capture;
                        // Maps the menu back to device codes: index 1 becomes "2" and anything
                        // else "0", the inverse of loadConfigToUi's led_mode == 2 test.
                        if (index == 1) {
                            capture.led_mode = String.valueOf(2);
                        } else {
                            capture.led_mode = String.valueOf(0);
                        }
                        le_ircut_led_mode.setContent(mLedModeList.get(index));
                    }
                }, true, getString(R.string.cancel));


            }
        });
        le_ircut_led_mode.getLeftTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        le_ircut_led_option.initTextInput(R.string.ircut_led_option).setContentEditable(false).getInputEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomMenu.show(IRCutSettingIPCActivity.this, mLedOptionModeList, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        NetSDK_Media_Video_Config.Capture capture = mConfig.capture;
                        // The option's menu position is the stored code, for example the third
                        // entry stores "2".
                        capture.ispadvmode = String.valueOf(index);
                        le_ircut_led_option.setContent(mLedOptionModeList.get(index));
                    }
                }, true, getString(R.string.cancel));
            }
        });
        le_ircut_led_option.getLeftTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        led_brightness_mode_list_view.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                // Same rule as loadConfigToUi: mode 0 has no value row, and any other mode shows
                // it.
                mConfig.capture.led_brightness_mode = String.valueOf(index);
                if (index == 0) {
                    le_led_brightness_value.setVisibility(View.GONE);
                } else {
                    le_led_brightness_value.setVisibility(View.VISIBLE);
                }
            }
        });

        le_led_brightness_value.initTextInput(R.string.led_brightness_value).setContentEditable(false).getInputEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomMenu.show(IRCutSettingIPCActivity.this, brightness_value_list, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        // Converts the position to a percent number, for example index 4 ("50%")
                        // stores "50".
                        mConfig.capture.led_brightness_value = String.valueOf((index+1) * 10);
                        le_led_brightness_value.setContent(brightness_value_list.get(index) );
                    }
                }, true, getString(R.string.cancel));
            }
        });
        le_led_brightness_value.getLeftTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        le_ircut_openled_delay.initTextInput(R.string.ircut_openled_delay).setContentEditable(false).getInputEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomMenu.show(IRCutSettingIPCActivity.this, illumination_list, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        // Stores the menu position, not the illumination text.
                        mConfig.capture.IrcutOpenLedDelay = String.valueOf(index);
                        le_ircut_openled_delay.setContent(illumination_list.get(index));
                    }
                }, true, getString(R.string.cancel));
            }
        });
        le_ircut_openled_delay.getLeftTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        le_light_off_sensitivity.initTextInput(R.string.light_off_sensitivity);
        le_light_off_sensitivity.getInputEdit().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        le_light_off_sensitivity.getLeftTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        le_ircut_start_time.initTextInput(R.string.ircut_night_start).setContentEditable(false).getInputEdit().setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog tpd = new TimePickerDialog();
                tpd.initialize(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                        // Zero-padded time with seconds; picking 7:05:00 stores "07:05:00". The
                        // picker always opens at 00:00:00, not at the saved time.
                        String s = String.format("%02d:%02d:%02d", hourOfDay, minute, second);

                        mConfig.capture.IrcutNightStartTime = s;

                        le_ircut_start_time.setContent(s);
                    }
                }, 0, 0, 0, true);

                // Closes the picker if the activity pauses.
                tpd.dismissOnPause(true);
                tpd.enableSeconds(true);
                tpd.show(getFragmentManager(), "TimePickerDialog");
            }
        });
        le_ircut_start_time.getLeftTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        le_ircut_end_time.initTextInput(R.string.ircut_night_end).
                setContentEditable(false).
                getInputEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog tpd = new TimePickerDialog();
                tpd.initialize(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                        String s = String.format("%02d:%02d:%02d", hourOfDay, minute, second);

                        // Same format as the start time, stored as IrcutNightEndTime.
                        mConfig.capture.IrcutNightEndTime = s;

                        le_ircut_end_time.setContent(s);
                    }
                }, 0, 0, 0, true);

                tpd.dismissOnPause(true);
                tpd.enableSeconds(true);
                tpd.show(getFragmentManager(), "TimePickerDialog");
            }
        });
        le_ircut_end_time.getLeftTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        sb_keep_color_on.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                mConfig.capture.IrcutKeepColor = isChecked?"1":"0";
            }
        });

        // Fills every widget from the copied config once all listeners exist.
        loadConfigToUi();
    }

    /**
     * Sets the manual flag from IrcutMode, true only for 3. If the value does not parse, the flag
     * keeps its earlier value.
     */
    void test_and_set_ircut_mode() {
        try {
            int mode = Integer.parseInt(mConfig.capture.IrcutMode);
            if (3 == mode) {
                mDeviceInManualMode = true;
            }
            else {
                mDeviceInManualMode = false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills every widget from mConfig.capture and sets section visibility by work mode. An
     * unparsable or out-of-range IrcutMode falls back to 0 (auto), except manual (3) on a device in
     * manual mode. Runs again after each work-mode pick, after "more settings" and after a
     * confirmed save.
     */
    void loadConfigToUi() {
        NetSDK_Media_Video_Config.Capture capture = mConfig.capture;

        // Stays 0 (auto) when IrcutMode does not parse.
        int work_mode = 0;

        try {
            work_mode = Integer.parseInt(capture.IrcutMode);
            // Examples: "1" stays 1; "5" becomes 0; "3" stays 3 only with mDeviceInManualMode set,
            // otherwise it becomes 0.
            if((work_mode < 0 || work_mode >= mWorkModeList.size()) && !(work_mode == 3 && mDeviceInManualMode)) {
                work_mode = 0;
            }

            // Inside the try, so an unparsable IrcutMode also leaves the switch untouched; a null
            // IrcutKeepColor throws and is caught.
            sb_keep_color_on.setChecked((capture.IrcutKeepColor.equals("0") ? false : true));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Mode 3 lies past the three list entries, so manual mode shows an empty mode text.
        le_work_mode_select.setContent(work_mode < mWorkModeList.size() ? mWorkModeList.get(work_mode) : "");

        // Manual day/night buttons appear only for a kept mode 3.
        if (work_mode == 3 && mDeviceInManualMode) {
            ircut_manual_ctrl_layout.setVisibility(View.VISIBLE);
        }
        else ircut_manual_ctrl_layout.setVisibility(View.GONE);

        switch (work_mode) {
            case 0:
                tip_tip_text.setText(R.string.tip_auto);
                break;
            case 1:
                tip_tip_text.setText(R.string.tip_timing);
                break;
            case 2:
                tip_tip_text.setText(R.string.tip_passive);
                break;
            case 3:
                tip_tip_text.setText(R.string.tip_manual);
                break;
            default:
                tip_tip_text.setText("");
                break;
        }

        // The sensitivity row applies only to auto mode.
        if (work_mode != 0) {
            ircut_sensitivity_layout.setVisibility(View.GONE);
        }
        else ircut_sensitivity_layout.setVisibility(View.VISIBLE);

        le_ircut_sensitivity_editor.setContent(capture.IrcutSensitivity);

        // Night start and end rows apply only to timing mode.
        if (work_mode != 1) {
            ircut_day_night_time_layout.setVisibility(View.GONE);
        }
        else ircut_day_night_time_layout.setVisibility(View.VISIBLE);

        le_ircut_start_time.setContent(capture.IrcutNightStartTime);
        le_ircut_end_time.setContent(capture.IrcutNightEndTime);

        // 灯光控制
        if (mIsLedLightCtrlSupport ||
                mIsLedDelaySupport) {
            if (mIsLedLightCtrlSupport) {
                int led_mode = 0;
                int led_option = 0;
                try {
                    led_mode = Integer.parseInt(capture.led_mode);
                    led_option = Integer.parseInt(capture.ispadvmode);
                    // If led_mode fails to parse, led_option is never read and stays 0; an
                    // out-of-range option also falls back to 0.
                    if (led_option < 0 || led_option >= mLedOptionModeList.size()) {
                        led_option = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only code 2 shows the second entry; any other code, including a failed parse,
                // shows the first.
                if (led_mode == 2) {
                    le_ircut_led_mode.setContent(mLedModeList.get(1));
                } else {
                    le_ircut_led_mode.setContent(mLedModeList.get(0));
                }
                le_ircut_led_option.setContent(mLedOptionModeList.get(led_option));
            }

            if (mIsLedDelaySupport) {
                int led_brightness_mode = 0;
                int led_brightness_value = 0;
                int ircut_open_led_delay_value = 0;
                int ircut_light_off_sensitivity = 0;
                // The parses run in order, so one failure leaves it and every later value at 0; a
                // bad brightness mode leaves all four at 0.
                try {
                    led_brightness_mode = Integer.parseInt(capture.led_brightness_mode);
                    led_brightness_value = Integer.parseInt(capture.led_brightness_value);
                    ircut_open_led_delay_value = Integer.parseInt(capture.IrcutOpenLedDelay);
                    ircut_light_off_sensitivity = Integer.parseInt(capture.light_off_sensitivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The parsed mode is passed to the segment control as is, with no range check.
                led_brightness_mode_list_view.setSelectedIndex(led_brightness_mode);
                le_led_brightness_value.setContent(String.valueOf(led_brightness_value) + "%");
                if (led_brightness_mode == 0) {
                    le_led_brightness_value.setVisibility(View.GONE);
                } else {
                    le_led_brightness_value.setVisibility(View.VISIBLE);
                }

                le_light_off_sensitivity.setContent(String.valueOf(ircut_light_off_sensitivity));

                // Index 0 and out-of-range values both end up showing the first entry.
                if (ircut_open_led_delay_value > 0 && ircut_open_led_delay_value < illumination_list.size()) {
                    le_ircut_openled_delay.setContent(illumination_list.get(ircut_open_led_delay_value));
                } else {
                    le_ircut_openled_delay.setContent(illumination_list.get(0));
                }
            }

            // The LED mode section is shown only when LED control is supported.
            if (mIsLedLightCtrlSupport) {
                ircut_led_mode_layout.setVisibility(View.VISIBLE);
            } else {
                ircut_led_mode_layout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down playback and the EventBus subscription. The try covers a checker that was
        // never created, whose stop() call throws and is caught.
        super.onDestroy();

        Log.d(TAG, "onDestroy.");

        video_player_frag.stopPlay();
        EventBus.getDefault().unregister(this);

        try  {
            timeoutChecker.stop();
            timeoutChecker = null;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        video_player_frag = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ircut_day_switch:
                NetSDK_IRCut_Ctrl ircutDay = new NetSDK_IRCut_Ctrl();
                String ircutStrDay = ircutDay.makeCtrlReqXml("DayMode");
                // Command 1046 with a "DayMode" request; its reply comes back through Event as cmd
                // 1046 and only shows a toast.
                CurrentCtrl.getInstance().getCurrentCtrl().P2PSystemControl(1046, ircutStrDay);
                break;
            case R.id.btn_ircut_night_switch:
                NetSDK_IRCut_Ctrl ircutNight = new NetSDK_IRCut_Ctrl();
                String ircutStrNight = ircutNight.makeCtrlReqXml("NightMode");
                // Same command as the day button with a "NightMode" request.
                CurrentCtrl.getInstance().getCurrentCtrl().P2PSystemControl(1046, ircutStrNight);
                break;
            case R.id.main_toolbar_iv_left:
                finish();
                break;
            case R.id.btn_more_settings:
                // Reveals the normal settings block and refills it from mConfig.
                mIsAdvanceVisible = true;
                btn_more_settings.setVisibility(View.GONE);
                rl_normal_setting.setVisibility(View.VISIBLE);
                loadConfigToUi();
                break;
            case R.id.btn_save:
                NetSDK_Media_Video_Config.Capture capture = mConfig.capture;
                // An unparsable stored mode counts as auto here, so the sensitivity check still
                // runs.
                if ((parseIrcutModeOrAuto(capture.IrcutMode) == 0)) {
                    boolean just_check = true;
                    int value = 0;
                    try {
                        // Empty or non-numeric text fails here, and "150" fails the range check
                        // below; either way the field shakes and nothing is sent.
                        value = Integer.parseInt(le_ircut_sensitivity_editor.getInputString());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        just_check = false;
                    }

                    if (value < 0 || value > 100) {
                        just_check = false;
                    }
                    if (!just_check) {
                        le_ircut_sensitivity_editor.shake();
                        ToastUtils.showShort(R.string.value_error);
                        return;
                    } else {
                        capture.IrcutSensitivity = String.valueOf(value);
                    }
                }

                // Light-off sensitivity is checked with the same 0–100 rule, but only on devices
                // with LED delay support.
                if (mIsLedDelaySupport) {
                    boolean just_check = true;
                    int value = 0;
                    try {
                        value = Integer.parseInt(le_light_off_sensitivity.getInputString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        just_check = false;
                    }

                    if (value < 0 || value > 100) {
                        just_check = false;
                    }
                    if (!just_check) {
                        le_light_off_sensitivity.shake();
                        ToastUtils.showShort(R.string.value_error);
                        return;
                    } else {
                        capture.light_off_sensitivity = String.valueOf(value);
                    }
                }

                // Writes the editor text as typed in every mode; in auto mode it equals the value
                // checked above.
                capture.IrcutSensitivity = le_ircut_sensitivity_editor.getInputString();

                // If no reply arrives in time, this hides the spinner, restores the button label
                // and shows an error dialog that closes the activity.
                timeoutChecker = DialogTimeoutChecker.createChecker(this, wait_spin_view, new DialogTimeoutChecker.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(Object _arg) {
                        wait_spin_view.hide();
                        btn_save.setText(R.string.save);
                        TipDialogs.showNormalInfoDialog(IRCutSettingIPCActivity.this, getString(R.string.error),
                                IRCutSettingIPCActivity.this.getString(R.string.tip_set_timeout),new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                    }
                });
                // The timer starts before the request is sent, so a fast reply finds a running
                // checker to stop.
                timeoutChecker.start(6000);
                wait_spin_view.show();
                btn_save.setText(R.string.tip_waitting);

                mConfig.addHead(false);
                // Sends only the capture section as command 524; the reply arrives as a
                // LAN_SETTING_EXCHANGE_RESULT with cmd 524.
                CurrentCtrl.getInstance().getCurrentCtrl().P2PSetDevConfig(524,mConfig.getCaptureXMLString());
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Returns 0 (auto) for null or non-numeric input, for example "x" gives 0 and "2" gives 2.
     */
    private int parseIrcutModeOrAuto(String mode) {
        try {
            return Integer.parseInt(mode);
        }
        catch (Exception e) {
            return 0;
        }
    }

    /**
     * Delivered on the main thread, so it can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        if(msg._msg_type == EventMsg.LAN_SETTING_EXCHANGE_RESULT) {
            EventMsg.LanSettingExchangeResult result = (EventMsg.LanSettingExchangeResult)msg._msg_body;
            if(result.cmd == 524) {
                // Stops the timeout first so it cannot fire after the reply has been handled.
                timeoutChecker.stop();

                wait_spin_view.hide();
                btn_save.setText(R.string.save);

                // Recomputes the manual flag from the saved mode before refilling the UI.
                test_and_set_ircut_mode();

                loadConfigToUi();

                // Publishes the saved values to the shared controller through another XML round
                // trip, so screens that read m_video_config see them.
                CurrentCtrl.getInstance().getCurrentCtrl().m_video_config = (NetSDK_Media_Video_Config) new NetSDK_Media_Video_Config().fromXML(mConfig.toXMLString());

                // The dialog cannot be cancelled; confirming it opens HomeActivity and closes this
                // screen.
                TipDialogs.showNormalInfoDialog(this,
                        getString(R.string.tip),
                        getString(R.string.two_light_switch),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityUtils.startActivity(HomeActivity.class);
                        finish();
                        }
                }).setCanCancel(false);
            }
            else if(result.cmd == 1046) {
                // Reply to a manual day/night switch; it only shows a toast, with no UI refresh.
                Toast.makeText(this, R.string.tip_set_success, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
