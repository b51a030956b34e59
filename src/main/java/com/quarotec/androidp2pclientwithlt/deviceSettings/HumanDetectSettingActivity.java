/*
 * Lets the user edit a device's person-detection alarm settings over a live video preview and send
 * them back to the device. onCreate parses a working copy of the shared controller's config into
 * mConfig, starts P2P or LAN playback, and fills the sensitivity control, switches, detection area
 * and schedule list from it. Later UI actions write into mConfig only: segment clicks, switch
 * toggles, time-range picks, row deletions, and the drawn area when Save is pressed. Save and a
 * returned audio file both send mConfig as XML with command code 829 and start a timeout checker.
 * The matching result in Event stops that checker and writes mConfig back into the shared
 * controller.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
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
import com.quarotec.androidp2pclientwithlt.PDAreaView;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.TipDialogs;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;
import com.quarotec.androidp2pclientwithlt.utils.ExtraFunc;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.listener.OnMenuItemClickListener;
import com.kongzue.dialog.v2.BottomMenu;
import com.sevenheaven.segmentcontrol.SegmentControl;
import com.suke.widget.SwitchButton;
import com.wdullaer.materialdatetimepicker.time.TimeRangePickerDialog;

import deadline.statebutton.StateButton;

import ipc.android.sdk.com.NetSDK_PersonDetectAlarm;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ua.polohalo.zoomabletextureview.ZoomableTextureView;

/**
 * The activity is itself the click and switch listener, so onClick and onCheckedChanged choose
 * their branch by the id of every button and switch registered in onCreate.
 */
public class HumanDetectSettingActivity extends SettingBaseActivity implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {

    public static final String TAG = "HumanDetectSetting";

    /**
     * Intent extra keys read in onCreate. ARG_SERIAL_ID holds the device serial in P2P mode and
     * the IP address in LAN mode, and ARG_LAN_USER holds the LAN handle.
     */
    public static final String ARG_PLAY_CHANNEL = "ARG_PLAY_CHANNEL";
    public static final String ARG_LAN_OR_P2P = "ARG_LAN_OR_P2P";
    public static final String ARG_SERIAL_ID = "ARG_SERIAL_ID";
    public static final String ARG_LAN_USER = "ARG_LAN_USER";
    public static final String ARG_PLAY_USERNAME = "ARG_PLAY_USERNAME";
    public static final String ARG_PLAY_PASSWORD = "ARG_PLAY_PASSWORD";

    /**
     * Request code for the audio file picker. onActivityResult acts on it only when the result
     * code is also 1.
     */
    public static final int GET_AUDIO_FILE_PATH = 550;

    /**
     * Intent flags that choose polygon or rectangle area editing and whether the audio upload row
     * stays visible. Both default to false when absent.
     */
    public static final String ARG_POLYGON_SUPPORT = "ARG_POLYGON_SUPPORT";
    public static final String ARG_AUDIO_UPLOAD_SUPPORT = "ARG_AUDIO_UPLOAD_SUPPORT";

    /**
     * Holds the most recently created checker. Save and an audio change each replace it, so Event
     * and onDestroy stop whichever one was created last.
     */
    DialogTimeoutChecker timeoutChecker = null;

    /**
     * Working config that every control edits. It is copied into the shared controller only when a
     * set result with command 829 arrives in Event.
     */
    NetSDK_PersonDetectAlarm mConfig = null;

    @BindView(R.id.toolbar_title)
    TextView toolbar_title;

    @BindView(R.id.wait_spin_view)
    LoadingSpinView wait_spin_view;

    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;

    @BindView(R.id.btn_ok)
    StateButton btn_ok;

    @BindView(R.id.btn_clear_lines)
    StateButton btn_clear_lines;

    boolean mIsPolygonSupport = false;
    boolean mIsAudioUploadSupp = false;

    @BindView(R.id.tip_draw_lines)
    TextView tip_draw_lines;

    @BindView(R.id.md_sense_list_view)
    SegmentControl md_sense_list_view;

    @BindView(R.id.sb_enable_day)
    SwitchButton sb_enable_day;

    @BindView(R.id.sb_enable_night)
    SwitchButton sb_enable_night;

    @BindView(R.id.sb_enable_audio)
    SwitchButton sb_enable_audio;

    @BindView(R.id.sb_enable_draw_rect)
    SwitchButton sb_enable_draw_rect;

    @BindView(R.id.btn_change_audio)
    StateButton btn_change_audio;

    @BindView(R.id.render_view0)
    ZoomableTextureView render_view0;

    @BindView(R.id.drawAreaView0)
    PDAreaView drawAreaView0;

    @BindView(R.id.id_time_frags_container)
    LinearLayout time_frags_container;

    @BindView(R.id.add_time_frag)
    StateButton add_time_frag;

    @BindView(R.id.ll_audio_upload)
    LinearLayout ll_audio_upload;

    /**
     * Playback fragment looked up from the layout in onCreate and stopped in onDestroy.
     */
    RealStreamPlayerFragment  video_player_frag;

    Typeface mIconfont;

    int mCurrSelectedDay = 0;//-1 everyday, 0 Sunday, 6 Saturday.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_humandetect_setting);
        // Registered here and unregistered in onDestroy. Event receives set results and the
        // stream-start notice on the main thread.
        EventBus.getDefault().register(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);

        ButterKnife.bind(this);

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(R.string.human_detect);

        // Stays hidden until Event receives PD_STREAM_COME.
        drawAreaView0.setVisibility(View.GONE);

        main_toolbar_iv_left.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        btn_clear_lines.setOnClickListener(this);
        add_time_frag.setOnClickListener(this);

        // Parsed from the XML string of the controller's config rather than holding that object
        // directly. Edits therefore land in mConfig until a successful set result writes them
        // back.
        mConfig = (NetSDK_PersonDetectAlarm) NetSDK_PersonDetectAlarm.fromXML(CurrentCtrl.getInstance().getCurrentCtrl().mPersonDetectAlarmCfg.toXMLString());

        // Unlike the checkers built by createSaveTimeoutChecker, this one closes the activity once
        // the error dialog's button is pressed.
        timeoutChecker = DialogTimeoutChecker.createChecker(this,
                wait_spin_view,
                new DialogTimeoutChecker.OnTimeOutListener() {
            @Override
            public void onTimeOut(Object ctx) {
                wait_spin_view.hide();
                btn_ok.setText(R.string.save);
                TipDialogs.showNormalInfoDialog(HumanDetectSettingActivity.this, getString(R.string.error),
                        getString(R.string.tip_get_config_timeout),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
            }
        });

        render_view0.setViewMode(1);//1铺满显示，0完整显示
        video_player_frag = (RealStreamPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.video_player_frag);

        Intent intent = getIntent();
        // An extra value of 0, or a missing extra, selects P2P. Any other value selects LAN.
        boolean isP2P = intent.getIntExtra(ARG_LAN_OR_P2P, 0) == 0 ? true:false;

        mIsPolygonSupport = intent.getBooleanExtra(ARG_POLYGON_SUPPORT, false);
        mIsAudioUploadSupp = intent.getBooleanExtra(ARG_AUDIO_UPLOAD_SUPPORT, false);

        if(!mIsAudioUploadSupp)
        {
            ll_audio_upload.setVisibility(View.GONE);
        }

        if(isP2P) {
            String serialID = intent.getStringExtra(ARG_SERIAL_ID);

            String p2pusername = intent.getStringExtra(ARG_PLAY_USERNAME);
            String p2ppassword = intent.getStringExtra(ARG_PLAY_PASSWORD);
            // Defaults to -1 when the channel extra is missing.
            int playchannel = intent.getIntExtra(ARG_PLAY_CHANNEL, -1);

            video_player_frag.startPlayP2p(serialID, playchannel, p2pusername, p2ppassword);
        }
        else{
            // In LAN mode the serial-id extra carries the IP address, and the LAN handle defaults
            // to -1.
            String IPAddr = intent.getStringExtra(ARG_SERIAL_ID);
            long nLanChatHandle = intent.getLongExtra(ARG_LAN_USER, -1);
            video_player_frag.startPlayLan(IPAddr, nLanChatHandle);
        }

        // Maps segment index 0..4 to the sensitivity strings "2", "4", "6", "8" and "10".
        // loadSensitivity performs the reverse mapping with thresholds.
        md_sense_list_view.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                switch (index) {
                    case 0:
                        mConfig.Sensitivity = "2";
                        break;
                    case 1:
                        mConfig.Sensitivity = "4";
                        break;
                    case 2:
                        mConfig.Sensitivity = "6";
                        break;
                    case 3:
                        mConfig.Sensitivity = "8";
                        break;
                    case 4:
                        mConfig.Sensitivity = "10";
                        break;
                }
            }
        });

        // The listeners are attached before loadSensitivity sets the switch states.
        // onCheckedChanged stores each state as "1" or "0" in mConfig.
        sb_enable_draw_rect.setOnCheckedChangeListener(this);
        sb_enable_day.setOnCheckedChangeListener(this);
        sb_enable_night.setOnCheckedChangeListener(this);
        sb_enable_audio.setOnCheckedChangeListener(this);
        btn_change_audio.setOnClickListener(this);

        loadSensitivity();//load灵敏度和日夜的使能信息

        //load draw line
        try {
            // A non-numeric coordinate makes parseInt throw before initDraw is reached. The
            // exception is only printed, so the area view is then left without initDraw for this
            // config.
            List<Point> points = new ArrayList<>();
            if(mIsPolygonSupport)
            {
                tip_draw_lines.setText(R.string.tip_draw_polygon);
                // Polygon points are stored as strings in mConfig and parsed one by one into
                // Points, keeping their stored order.
                for(NetSDK_PersonDetectAlarm.Point point :mConfig.mPolygonPoints)
                {
                    int x = Integer.parseInt(point.x);
                    int y = Integer.parseInt(point.y);
                    Point _p = new Point(x, y);
                    points.add(_p);
                }

                drawAreaView0.initDraw(1, points, 10);
                drawAreaView0.setEventListener(new PDAreaView.PDAreaEventListener() {
                    @Override
                    public void onPolygonPointMaxNum() {
                        ToastUtils.showShort(R.string.polygon_point_limit);
                    }
                });
            }
            else{
                tip_draw_lines.setText(R.string.tip_draw_rect);
                // The stored rectangle is its top-left corner plus width and height. For example,
                // xPos 10, yPos 20, width 30 and height 40 give the corners (10,20), (40,20),
                // (40,60) and (10,60), listed clockwise.
                int x1 = Integer.parseInt(mConfig.xPos);
                int y1 = Integer.parseInt(mConfig.yPos);
                int x2 = Integer.parseInt(mConfig.width) + x1;
                int y2 = Integer.parseInt(mConfig.height) + y1;

                Point _p1 = new Point(x1, y1);
                Point _p2 = new Point(x2, y1);
                Point _p3 = new Point(x2, y2);
                Point _p4 = new Point(x1, y2);

                points.add(_p1);
                points.add(_p2);
                points.add(_p3);
                points.add(_p4);

                drawAreaView0.initDraw(0, points, 0);
            }
        } catch(Exception exp) {
            exp.printStackTrace();
        }

        //load time fragments
        loadTimelist(mConfig.mWorkdays, time_frags_container);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters first, so no result event can reach the activity after playback and the
        // checker are stopped. A failure in stopping the checker is only printed.
        EventBus.getDefault().unregister(this);
        video_player_frag.stopPlay();
        try {
            timeoutChecker.stop();
            timeoutChecker = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        switch (msg._msg_type) {
            case EventMsg.LAN_SETTING_EXCHANGE_RESULT: {//设置回调
                EventMsg.LanSettingExchangeResult result = (EventMsg.LanSettingExchangeResult)msg._msg_body;
                // Only results for command 829 are handled here, the same code that onClick and
                // onActivityResult send.
                if(result.cmd == 829)
                {
                    timeoutChecker.stop();
                    wait_spin_view.hide();
                    btn_ok.setText(R.string.save);
                    Toast.makeText(this, R.string.tip_set_success, Toast.LENGTH_SHORT).show();
                    // Copies the config through its XML form into the shared controller, so later
                    // screens read the saved values.
                    CurrentCtrl.getInstance().getCurrentCtrl().mPersonDetectAlarmCfg = (NetSDK_PersonDetectAlarm) NetSDK_PersonDetectAlarm.fromXML(mConfig.toXMLString());
                }
            }
            break;
            case EventMsg.PD_STREAM_COME: {//开始绘制区域
                // Shows the drawing overlay once the preview stream starts.
                drawAreaView0.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    //load灵敏度和日夜的使能信息
    void loadSensitivity() {
        try {
            // The thresholds accept values between the steps; for example, "7" selects index 2 and
            // "12" selects index 4. Non-numeric text throws, and the selection is left unchanged.
            int sensitivity = Integer.parseInt(mConfig.Sensitivity);
            if(sensitivity >= 10) {
                md_sense_list_view.setSelectedIndex(4);
            } else if(sensitivity >= 8) {
                md_sense_list_view.setSelectedIndex(3);
            } else if(sensitivity >= 6) {
                md_sense_list_view.setSelectedIndex(2);
            } else if(sensitivity >= 4) {
                md_sense_list_view.setSelectedIndex(1);
            } else {
                md_sense_list_view.setSelectedIndex(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any stored value other than "0" counts as enabled. Toggling a switch later rewrites the
        // field as "1" or "0".
        sb_enable_day.setChecked(!mConfig.EnableDay.equals("0"));
        sb_enable_night.setChecked(!mConfig.EnableNight.equals("0"));
        sb_enable_audio.setChecked(!mConfig.audioPlayAction.Enable.equals("0"));
        sb_enable_draw_rect.setChecked(mConfig.drawrect);
    }

    /**
     * Zero-pads an H:M:S string for display; for example, "9:5:0" becomes "09:05:00". A string
     * with fewer than three numeric parts makes it return "".
     */
    static String recombindTimeStr(String settimestr) {
        String timestr = "";
        try {
            String[] valumns = settimestr.split(":");
            timestr = String.format("%02d:%02d:%02d", Integer.parseInt(valumns[0].trim()),
                    Integer.parseInt(valumns[1].trim()),
                    Integer.parseInt(valumns[2].trim()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timestr;
    }

    /**
     * Rebuilds the schedule rows from scratch. Each row stores its day and TimeSpan as a tag, so
     * the delete arrow can find and remove that exact span from the same list and then redraw the
     * rows by calling this method again.
     */
    void loadTimelist(List<NetSDK_PersonDetectAlarm.Workday> workdaylist, LinearLayout timelistlayout) {
        timelistlayout.removeAllViews();

        try {
            if(workdaylist.size() > 0) {
                // A single listener is shared by all rows and relies on each row's tag to find its
                // span.
                SettingsItem.OnArrowClickListener arrowClickListener = new SettingsItem.OnArrowClickListener() {
                    @Override
                    public void onArrowClick(View v) {
                        try {
                            // The tag is the Pair of day string and TimeSpan object that was set
                            // when the row was built.
                            Pair<String, NetSDK_PersonDetectAlarm.Workday.TimeSpan> daytimespanpair = (Pair<String, NetSDK_PersonDetectAlarm.Workday.TimeSpan>) v.getTag();
                            String selectedday = daytimespanpair.first;
                            NetSDK_PersonDetectAlarm.Workday.TimeSpan selectedtimespan = daytimespanpair.second;

                            for(int i = 0; i < workdaylist.size(); ++i) {
                                String workday = workdaylist.get(i).Day;
                                List<NetSDK_PersonDetectAlarm.Workday.TimeSpan> timespans = workdaylist.get(i).mTimespans;

                                if(workday.equals(selectedday)) {
                                    for(NetSDK_PersonDetectAlarm.Workday.TimeSpan span : timespans) {
                                        // Matches by object identity, so only the row's own span
                                        // is removed, even if another span has the same times.
                                        if(span == selectedtimespan) {
                                            Log.d(TAG, "remove timespan " + span.StartTime + " " + span.EndTime);
                                            // Leaving the loop right after remove means the list
                                            // is never iterated again after it has changed.
                                            timespans.remove(span);
                                            break;
                                        }
                                    }
                                }
                            }

                            // Redraws into time_frags_container, the container onCreate passes in.
                            loadTimelist(workdaylist, time_frags_container);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                // Converts a merged day "7" entry into seven separate days before rendering, so
                // every row and deletion works on days "0" to "6".
                splitWorkDay(workdaylist);

                for(int i = 0; i < workdaylist.size(); ++i) {
                    String workday = workdaylist.get(i).Day;
                    List<NetSDK_PersonDetectAlarm.Workday.TimeSpan> timespans = workdaylist.get(i).mTimespans;

                    for(int j = 0; j < timespans.size(); ++j) {
                        NetSDK_PersonDetectAlarm.Workday.TimeSpan span = timespans.get(j);
                        //add view

                        String daystr = RecordMode.getDayString(this, workday);
                        // Both ends are padded here, because addNewTimeSpan stores unpadded
                        // strings such as "9:5:0".
                        String timespanstr = recombindTimeStr(span.StartTime) + " - " + recombindTimeStr(span.EndTime);
                        // Each row shows the time range on the left, the day name as right-hand
                        // text, and a red delete icon whose arrow click runs the listener above.
                        timelistlayout.addView(new SettingsItem(this)
                                .initMine(R.drawable.settings_storage, timespanstr, "", true)
                                .setRootPaddingTopBottom(4, 4)
                                .setLeftIconSize(26, 26)
                                .setTextContentSize(14)
                                .setOnArrowClickListener(arrowClickListener, new Pair<String, NetSDK_PersonDetectAlarm.Workday.TimeSpan>(workday, span))
                                .setLeftIcon(R.drawable.empty)
                                .setRightIconSize(68, 40)
                                .setRightText(daystr)
                                .setRightTextGravity(Gravity.LEFT)
                                .setIvRightIcon(R.drawable.delete_red));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works in place on the caller's list. An empty list makes get(0) throw, and the exception is
     * only printed.
     */
    static void splitWorkDay(List<NetSDK_PersonDetectAlarm.Workday> workdaylist) {
        //工作日按星期描述为0到6，Day为7时表示7天合并的格式，这里拆分成7天的形式再用UI呈现出来。
        try {
            // Only the first entry is checked, and only its first TimeSpan is copied to the seven
            // days. Any other spans of that entry are dropped by clear().
            if(workdaylist.get(0).Day.equals("7")) {
                NetSDK_PersonDetectAlarm.Workday.TimeSpan span = workdaylist.get(0).mTimespans.get(0);

                workdaylist.clear();

                for(int i = 0; i < 7; ++i) {
                    NetSDK_PersonDetectAlarm.Workday workday = new NetSDK_PersonDetectAlarm.Workday();
                    workday.Day = String.valueOf(i);

                    // Each day gets its own TimeSpan object, so deleting one day's row in
                    // loadTimelist leaves the other days unchanged.
                    NetSDK_PersonDetectAlarm.Workday.TimeSpan span1 = new NetSDK_PersonDetectAlarm.Workday.TimeSpan();

                    span1.StartTime = span.StartTime;
                    span1.EndTime = span.EndTime;

                    workday.mTimespans.add(span1);

                    workdaylist.add(workday);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if the range from fromsecs to tosecs overlaps any span stored for selectedday.
     * Stored times are converted through RecordModeSettingActivity.getTimeFromString, and a parse
     * failure ends the check with false.
     */
    static boolean isTimespanConflict(List<NetSDK_PersonDetectAlarm.Workday> workdaylist, String selectedday, long fromsecs, long tosecs) {
        try {
            for (NetSDK_PersonDetectAlarm.Workday workday : workdaylist) {
                if (workday.Day.equals(selectedday)) {
                    for (NetSDK_PersonDetectAlarm.Workday.TimeSpan _span : workday.mTimespans) {
                        long spanfromsecs = RecordModeSettingActivity.getTimeFromString(_span.StartTime);
                        long spantosecs = RecordModeSettingActivity.getTimeFromString(_span.EndTime);

                        // For example, an existing span 08:00-10:00 (28800 to 36000) conflicts
                        // with 09:00-11:00 because 32400 lies strictly inside it. Strict
                        // comparisons let spans touch, so 10:00-11:00 is accepted.
                        if(fromsecs > spanfromsecs && fromsecs < spantosecs)
                            return true;
                        if(tosecs > spanfromsecs && tosecs < spantosecs)
                            return true;
                        // Catches a new range that covers an existing one, including an exact
                        // duplicate. In that case neither of the strict checks above fires.
                        if(fromsecs <= spanfromsecs && tosecs >= spantosecs)
                            return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return false;
    }

    /**
     * Appends the span to the first entry whose Day matches. If no entry matches, a new Workday
     * for that day is added at the end of the list.
     */
    static void addNewTimeSpan(List<NetSDK_PersonDetectAlarm.Workday> workdaylist, String selectedday, String fromtimestr, String totimestr) {
        NetSDK_PersonDetectAlarm.Workday.TimeSpan newspan = new NetSDK_PersonDetectAlarm.Workday.TimeSpan();

        newspan.StartTime = fromtimestr;
        newspan.EndTime = totimestr;

        for(NetSDK_PersonDetectAlarm.Workday workday : workdaylist) {
            if(workday.Day.equals(selectedday)) {
                workday.mTimespans.add(newspan);
                return;
            }
        }

        NetSDK_PersonDetectAlarm.Workday workday = new NetSDK_PersonDetectAlarm.Workday();
        workday.Day = selectedday;
        workday.mTimespans.add(newspan);
        workdaylist.add(workday);
    }

    @Override
    public void onClick(View p1) {
        switch (p1.getId()) {
            case R.id.main_toolbar_iv_left:
                finish();
                break;
            case R.id.btn_ok: {//设置数据
                if(mIsPolygonSupport) {
                    // A polygon needs at least three points. With fewer points, nothing is sent
                    // and mConfig is left unchanged.
                    if(drawAreaView0.mPoints.size() < 3) {
                        TipDialogs.showNormalInfoDialog(this, getResources().getString(R.string.tip), getResources().getString(R.string.tip_more_polygon_line));
                        return;
                    }

                    //check line intersection
                    //给定多边形的点设置每条线,如 1 2 3 4 则得到1-2 2-3 3-4 4-1的对应线
                    //遍历每条线，找出到其他非直接相连的线的关系， 如1-2应该和3-4 4-1检测交错关系
                    // 1,1 - 1,10 - 10,10 - 10,1
                    List<ExtraFunc.Line> lines = new LinkedList<>();
                    Point lastpoint = null;

                    // Builds one edge between each consecutive pair of drawn points. The closing
                    // edge from the last point back to the first is added after the loop.
                    for(Point _point : drawAreaView0.mPoints) {
                        if(lastpoint != null) {
                            ExtraFunc.Line line = new ExtraFunc.Line(_point.x,
                                    _point.y,
                                    lastpoint.x,
                                    lastpoint.y);
                            lines.add(line);
                        }

                        lastpoint = _point;
                    }

                    //补全最后一条线
                    ExtraFunc.Line line = new ExtraFunc.Line(drawAreaView0.mPoints.get(0).x,
                            drawAreaView0.mPoints.get(0).y,
                            lastpoint.x,
                            lastpoint.y);
                    lines.add(line);

                    //check intersection
                    int i, j;
                    boolean linesIntersect = false;

                    // Compares each edge with every edge that is not adjacent to it, so each pair
                    // is tested twice, once in each order. The first crossing that is found stops
                    // both loops.
                    for(i = 0; i < lines.size(); ++i)
                    {
                        for (j = 0; j < lines.size(); j++) {
                            ExtraFunc.Line line1 = lines.get(i);
                            ExtraFunc.Line line2 = lines.get(j);

                            // The neighbours wrap around the ends; for example, with 4 edges, edge
                            // 0 has prev 3 and next 1, so it is compared only with edge 2.
                            int prev = i - 1 < 0 ? lines.size() - 1 : i - 1;
                            int next = i + 1 > (lines.size() - 1) ? 0 : i + 1;

                            // Edges that share an endpoint are skipped because they always touch.
                            // For a triangle every pair is adjacent, so no test runs.
                            if(i == j || next == j || prev == j) {
                                continue;
                            }

                            Log.d(TAG, "check (" + line1.x1 + "," + line1.y1 + ")(" + line1.x2 + "," + line1.y2 + ")(" + line2.x1 + "," + line2.y1 + ")(" + line2.x2 + "," + line2.y2 + ")");
                            if(ExtraFunc.test_intersection(line1.x1, line1.y1, line1.x2, line1.y2, line2.x1, line2.y1, line2.x2, line2.y2)) {
                                linesIntersect = true;
                                Log.d(TAG, "intersection (" + line1.x1 + "," + line1.y1 + ")(" + line1.x2 + "," + line1.y2 + ")(" + line2.x1 + "," + line2.y1 + ")(" + line2.x2 + "," + line2.y2 + ")");
                                break;
                            }
                        }

                        if(linesIntersect) {
                            break;
                        }
                    }

                    if(linesIntersect) {
                        TipDialogs.showNormalInfoDialog(this, getResources().getString(R.string.tip), getResources().getString(R.string.tip_intersection_lines));
                        return;
                    }

                    // The stored polygon is replaced with the drawn points, in drawing order, as
                    // strings.
                    mConfig.mPolygonPoints.clear();

                    for(Point point : drawAreaView0.mPoints) {
                        NetSDK_PersonDetectAlarm.Point nativepoint = new NetSDK_PersonDetectAlarm.Point();
                        nativepoint.x =  String.valueOf(point.x);
                        nativepoint.y =  String.valueOf(point.y);
                        mConfig.mPolygonPoints.add(nativepoint);
                    }
                }
                else{
                    //check if draw a rect
                    if(drawAreaView0.mPoints.size() == 4)
                    {
                        //get left top and right bottom point
                        Point lefttop = drawAreaView0.mPoints.get(0);
                        // Both corners start at the first point. The loop then keeps the point
                        // with the smallest x²+y² as top-left and the one with the largest as
                        // bottom-right.
                        Point rightbottom = drawAreaView0.mPoints.get(0);

                        for(int i = 1; i < drawAreaView0.mPoints.size(); ++i)
                        {
                            Point point = drawAreaView0.mPoints.get(i);
                            int distanceFromOrigin2 = point.x * point.x + point.y * point.y;
                            int distanceFrom2Origin = lefttop.x * lefttop.x + lefttop.y * lefttop.y;
                            int distanceFrom3Origin = rightbottom.x * rightbottom.x + rightbottom.y * rightbottom.y;

                            // For the corners (10,20), (40,20), (40,60) and (10,60), the squared
                            // distances are 500, 2000, 5200 and 3700. The loop therefore picks
                            // (10,20) and (40,60), giving width 30 and height 40. Ties keep the
                            // earlier point because both tests are strict.
                            if(distanceFromOrigin2 < distanceFrom2Origin)
                            {
                                lefttop = point;
                            }
                            if(distanceFromOrigin2 > distanceFrom3Origin)
                            {
                                rightbottom = point;
                            }
                        }

                        mConfig.xPos = String.valueOf(lefttop.x);
                        mConfig.yPos = String.valueOf(lefttop.y);
                        mConfig.width = String.valueOf(rightbottom.x - lefttop.x);
                        mConfig.height = String.valueOf(rightbottom.y - lefttop.y);
                    }
                    else{
                        mConfig.xPos = "0";
                        mConfig.yPos = "0";
                        mConfig.width = "0";
                        mConfig.height = "0";
                        Log.e(TAG, "矩形区域未做设置");
                    }
                }

                // A new checker is created on each save and replaces the current one.
                timeoutChecker = createSaveTimeoutChecker();
                // The save timeout is 6000 ms. Event stops the checker when the 829 result
                // arrives; otherwise the error dialog restores the button text.
                timeoutChecker.start(6 * 1000);
                wait_spin_view.show();
                btn_ok.setText(R.string.tip_waitting);

                mConfig.addHead(false);
                // The whole mConfig is sent, including pending switch, sensitivity, audio and
                // schedule edits, not only the area.
                CurrentCtrl.getInstance().getCurrentCtrl().P2PSetDevConfig(829, mConfig.toXMLString());
            }
            break;
            case R.id.btn_clear_lines:
                drawAreaView0.clearPoints();
                break;
            case R.id.add_time_frag: {
                // The first entry is "every day", followed by Sunday through Saturday, so the menu
                // index minus one gives a day number.
                ArrayList<String> selectdays = new ArrayList();
                selectdays.add(getString(R.string.everyday));
                selectdays.add(getString(R.string.sunday));
                selectdays.add(getString(R.string.monday));
                selectdays.add(getString(R.string.tuesday));
                selectdays.add(getString(R.string.wednesday));
                selectdays.add(getString(R.string.thursday));
                selectdays.add(getString(R.string.friday));
                selectdays.add(getString(R.string.saturday));

                BottomMenu.show(this, selectdays, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        // Index 0 ("every day") becomes -1, Sunday becomes 0 and Saturday becomes
                        // 6. These match the Day strings "0" to "6" used in mWorkdays.
                        mCurrSelectedDay = index - 1;

                        //show time select dialog
                        TimeRangePickerDialog timeRangePickerDialog = new TimeRangePickerDialog();
                        timeRangePickerDialog.initialize(
                                new TimeRangePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeRangeSet(TimeRangePickerDialog trpd,
                                                               int startHour, int startMinute,
                                                               int startSecond,
                                                               int endHour, int endMinute,
                                                               int endSecond) {
                                        // Converts each end to seconds of the day; for example,
                                        // 1:30:15 becomes 5415.
                                        final long currentsecstart = startHour * 3600 + startMinute * 60 + startSecond;
                                        final long currentsecend = endHour * 3600 + endMinute * 60 + endSecond;

                                        // Rejects empty or reversed ranges, such as 10:00:00 to
                                        // 10:00:00. The picker stays open, so the user can correct
                                        // the range.
                                        if(currentsecend <= currentsecstart) {
                                            Toast.makeText(HumanDetectSettingActivity.this, getString(R.string.tip_end_time_large_than_start), Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        //check if time is conflict
                                        if(mCurrSelectedDay < 0) { //could conflict with single selected time
                                            // "Every day" is checked against all seven days before
                                            // anything is added. The range is therefore added
                                            // either to every day or to none.
                                            for(int j = 0; j < 7; ++j) {
                                                if(isTimespanConflict(mConfig.mWorkdays, String.valueOf(j), currentsecstart, currentsecend)) {
                                                    Toast.makeText(HumanDetectSettingActivity.this, getString(R.string.time_frag_conflict), Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                            }
                                        }
                                        else{
                                            if(isTimespanConflict(mConfig.mWorkdays, String.valueOf(mCurrSelectedDay), currentsecstart, currentsecend)) {
                                                Toast.makeText(HumanDetectSettingActivity.this, getString(R.string.time_frag_conflict), Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                        }

                                        // The picker is closed only after both checks pass.
                                        trpd.dismiss();

                                        if(mCurrSelectedDay < 0) {
                                            for(int j = 0; j < 7; ++j) {
                                                // Stores unpadded strings such as "9:5:0".
                                                // recombindTimeStr pads them when the rows are
                                                // drawn.
                                                addNewTimeSpan(mConfig.mWorkdays, String.valueOf(j), startHour + ":" + startMinute + ":" + startSecond, endHour + ":" + endMinute + ":" + endSecond);
                                            }
                                        }
                                        else{
                                            addNewTimeSpan(mConfig.mWorkdays, String.valueOf(mCurrSelectedDay), startHour + ":" + startMinute + ":" + startSecond, endHour + ":" + endMinute + ":" + endSecond);
                                        }

                                        Log.d(TAG, "current md config:" + mConfig.toXMLString());

                                        try {
                                            // Redraws the rows, which also runs splitWorkDay again
                                            // on the updated list.
                                            loadTimelist(mConfig.mWorkdays, time_frags_container);
                                        } catch(Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                0, 0, 0,
                                true
                        );

                        timeRangePickerDialog.setAccentColor(getResources().getColor(R.color.green_3));
                        timeRangePickerDialog.dismissOnPause(true);
                        timeRangePickerDialog.enableSeconds(true);
                        timeRangePickerDialog.show(getFragmentManager(), "TimeRangePickerDialog");
                    }
                }, true, getString(R.string.cancel));
            }
            break;
            case R.id.btn_change_audio:
                // Passes the currently configured file name to the picker. The chosen name comes
                // back in onActivityResult under "FILE_NAME".
                Intent intent1 = new Intent(this, IPCAudioFilesManageActivity.class);
                intent1.putExtra("ARG_SELECT_AUDIO_FILE", mConfig.audioPlayAction.FileName);
                startActivityForResult(intent1, GET_AUDIO_FILE_PATH);
                break;
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // Each switch writes "1" or "0" into its own config field, except the draw-rect switch,
        // which stores a boolean. Nothing is sent until Save or an audio change.
        boolean enable = isChecked;
        switch (view.getId()) {
            case R.id.sb_enable_day: {
                mConfig.EnableDay = enable ? "1" : "0";
            }
            break;
            case R.id.sb_enable_night: {
                mConfig.EnableNight = enable ? "1" : "0";
            }
            break;
            case R.id.sb_enable_audio: {
                mConfig.audioPlayAction.Enable = enable ? "1" : "0";
            }
            break;
            case R.id.sb_enable_draw_rect: {
                mConfig.drawrect = enable;
            }
            break;
        }
    }

    /** The checker of a save: on timeout it only shows a dialog and keeps the activity open. */
    private DialogTimeoutChecker createSaveTimeoutChecker() {
        return DialogTimeoutChecker.createChecker(this,
                wait_spin_view,
                new DialogTimeoutChecker.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(Object ctx) {
                        wait_spin_view.hide();
                        btn_ok.setText(R.string.save);
                        TipDialogs.showNormalInfoDialog(HumanDetectSettingActivity.this, getString(R.string.error),
                                getString(R.string.setting_change_fail),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode:" + requestCode + "-resultCode:" + resultCode);
        // Only result code 1 is accepted. Any other code, including a cancelled picker, leaves the
        // audio file unchanged.
        if(resultCode == 1) {//返回值为1时
            if(requestCode == GET_AUDIO_FILE_PATH) {
                String filename = data.getStringExtra("FILE_NAME");
                Log.d(TAG, "Get path " + filename);
                // Sets the new file name and sends the whole config right away, without waiting
                // for Save. The area fields still hold their last saved values, because only Save
                // copies the drawn points into mConfig.
                mConfig.audioPlayAction.FileName = filename;
                //send config to remote
                try {
                    wait_spin_view.show();

                    // A new checker is created for this change, as on Save.
                    timeoutChecker = createSaveTimeoutChecker();
                    // This send uses a 5000 ms timeout, and the Save button text is not changed
                    // here. On timeout the error dialog still resets the button to "Save".
                    timeoutChecker.start(5 * 1000);
                    mConfig.addHead(false);
                    CurrentCtrl.getInstance().getCurrentCtrl().P2PSetDevConfig(829, mConfig.toXMLString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.d(TAG, "resultCode != 1.");
        }
    }
}
