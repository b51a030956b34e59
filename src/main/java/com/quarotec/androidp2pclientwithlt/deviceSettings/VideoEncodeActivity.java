/*
 * Lets the user view and change the video encoding of a device's main and sub streams, then sends
 * the edited configuration through P2PSetDevConfig. onCreate copies the controller's cached video
 * config, and loadConfigToUI pairs each stream's encode entry with a matching media capability to
 * fill the codec menus, bitrate presets and allowed ranges. The menu and segment handlers update
 * the fields, and a codec pick is written straight into the copy. A save checks the typed bitrate
 * and frame rate against the ranges, writes them into the copy, sends it and starts a six-second
 * timeout. A result event for the same command ends the wait, caches a copy as the controller's
 * config and reloads the UI; the timeout instead shows an error.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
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
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.listener.OnMenuItemClickListener;
import com.kongzue.dialog.v2.BottomMenu;
import com.sevenheaven.segmentcontrol.SegmentControl;

import deadline.statebutton.StateButton;

import ipc.android.sdk.com.NetSDK_Media_Capability;
import ipc.android.sdk.com.NetSDK_Media_Video_Config;
import ipc.android.sdk.com.NetSDK_Media_Video_Config.EncodeConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shared state is split by stream: the main fields pair with encode entry Stream "1" and
 * capability stream_type "0", the sub fields with Stream "2" and stream_type "1". loadConfigToUI
 * rewrites the lists, ranges and curr_* values, and the view callbacks and the MAIN-mode
 * subscriber read them.
 */
public class VideoEncodeActivity extends SettingBaseActivity implements View.OnClickListener {

    private static final String TAG = "VideoEncodeActivity";

    @BindView(R.id.btn_save_main)
    StateButton btn_save_main;

    @BindView(R.id.btn_save_sub)
    StateButton btn_save_sub;

    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;

    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;

    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;

    @BindView(R.id.toolbar_title)
    TextView toolbar_title;

    //primary stream
    @BindView(R.id.le_main_codec)
    SjLineEdit le_main_codec;
    @BindView(R.id.le_main_stream_framerate)
    SjLineEdit le_main_stream_framerate;
    @BindView(R.id.le_main_stream_custom_bitrate)
    SjLineEdit le_main_stream_custom_bitrate;

    //sub stream
    @BindView(R.id.le_sub_codec)
    SjLineEdit le_sub_codec;
    @BindView(R.id.le_sub_stream_framerate)
    SjLineEdit le_sub_stream_framerate;
    @BindView(R.id.le_sub_stream_custom_bitrate)
    SjLineEdit le_sub_stream_custom_bitrate;

    @BindView(R.id.main_stream_quality_list_view)
    SegmentControl main_stream_quality_list_view;

    @BindView(R.id.sub_stream_quality_list_view)
    SegmentControl sub_stream_quality_list_view;

    @BindView(R.id.main_stream_bitrate_range)
    TextView main_stream_bitrate_range;

    @BindView(R.id.main_stream_framerate_range)
    TextView main_stream_framerate_range;

    @BindView(R.id.main_custom_bitrate_layout)
    LinearLayout main_custom_bitrate_layout;

    @BindView(R.id.sub_custom_bitrate_layout)
    LinearLayout sub_custom_bitrate_layout;

    @BindView(R.id.sub_stream_bitrate_range)
    TextView sub_stream_bitrate_range;

    @BindView(R.id.sub_stream_framerate_range)
    TextView sub_stream_framerate_range;

    @BindView(R.id.wait_spin_view)
    LoadingSpinView wait_spin_view;

    @BindView(R.id.id_main_stream_settings_layout)
    LinearLayout id_main_stream_settings_layout;

    @BindView(R.id.id_sub_stream_settings_layout)
    LinearLayout id_sub_stream_settings_layout;


    /**
     * Guards each pending save: onClick starts it, and the result event or onDestroy stops it.
     */
    DialogTimeoutChecker timeoutChecker = null;
    Typeface mIconfont;
    /**
     * Codec names offered in the main stream menu, one per distinct codec among capabilities with
     * stream_type "0", rebuilt on each loadConfigToUI; the next list does the same for stream_type
     * "1".
     */
    ArrayList<String> EncodeFormatList0 = new ArrayList<>();
    ArrayList<String> EncodeFormatList1 = new ArrayList<>();

    /**
     * Six bitrate presets as text, indexed like the segment control: 0 is the encode entry's own
     * BitRate (the custom slot), then min, midpoint of min and default, default, midpoint of
     * default and max, and max.
     */
    ArrayList<String> main_bitrate_list = new ArrayList<>();
    /**
     * Bitrate limits from the matched capability; they stay 0 until one is loaded, and the save
     * check compares against them inclusively.
     */
    int main_max_bitrate = 0;
    int main_min_bitrate = 0;
    /**
     * Frame-rate limits used before any capability is loaded; they also bound the frame-rate menu,
     * which lists every whole number from min to max.
     */
    int main_max_framerate = 20;
    int main_min_framerate = 1;

    ArrayList<String> sub_bitrate_list = new ArrayList<>();
    int sub_max_bitrate = 0;
    int sub_min_bitrate = 0;
    int sub_max_framerate = 20;
    int sub_min_framerate = 1;

    /**
     * Defaults replaced by the encode entry's BitRate and FrameRate when loadConfigToUI finds a
     * capability, and by the parsed field text on save.
     */
    int curr_main_bitrate = 800;
    int curr_main_framerate = 1;

    int curr_sub_bitrate = 800;
    int curr_sub_framerate = 1;

    /**
     * Working copy of the controller's video config. Codec picks and saved values are written
     * here, and the whole object is serialized on each save; the controller's cached config is
     * replaced only after a successful result.
     */
    NetSDK_Media_Video_Config mVideoCfg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_encode);
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        // Registered before the possible early finish below, so onDestroy's unregister has a
        // matching registration even when the config copy fails.
        EventBus.getDefault().register(this);

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);

        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(getString(R.string.video_encode));
        main_toolbar_iv_left.setOnClickListener(this);

        // If no matching result arrives in time, the wait state set by a save is undone: spinner
        // hidden, both buttons back to the save label, and an error dialog the user dismisses.
        // mVideoCfg keeps the unsent edits.
        timeoutChecker = DialogTimeoutChecker.createChecker(this, wait_spin_view, new DialogTimeoutChecker.OnTimeOutListener() {
            @Override
            public void onTimeOut(Object extra) {
                wait_spin_view.hide();
                btn_save_main.setText(R.string.save);
                btn_save_sub.setText(R.string.save);
                TipDialogs.showNormalInfoDialog(VideoEncodeActivity.this, getString(R.string.error), getString(R.string.setting_change_fail), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
            }
        });

        // The codec field cannot be typed into; tapping it opens a menu of the codecs listed for
        // the main stream.
        le_main_codec.initTextInput(R.string.encode).setContentEditable(false).getInputEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomMenu.show( VideoEncodeActivity.this , EncodeFormatList0 , new OnMenuItemClickListener() {
                    @Override
                    public void onClick ( String text, int index ) {
                        // The codec is written straight into the pending config, and the UI is
                        // reloaded. Reloading can pick a different capability, with new ranges,
                        // for the same resolution. A codec with no capability for it is not applied.
                        EncodeConfig cfg = findEncCfg(mVideoCfg.encode.EncodeList,"1");
                        if (cfg != null && !hasVideoCap("0", text, cfg.Resolution)) {
                            Toast.makeText(VideoEncodeActivity.this, R.string.tip_out_of_range, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (cfg != null) {
                            cfg.EncodeFormat = text;
                            Log.i(TAG, "EncodeConfig set format " + cfg.EncodeFormat);
                        } else {
                            Log.w(TAG, "EncodeConfig not found");
                        }
                        loadConfigToUI();
                    }
                },true,getString(R.string.cancel)).setTitle(getString(R.string.encode));
            }
        });

        le_sub_codec.initTextInput(R.string.encode).setContentEditable(false).getInputEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomMenu.show( VideoEncodeActivity.this , EncodeFormatList1 , new OnMenuItemClickListener() {
                    @Override
                    public void onClick ( String text, int index ) {
                        // Sub stream mirror of the main codec handler: encode entry Stream "2" is
                        // checked against capabilities of stream_type "1" at the entry's current
                        // resolution before the codec is written.
                        EncodeConfig cfg = findEncCfg(mVideoCfg.encode.EncodeList,"2");
                        if (cfg != null && !hasVideoCap("1", text, cfg.Resolution)) {
                            Toast.makeText(VideoEncodeActivity.this, R.string.tip_out_of_range, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (cfg != null) {
                            cfg.EncodeFormat = text;
                        } else {
                            Log.w(TAG, "EncodeConfig not found");
                        }
                        loadConfigToUI();
                    }
                },true,getString(R.string.cancel)).setTitle(getString(R.string.encode));
            }
        });

        // The custom bitrate fields start editable with no label; loadConfigToUI and the segment
        // handlers then lock or unlock them depending on which preset is chosen.
        le_main_stream_custom_bitrate.initTextInput(R.string.empty_txt);
        le_sub_stream_custom_bitrate.initTextInput(R.string.empty_txt);

        le_main_stream_framerate.initTextInput(R.string.framerate).setContentEditable(false).getInputEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is rebuilt on every tap from the current limits, so it follows range
                // changes made by a reload. With limits 1 and 25 it holds 25 entries, "1" to "25".
                ArrayList<String> framerate_list = new ArrayList<>();
                for (int i = main_min_framerate ; i<= main_max_framerate ; i++) {
                    framerate_list.add(String.valueOf(i));
                }
                BottomMenu.show( VideoEncodeActivity.this , framerate_list , new OnMenuItemClickListener() {
                    @Override
                    public void onClick ( String text, int index ) {
                        // The value comes from the menu position, not the text: index 4 with a
                        // minimum of 1 gives 5.
                        curr_main_framerate = main_min_framerate + index;
                        le_main_stream_framerate.setContent( String.valueOf(curr_main_framerate) );
                    }
                },true,getString(R.string.cancel)).setTitle(getString(R.string.tip_select_framerate));
            }
        });

        le_sub_stream_framerate.initTextInput(R.string.framerate).setContentEditable(false).getInputEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same construction as the main menu, using the sub stream's limits.
                ArrayList<String> framerate_list = new ArrayList<>();
                for (int i = sub_min_framerate ; i<= sub_max_framerate ; i++) {
                    framerate_list.add(String.valueOf(i));
                }
                BottomMenu.show( VideoEncodeActivity.this , framerate_list , new OnMenuItemClickListener() {
                    @Override
                    public void onClick ( String text, int index ) {
                        curr_sub_framerate = sub_min_framerate + index;
                        le_sub_stream_framerate.setContent( String.valueOf(curr_sub_framerate) );
                    }
                },true,getString(R.string.cancel)).setTitle(getString(R.string.tip_select_framerate));
            }
        });

        main_stream_quality_list_view.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                // The preset text becomes the current bitrate and fills the field. Index 0 is the
                // encode entry's stored bitrate and leaves the field editable for a custom value;
                // the other five lock it and grey its text. Save reads the field, not
                // curr_main_bitrate.
                curr_main_bitrate = Integer.parseInt(main_bitrate_list.get(index));
                le_main_stream_custom_bitrate.setContent(main_bitrate_list.get(index));
                if (index != 0) {//非自定义内容，不可编辑
                    le_main_stream_custom_bitrate.setContentEditable(false);
                    le_main_stream_custom_bitrate.setContenColor(getResources().getColor(R.color.diablefont));
                } else {
                    le_main_stream_custom_bitrate.setContentEditable(true);
                    le_main_stream_custom_bitrate.resetContenColor();
                }
            }
        });

        sub_stream_quality_list_view.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                // Same as the main handler, indexed into sub_bitrate_list.
                curr_sub_bitrate = Integer.parseInt(sub_bitrate_list.get(index));
                le_sub_stream_custom_bitrate.setContent(sub_bitrate_list.get(index));
                if (index != 0) {//非自定义内容，不可编辑
                    le_sub_stream_custom_bitrate.setContentEditable(false);
                    le_sub_stream_custom_bitrate.setContenColor(getResources().getColor(R.color.diablefont));
                } else {
                    le_sub_stream_custom_bitrate.setContentEditable(true);
                    le_sub_stream_custom_bitrate.resetContenColor();
                }
            }
        });

        btn_save_main.setOnClickListener(this);
        btn_save_sub.setOnClickListener(this);

        try {
            // The XML round-trip builds a separate object, so edits here don't reach the
            // controller's cached m_video_config until a save succeeds. Any exception, including
            // one from a null cached config, is only logged and leaves mVideoCfg null.
            mVideoCfg = (NetSDK_Media_Video_Config) new NetSDK_Media_Video_Config().fromXML(CurrentCtrl.getInstance().getCurrentCtrl().m_video_config.toXMLString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "video config transfer fail!!!");
            try {
                // This second read of the cached config has its own try because it can throw as
                // well.
                Log.i(TAG, "=====!" + CurrentCtrl.getInstance().getCurrentCtrl().m_video_config.toXMLString());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // Without a copy nothing can be shown or edited, so the screen closes before
        // loadConfigToUI, which dereferences mVideoCfg.
        if (mVideoCfg == null) {
            finish();
            return;
        }
        loadConfigToUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy.");
        EventBus.getDefault().unregister(this);
        try {
            // Stops any pending timeout; an exception here is only printed.
            timeoutChecker.stop();
            timeoutChecker = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Linear search returning the first entry whose Stream text equals stream_type exactly, or
     * null when none does or the list is empty. Callers pass "1" for the main stream and "2" for
     * the sub stream.
     */
    EncodeConfig findEncCfg(List<EncodeConfig> encodeList ,  String stream_type) {
        Iterator it = encodeList.iterator();
        while (it.hasNext()) {
            EncodeConfig cfg = (EncodeConfig) it.next();
            if (cfg.Stream.equals(stream_type)) {
                return cfg;
            }
        }
        return null;
    }

    /**
     * True only when some capability of the current controller has the same stream_type, codec and
     * resolution, compared as exact text. The codec menus use it to refuse a codec the device
     * lists no capability for at the stream's current resolution.
     */
    private boolean hasVideoCap(String streamType, String codec, String resolution) {
        for (NetSDK_Media_Capability.VideoCap vcap : CurrentCtrl.getInstance().getCurrentCtrl().m_media_capability.videoCaps) {
            if (vcap.stream_type.equals(streamType) && vcap.codec.equals(codec) && vcap.resolution.equals(resolution)) {
                return true;
            }
        }
        return false;
    }

    /**
     * set BitRateQuality parameter for main stream
     */
    void setMainStreamQualityParam(EncodeConfig cfg) {
        // Starts at "0", the custom slot, and switches to the first preset index from 1 to 5 whose
        // text equals the current bitrate. Example: presets
        // ["1000","256","1152","2048","3072","4096"] with curr_main_bitrate 2048 give "3"; 1500
        // matches none and stays "0". The comparison is textual, so a capability value written as
        // "0256" would not match 256.
        cfg.BitRateQuality = "0";
        try {
            for (int i = 1; i < main_bitrate_list.size(); i++) {
                if (String.valueOf(curr_main_bitrate).equals(main_bitrate_list.get(i))) {
                    cfg.BitRateQuality = String.valueOf(i);
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * set BitRateQuality parameter for sub stream
     */
    void setSubStreamQualityParam(EncodeConfig cfg) {
        // Same rule as the main version, over sub_bitrate_list and curr_sub_bitrate.
        cfg.BitRateQuality = "0";
        try {
            for (int i = 1; i < sub_bitrate_list.size(); i++) {
                if (String.valueOf(curr_sub_bitrate).equals(sub_bitrate_list.get(i))) {
                    cfg.BitRateQuality = String.valueOf(i);
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Values come from the text fields, not the curr_* fields, so a typed custom bitrate
            // is what gets checked and sent.
            case R.id.btn_save_main: {
                int bitrate = 0;
                int framerate = 0;
                try {
                    bitrate = Integer.parseInt(le_main_stream_custom_bitrate.getInputString());
                    framerate = Integer.parseInt(le_main_stream_framerate.getInputString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A non-numeric or empty field ends the save here; nothing is sent and the
                    // button keeps its label.
                    break;
                }
                // Both limits are inclusive: with a range of 256 to 4096, 256 and 4096 pass, while
                // 4097 shakes the field and shows a toast.
                if (bitrate < main_min_bitrate || bitrate > main_max_bitrate) {
                    le_main_stream_custom_bitrate.shake();
                    Toast.makeText(this,R.string.tip_out_of_range,Toast.LENGTH_SHORT).show();
                    return;
                }
                // An out-of-range frame rate shakes its field without a toast.
                if (framerate < main_min_framerate || framerate > main_max_framerate) {
                    le_main_stream_framerate.shake();
                    return;
                }
                // The label and spinner mark the wait; the result event or the timeout resets
                // them.
                btn_save_main.setText(R.string.tip_waitting);
                mVideoCfg.addHead(false);
                // The main stream's encode entry is the one whose Stream is "1".
                EncodeConfig config = findEncCfg(mVideoCfg.encode.EncodeList,"1");
                // This runs after curr_main_bitrate takes the parsed text, so the quality index
                // matches the bitrate that is sent.
                curr_main_bitrate = bitrate;
                curr_main_framerate = framerate;
                setMainStreamQualityParam(config);
                config.BitRate = String.valueOf(curr_main_bitrate);
                config.FrameRate = String.valueOf(curr_main_framerate);
                // 6 * 1000 ms gives the device six seconds to reply.
                timeoutChecker.start(6 * 1000);
                wait_spin_view.show();
                // The whole working config is sent, so a sub stream codec picked but not yet saved
                // goes out with this main save too. The result event matches on this same command
                // number.
                CurrentCtrl.getInstance().getCurrentCtrl().P2PSetDevConfig(523, mVideoCfg.toXMLString() );//发送参数到设备端
                break;
            }
            // Mirror of the main save, for encode entry Stream "2" and the sub stream limits.
            case R.id.btn_save_sub: {
                int bitrate = 0;
                int framerate = 0;
                try {
                    bitrate = Integer.parseInt(le_sub_stream_custom_bitrate.getInputString());
                    framerate = Integer.parseInt(le_sub_stream_framerate.getInputString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    break;
                }
                if (bitrate < sub_min_bitrate || bitrate > sub_max_bitrate) {
                    le_sub_stream_custom_bitrate.shake();
                    Toast.makeText(this,R.string.tip_out_of_range,Toast.LENGTH_SHORT).show();
                    return;
                }
                if (framerate < sub_min_framerate || framerate > sub_max_framerate) {
                    le_sub_stream_framerate.shake();
                    return;
                }
                btn_save_sub.setText(R.string.tip_waitting);
                mVideoCfg.addHead(false);
                EncodeConfig config = findEncCfg(mVideoCfg.encode.EncodeList,"2");
                // This runs after curr_sub_bitrate takes the parsed text, so the quality index
                // matches the bitrate that is sent.
                curr_sub_bitrate = bitrate;
                curr_sub_framerate = framerate;
                setSubStreamQualityParam(config);
                config.BitRate = String.valueOf(curr_sub_bitrate);
                config.FrameRate = String.valueOf(curr_sub_framerate);
                timeoutChecker.start(6 * 1000);
                wait_spin_view.show();
                CurrentCtrl.getInstance().getCurrentCtrl().P2PSetDevConfig(523, mVideoCfg.toXMLString() );//发送参数到设备端
                break;
            }
            case R.id.main_toolbar_iv_left:{
                finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Delivered on the main thread by EventBus. Only LAN_SETTING_EXCHANGE_RESULT with the command
     * number used by both saves is acted on; other messages pass through untouched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        switch (msg._msg_type) {
            case EventMsg.LAN_SETTING_EXCHANGE_RESULT: {
                try {
                    EventMsg.LanSettingExchangeResult result = (EventMsg.LanSettingExchangeResult) msg._msg_body;
                    if (result.cmd == 523) {
                        wait_spin_view.hide();
                        timeoutChecker.stop();
                        // Either save could be pending, so both labels are restored.
                        btn_save_main.setText(R.string.save);
                        btn_save_sub.setText(R.string.save);
                        Toast.makeText(this, getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
                        // A copy of the edited config becomes the cached config only on success. A timeout
                        // leaves the cache as it was, but local edits stay in mVideoCfg.
                        CurrentCtrl.getInstance().getCurrentCtrl().m_video_config = (NetSDK_Media_Video_Config) new NetSDK_Media_Video_Config().fromXML(mVideoCfg.toXMLString());//buffer the config
                        // Reloading from mVideoCfg shows what was sent, with the sent bitrate as
                        // the custom preset and selected if it equals one of the other presets.
                        loadConfigToUI();
                    }
                } catch (Exception ex) {
                    // A body of another type, or a failure while caching, is printed and skipped;
                    // if this happens before the spinner is hidden, the timeout later reports
                    // failure.
                    ex.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Rebuilds all derived UI state from mVideoCfg and the controller's media capability. Runs at
     * start, after each codec pick and after a successful save; each run starts from cleared
     * lists, so entries never pile up.
     */
    void loadConfigToUI() {
        EncodeFormatList0.clear();
        EncodeFormatList1.clear();
        main_bitrate_list.clear();
        sub_bitrate_list.clear();
        NetSDK_Media_Video_Config.Encode encode = mVideoCfg.encode;
        NetSDK_Media_Capability media_capability = CurrentCtrl.getInstance().getCurrentCtrl().m_media_capability;
        NetSDK_Media_Video_Config.EncodeConfig mStream = null;
        NetSDK_Media_Capability.VideoCap mVideoCap = null;
        NetSDK_Media_Video_Config.EncodeConfig sStream = null;
        NetSDK_Media_Capability.VideoCap sVideoCap = null;
        // For every capability, its codec is added once to the matching stream's menu, then every
        // encode entry is tested against it, so each capability and entry pair is visited.
        for (NetSDK_Media_Capability.VideoCap vcap: media_capability.videoCaps) {
            if(vcap.stream_type.equals("0")) {//主码流：stream_type=0
                if (!EncodeFormatList0.contains(vcap.codec)) {
                    EncodeFormatList0.add(vcap.codec);
                }
            }else if(vcap.stream_type.equals("1")){//子码流：stream_type=1
                if (!EncodeFormatList1.contains(vcap.codec)) {
                    EncodeFormatList1.add(vcap.codec);
                }
            }
            for (NetSDK_Media_Video_Config.EncodeConfig config : encode.EncodeList) {
                try {
                    // Encode entries count streams from 1 and capabilities from 0, so Stream "1"
                    // is compared with stream_type "0" and "2" with "1". A non-numeric Stream
                    // throws, is printed, and skips only that pair.
                    int stype = Integer.valueOf(config.Stream).intValue() - 1 ;
                    if (vcap.stream_type.equals(String.valueOf(stype))
                            && vcap.codec.equals(config.EncodeFormat)
                            && vcap.resolution.equals(config.Resolution)) {//筛选出正确的码流信息及编码格式
                        // A later matching pair overwrites an earlier one, so the last capability
                        // in the list that matches on type, codec and resolution wins.
                        if(vcap.stream_type.equals("0")){//主码流：stream_type=0
                            mVideoCap = vcap;
                            mStream = config;
                        }else if(vcap.stream_type.equals("1")){//子码流：stream_type=1
                            sVideoCap = vcap;
                            sStream = config;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        //Set main stream paramters
        if (mVideoCap == null) {
            // With no matching capability the whole main section is hidden, and this method has no
            // branch that shows it again; the limits keep their previous values and the preset
            // list stays empty.
            Log.w(TAG, "main stream capability not found.");
            id_main_stream_settings_layout.setVisibility(View.GONE);
        } else {
            try {
                // The parses below run in order; if one fails, the fields set before it keep their
                // new values and the preset list stays empty, since all adds come after the
                // parses.
                le_main_codec.setContent(mStream.EncodeFormat);
                curr_main_bitrate = Integer.parseInt(mStream.BitRate);
                curr_main_framerate = Integer.parseInt(mStream.FrameRate);
                main_max_framerate = Integer.parseInt(mVideoCap.max_frame_rate);
                main_min_framerate = Integer.parseInt(mVideoCap.min_frame_rate);
                main_min_bitrate = Integer.parseInt(mVideoCap.min_bit_rate);
                main_max_bitrate = Integer.parseInt(mVideoCap.max_bit_rate);
                // bit_rate is the capability's default, used as the middle preset.
                int bitrate = Integer.parseInt(mVideoCap.bit_rate);//defualt

                // Preset order matches the segment control. Example: min 256, default 2048, max
                // 4096 and a stored BitRate of 1000 give
                // ["1000","256","1152","2048","3072","4096"].
                main_bitrate_list.add(mStream.BitRate);
                main_bitrate_list.add(mVideoCap.min_bit_rate);
                // Integer division truncates: min 255 and default 2048 give 1151.
                int btr_medium_low = (main_min_bitrate + bitrate) / 2;
                main_bitrate_list.add(String.valueOf(btr_medium_low));
                main_bitrate_list.add(String.valueOf(bitrate));
                int btr_medium_hight = (main_max_bitrate + bitrate) / 2;
                main_bitrate_list.add(String.valueOf(btr_medium_hight));
                main_bitrate_list.add(mVideoCap.max_bit_rate);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        //Set sub stream configs
        if (sVideoCap == null) {
            Log.w(TAG, "sub stream capability not found.");
            id_sub_stream_settings_layout.setVisibility(View.GONE);
        } else {
            try {
                // Same derivation as the main stream, from the sub entry and its capability.
                le_sub_codec.setContent(sStream.EncodeFormat);
                curr_sub_bitrate = Integer.parseInt(sStream.BitRate);
                curr_sub_framerate = Integer.parseInt(sStream.FrameRate);
                sub_max_framerate = Integer.parseInt(sVideoCap.max_frame_rate);
                sub_min_framerate = Integer.parseInt(sVideoCap.min_frame_rate);
                sub_min_bitrate = Integer.parseInt(sVideoCap.min_bit_rate);
                sub_max_bitrate = Integer.parseInt(sVideoCap.max_bit_rate);
                int sbitrate = Integer.parseInt(sVideoCap.bit_rate);//defualt

                sub_bitrate_list.add(sStream.BitRate);
                sub_bitrate_list.add(sVideoCap.min_bit_rate);
                int sbtr_medium_low = (sub_min_bitrate + sbitrate) / 2;
                sub_bitrate_list.add(String.valueOf(sbtr_medium_low));
                sub_bitrate_list.add(String.valueOf(sbitrate));
                int sbtr_medium_hight = (sub_max_bitrate + sbitrate) / 2;
                sub_bitrate_list.add(String.valueOf(sbtr_medium_hight));
                sub_bitrate_list.add(sVideoCap.max_bit_rate);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        boolean selected = false;
        // Index 0 is skipped because it holds the entry's own bitrate and would normally match;
        // only presets 1 to 5 count as a selection.
        for (int i = 1 ; i < main_bitrate_list.size() ; i++ ) {

            if ( main_bitrate_list.get(i).equals(String.valueOf(curr_main_bitrate))) {
                main_stream_quality_list_view.setSelectedIndex(i);
                selected = true;
                break;
            }
        }
        // A preset match locks and greys the field; otherwise the field stays editable for a
        // custom value. When nothing matches, this method leaves the segment control's selection
        // as it was.
        if (selected) {
            le_main_stream_custom_bitrate.setContentEditable(false);
            le_main_stream_custom_bitrate.setContenColor(getResources().getColor(R.color.diablefont));
        } else {
            le_main_stream_custom_bitrate.setContentEditable(true);
            le_main_stream_custom_bitrate.resetContenColor();
        }
        le_main_stream_custom_bitrate.setContent(String.valueOf(curr_main_bitrate));
        le_main_stream_framerate.setContent(String.valueOf(curr_main_framerate));
        // Shown as, for example, "(256 - 4096)"; with no capability loaded the previous or initial
        // limits are shown.
        main_stream_bitrate_range.setText( "(" + String.valueOf(main_min_bitrate) + " - " + String.valueOf(main_max_bitrate) + ")");
        main_stream_framerate_range.setText( "(" + String.valueOf(main_min_framerate) + " - " + String.valueOf(main_max_framerate) + ")");

        selected = false;
        // Same preset selection for the sub stream.
        for (int i = 1 ; i < sub_bitrate_list.size() ; i++ ) {

            if ( sub_bitrate_list.get(i).equals(String.valueOf(curr_sub_bitrate))) {
                sub_stream_quality_list_view.setSelectedIndex(i);
                selected = true;
                break;
            }
        }
        if (selected) {
            le_sub_stream_custom_bitrate.setContentEditable(false);
            le_sub_stream_custom_bitrate.setContenColor(getResources().getColor(R.color.diablefont));
        } else {
            le_sub_stream_custom_bitrate.setContentEditable(true);
            le_sub_stream_custom_bitrate.resetContenColor();
        }
        le_sub_stream_custom_bitrate.setContent(String.valueOf(curr_sub_bitrate));
        le_sub_stream_framerate.setContent(String.valueOf(curr_sub_framerate));
        sub_stream_bitrate_range.setText( "(" + String.valueOf(sub_min_bitrate) + " - " + String.valueOf(sub_max_bitrate) + ")");
        sub_stream_framerate_range.setText( "(" + String.valueOf(sub_min_framerate) + " - " + String.valueOf(sub_max_framerate) + ")");
    }
}
