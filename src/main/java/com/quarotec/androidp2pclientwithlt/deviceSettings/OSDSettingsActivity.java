/*
 * Lets the user edit a device's video overlay: whether it is shown, the title text, and which
 * corner the title and the time sit in. onCreate copies the shared video config into mVideoCfg
 * through an XML round trip, and loadConfigToUI fills the switch, the title field and the two
 * corner fields from that copy. Corner choices are kept as menu indexes in mTitlePos and mTimePos
 * until save. On save, onClick turns them back into PosX/PosY pairs and sends the overlay XML with
 * command 525. Event waits for a reply carrying that same code, then stores the edited copy as the
 * shared config and closes the screen; DialogTimeoutChecker shows a failure dialog if no reply
 * comes in time.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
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
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.listener.OnMenuItemClickListener;
import com.kongzue.dialog.v2.BottomMenu;
import com.suke.widget.SwitchButton;

import deadline.statebutton.StateButton;

import ipc.android.sdk.com.NetSDK_Media_Video_Config;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OSDSettingsActivity extends SettingBaseActivity implements View.OnClickListener {

    private static final String TAG = "OSDSettingsActivity";
    /**
     * Corner indexes in the same order as the four entries each bottom menu lists, so a menu's
     * which_item can be stored directly; left/right becomes PosX "0"/"1" and top/bottom becomes
     * PosY "0"/"1".
     */
    private static final int POS_LEFT_UP = 0;
    private static final int POS_LEFT_BOTTOM = 1;
    private static final int POS_RIGHT_UP = 2;
    private static final int POS_RIGHT_BOTTOM = 3;

    @BindView(R.id.btn_save) StateButton btn_save;
    @BindView(R.id.main_toolbar_iv_left) Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right) Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title) TextView toolbar_title;
    @BindView(R.id.id_toolbar_normal) RelativeLayout toolbar_normal;
    @BindView(R.id.sb_open_or_off) SwitchButton sb_open_or_off;
    @BindView(R.id.le_title_name) SjLineEdit le_title_name;
    @BindView(R.id.le_title_pos) SjLineEdit le_title_pos;
    @BindView(R.id.le_time_pos) SjLineEdit le_time_pos;
    @BindView(R.id.wait_spin_view) LoadingSpinView wait_spin_view;

    Typeface mIconfont;
    /**
     * Working copy of the shared video config. It is null if the XML copy in onCreate failed, and
     * then save refuses to run and loadConfigToUI leaves the widgets unset.
     */
    NetSDK_Media_Video_Config mVideoCfg;
    /**
     * Started on save and stopped by Event or onDestroy; if it runs out first, its listener hides
     * the spinner and shows the failure dialog.
     */
    DialogTimeoutChecker timeoutChecker = null;

    /**
     * Selected corner index, 0 to 3, for the title and the time; set by loadConfigToUI or by a
     * menu tap, and read only when saving.
     */
    int mTitlePos = 0;
    int mTimePos = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_osdsettings);
        // Binding has to happen before any use of the annotated views below.
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        // Registered here and unregistered in onDestroy, so the save reply reaches Event only
        // while this screen exists.
        EventBus.getDefault().register(this); //注册EventBus

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(getString(R.string.video_osd));
        main_toolbar_iv_left.setOnClickListener(this);
        // Runs only when a save gets no matching reply before the checker's limit.
        timeoutChecker = DialogTimeoutChecker.createChecker(this, wait_spin_view, new DialogTimeoutChecker.OnTimeOutListener() {
            @Override public void onTimeOut(Object obj) {
                wait_spin_view.hide();
                TipDialogs.showNormalInfoDialog(OSDSettingsActivity.this,
                        getString(R.string.error),
                        getString(R.string.setting_change_fail),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        });
        le_title_name.initTextInput(R.string.title);
        le_title_name.getLeftTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The position field is read-only, and tapping its input opens a four-item corner menu
        // instead; the tapped index goes straight into mTitlePos and the tapped text is shown, so
        // index and label stay in step.
        le_title_pos.initTextInput(R.string.title_pos)
                .setContentEditable(false)
                .getInputEdit().setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        ArrayList<String> menuTxts = new ArrayList<>();
                        menuTxts.add(getString(R.string.left_top));
                        menuTxts.add(getString(R.string.left_bottom));
                        menuTxts.add(getString(R.string.right_up));
                        menuTxts.add(getString(R.string.right_bottom));
                        BottomMenu.show(
                                OSDSettingsActivity.this,
                                menuTxts,
                                new OnMenuItemClickListener() {
                                    @Override
                                    public void onClick(String text, int which_item) {
                                        mTitlePos = which_item;
                                        le_title_pos.setContent(text);
                                    }
                                },
                                true,
                                getString(R.string.cancel))
                                .setTitle(getString(R.string.title_pos));
                    }
                });
        le_title_pos.getLeftTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Same picker as for the title, but it writes mTimePos and the time field.
        le_time_pos.initTextInput(R.string.time_pos)
                .setContentEditable(false)
                .getInputEdit().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ArrayList<String> menuTxts = new ArrayList<>();
                menuTxts.add(getString(R.string.left_top));
                menuTxts.add(getString(R.string.left_bottom));
                menuTxts.add(getString(R.string.right_up));
                menuTxts.add(getString(R.string.right_bottom));
                BottomMenu.show(
                        OSDSettingsActivity.this,
                        menuTxts,
                        new OnMenuItemClickListener() {
                            @Override
                            public void onClick(String text, int which_item) {
                                mTimePos = which_item;
                                le_time_pos.setContent(text);
                            }
                        },
                        true,
                        getString(R.string.cancel))
                        .setTitle(getString(R.string.time_pos));
            }
        });
        le_time_pos.getLeftTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        btn_save.setOnClickListener(this);
        // Work on a copy so the device config is only replaced after a successful save
        try {
            Log.d(TAG, "Video config:" + CurrentCtrl.getInstance().getCurrentCtrl().m_video_config.toXMLString());
            // Serialising to XML and parsing into a new object gives a separate instance, so the
            // field writes on save change only mVideoCfg.
            mVideoCfg = (NetSDK_Media_Video_Config) new NetSDK_Media_Video_Config().fromXML(
                    CurrentCtrl.getInstance().getCurrentCtrl().m_video_config.toXMLString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "video config transfer fail!!!");
            // On failure the source XML is logged again for diagnosis, with its own failure caught
            // too, so onCreate still reaches loadConfigToUI.
            try {
                Log.i(TAG, "=====!"+CurrentCtrl.getInstance().getCurrentCtrl().m_video_config.toXMLString());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        loadConfigToUI();;
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy.");
        EventBus.getDefault().unregister(this); //注销EventBus
        // Stopping the checker keeps its timeout dialog from firing on a destroyed activity; the
        // try also covers a checker that is already null.
        try {
            timeoutChecker.stop();
            timeoutChecker = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void onClick(View v) {
        switch(v.getId()){
            case R.id.main_toolbar_iv_left: {
                OSDSettingsActivity.this.finish();
            } break;
            case R.id.btn_save: {
                // Titles longer than 128 characters are rejected before anything is changed or
                // sent, and the field shakes to point at the problem.
                if (le_title_name.getInputString().length() > 128) {
                    Toast.makeText(this, getString(R.string.input_text_too_long), Toast.LENGTH_SHORT).show();
                    le_title_name.shake();
                    return;
                }
                // A null copy means onCreate could not read the device config, so there is nothing
                // to edit or send.
                if (mVideoCfg == null) {
                    Toast.makeText(this, getString(R.string.setting_change_fail), Toast.LENGTH_SHORT).show();
                    return;
                }
                btn_save.setText(R.string.tip_waitting);
                mVideoCfg.addHead(false);

                // The switch becomes "1" or "0"; loadConfigToUI reads every value other than "0"
                // as on.
                mVideoCfg.overlay.Enable = sb_open_or_off.isChecked()?"1":"0";
                mVideoCfg.overlay.titleOverlay.Title = le_title_name.getInputString();
                // Both title fields get the same input string.
                mVideoCfg.overlay.titleOverlay.TitleUtf8 = le_title_name.getInputString();
                // Example: mTitlePos 2 (right up) gives PosX "1" and PosY "0". An index outside 0
                // to 3 reaches default and leaves the existing position untouched.
                switch (mTitlePos) {
                    case POS_LEFT_UP: {
                        mVideoCfg.overlay.titleOverlay.PosX = "0";
                        mVideoCfg.overlay.titleOverlay.PosY = "0";
                    } break;
                    case POS_LEFT_BOTTOM: {
                        mVideoCfg.overlay.titleOverlay.PosX = "0";
                        mVideoCfg.overlay.titleOverlay.PosY = "1";
                    } break;
                    case POS_RIGHT_UP: {
                        mVideoCfg.overlay.titleOverlay.PosX = "1";
                        mVideoCfg.overlay.titleOverlay.PosY = "0";
                    } break;
                    case POS_RIGHT_BOTTOM: {
                        mVideoCfg.overlay.titleOverlay.PosX = "1";
                        mVideoCfg.overlay.titleOverlay.PosY = "1";
                    } break;
                    default: break;
                }

                switch (mTimePos) {
                    case POS_LEFT_UP: {
                        mVideoCfg.overlay.timeOverlay.PosX = "0";
                        mVideoCfg.overlay.timeOverlay.PosY = "0";
                    } break;
                    case POS_LEFT_BOTTOM: {
                        mVideoCfg.overlay.timeOverlay.PosX = "0";
                        mVideoCfg.overlay.timeOverlay.PosY = "1";
                    } break;
                    case POS_RIGHT_UP: {
                        mVideoCfg.overlay.timeOverlay.PosX = "1";
                        mVideoCfg.overlay.timeOverlay.PosY = "0";
                    } break;
                    case POS_RIGHT_BOTTOM: {
                        mVideoCfg.overlay.timeOverlay.PosX = "1";
                        mVideoCfg.overlay.timeOverlay.PosY = "1";
                    } break;
                    default: break;
                }

                // The checker starts before the request is sent, so even a reply that arrives at
                // once finds it running for Event to stop.
                timeoutChecker.start(6000L);
                wait_spin_view.show();

                // Only the overlay part of the copy is sent; the shared config stays as it was
                // until the reply arrives.
                CurrentCtrl.getInstance().getCurrentCtrl().P2PSetDevConfig(
                        525, mVideoCfg.getOverlayXMLString());
            } break;
            default: break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        // ThreadMode.MAIN delivers this on the main thread, which the view updates below need.
        if (msg._msg_type == EventMsg.LAN_SETTING_EXCHANGE_RESULT) { //设置参数返回的消息
            try {
                EventMsg.LanSettingExchangeResult cmdResult = (EventMsg.LanSettingExchangeResult)msg._msg_body;
                // The reply body is not examined: a result carrying the same code 525 that save
                // sent counts as success, so the copy becomes the shared config and the screen
                // closes. Other codes are ignored and leave the timeout running.
                if (cmdResult.cmd == 525) {
                    wait_spin_view.hide();
                    timeoutChecker.stop();
                    btn_save.setText(R.string.save);
                    Toast.makeText(this, getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
                    CurrentCtrl.getInstance().getCurrentCtrl().m_video_config = mVideoCfg;
                    OSDSettingsActivity.this.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies mVideoCfg into the widgets and sets both position indexes; any exception, such as a
     * null copy or a missing overlay field, stops the fill at that point and is only logged.
     */
    void loadConfigToUI () {
        try {
            NetSDK_Media_Video_Config.Overlay overlay = mVideoCfg.overlay;
            sb_open_or_off.setChecked(! overlay.Enable.equals("0") );
            NetSDK_Media_Video_Config.TitleOverlay titleOverlay = overlay.titleOverlay;
            le_title_name.setContent(titleOverlay.TitleUtf8);
            // Only the exact pairs 0/0, 0/1 and 1/0 are matched. Any other pair, for example PosX
            // "2" with PosY "0", shows as right bottom, and saving without changes then writes
            // "1"/"1".
            if (titleOverlay.PosX.equals("0") && titleOverlay.PosY.equals("0")) {
                mTitlePos = POS_LEFT_UP;
                le_title_pos.setContent(getString(R.string.left_top));
            } else if (titleOverlay.PosX.equals("0") && titleOverlay.PosY.equals("1")) {
                mTitlePos = POS_LEFT_BOTTOM;
                le_title_pos.setContent(getString(R.string.left_bottom));
            } else if (titleOverlay.PosX.equals("1") && titleOverlay.PosY.equals("0")) {
                mTitlePos = POS_RIGHT_UP;
                le_title_pos.setContent(getString(R.string.right_up));
            } else {
                mTitlePos = POS_RIGHT_BOTTOM;
                le_title_pos.setContent(getString(R.string.right_bottom));
            }

            NetSDK_Media_Video_Config.TimeOverlay timeOverlay = overlay.timeOverlay;
            // Same mapping as for the title.
            if (timeOverlay.PosX.equals("0") && timeOverlay.PosY.equals("0")) {
                mTimePos = POS_LEFT_UP;
                le_time_pos.setContent(getString(R.string.left_top));
            } else if (timeOverlay.PosX.equals("0") && timeOverlay.PosY.equals("1")) {
                mTimePos = POS_LEFT_BOTTOM;
                le_time_pos.setContent(getString(R.string.left_bottom));
            } else if (timeOverlay.PosX.equals("1") && timeOverlay.PosY.equals("0")) {
                mTimePos = POS_RIGHT_UP;
                le_time_pos.setContent(getString(R.string.right_up));
            } else {
                mTimePos = POS_RIGHT_BOTTOM;
                le_time_pos.setContent(getString(R.string.right_bottom));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
