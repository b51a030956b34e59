/*
 * Edits a camera's day/night (IR-cut) and LED light settings while a live stream plays above the
 * form. onCreate copies the current controller's video config into mConfig, starts P2P or LAN
 * playback from the intent extras, and wires each picker to write its choice straight into
 * mConfig.capture as a string; loadConfigToUi then mirrors mConfig back into the views and shows
 * or hides sections by mode and by the two LED support flags. Save checks the sensitivity fields,
 * starts a timeout checker and sends the capture XML with command 524. When the 524 result arrives
 * on EventBus, the checker is stopped, the UI is refreshed and the shared controller config is
 * replaced by mConfig. The day and night buttons send command 1046 on their own, and a 1046 result
 * only shows a toast.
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
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.TipDialogs;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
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
 * One activity holds all state for the screen; every click, picker and EventBus callback reads or
 * writes the same mConfig instance.
 */
public class IRCutSettingActivity extends SettingBaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in onCreate. The username, password and channel are used only on the
     * P2P path, and the LAN user only on the LAN path.
     */
    public static final String ARG_PLAY_USERNAME= "ARG_PLAY_USERNAME";
    public static final String ARG_PLAY_PASSWORD= "ARG_PLAY_PASSWORD";
    public static final String ARG_SERIAL_ID= "ARG_SERIAL_ID";
    public static final String ARG_PLAY_CHANNEL= "ARG_PLAY_CHANNEL";
    public static final String ARG_LAN_USER= "ARG_LAN_USER";
    public static final String ARG_LAN_OR_P2P= "ARG_LAN_OR_P2P";
    public static final String ARG_LED_CTRL_SUPPORT = "ARG_LED_CTRL_SUPPORT";
    public static final String ARG_LED_DELAY_SUPPORT = "ARG_LED_DELAY_SUPPORT";

    /**
     * Located in onCreate, stopped in onDestroy, then set to null.
     */
    RealStreamPlayerFragment video_player_frag;

    /**
     * Created only when save passes validation; until then it is null, which is why onDestroy
     * wraps its stop call in a try block.
     */
    DialogTimeoutChecker timeoutChecker = null;

    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.wait_spin_view)
    LoadingSpinView wait_spin_view;
    @BindView(R.id.btn_save)
    StateButton btn_save;

    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;

    @BindView(R.id.btn_ircut_day_switch)
    StateButton btn_ircut_day_switch;
    @BindView(R.id.btn_ircut_night_switch)
    StateButton btn_ircut_night_switch;

    @BindView(R.id.btn_more_settings)
    RelativeLayout btn_more_settings; //更多参数设置

    @BindView(R.id.led_brightness_mode_list_view)
    SegmentControl led_brightness_mode_list_view;
    @BindView(R.id.le_light_off_sensitivity)
    SjLineEdit le_light_off_sensitivity; //作用：配制感应光照灵敏度

    @BindView(R.id.ircut_sensitivity_layout)
    LinearLayout ircut_sensitivity_layout;
    @BindView(R.id.le_ircut_sensitivity_editor)
    SjLineEdit le_ircut_sensitivity_editor;

    @BindView(R.id.le_work_mode_select)
    SjLineEdit le_work_mode_select;

    @BindView(R.id.le_ircut_start_time)
    SjLineEdit le_ircut_start_time;
    @BindView(R.id.le_ircut_end_time)
    SjLineEdit le_ircut_end_time;

    @BindView(R.id.sb_keep_color_on)
    SwitchButton sb_keep_color_on;

    @BindView(R.id.le_ircut_led_option)
    SjLineEdit le_ircut_led_option; //红外灯照明选项
    @BindView(R.id.le_led_brightness_value)
    SjLineEdit le_led_brightness_value; //红外灯亮度值
    @BindView(R.id.le_ircut_led_mode)
    SjLineEdit le_ircut_led_mode;
    @BindView(R.id.le_ircut_openled_delay)
    SjLineEdit le_ircut_openled_delay;

    @BindView(R.id.tip_tip_text)
    TextView tip_tip_text;

    @BindView(R.id.ircut_day_night_time_layout)
    LinearLayout ircut_day_night_time_layout;

    @BindView(R.id.ircut_manual_ctrl_layout)
    LinearLayout ircut_manual_ctrl_layout;

    @BindView(R.id.ircut_led_mode_layout)
    LinearLayout ircut_led_mode_layout;

    @BindView(R.id.ircut_led_delay_layout)
    LinearLayout ircut_led_delay_layout;

    /**
     * Working copy of the device config. The shared controller config is overwritten from it only
     * after a 524 reply arrives.
     */
    NetSDK_Media_Video_Config mConfig = null;
    /**
     * Both flags come from intent extras and default to false. They decide which LED rows
     * loadConfigToUi fills and shows, and whether save checks the light-off sensitivity.
     */
    boolean mIsLedLightCtrlSupport = false;
    boolean mIsLedDelaySupport = false;

    Typeface mIconfont;

    /**
     * True only when the config's IrcutMode parses to 3. That value has no entry in mWorkModeList,
     * so the user cannot pick it here; it is only ever read from the device.
     */
    boolean mDeviceInManualMode = false;
    boolean mIsAdvanceVisible = false;

    /**
     * The position in mWorkModeList is stored as IrcutMode, so the order here must match the
     * device's mode numbers: 0 auto, 1 timing, 2 passive.
     */
    ArrayList<String> mWorkModeList = new ArrayList<>();
    ArrayList<String> mLedModeList = new ArrayList<>();
    /**
     * Eight entries. Positions above 2 are stored one higher, for example position 3 becomes 4 and
     * position 7 becomes 8, so stored value 3 is never written from this list.
     */
    ArrayList<String> mLedOptionModeList = new ArrayList<>();
    /**
     * Eighteen labels. The chosen position, not the label text, is stored as IrcutOpenLedDelay.
     */
    ArrayList<String> illumination_list = new ArrayList<>();
    /**
     * Position i is stored as (i + 1) * 10, so "10%" is sent as "10" and "100%" as "100".
     */
    ArrayList<String> brightness_value_list = new ArrayList<>();

    private static final String TAG = "IRCutSettingActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ircut_setting);
        ButterKnife.bind(this);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);

        // Registered before the config copy that can call finish(), so onDestroy, which
        // unregisters, still balances it.
        EventBus.getDefault().register(this);

        // The icon font lets icon strings such as R.string.icon_back show as glyphs on the toolbar
        // buttons.
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);

        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(getString(R.string.ircut_setting));

        main_toolbar_iv_left.setOnClickListener(this);

        btn_more_settings.setOnClickListener(this);

        video_player_frag = (RealStreamPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.video_player_frag);

        btn_save.setOnClickListener(this);

        try {
            // The XML text is parsed into a new object, so picker edits land in mConfig and not in
            // the controller's m_video_config. If this throws, the screen closes before playback,
            // lists or listeners are set up.
            mConfig = (NetSDK_Media_Video_Config)new NetSDK_Media_Video_Config().fromXML(CurrentCtrl.getInstance().getCurrentCtrl().m_video_config.toXMLString());
        } catch (Exception e) {
            e.printStackTrace();

            finish();

            return;
        }

        Intent intent = getIntent();
        mIsLedLightCtrlSupport = intent.getBooleanExtra(ARG_LED_CTRL_SUPPORT, false);
        mIsLedDelaySupport = intent.getBooleanExtra(ARG_LED_DELAY_SUPPORT, false);
        Log.d(TAG,"mIsLedLightCtrlSupport:"+mIsLedLightCtrlSupport);
        Log.d(TAG,"mIsLedDelaySupport:"+mIsLedDelaySupport);

        // True, meaning P2P, when the extra is 0 or missing; any other value takes the LAN path.
        boolean lan_or_p2p = !(intent.getIntExtra(ARG_LAN_OR_P2P, 0) != 0);
        if (lan_or_p2p) {
            String serialId = intent.getStringExtra(ARG_SERIAL_ID);
            String userName = intent.getStringExtra(ARG_PLAY_USERNAME);
            String password = intent.getStringExtra(ARG_PLAY_PASSWORD);
            // Defaults to -1 when the extra is absent, as the LAN user does below.
            int channel = intent.getIntExtra(ARG_PLAY_CHANNEL, -1);

            video_player_frag.startPlayP2p(serialId, channel, userName, password);
        } else {
            String serialId = intent.getStringExtra(ARG_SERIAL_ID);
            long lluser = intent.getLongExtra(ARG_LAN_USER,-1);

            video_player_frag.startPlayLan(serialId, lluser);
        }

        mWorkModeList.add(getString(R.string.auto));
        mWorkModeList.add(getString(R.string.timing));
        mWorkModeList.add(getString(R.string.passive));

        mLedModeList.add(getString(R.string.pure_infrared));
        mLedModeList.add(getString(R.string.white_only));
        mLedModeList.add(getString(R.string.two_light));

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

        mLedOptionModeList.add(getString(R.string.led_img_normal));
        mLedOptionModeList.add(getString(R.string.led_img_face_exposure_prevention));
        mLedOptionModeList.add(getString(R.string.led_img_plate_mode1));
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

        // The row is read-only; tapping it opens a bottom menu of the three work modes.
        le_work_mode_select.initTextInput(R.string.ircut_mode)
                .setContentEditable(false)
                .getInputEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomMenu.show(IRCutSettingActivity.this, mWorkModeList, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        // Stores the menu index as the mode, then reloads the UI so the
                        // sensitivity and time-window sections switch with it. The manual flag is
                        // not recomputed here, only after a save reply.
                        mConfig.capture.IrcutMode = String.valueOf(index);
                        le_work_mode_select.setContent(mWorkModeList.get(index));

                        loadConfigToUi();
                    }
                }, true, getString(R.string.cancel));
            }
        });

        le_work_mode_select.getLeftTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        // Must run after mConfig is loaded and before loadConfigToUi, which reads
        // mDeviceInManualMode.
        test_and_set_ircut_mode();

        btn_ircut_day_switch.setOnClickListener(this);
        btn_ircut_night_switch.setOnClickListener(this);

        le_ircut_sensitivity_editor.initTextInput(R.string.ircut_sensitivity);
        // A signed number keyboard is offered, but the 0–100 range is enforced only when saving.
        le_ircut_sensitivity_editor.getInputEdit().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        le_ircut_sensitivity_editor.getLeftTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        le_ircut_led_mode.initTextInput(R.string.ircut_led_mode)
                .setContentEditable(false)
                .getInputEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomMenu.show(IRCutSettingActivity.this, mLedModeList, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        // Menu positions 0, 1 and 2 map to the same led_mode values; any other
                        // index falls back to "0".
                        NetSDK_Media_Video_Config.Capture capture = mConfig.capture;
                        //0为纯红外,1为白光,2为双光
                        if (index == 2) {
                            capture.led_mode = String.valueOf(2);
                        }else if (index == 1) {
                            capture.led_mode = String.valueOf(1);
                        }else {
                            capture.led_mode = String.valueOf(0);
                        }
                        le_ircut_led_mode.setContent(mLedModeList.get(index));
                    }
                }, true, getString(R.string.cancel));
            }
        });

        le_ircut_led_mode.getLeftTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        le_ircut_led_option.initTextInput(R.string.ircut_led_option)
                .setContentEditable(false)
                .getInputEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomMenu.show(IRCutSettingActivity.this, mLedOptionModeList, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        NetSDK_Media_Video_Config.Capture capture = mConfig.capture;
                        // For example, position 2 is stored as "2" and position 3 as "4".
                        // loadConfigToUi undoes this by subtracting one from stored values above
                        // 3.
                        int stored = index;
                        if (index > 2) {
                            stored = index + 1;
                        }
                        capture.ispadvmode = String.valueOf(stored);
                        le_ircut_led_option.setContent(mLedOptionModeList.get(index));
                    }
                }, true, getString(R.string.cancel));
            }
        });

        le_ircut_led_option.getLeftTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);


        led_brightness_mode_list_view.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                // Segment 0 hides the brightness value row and any other segment shows it,
                // matching what loadConfigToUi does on reload.
                mConfig.capture.led_brightness_mode = String.valueOf(index);
                if (index == 0) {
                    le_led_brightness_value.setVisibility(View.GONE);
                }else {
                    le_led_brightness_value.setVisibility(View.VISIBLE);
                }
            }
        });

        le_led_brightness_value.initTextInput(R.string.led_brightness_value)
                .setContentEditable(false)
                .getInputEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomMenu.show(IRCutSettingActivity.this, brightness_value_list, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        NetSDK_Media_Video_Config.Capture capture = mConfig.capture;
                        capture.led_brightness_value = String.valueOf((index + 1) * 10);
                        le_led_brightness_value.setContent(brightness_value_list.get(index));
                    }
                }, true, getString(R.string.cancel));
            }
        });

        le_led_brightness_value.getLeftTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);


        le_ircut_openled_delay.initTextInput(R.string.ircut_openled_delay)
                .setContentEditable(false)
                .getInputEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomMenu.show(IRCutSettingActivity.this, illumination_list, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        NetSDK_Media_Video_Config.Capture capture = mConfig.capture;
                        // Stores the list position, so picking "0.05" stores "1".
                        capture.IrcutOpenLedDelay = String.valueOf(index);
                        le_ircut_openled_delay.setContent(illumination_list.get(index));
                    }
                }, true, getString(R.string.cancel));
            }
        });

        le_ircut_openled_delay.getLeftTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        le_light_off_sensitivity.initTextInput(R.string.light_off_sensitivity);
        le_light_off_sensitivity.getInputEdit().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        le_light_off_sensitivity.getLeftTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);


        le_ircut_start_time.initTextInput(R.string.ircut_night_start)
                .setContentEditable(false)
                .getInputEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens at 00:00:00 in 24-hour mode with seconds enabled, not at
                // the stored time.
                TimePickerDialog tpd = new TimePickerDialog();
                tpd.initialize(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hour, int minute, int second) {
                        // Zero-padded to HH:mm:ss, so hour 7, minute 5, second 0 gives "07:05:00".
                        String result = String.format("%02d:%02d:%02d", hour, minute, second);
                        mConfig.capture.IrcutNightStartTime = result;
                        le_ircut_start_time.setContent(result);
                    }
                }, 0, 0, 0, true);

                // Closes the dialog if the activity pauses, so no callback fires later against a
                // stale screen.
                tpd.dismissOnPause(true);
                tpd.enableSeconds(true);

                tpd.show(getFragmentManager(), "TimePickerDialog");
            }
        });

        le_ircut_start_time.getLeftTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        le_ircut_end_time.initTextInput(R.string.ircut_night_end)
                .setContentEditable(false)
                .getInputEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same picker flow as the start time, but the result goes to IrcutNightEndTime.
                TimePickerDialog tpd = new TimePickerDialog();
                tpd.initialize(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hour, int minute, int second) {
                        String result = String.format("%02d:%02d:%02d", hour, minute, second);
                        mConfig.capture.IrcutNightEndTime = result;
                        le_ircut_end_time.setContent(result);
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
                // Stored as "1" or "0". On load, loadConfigToUi treats any value other than "0" as
                // on.
                mConfig.capture.IrcutKeepColor = isChecked ? "1" : "0";
            }
        });

        // Runs last, after every view and list exists, so the first render shows the copied
        // config.
        loadConfigToUi();
    }

    /**
     * Parses IrcutMode and sets the manual flag. If parsing fails, the flag keeps its previous
     * value.
     */
    void test_and_set_ircut_mode(){
        try {
            int mode = Integer.parseInt(mConfig.capture.IrcutMode);
            if (3 == mode) {
                mDeviceInManualMode = true;
            } else {
                mDeviceInManualMode = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Renders mConfig into the views: work mode text and tip, the mode-dependent sections, then
     * the LED rows allowed by the support flags. The pickers call it after a mode change, and it
     * runs again after more-settings and after a save reply.
     */
    void loadConfigToUi() {
        NetSDK_Media_Video_Config.Capture capture = mConfig.capture;

        int mode = 0;

        try {
            mode = Integer.parseInt(capture.IrcutMode);
            // An unparseable or out-of-range mode shows as position 0, the first list entry,
            // except manual (3) on a device in manual mode; the stored IrcutMode string itself
            // is left unchanged.
            if ((mode < 0 || mode >= mWorkModeList.size()) && !(mode == 3 && mDeviceInManualMode)) {
                mode = 0;
            }

            // This sits inside the try, so an unparseable IrcutMode or a null IrcutKeepColor
            // leaves the switch untouched. In the first case mode also stays 0.
            sb_keep_color_on.setChecked(!capture.IrcutKeepColor.equals("0"));
        }catch (Exception e){
            e.printStackTrace();
        }

        // With manual mode 3, the index is past the three-entry list, so the row shows an empty
        // string.
        le_work_mode_select.setContent(mode < mWorkModeList.size() ? mWorkModeList.get(mode) : "");
        // Manual day/night buttons appear only when the device itself reported mode 3.
        if (mode == 3 && mDeviceInManualMode) {
            ircut_manual_ctrl_layout.setVisibility(View.VISIBLE);
        } else {
            ircut_manual_ctrl_layout.setVisibility(View.GONE);
        }

        switch (mode) {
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

        // The sensitivity editor appears only in auto mode (0), and the night time window only in
        // timing mode (1); their contents are filled either way.
        if (mode == 0) {
            ircut_sensitivity_layout.setVisibility(View.VISIBLE);
        } else {
            ircut_sensitivity_layout.setVisibility(View.GONE);
        }

        le_ircut_sensitivity_editor.setContent(capture.IrcutSensitivity);

        if (mode == 1) {
            ircut_day_night_time_layout.setVisibility(View.VISIBLE);
        } else {
            ircut_day_night_time_layout.setVisibility(View.GONE);
        }

        le_ircut_start_time.setContent(capture.IrcutNightStartTime);
        le_ircut_end_time.setContent(capture.IrcutNightEndTime);


        // If neither flag is set, none of the LED rows or layouts are touched, and they keep
        // whatever visibility the layout file gives them.
        if(mIsLedLightCtrlSupport||mIsLedDelaySupport ){
            if (mIsLedLightCtrlSupport){
                int ledmode = 0;
                int ispadvmode = 0;
                try {
                    // The parses run in order, so a failure on led_mode leaves ispadvmode at 0 as
                    // well.
                    ledmode = Integer.parseInt(capture.led_mode);
                    ispadvmode = Integer.parseInt(capture.ispadvmode);
                    // Reverses the save mapping: stored 4 shows position 3, and stored 8 shows
                    // position 7. Stored 3 is not shifted and also shows position 3.
                    if (ispadvmode > 3) {
                        ispadvmode = ispadvmode - 1;
                    }
                    // Out-of-range values show the first option; for example, stored 9 becomes 8,
                    // which is past the last position, so 0 is shown.
                    if (ispadvmode < 0 || ispadvmode >= mLedOptionModeList.size()) {
                        ispadvmode = 0;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                if (ledmode == 2) {
                    le_ircut_led_mode.setContent(mLedModeList.get(2));
                }else if (ledmode == 1) {
                    le_ircut_led_mode.setContent(mLedModeList.get(1));
                }else {
                    le_ircut_led_mode.setContent(mLedModeList.get(0));
                }
                le_ircut_led_option.setContent(mLedOptionModeList.get(ispadvmode));

                le_ircut_led_option.setVisibility(View.VISIBLE);
            }

            if (mIsLedDelaySupport ){
                int method = 0;
                int brightness_volume = 0;
                int illumination_option = 0;
                int illumination_value = 0;
                try {
                    // Each parse depends on the previous one succeeding; the first failure leaves
                    // that value and all later ones at 0.
                    method = Integer.parseInt(capture.led_brightness_mode);
                    brightness_volume = Integer.parseInt(capture.led_brightness_value);
                    illumination_option = Integer.parseInt(capture.IrcutOpenLedDelay);
                    illumination_value = Integer.parseInt(capture.light_off_sensitivity);
                }catch (Exception e){
                    e.printStackTrace();
                }

                led_brightness_mode_list_view.setSelectedIndex(method);
                // Shows the stored number with a percent sign, for example "30" shows as "30%".
                le_led_brightness_value.setContent(brightness_volume+"%");
                if (method == 0) {
                    le_led_brightness_value.setVisibility(View.GONE);
                }else {
                    le_led_brightness_value.setVisibility(View.VISIBLE);
                }
                le_light_off_sensitivity.setContent(String.valueOf(illumination_value));
                // Only positions 1 to 17 are looked up; 0, negatives and larger values all show
                // the first label, "0.01".
                if ((illumination_option > 0) && (illumination_option < illumination_list.size())) {
                    le_ircut_openled_delay.setContent(illumination_list.get(illumination_option));
                } else {
                    le_ircut_openled_delay.setContent(illumination_list.get(0));
                }

            }

            if (mIsLedLightCtrlSupport){
                ircut_led_mode_layout.setVisibility(View.VISIBLE);
            } else {
                ircut_led_mode_layout.setVisibility(View.GONE);
            }
            if (mIsLedDelaySupport){
                ircut_led_delay_layout.setVisibility(View.VISIBLE);
            } else {
                ircut_led_delay_layout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops playback and unregisters from EventBus so no result event reaches a destroyed
        // screen.
        super.onDestroy();
        Log.d(TAG, "onDestroy.");
        video_player_frag.stopPlay();

        EventBus.getDefault().unregister(this);

        try {
            // Throws when save was never pressed, because the checker is still null; the catch
            // absorbs it.
            timeoutChecker.stop();
            timeoutChecker = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        video_player_frag = null;
    }

    @Override
    public void onClick(View v) {
        // Every click listener registered in onCreate routes through this switch by view id.
        switch (v.getId()) {
            case R.id.btn_ircut_day_switch:
            {
                CurrentCtrl currentCtrl = CurrentCtrl.getInstance();
                NetSDK_IRCut_Ctrl ircut_ctrl_cmd = new NetSDK_IRCut_Ctrl();
                // The manual switch is sent straight to the device with command 1046 and does not
                // touch mConfig; its result arrives in Event as a toast.
                String ctrl_xml_str = ircut_ctrl_cmd.makeCtrlReqXml("DayMode");
                currentCtrl.getCurrentCtrl().P2PSystemControl(1046, ctrl_xml_str);
                break;
            }
            case R.id.btn_ircut_night_switch:
            {
                CurrentCtrl currentCtrl = CurrentCtrl.getInstance();
                NetSDK_IRCut_Ctrl ircut_ctrl_cmd = new NetSDK_IRCut_Ctrl();
                String ctrl_xml_str = ircut_ctrl_cmd.makeCtrlReqXml("NightMode");
                currentCtrl.getCurrentCtrl().P2PSystemControl(1046, ctrl_xml_str);
                break;
            }
            case R.id.btn_more_settings:
                // Hides the button itself, then re-renders the views from mConfig.
                mIsAdvanceVisible = true;
                btn_more_settings.setVisibility(View.GONE);

                loadConfigToUi();
                break;
            case R.id.btn_save:
                NetSDK_Media_Video_Config.Capture capture = mConfig.capture;
                boolean check_valid = false;

                int value = 0;

                // Sensitivity is checked only when the stored mode parses to 0, or does not parse
                // at all. Any value from 0 to 100 inclusive passes; "101" or "abc" shakes the
                // field, shows a toast, and nothing is sent.
                if (parseIrcutModeOrAuto(capture.IrcutMode) == 0) {
                    try {
                        value = Integer.parseInt(le_ircut_sensitivity_editor.getInputString());
                        if (value >= 0 && value <= 100) {
                            check_valid = true;
                        }else {
                            check_valid = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        check_valid = false;
                    }

                    if (!check_valid) {
                        le_ircut_sensitivity_editor.shake();

                        ToastUtils.showShort(R.string.value_error);
                        return;
                    } else {
                        capture.IrcutSensitivity = String.valueOf(value);
                    }
                }

                // Reset so the light-off check does not inherit the result of the sensitivity
                // check.
                check_valid = false;
                value = 0;

                // Light-off sensitivity is checked only when LED delay is supported, with the same
                // 0–100 rule and the same early return.
                if (mIsLedDelaySupport) {
                    try {
                        value = Integer.parseInt(le_light_off_sensitivity.getInputString());
                        if (value >= 0 && value <= 100) {
                            check_valid = true;
                        } else {
                            check_valid = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        check_valid = false;
                    }

                    if (!check_valid) {
                        le_light_off_sensitivity.shake();
                        ToastUtils.showShort(R.string.value_error);
                        return;
                    } else {
                        capture.light_off_sensitivity = String.valueOf(value);
                    }
                }

                // Runs in every mode and writes the editor's raw text, replacing the normalized
                // number from the auto check; input "007" is sent as "007", not "7".
                capture.IrcutSensitivity = le_ircut_sensitivity_editor.getInputString();

                // On timeout, the handler restores the spinner and button, then shows an error
                // dialog whose button closes the screen.
                timeoutChecker = DialogTimeoutChecker.createChecker(this, wait_spin_view, new DialogTimeoutChecker.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(Object o) {
                        wait_spin_view.hide();
                        btn_save.setText(R.string.save);

                        TipDialogs.showNormalInfoDialog(IRCutSettingActivity.this, getString(R.string.error), getString(R.string.tip_set_timeout), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                IRCutSettingActivity.this.finish();
                            }
                        });
                    }
                });

                // Created and started before the request goes out, so Event finds a checker to
                // stop when the 524 reply arrives.
                timeoutChecker.start(6000);

                wait_spin_view.show();
                btn_save.setText(R.string.tip_waitting);
                mConfig.addHead(false);
                CurrentCtrl currentCtrl = CurrentCtrl.getInstance();
                // Sends only the capture section of mConfig, with command 524; Event matches the
                // reply by that same number.
                currentCtrl.getCurrentCtrl().P2PSetDevConfig(524, mConfig.getCaptureXMLString());

                break;
            case R.id.main_toolbar_iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Returns 0 for null or non-numeric text, so "abc" is handled as auto mode.
     */
    private int parseIrcutModeOrAuto(String mode) {
        try {
            return Integer.parseInt(mode);
        }catch (Exception e){
            return 0;
        }
    }

    /**
     * Runs on the main thread. Results are matched by command number: 524 is the config save, 1046
     * is the manual day/night switch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        if (msg._msg_type == EventMsg.LAN_SETTING_EXCHANGE_RESULT) {
            EventMsg.LanSettingExchangeResult result = (EventMsg.LanSettingExchangeResult)msg._msg_body;

            if (result.cmd == 524) {
                timeoutChecker.stop();
                wait_spin_view.hide();

                btn_save.setText(R.string.save);

                // The manual flag is recomputed from the saved mode before the UI is redrawn.
                test_and_set_ircut_mode();
                loadConfigToUi();

                CurrentCtrl currentCtrl = CurrentCtrl.getInstance();
                // A parsed copy replaces the shared config, so later edits on this screen do not
                // change it until the next confirmed save.
                currentCtrl.getCurrentCtrl().m_video_config = (NetSDK_Media_Video_Config)new NetSDK_Media_Video_Config().fromXML(mConfig.toXMLString());

                // The notice dialog cannot be cancelled and closes only through its button.
                TipDialogs.showNormalInfoDialog(this, getString(R.string.tip), getString(R.string.two_light_switch), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCanCancel(false);
            } else if (result.cmd == 1046) {
                Toast.makeText(IRCutSettingActivity.this, R.string.tip_set_success, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
