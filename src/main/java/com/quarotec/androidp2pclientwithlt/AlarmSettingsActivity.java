/*
 * Shows and edits the alarm preferences: a master enable switch, sound, vibration, popup, an
 * optional auxiliary push channel, and an alarm duration picked from a bottom menu. onCreate loads
 * the stored config into the switches before attaching listeners, so only user changes reach the
 * shared change listener. That listener turns the cloud push channel on or off and registers or
 * unregisters the auxiliary channels. Every change then funnels into saveConfig, which writes the
 * preferences and mirrors them into static fields of the message receiver. A static helper opens a
 * device's auto-start settings page and falls back to the general settings page on any failure.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.quarotec.androidp2pclientwithlt.LTPush.TestLTAliMessageReceiver;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.listener.OnMenuItemClickListener;
import com.kongzue.dialog.v2.BottomMenu;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AlarmSettingsActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "AlarmSettingsActivity";

    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;

    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;


    @BindView(R.id.toolbar_title)
    TextView toolbar_title;

    @BindView(R.id.group1)
    LinearLayout group1;

    @BindView(R.id.sb_enable)
    SwitchButton sb_enable;

    @BindView(R.id.sb_sound)
    SwitchButton sb_sound;

    @BindView(R.id.sb_vibrator)
    SwitchButton sb_vibrator;

    @BindView(R.id.sb_popup)
    SwitchButton sb_popup;

    @BindView(R.id.sb_aux_channel)
    SwitchButton sb_aux_channel;
    @BindView(R.id.aux_chn_set_layout)
    LinearLayout aux_chn_set_layout;

    @BindView(R.id.tv_alarm_duration)
    TextView tv_alarm_duration;

    @BindView(R.id.ll_alarm_duration)
    LinearLayout ll_alarm_duration;

    @BindView(R.id.ll_auto_start)
    LinearLayout ll_auto_start;
    /**
     * Icon font loaded in onCreate; the toolbar buttons render glyph strings such as icon_back
     * through it.
     */
    Typeface mIconfont;

    /**
     * Maps each alarm duration constant to its label. LinkedHashMap keeps insertion order, so the
     * bottom menu lists durations in the order they are put in onCreate.
     */
    LinkedHashMap<Integer, String> mAlarmDurationStr = new LinkedHashMap<>();
    /**
     * Keys are seconds matching their labels; for example, 120 pairs with the two-minute string
     * and 1800 with the thirty-minute one.
     */
    LinkedHashMap<Integer, String> mWakeUpDurationStr = new LinkedHashMap<>();

    /**
     * Working copy of the stored config. The switches are copied into it, and the menu sets
     * alarmDuration on it, before each save.
     */
    PreferencesStore.CAlarmConfig mAlarmConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alarm_settings);

        // Tints the status bar with the toolbar colour at alpha 1 and requests light-mode status
        // bar icons.
        StatusBarUtil.setColor(this,getResources().getColor(R.color.colorToolbarBg),1);
        StatusBarUtil.setLightMode(this);

        // Must run after setContentView because the @BindView fields are looked up in the inflated
        // layout; everything below uses them.
        ButterKnife.bind(this);

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);

        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(R.string.alarm_settings);

        main_toolbar_iv_left.setOnClickListener(this);

        // The insertion order here becomes the display order of the duration menu.
        mAlarmDurationStr.put(PreferencesStore.CAlarmConfig.ALARM_DURATION_30S, getString(R.string.alarm_duration_30s));
        mAlarmDurationStr.put(PreferencesStore.CAlarmConfig.ALARM_DURATION_1M, getString(R.string.alarm_duration_60s));
        mAlarmDurationStr.put(PreferencesStore.CAlarmConfig.ALARM_DURATION_2M, getString(R.string.alarm_duration_2m));
        mAlarmDurationStr.put(PreferencesStore.CAlarmConfig.ALARM_DURATION_5M, getString(R.string.alarm_duration_5m));
        mAlarmDurationStr.put(PreferencesStore.CAlarmConfig.ALARM_DURATION_10M, getString(R.string.alarm_duration_10m));
        mAlarmDurationStr.put(PreferencesStore.CAlarmConfig.ALARM_DURATION_20M, getString(R.string.alarm_duration_20m));
        mAlarmDurationStr.put(PreferencesStore.CAlarmConfig.ALARM_DURATION_30M, getString(R.string.alarm_duration_30m));
        mAlarmDurationStr.put(PreferencesStore.CAlarmConfig.ALARM_DURATION_1H, getString(R.string.alarm_duration_1h));
        mAlarmDurationStr.put(PreferencesStore.CAlarmConfig.ALARM_DURATION_2H, getString(R.string.alarm_duration_2h));

        mWakeUpDurationStr.put(60,   getString(R.string.alarm_duration_60s));
        mWakeUpDurationStr.put(120,  getString(R.string.alarm_duration_2m));
        mWakeUpDurationStr.put(300,  getString(R.string.alarm_duration_5m));
        mWakeUpDurationStr.put(600,  getString(R.string.alarm_duration_10m));
        mWakeUpDurationStr.put(1200, getString(R.string.alarm_duration_20m));
        mWakeUpDurationStr.put(1800, getString(R.string.alarm_duration_30m));


        mAlarmConfig = PreferencesStore.GetAlarmConfig(this);

        // The saved state is applied before any listener is attached, so restoring it does not
        // trigger push calls or a save.
        sb_enable.setChecked(mAlarmConfig.enable);
        sb_sound.setChecked(mAlarmConfig.sound);
        sb_vibrator.setChecked(mAlarmConfig.vibrator);
        sb_popup.setChecked(mAlarmConfig.popup);

        // The auxiliary row is shown only when the global flag allows it; otherwise it stays
        // hidden and its switch is not set from the config.
        if (GlobalData.isAuxChnSupport) {
            Log.d(TAG, "辅助通道有效!");
            aux_chn_set_layout.setVisibility(View.VISIBLE);
            sb_aux_channel.setChecked(mAlarmConfig.auxChnEnable);
        } else {
            aux_chn_set_layout.setVisibility(View.GONE);
        }

        // A stored duration that is not one of the map's keys makes get return null.
        try {
            tv_alarm_duration.setText(mAlarmDurationStr.get(mAlarmConfig.alarmDuration));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Sub-options are visible only while alarms are enabled; the change listener keeps this in
        // step afterwards.
        if (mAlarmConfig.enable) {
            group1.setVisibility(View.VISIBLE);
        } else {
            group1.setVisibility(View.GONE);
        }

        // Attached only after the initial setChecked calls, which is what keeps restored values
        // from rewriting preferences or toggling push channels.
        sb_enable.setOnCheckedChangeListener(onCheckedChangeListener);
        sb_sound.setOnCheckedChangeListener(onCheckedChangeListener);
        sb_vibrator.setOnCheckedChangeListener(onCheckedChangeListener);
        sb_popup.setOnCheckedChangeListener(onCheckedChangeListener);

        sb_aux_channel.setOnCheckedChangeListener(onCheckedChangeListener);

        ll_alarm_duration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Labels are collected in key order, so the menu shows them in the map's insertion
                // order.
                List<String> items = new ArrayList<String>();
                for (int item : mAlarmDurationStr.keySet()) {
                    items.add(mAlarmDurationStr.get(item));
                }

                BottomMenu.show(AlarmSettingsActivity.this,items, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {

                        // The menu reports the chosen text, so the duration is found by comparing
                        // labels. The first key whose label equals it wins, and if none matches,
                        // alarmDuration is left unchanged.
                        for (int item : mAlarmDurationStr.keySet()) {
                            if (mAlarmDurationStr.get(item).equals(text)) {
                                mAlarmConfig.alarmDuration = item;
                                Log.i(TAG, "alarm duration set:" + item);
                                try {
                                    tv_alarm_duration.setText(mAlarmDurationStr.get(item));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                        // Runs whether or not a label matched, so the current switch states are
                        // saved along with the duration.
                        saveConfig();
                    }
                },true,getString(R.string.cancel));
            }
        });

        ll_auto_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK handler passed here only dismisses the dialog.
                TipDialogs.showQuestionDialog(AlarmSettingsActivity.this, getString(R.string.tip),
                        getString(R.string.tip_auto_start),
                        getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, getString(R.string.cancel));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so any other ID is ignored.
        if (v.getId() == R.id.main_toolbar_iv_left) {
            finish();
        }
    }

    /**
     * One listener serves all five switches and dispatches on the view's ID. The three checks
     * below are independent, so a single toggle can run more than one of them.
     */
    SwitchButton.OnCheckedChangeListener onCheckedChangeListener = new SwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SwitchButton view, boolean isChecked) {

            if (view.getId() == R.id.sb_enable) {

                // Shows or hides the sub-options and turns the cloud push channel on or off to
                // match. The callbacks only log, so a failed call leaves the switch and the saved
                // value as the user set them.
                group1.setVisibility(sb_enable.isChecked() ? View.VISIBLE : View.GONE);
                if (sb_enable.isChecked()) {
                    PushServiceFactory.getCloudPushService().turnOnPushChannel(new CommonCallback() {
                        @Override
                        public void onSuccess(String response) {
                            Log.i(TAG, "turnOnPushChannel success.");
                        }

                        @Override
                        public void onFailed(String errorCode, String errorMessage) {
                            Log.i(TAG, "turnOnPushChannel fail.");
                        }
                    });
                } else {
                    PushServiceFactory.getCloudPushService().turnOffPushChannel(new CommonCallback() {
                        @Override
                        public void onSuccess(String response) {
                            Log.i(TAG, "turnOffPushChannel success.");
                        }

                        @Override
                        public void onFailed(String errorCode, String errorMessage) {
                            Log.i(TAG, "turnOffPushChannel fail.");
                        }
                    });
                }
            }

            // Unregisters the auxiliary channel when either the master switch or the auxiliary
            // switch is turned off; only MiPushRegister is unregistered here.
            if ((view.getId() == R.id.sb_enable && !sb_enable.isChecked()) || (view.getId() == R.id.sb_aux_channel && !sb_aux_channel.isChecked())) {
                Log.d(TAG, "try unregister aux channel.");
                MiPushRegister.unregister(P2PApplication.getInstance());
                Log.d(TAG, "华为手机没有unregister接口，提示用户重启APP。");
            }

            // Registers when alarms are switched on while the auxiliary switch is already on, or
            // when the auxiliary switch itself is turned on. For example, with enable off and aux
            // on, turning enable on runs turnOnPushChannel and both registrations. Turning aux on
            // while enable is off also registers, since the master switch is not checked in that
            // case.
            if ((view.getId() == R.id.sb_enable && sb_enable.isChecked() && sb_aux_channel.isChecked()) || (view.getId() == R.id.sb_aux_channel && sb_aux_channel.isChecked())) {
                Log.d(TAG, "try register aux channel");
                MiPushRegister.register(P2PApplication.getInstance(),"YOUR_MIPUSH_APP_ID","YOUR_MIPUSH_APP_KEY");
                HuaWeiRegister.register(P2PApplication.getInstance());
            }

            // Every toggle, sound, vibrator and popup included, ends in a save.
            saveConfig();
        }
    };

    /**
     * Copies all five switch states into the config and keeps the alarmDuration the menu already
     * set, then persists it. The values are then copied to the receiver's static fields, so code
     * reading those fields sees the change without reloading preferences.
     */
    void saveConfig() {
        mAlarmConfig.enable = sb_enable.isChecked();
        mAlarmConfig.sound = sb_sound.isChecked();
        mAlarmConfig.vibrator = sb_vibrator.isChecked();
        mAlarmConfig.popup = sb_popup.isChecked();
        mAlarmConfig.auxChnEnable = sb_aux_channel.isChecked();
        PreferencesStore.SetAlarmConfig(this, mAlarmConfig);

        TestLTAliMessageReceiver.isAlarmEnable = mAlarmConfig.enable;
        TestLTAliMessageReceiver.isAlarmSound = mAlarmConfig.sound;
        TestLTAliMessageReceiver.isAlarmVibrator = mAlarmConfig.vibrator;
        TestLTAliMessageReceiver.isAlarmPopup = mAlarmConfig.popup;
        TestLTAliMessageReceiver.alarmDuration = mAlarmConfig.alarmDuration;
        TestLTAliMessageReceiver.isAuxChnEnable = mAlarmConfig.auxChnEnable;
    }

    /**
     * Returns the manufacturer string the device reports; the callers below compare it by exact,
     * case-sensitive match.
     */
    private static String getMobileType() {
        return Build.MANUFACTURER;
    }

    /**
     * 跳转到手机设置后台运行
     */
    public static void jumpStartInterface(Context context) {
        // Picks a settings screen by manufacturer. Seven branches set an explicit component, one
        // sets only an action, and unknown makers get this app's details page.
        Intent intent = new Intent();
        try {
            // NEW_TASK allows the start from a non-Activity context, which this static method
            // accepts.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.e(TAG, "******************当前手机型号为：" + getMobileType());
            ComponentName componentName = null;
            if (getMobileType().equals("Xiaomi")) {
                componentName = new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } else if (getMobileType().equals("Letv")) {
                intent.setAction("com.letv.android.permissionautoboot");
            } else if (getMobileType().equals("samsung")) {
                componentName = new ComponentName("com.samsung.android.sm_cn",
                        "com.samsung.android.sm.ui.ram.AutoRunActivity");
            } else if (getMobileType().equals("HUAWEI")) {
                componentName = new ComponentName("com.huawei.systemmanager",
                        "com.huawei.systemmanager.optimize.process.ProtectActivity");
            } else if (getMobileType().equals("vivo")) {
                componentName = ComponentName.unflattenFromString("com.iqoo.secure/.safeguard.PurviewTabActivity");
            } else if (getMobileType().equals("Meizu")) {
                componentName = ComponentName.unflattenFromString("com.meizu.safe/.permission.PermissionMainActivity");
            } else if (getMobileType().equals("OPPO")) {
                componentName = ComponentName
                        .unflattenFromString("com.oppo.safe/.permission.startup.StartupAppListActivity");
            } else if (getMobileType().equals("ulong")) {
                componentName = new ComponentName("com.yulong.android.coolsafe", ".ui.activity.autorun.AutoRunListActivity");
            } else {
                // 手机厂家不明
                if (Build.VERSION.SDK_INT >= 9) {
                    // On SDK 9 or newer this opens the application details page for this package
                    // via a package URI. The older branch targets the legacy settings activity and
                    // passes the package as an extra.
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                } else if (Build.VERSION.SDK_INT <= 8) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings",
                            "com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
                }
            }
            // For the action-only branches componentName is still null, and setComponent(null)
            // leaves the intent to be resolved by its action and data.
            intent.setComponent(componentName);
            context.startActivity(intent);
        } catch (Exception e) { // 抛出异常就直接打开设置页面
            // Any exception, such as no activity matching the chosen component, falls back to the
            // general settings screen, again started in a new task.
            intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
