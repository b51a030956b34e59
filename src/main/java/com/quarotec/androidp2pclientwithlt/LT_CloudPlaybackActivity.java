/*
 * Plays one device's cloud-stored recordings for a single chosen day. The device is named by the
 * gid passed in the intent, and the screen offers timeline seeking, picture drag and zoom,
 * snapshots, audio and local clip recording. searchCloudRec first fetches recording spans and then
 * alarm points; MyAliOSSSource parses each into TimeFrag lists, Event merges them and caches them
 * in LTCloudSearchDateStore, and addTimeFrags turns them into timeline segments.
 * PLAYBACK_GET_REC_LIST_FINISHED then builds a new AliOSSDataSource3 and GlnkPlayer and starts
 * them at the requested time of day. A private EventBus carries each step to the main thread, a
 * one-second Timer feeds the play position to the timeline, and TimeBarSeekTask holds those
 * updates back while a seek settles. Portrait and full-screen modes rebuild the root layout from
 * the same bound views.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.PrivateProto.LTPrivRecordTrans2Mp4;
import com.quarotec.androidp2pclientwithlt.utils.SystemInfoUtil;
import com.quarotec.androidp2pclientwithlt.utils.ToggleViewOutBound;
import com.applikeysolutions.cosmocalendar.view.CalendarView;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.v2.NotificationMsg;
import com.ljfxyj2008.scaletimebar.RecordDataExistTimeSegment;
import com.ljfxyj2008.scaletimebar.ScalableTimebarView;

import glnk.cloud.AliOSSConfigSource4;
import glnk.cloud.AliOSSSourceCB;
import glnk.media.AView;
import glnk.media.AViewRenderer;
import glnk.media.AliOSSDataSource3;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives decoded video size changes from the renderer so the picture can be refitted, and routes
 * every toolbar, control, calendar and window click through one onClick switch.
 */
public class LT_CloudPlaybackActivity extends BaseActivity implements VideoRenderer.OnVideoSizeChangedListener, View.OnClickListener {

    private static final String TAG = "LT_CloudPlayback";

    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;

    @BindView(R.id.root_view)
    RelativeLayout rootView;

    //视频播放窗口
    @BindView(R.id.id_play_win)
    LinearLayout play_win;

    @BindView(R.id.video_window0)
    RelativeLayout video_window0;
    @BindView(R.id.player_channel_win_layout0)
    RelativeLayout player_channel_win0;

    @BindView(R.id.id_portrait_realplay_ctrl)
    LinearLayout portrait_realplay_ctrl;
    @BindView(R.id.id_portrait_ctrl_btn0)
    Button portrait_ctrl_btn0;
    @BindView(R.id.id_portrait_ctrl_btn1)
    Button portrait_ctrl_btn1;
    @BindView(R.id.id_portrait_ctrl_btn2)
    Button portrait_ctrl_btn2;
    @BindView(R.id.id_portrait_ctrl_btn3)
    Button portrait_ctrl_btn3;

    @BindView(R.id.id_portrait_split_1)
    LinearLayout portrait_split_1;
    @BindView(R.id.id_portrait_split_2)
    LinearLayout portrait_split_2;

    @BindView(R.id.id_realplay_padding_area)
    RelativeLayout realplay_padding_area;

    @BindView(R.id.id_timebar)
    ScalableTimebarView mScalableTimebarView;
    @BindView(R.id.timebar_layout)
    FrameLayout timebar_layout;

    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;

    @BindView(R.id.fullscreen_toolbar)
    RelativeLayout fullscreen_toolbar;
    @BindView(R.id.fullscreen_back)
    Button fullscreen_back;
    @BindView(R.id.fullscreen_minimize)
    Button fullscreen_minimize;

    @BindView(R.id.icon_realplay)
    ImageView icon_realplay;
    @BindView(R.id.id_time_show)
    TextView tv_time_show;
    @BindView(R.id.id_play_time_show)
    TextView tv_play_time_show;

    //日历
    @BindView(R.id.calendar_view_layout)
    LinearLayout calendar_view_layout;
    @BindView(R.id.btn_cancel_select_date)
    ImageView btn_cancel_select_date;
    @BindView(R.id.btn_select_date_confirm)
    ImageView btn_select_date_confirm;
    @BindView(R.id.calendar_view)
    CalendarView calendarView;

    @BindView(R.id.id_fl_loadimg)
    FrameLayout fl_loadimg;

    @BindView(R.id.layout_bufferingTip)
    LinearLayout layout_bufferingTip;

    /**
     * Surface the player draws into; onCreate adds it to video_window0, and videoviewLocateTo
     * later sizes it to the measured window.
     */
    private AView mVideoView = null;
    /**
     * Day being played and the time of day playback starts from, with the month 1-based as built
     * from Calendar.MONTH + 1. Hour, minute and second stay 0 unless the intent carried a wanted
     * play time, and confirming a date in the calendar resets them to 0.
     */
    int mPlayYear = 0;
    int mPlayMonth = 0;
    int mPlayDay = 0;
    int mPlayHour = 0;
    int mPlayMinute = 0;
    int mPlaySecond = 0;
    /**
     * Earliest start and latest end, in epoch milliseconds, over the segments built by
     * addTimeFrags; a timeline drag that ends at or past mSeekMaxTimestamp is ignored.
     */
    long mSeekMinTimestamp = 0;
    long mSeekMaxTimestamp = 0;

    /**
     * Player and cloud source for the current day; both are rebuilt each time the segment list
     * finishes loading, and tryStopPlay stops and releases the player.
     */
    private GlnkPlayer mPlayer = null;
    private AliOSSDataSource3 mCloudSource = null;

    public static final String ARG_GID= "ARG_GID";
    public static final String ARG_TITLE= "ARG_TITLE";
    //需要播放的时间戳，毫秒单位
    public static final String ARG_WANT_PLAY_TIME = "ARG_WANT_PLAY_TIME";

    /**
     * Device id from the intent; it is the cache key in LTCloudSearchDateStore and the id given to
     * both the search and the playback source.
     */
    String mGid= "";

    /**
     * A new bus instance rather than a shared default one; it is handed to TimeBarSeekTask and the
     * MP4 converter, and its MAIN thread mode brings events posted from timer or callback threads
     * to Event on the main thread.
     */
    private EventBus mEventBus;

    Typeface mIconfont;
    /**
     * System UI flags saved before entering full screen and restored when returning to portrait.
     */
    int mUserVisibility;

    /**
     * Background loop that refreshes the elapsed-time label; onStart recreates it and onDestroy
     * interrupts it.
     */
    Thread mUpdateTimeThread = null;

    /**
     * Wall-clock time at creation; the elapsed-time label shows the current time minus this.
     */
    long mStartPlayTime = 0;

    boolean isInFullScreen = false;

    /**
     * format0 is switched to GMT in onCreate, so a duration passed in as epoch milliseconds prints
     * as plain hours, minutes and seconds; 3,725,000 ms prints as 01:02:05.
     */
    SimpleDateFormat format0 = new SimpleDateFormat("HH:mm:ss");
    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Runs the once-a-second position poller in task, from onCreate until onDestroy.
     */
    Timer mTickTimer;

    /* 阿里云存储播放 */
    boolean readyGet = false;
    private VideoRenderer mRender;
    /**
     * initMatrix needs both the last decoded video size and the last measured window size.
     * onVideoSizeChanged and the global layout listener refresh them separately, so either one can
     * refit the picture with the other's latest value.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int videoWinWidth;
    private int videoWinHeight;
    //线程锁
    final Object mTimeFragLocker = new Object();

    /**
     * One span of recording inside the play day, start fields first and end fields second; raw
     * search results and merged schedules both use this type.
     */
    static class TimeFrag
    {
        /* [hour,minute,second,to_hour,to_minute,to_second) */
        public int hour;
        public int minute;
        public int second;
        public int hour2;
        public int minute2;
        public int second2;

        public TimeFrag(int h,int m,int s,int h2,int m2,int s2)
        {
            hour = h;
            minute = m;
            second = s;
            hour2 = h2;
            minute2 = m2;
            second2 = s2;
        }

        /**
         * Gap in seconds from the other span's end to this span's start; it is negative when this
         * span starts before the other ends. With this span starting at 10:00:12 and frag ending
         * at 10:00:05, the result is 7.
         */
        public int diffSeconds(TimeFrag frag)
        {
            return 60*60*(this.hour-frag.hour2) + 60*(this.minute-frag.minute2) + 1*(this.second-frag.second2);
        }
    }

    //获取到的远程录像时间片, 格式[hour,minute,second,hour2,minute2,second2)
    List<TimeFrag> tmpRecList = new LinkedList<>();
    /**
     * Raw results of the record and alarm searches. MyAliOSSSource clears whichever list it is
     * given and fills it in place, and Event merges it into schedules.
     */
    List<TimeFrag> tmpAlarmList = new LinkedList<>();

    //记录的时间数据，由 RecordDataExistTimeSegment 类实现
    List<RecordDataExistTimeSegment> recordDataList = new LinkedList<>();

    /**
     * Whether audio is on; the sound button flips it, and tryStopPlay resets it to false after
     * stopping the source's tracking.
     */
    boolean isAudioPlay = false;

    /**
     * Non-null while a timeline seek is settling; during that time PLAYBACK_TIME_CHANGED is
     * ignored, so the cursor does not snap back to the old position.
     */
    TimeBarSeekTask mTimeBarSeekTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lt__cloud_playback);
        ButterKnife.bind(this);

        // Registration comes before the search at the end of onCreate, because search results come
        // back only as events on this bus.
        mEventBus = new EventBus();
        mEventBus.register(this);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        //隐藏假状态栏
        StatusBarUtil.hideFakeStatusBarView(this);

        /* 设置本界面保持常亮 */
        setKeepScreenOn();

        // Saved here as well, so the portrait layout applied in onStart has flags to restore even
        // if full screen was never entered.
        mUserVisibility = getWindow().getDecorView().getSystemUiVisibility();

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        portrait_ctrl_btn0.setTypeface(mIconfont);
        portrait_ctrl_btn1.setTypeface(mIconfont);
        portrait_ctrl_btn2.setTypeface(mIconfont);
        portrait_ctrl_btn3.setTypeface(mIconfont);
        fullscreen_back.setTypeface(mIconfont);
        fullscreen_minimize.setTypeface(mIconfont);

        main_toolbar_iv_left.setText(R.string.icon_back);
        main_toolbar_iv_right.setText(R.string.icon_fullscreen);
        fullscreen_back.setText(R.string.icon_back);
        fullscreen_minimize.setText(R.string.icon_exit_fullscreen);

        calendarView.setCalendarOrientation(LinearLayout.HORIZONTAL);
        calendarView.clearConnectedDays();

        main_toolbar_iv_left.setOnClickListener(this);
        main_toolbar_iv_right.setOnClickListener(this);
        fullscreen_back.setOnClickListener(this);
        fullscreen_minimize.setOnClickListener(this);
        portrait_ctrl_btn0.setOnClickListener(this);
        portrait_ctrl_btn1.setOnClickListener(this);
        portrait_ctrl_btn2.setOnClickListener(this);
        portrait_ctrl_btn3.setOnClickListener(this);

        btn_cancel_select_date.setOnClickListener(this);
        btn_select_date_confirm.setOnClickListener(this);

        video_window0.setOnClickListener(this);

        mScalableTimebarView.setOnBarScaledListener(onBarScaledListener);
        mScalableTimebarView.setOnBarMoveListener(onBarMoveListener);

        /* 获得设备信息 */
        Intent intent = this.getIntent();
        mGid = intent.getStringExtra(ARG_GID);
        String tittle = intent.getStringExtra(ARG_TITLE);
        toolbar_title.setText(tittle);

        mVideoView = new AView(this);
        mVideoView.setBackgroundColor(Color.BLACK);
        mVideoView.setOnTouchListener(new TouchListener());
        // In full screen, tapping the picture slides the top toolbar and the timeline in or out
        // over 400 ms. onViewAnimate is true while the timeline animates, which keeps the back key
        // from leaving full screen mid-animation.
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isInFullScreen)
                {
                    if(!isFullScreenCtrlShow)
                    {
                        ToggleViewOutBound.showFromTop(400,fullscreen_toolbar,null);
                        ToggleViewOutBound.showFromBottom(400,mScalableTimebarView,new ToggleViewOutBound.ToggleProgress()
                        {
                            @Override
                            public void onToggleStart() {
                                onViewAnimate = true;
                            }

                            @Override
                            public void onToggleEnd() {
                                onViewAnimate = false;
                            }
                        });
                    }
                    else
                    {
                        ToggleViewOutBound.hideToTop(400,fullscreen_toolbar,null);
                        ToggleViewOutBound.hideToBottom(400,mScalableTimebarView,new ToggleViewOutBound.ToggleProgress()
                        {
                            @Override
                            public void onToggleStart() {
                                onViewAnimate = true;
                            }

                            @Override
                            public void onToggleEnd() {
                                onViewAnimate = false;
                            }
                        });
                    }
                    isFullScreenCtrlShow = !isFullScreenCtrlShow;
                }
            }
        });

        // The video view fills video_window0 and is centred; videoviewLocateTo later sets its size
        // explicitly.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        lp.leftMargin = 0;
        lp.topMargin = 0;
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        video_window0.addView(mVideoView, lp);

        // Built once and reused for every MP4 conversion; it cannot be cancelled, so it stays up
        // until showTransResult dismisses it.
        wait_trans_mp4_dialog  = new ProgressDialog(this);
        wait_trans_mp4_dialog.setMessage(getString(R.string.tip_wait_trans_mp4));
        wait_trans_mp4_dialog.setCancelable(false);

        format0.setTimeZone(TimeZone.getTimeZone("GMT0:00"));
        mStartPlayTime = System.currentTimeMillis();

        readyGet = true;
        tmpRecList.clear();
        tmpAlarmList.clear();

        Calendar cal = Calendar.getInstance();
        // A positive wanted time picks both the day and the start time; otherwise today is played
        // from 00:00:00. A wanted time of 14:30:05 local gives mPlayHour 14, mPlayMinute 30 and
        // mPlaySecond 5 on that time's date.
        long wantPlayTime = intent.getLongExtra(ARG_WANT_PLAY_TIME,-1);
        if(wantPlayTime > 0)
        {
            cal.setTimeInMillis(wantPlayTime);
            mPlayHour = cal.get(Calendar.HOUR_OF_DAY);
            mPlayMinute = cal.get(Calendar.MINUTE);
            mPlaySecond = cal.get(Calendar.SECOND);
            Log.d(TAG, "want play mPlayHour:" + mPlayHour);
        }else {
            cal.setTime(new Date());
        }
        mPlayYear = cal.get(Calendar.YEAR);
        mPlayMonth = cal.get(Calendar.MONTH)+1;
        mPlayDay   = cal.get(Calendar.DAY_OF_MONTH);
        // The timeline covers exactly the play day, from local midnight to midnight plus
        // ONE_DAY_IN_MS, with the cursor at midnight until playback reports a position.
        long timebarStart = getTimesMorning(mPlayYear,mPlayMonth,mPlayDay);
        long timebarEnd = timebarStart + P2PDefines.ONE_DAY_IN_MS;
        mScalableTimebarView.initTimebarLengthAndPosition(timebarStart, timebarEnd, timebarStart);

        // Starts in portrait; the layout listener fires once the window has a real size and
        // records it for the video matrix.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        video_window0.getViewTreeObserver().addOnGlobalLayoutListener(onVideoWinChangeListener);

        mTickTimer = new Timer();
        // The first run is immediate and later runs follow every second, all on the Timer's own
        // thread.
        mTickTimer.schedule(task, 0, 1000);

        // The waiting dialog is not cancellable, so it stays until Event handles the search
        // result.
        wait_rec_list_dialog = LTSDCardPlaybackActivity.newGetRecListDialog(this);
        wait_rec_list_dialog.setCancelable(false);
        // Record spans are searched first; Event starts the alarm search when the record result
        // arrives.
        searchCloudRec(mPlayYear,mPlayMonth,mPlayDay, LTCloudDefines.ALI_CONFIG_TYPE_IFRAME);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Picks the layout from the current orientation, which also covers a start that already
        // lands in landscape.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            switchScreenOrientation(true);
        }
        else{
            switchScreenOrientation(false);
        }

        // Any previous loop is interrupted first, so only one thread updates the label after
        // repeated starts.
        try{
            //更新时间
            if(mUpdateTimeThread != null)
                mUpdateTimeThread.interrupt();
            mUpdateTimeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Refreshes the elapsed play time every 500 ms. The loop ends when
                        // the sleep is interrupted.
                        while (true) {
                            Thread.sleep(500);
                            // The duration is computed on the background thread, and the label is
                            // set inside runOnUiThread because views may only be touched on the UI
                            // thread.
                            final long duration = System.currentTimeMillis() - mStartPlayTime;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tv_play_time_show.setText(format0.format(new Date(duration)));
                                }
                            });
                        }
                    } catch (Exception e) {
                    }
                } // run
            });
            mUpdateTimeThread.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // The label thread and the position poller are stopped before the player is released,
            // and the bus is unregistered last.
            mUpdateTimeThread.interrupt();
        }catch (Exception e){
            e.printStackTrace();
        }

        mTickTimer.cancel();
        tryStopPlay();
        mEventBus.unregister(this);

        Log.w(TAG, "onDestroy");
    }


    /*
   * 获取当天0:0:0的时间戳
   */
    public static long getTimesMorning(int year, int month, int day) {
        // Local midnight in the default time zone, for a 1-based month. Every field down to the
        // millisecond is cleared, so repeated calls for the same day give the same value; the
        // timeline, the position handler and the seek handler all add or subtract offsets from it.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Reuses the cached day only when both its record and alarm lists are non-empty; otherwise it
     * starts a cloud search of the given type. Results arrive through MyAliOSSSource, whose onEnds
     * posts CLOUD_REC_SEARCH_END carrying the type. A failed setup posts -1 for the record search
     * or -2 for the alarm search, and a 20 s timer posts the same codes if no end arrived.
     */
    void searchCloudRec(int year, int month, int day, int searchType)
    {
        final int type = searchType;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR,year);
        cal.set(Calendar.MONTH,month-1);
        cal.set(Calendar.DAY_OF_MONTH,day);
        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);

        // Shows the searched date on the toolbar label in yyyy-MM-dd form.
        tv_time_show.setText("GMT "+format1.format(cal.getTime()));

        LTCloudSearchDateStore.DataStore dataStore = LTCloudSearchDateStore.getInstance().getHistory(mGid,year,month,day,true);
        if(dataStore != null) {
            // Both lists must be non-empty to skip the search; a day cached with either list empty
            // goes through the full search again.
            if (dataStore.mRecordList.size() != 0 && dataStore.mAlarmList.size() != 0) {
                this.loadTimeFrags(dataStore.mRecordList, dataStore.mAlarmList);
                return;
            }
            else
            {
                Log.i(TAG, "some record info not get , try again.");
            }
        }

        // The constructor clears the chosen activity list and keeps it as its output, so parsed
        // entries land directly in tmpRecList or tmpAlarmList.
        final MyAliOSSSource aliOSSSource = new MyAliOSSSource(type == LTCloudDefines.ALI_CONFIG_TYPE_IFRAME ? tmpRecList : tmpAlarmList, type);
        final AliOSSConfigSource4 mAliOSSConfigSource = new AliOSSConfigSource4(aliOSSSource);
        String dateStr = String.format("%04d%02d%02d", year,month,day);
        Log.i(TAG, "begin search "+dateStr+" gid:" + mGid + " searchType:" + type);
        // A non-zero return means the search could not be set up. The failure code is posted at
        // once, so Event's timeout branch closes the waiting dialog.
        if(0 != mAliOSSConfigSource.setMetaData(mGid, 0, dateStr, type)) {
            Log.e(TAG, "aliOSSConfigSource4.setMetaData fail??");
            mEventBus.post(EventMsg.NewMsg(EventMsg.CLOUD_REC_SEARCH_END, type == LTCloudDefines.ALI_CONFIG_TYPE_IFRAME ? -1 : -2));
            return;
        }

        mAliOSSConfigSource.start();

        // 20秒后停止搜索，未收到结果则按超时处理
        Timer timer = new Timer();
        // After 20 seconds the search is stopped in every case. A failure code is posted only if
        // onEnds never ran for this search, so a finished search is not reported twice.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancel();
                mAliOSSConfigSource.stop();
                if(type == LTCloudDefines.ALI_CONFIG_TYPE_IFRAME && !aliOSSSource.recListGot)
                {
                    mEventBus.post(EventMsg.NewMsg(EventMsg.CLOUD_REC_SEARCH_END,-1));
                }
                if(type == LTCloudDefines.ALI_CONFIG_TYPE_ALARM && !aliOSSSource.alarmListGot)
                {
                    mEventBus.post(EventMsg.NewMsg(EventMsg.CLOUD_REC_SEARCH_END,-2));
                }
            }
        },20000);
    }

    /**
     * Converts each span into a timeline segment bounded by epoch milliseconds on the play day,
     * and widens the seek range to include it. data_type 1 marks alarms, drawn in red on layer 1;
     * any other value is drawn in green on layer 0. On a day whose midnight is M, the span
     * 10:00:00 to 10:05:30 becomes roughly M+36,000,000 to M+36,330,000.
     */
    void addTimeFrags(List<TimeFrag> timeFragsList,int data_type)
    {
        // Holds the same lock as MyAliOSSSource.onFileData, so segment building and result parsing
        // do not interleave.
        synchronized (mTimeFragLocker) {
            for(TimeFrag frag : timeFragsList ){
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR,this.mPlayYear);
                cal.set(Calendar.MONTH,this.mPlayMonth-1);
                cal.set(Calendar.DAY_OF_MONTH,this.mPlayDay);
                cal.set(Calendar.HOUR_OF_DAY,frag.hour);
                cal.set(Calendar.MINUTE,frag.minute);
                cal.set(Calendar.SECOND,frag.second);
                long startTime = cal.getTimeInMillis();
                if(startTime < this.mSeekMinTimestamp)
                {
                    this.mSeekMinTimestamp = startTime;
                }

                cal.set(Calendar.YEAR,this.mPlayYear);
                cal.set(Calendar.MONTH,this.mPlayMonth-1);
                cal.set(Calendar.DAY_OF_MONTH,this.mPlayDay);
                cal.set(Calendar.HOUR_OF_DAY,frag.hour2);
                cal.set(Calendar.MINUTE,frag.minute2);
                cal.set(Calendar.SECOND,frag.second2);
                long endTime = cal.getTimeInMillis();
                if(endTime > this.mSeekMaxTimestamp)
                {
                    this.mSeekMaxTimestamp = endTime;
                }
                RecordDataExistTimeSegment rec = new RecordDataExistTimeSegment(startTime,endTime);
                if (data_type == 1) {
                    rec.setDrawLayer(1);
                    rec.setColor(getResources().getColor(R.color.colorRecordRed));
                } else {
                    rec.setDrawLayer(0);
                    rec.setColor(getResources().getColor(R.color.colorRecordGreen));
                }
                recordDataList.add(rec);
            }
        }
    }


    /**
     * Builds record segments and then alarm segments into recordDataList and hands the whole list
     * to the timeline. It then posts PLAYBACK_GET_REC_LIST_FINISHED, which is what starts
     * playback.
     */
    void loadTimeFrags(List<TimeFrag> recList, List<TimeFrag> alarmList)
    {
        addTimeFrags(recList, 0);
        addTimeFrags(alarmList, 1);

        // recordDataList accumulates across calls and is cleared only when a new date is
        // confirmed.
        mScalableTimebarView.setRecordDataExistTimeClipsList(recordDataList);
        mEventBus.post(EventMsg.NewMsg(EventMsg.PLAYBACK_GET_REC_LIST_FINISHED,1));
    }

    /**
     * Single main-thread handler for every message on the private bus; each case is one step of
     * the search, playback, seek, layout or conversion flow.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg mesg) {
        switch (mesg._msg_type) {
            case EventMsg.PLAYBACK_TIME_CHANGED: // 更新播放时间
                // Position updates are dropped while a seek is settling, so the cursor stays where
                // the user released it.
                if(mTimeBarSeekTask != null)
                {
                    Log.d(TAG, " wait mTimeBarSeekTask finish");
                    break;
                }
                // The player position is treated as milliseconds from the play day's midnight; a
                // position of 37,800,000 puts the cursor at 10:30:00.
                int millisecond = (int)mesg._msg_body;
                long startTime = getTimesMorning(mPlayYear, mPlayMonth, mPlayDay);
                mScalableTimebarView.setCurrentTimeInMillisecond(startTime+millisecond);
                break;

            case EventMsg.PLAYBACK_GET_REC_LIST_FINISHED: // 时间片加载完成，开始播放
                // Posts CLOUD_PLAYER_LAYOUT_CHANGE so the video view is sized to the measured
                // window.
                changeLayout(getResources().getConfiguration());

                // 如果已经查询完音视频报警的,程序进行播放视频操作
                LTCloudSearchDateStore.DataStore dataStore = LTCloudSearchDateStore.getInstance().getHistory(mGid,mPlayYear,mPlayMonth,mPlayDay,false);
                // Checks the cache rather than recordDataList, and treats the day as empty only
                // when both lists are empty.
                if(dataStore == null || (dataStore.mRecordList.size() == 0 &&
                        dataStore.mAlarmList.size() == 0))
                {
                    Log.d(TAG,"未发现视频数据");
                    LTSDCardPlaybackActivity.hideGetRecListDialog(wait_rec_list_dialog);
                    TipDialogs.showNormalInfoDialog(this, getString(R.string.tip), getString(R.string.tip_record_not_found));
                    break;
                } else {
                    /* 构造存储数据源 */
                    String date = String.format("%04d%02d%02d", mPlayYear,mPlayMonth,mPlayDay);
                    Log.d(TAG, "mCloudSource start date:"+date);
                    // A fresh renderer is bound to the same view on every load, and the old player
                    // is stopped before the new source replaces mCloudSource.
                    mRender = new AViewRenderer(this, mVideoView);
                    mRender.setOnVideoSizeChangedListener(this);
                    tryStopPlay();
                    mCloudSource = new AliOSSDataSource3();
                    mCloudSource.setAliOSSDataSourceListener(aliDataSourceListener);
                    mCloudSource.setMetaData("YOUR_CLOUD_APP_ID", mGid, 0, "");
                    mCloudSource.setPlayDate(date);

                    Log.d(TAG, "Start play seek to:"+mPlayHour + " mPlayMinute" + mPlayMinute + " mPlaySecond" + mPlaySecond);
                    // The source is positioned before the player starts, so playback begins at the
                    // requested time of day rather than at midnight.
                    mCloudSource.seekTo(mPlayHour,mPlayMinute,mPlaySecond);

                    /* 构造播放器 */
                    mPlayer = new GlnkPlayer();
                    // Sequence used here: prepare, attach the source, attach the renderer, then
                    // start.
                    mPlayer.prepare();
                    mPlayer.setDataSource(mCloudSource);

                    mPlayer.setDisplay(mRender);

                    Log.i(TAG, "ready start");
                    mPlayer.start();

                    LTSDCardPlaybackActivity.hideGetRecListDialog(wait_rec_list_dialog);
                    // Refreshes the record and sound buttons now that mCloudSource exists.
                    updateCtrlBtnState();
                }

                break;

            case EventMsg.CLOUD_REC_SEARCH_END: // 录像列表查询结果
                // The body is the search type for a completed search, or -1 / -2 from a failed
                // setup or a timeout; any value that matches neither type constant goes to the
                // timeout branch.
                int errCode = (int)(mesg._msg_body);
                if(errCode==LTCloudDefines.ALI_CONFIG_TYPE_IFRAME)
                {
                    Log.d(TAG, "find time fragment count:"+tmpRecList.size());
                    // The alarm search starts before the record spans are merged; its results come
                    // back later as another CLOUD_REC_SEARCH_END.
                    searchCloudRec(mPlayYear,mPlayMonth,mPlayDay, LTCloudDefines.ALI_CONFIG_TYPE_ALARM);
                    List<TimeFrag> schedules = new LinkedList<>();
                    {
                        TimeFrag sch = null;
                        // Merges consecutive record spans whose gap is 0 to 14 seconds into one
                        // schedule. 10:00:00-10:00:05 followed by 10:00:12-10:01:00 has a gap of 7
                        // and becomes 10:00:00-10:01:00. A next span starting at 10:01:30 has a
                        // gap of 30 and opens a new schedule.
                        for(TimeFrag frag : tmpRecList)
                        {
                            if(sch == null) {
                                sch = new TimeFrag(frag.hour,frag.minute,frag.second,frag.hour2,frag.minute2,frag.second2);
                            }
                            else if(frag.diffSeconds(sch) < 15 && frag.diffSeconds(sch) >= 0)
                            {
                                sch.hour2 = frag.hour2;
                                sch.minute2 = frag.minute2;
                                sch.second2 = frag.second2;
                            }
                            else {
                                schedules.add(sch);
                                sch = new TimeFrag(frag.hour,frag.minute,frag.second,frag.hour2,frag.minute2,frag.second2);
                            }
                        }

                        // The last open schedule is added after the loop; an empty raw list adds
                        // nothing.
                        if(sch != null)
                            schedules.add(sch);
                    }

                    Log.d(TAG, "schedule record count:"+schedules.size());
                    // The alarm argument is null here and the record argument is null in the alarm
                    // branch, so each branch supplies one half of the day's entry.
                    LTCloudSearchDateStore.getInstance().updateHistory(mGid, mPlayYear, mPlayMonth, mPlayDay, schedules, null);
                } else if(errCode == LTCloudDefines.ALI_CONFIG_TYPE_ALARM)
                {
                    List<TimeFrag> schedules = new LinkedList<>();
                    {
                        TimeFrag sch = null;
                        // Merges an alarm entry into the open schedule when their end hours match
                        // and the entry's start minute is less than 2 past the schedule's end
                        // minute. Only the end minute and second are extended, so
                        // 10:05:00-10:06:00 followed by 10:06:30-10:07:30 gives 10:05:00-10:07:30.
                        for(TimeFrag frag : tmpAlarmList)
                        {
                            if(sch == null) {
                                sch = new TimeFrag(frag.hour,frag.minute,frag.second,frag.hour2,frag.minute2,frag.second2);
                            }
                            else if(frag.hour2 == sch.hour2 && frag.minute-sch.minute2 < 2)
                            {
                                sch.minute2 = frag.minute2;
                                sch.second2 = frag.second2;
                            }
                            else {
                                schedules.add(sch);
                                sch = new TimeFrag(frag.hour,frag.minute,frag.second,frag.hour2,frag.minute2,frag.second2);
                            }
                        }

                        if(sch != null)
                            schedules.add(sch);
                    }

                    Log.d(TAG, "alarm record count:"+schedules.size());
                    LTCloudSearchDateStore.getInstance().updateHistory(mGid, mPlayYear, mPlayMonth, mPlayDay, null, schedules);
                    // Reads back the combined entry, with the record schedules stored earlier and
                    // these alarm schedules, and loads it into the timeline, which in turn starts
                    // playback.
                    LTCloudSearchDateStore.DataStore dataStore2 = LTCloudSearchDateStore.getInstance().getHistory(mGid,mPlayYear,mPlayMonth,mPlayDay,false);
                    if(dataStore2 != null)
                    {
                        this.loadTimeFrags(dataStore2.mRecordList,dataStore2.mAlarmList);
                    }
                }else
                {
                    // Every other code, covering setup failures and the 20 second timeouts, closes
                    // the waiting dialog and shows a timeout toast without starting playback.
                    Log.d(TAG, "timeout:"+errCode);
                    LTSDCardPlaybackActivity.hideGetRecListDialog(wait_rec_list_dialog);
                    ToastUtils.showShort(R.string.get_timeout);
                }

                break;

            case EventMsg.MP4_TRANSFORM_RESULT: // 转换MP4结果
                final int result = (int)mesg._msg_body;
                if(result==0){
                    Log.i(TAG, "transform success.");
                }
                else
                {
                    Log.e(TAG, "transform fail..");
                }
                // If conversion ended within 3 seconds of starting, the result is shown 2 seconds
                // later so the progress dialog does not just flash; a slower conversion is
                // reported at once.
                if(System.currentTimeMillis()-startTransTime < 3000)
                {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "delay dismiss dialog");
                            showTransResult(result);
                        }
                    },2000);
                }
                else {
                    showTransResult(result);
                }
                break;

            case EventMsg.PLAYBACK_TIMEBAR_SEEK_FINISH: // 拖动定位完成
                Log.d(TAG,"Seek finished.");
                // The seek has settled, so the task reference is cleared and PLAYBACK_TIME_CHANGED
                // moves the cursor again.
                mScalableTimebarView.setEnabled(true);
                try{
                    if(mTimeBarSeekTask != null)
                        mTimeBarSeekTask.cancel(true);
                    mTimeBarSeekTask = null;
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case EventMsg.CLOUD_PLAYER_LAYOUT_CHANGE: // 调整视频窗口布局
                initVideoWindowLayout();
                break;
        }
    }

    /**
     * Closes the conversion dialog and toasts success for result 0 or failure otherwise. It
     * finishes the activity when the conversion was started by leaving the screen.
     */
    void showTransResult(int result)
    {
        wait_trans_mp4_dialog.dismiss();
        if(result == 0)
        {
            Toast.makeText(this,R.string.tip_trans_mp4_success,Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(this,R.string.tip_trans_mp4_fail,Toast.LENGTH_SHORT).show();
        }
        if(finishWhenTransEnd)
            finish();
    }

    /**
     * Turns audio off on the current source, then stops and releases the player and clears
     * mPlayer. mCloudSource is left in place, so the record and sound buttons still refer to it.
     * Each step catches its own exception, so a failure in one does not skip the next.
     */
    void tryStopPlay()
    {
        if(isAudioPlay)
        {
            try {
                if(mCloudSource != null)
                    mCloudSource.stopTracking();
            } catch (Exception e) {
            }
            isAudioPlay = false;
        }

        try {
            if(mPlayer != null) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the matrix, then fits the video inside the window, keeping its aspect ratio and
     * centring it. A video that fits both ways is centred and then scaled up about the window
     * centre; otherwise the aspect comparison, done in long to avoid int overflow, picks width or
     * height to fill. For 1920x1080 in 1080x608, 1,167,360 exceeds 1,166,400, so the scale is
     * 0.5625 and the picture moves down 0.25 px.
     */
    private void initMatrix(Matrix mMatrix, int winWidth,int winHeight, int videoWidth,int videoHeight) {
        mMatrix.reset();
        Log.d(TAG, "initMatrix winWidth:" + winWidth + " winHeight:" + winHeight + " videoWidth:" + videoWidth + " videoHeight:" + videoHeight);
        if (videoWidth <= winWidth && videoHeight <= winHeight)// video fits in the window: center it, then scale to fit
        {
            mMatrix.postTranslate((winWidth - videoWidth) / 2.0f,
                    (winHeight - videoHeight) / 2.0f);
            // For a 640x360 video in a 1080x608 window, the translation is (220, 124). Then wScale
            // 1.6875 is smaller than hScale 1.6889, so 1.6875 is used and the width fills exactly.
            float wScale = (float) winWidth / (videoWidth * 1.0f);
            float hScale = (float) winHeight / (videoHeight * 1.0f);
            float scale = (wScale < hScale) ? wScale : hScale;
            mMatrix.postScale(scale, scale, (float) winWidth / 2.0f,
                    (float) winHeight / 2.0f);
        } else if ((long) videoWidth * winHeight > (long) videoHeight * winWidth)// video is wider than the window in proportion
        {
            float scale = (float) winWidth / (videoWidth * 1.0f);
            mMatrix.postScale(scale, scale);
            mMatrix.postTranslate(0, (winHeight - videoHeight * scale) / 2.0f);
        } else// video is taller than the window in proportion
        {
            float scale = (float) winHeight / (videoHeight * 1.0f);
            mMatrix.postScale(scale, scale);
            mMatrix.postTranslate((winWidth - videoWidth * scale) / 2.0f, 0);
        }
    }

    /**
     * Keeps the new video size for later refits and applies the fit to the renderer's own matrix,
     * using the last measured window size.
     */
    @Override
    public void onVideoSizeChanged(VideoRenderer videoRenderer, int width, int height) {
        Log.d(TAG, String.format("onDisplay: %dx%d", width, height));
        videoWidth = width;
        videoHeight = height;
        Matrix mMatrix = ((AViewRenderer)videoRenderer).getMatrix();
        initMatrix(mMatrix, videoWinWidth, videoWinHeight, width, height);
    }

    /**
     * Measures video_window0 after layout, sizes the video view to it and refits the matrix. It
     * removes itself on the first call, so it runs once per registration; onCreate and each
     * configuration change register it again.
     */
    ViewTreeObserver.OnGlobalLayoutListener onVideoWinChangeListener =  new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Log.d(TAG, "onGlobalLayout");
            video_window0.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            videoWinWidth = video_window0.getWidth();
            videoWinHeight = video_window0.getHeight();

            changeLayout(getResources().getConfiguration());

            // Before the first playback there is no renderer, so only the window size is recorded.
            if( null != mRender ) {
                initMatrix(((AViewRenderer) mRender).getMatrix(), videoWinWidth, videoWinHeight, videoWidth, videoHeight);
            }
        }
    };


    /**
     * Rebuilds the layout for the new orientation, and re-registers the layout listener so the
     * window is measured again once the new layout is done.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 检查屏幕方向
        Log.d(TAG, "onConfigurationChanged");

        video_window0.getViewTreeObserver().addOnGlobalLayoutListener(onVideoWinChangeListener);

        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            switchScreenOrientation(true);
        }
        else
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            switchScreenOrientation(false);
        }
    }

    /**
     * Back is handled in order: close the calendar, leave full screen, then stop an active
     * recording; the default back runs only when none of these applies. Volume keys change the
     * media volume directly and are consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(calendar_view_layout.getVisibility()== View.VISIBLE)
                {
                    calendar_view_layout.setVisibility(View.GONE);
                    return true;
                }

                if(this.isInFullScreen )
                {
                    // While the timeline is animating, back in full screen is consumed without
                    // rotating.
                    if(!this.onViewAnimate)
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    return true;
                }

                // A true result means a recording was stopped and MP4 conversion started;
                // showTransResult finishes the activity when the conversion ends.
                if(ToggleRecord(true)) {
                    return true;
                }
                break;
            // 音量调高
            case KeyEvent.KEYCODE_VOLUME_UP:
                SystemInfoUtil.adjustMediaVolumeValue(this, true);
                return true;
            // 音量调低
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                SystemInfoUtil.adjustMediaVolumeValue(this, false);
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_toolbar_iv_left:
            case R.id.fullscreen_back:
                // When a conversion starts, the activity stays open until showTransResult finishes
                // it; otherwise it closes now.
                if(ToggleRecord(true)) {
                    break;
                }

                finish();

                break;

            case R.id.fullscreen_minimize:
                // Only requests an orientation; the layout change itself happens in
                // onConfigurationChanged.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;

            case R.id.main_toolbar_iv_right:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;

            //抓拍
            case R.id.id_portrait_ctrl_btn0: {
                // A snapshot needs a storage root and a running player; without either, the click
                // does nothing.
                if(GlobalData.storage_dir0 == null)
                    break;

                try{
                    if(mPlayer == null)
                        break;

                    Bitmap bitmap = mPlayer.getFrame();
                    // The same millisecond timestamp names both the full picture and its
                    // thumbnail, so the two files pair up by name.
                    long timestamp = System.currentTimeMillis();
                    String imgFile = GlobalData.storage_dir0 + P2PDefines.RECORD_DIR + "/" + timestamp + ".jpg";
                    String imgFile2 = GlobalData.storage_dir0 + P2PDefines.RECORD_THUMBNAIL_DIR + "/" + timestamp + ".jpg";
                    try {
                        File file = new File(imgFile);
                        FileOutputStream fos = new FileOutputStream(file);
                        // The full picture is saved at JPEG quality 100; the thumbnail below is
                        // cropped and scaled to 320x240 and saved at quality 60.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();

                        Bitmap thumbnailBitmap = ThumbnailUtils.extractThumbnail(bitmap, 320, 240);
                        File thumbnailFile = new File(imgFile2);
                        fos = new FileOutputStream(thumbnailFile);
                        thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                        thumbnailBitmap.recycle();
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    bitmap.recycle();

                    // The notification's click handler is empty, so tapping it does nothing.
                    NotificationMsg.show(this, 6232, R.drawable.logo_color, getString(R.string.app_name), getString(R.string.tip_snap_success), 0, 0)
                            .setOnNotificationClickListener(new NotificationMsg.OnNotificationClickListener() {

                                @Override
                                public void OnClick(int id) {

                                }
                            });

                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
            }
            //录像
            case R.id.id_portrait_ctrl_btn1: {
                // false means start or stop recording without leaving the screen.
                ToggleRecord(false);
                break;
            }

            //开启声音
            case R.id.id_portrait_ctrl_btn2: {
                try{
                    // Audio follows the source's tracking calls; the flag flips only if the call
                    // did not throw.
                    if(isAudioPlay){
                        mCloudSource.stopTracking();
                    }else{
                        mCloudSource.startTracking();
                    }
                    isAudioPlay = !isAudioPlay;
                    updateCtrlBtnState();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }

            case R.id.id_portrait_ctrl_btn3: {
                // Shows the calendar overlay; the back key and the cancel button hide it again.
                calendar_view_layout.setVisibility(View.VISIBLE);

                break;
            }

            case R.id.btn_cancel_select_date: {
                calendar_view_layout.setVisibility(View.GONE);
                break;
            }

            case R.id.btn_select_date_confirm: {
                calendar_view_layout.setVisibility(View.GONE);

                // Only the first selected date is used; with no selection, the overlay just
                // closes.
                List<Calendar> days = calendarView.getSelectedDates();

                if(days.size() > 0){

                    Log.d(TAG, days.get(0).toString());

                    // Resetting for a new day stops playback and sets the start time back to
                    // 00:00:00. It also clears the seek ceiling and every span list, then re-spans
                    // the timeline over the new day before the record search starts again.
                    tryStopPlay();

                    mPlayHour = 0;
                    mPlayMinute = 0;
                    mPlaySecond = 0;
                    mSeekMaxTimestamp = 0;
                    mPlayYear = days.get(0).get(Calendar.YEAR);
                    mPlayMonth = days.get(0).get(Calendar.MONTH) + 1;
                    mPlayDay = days.get(0).get(Calendar.DAY_OF_MONTH);
                    long timebarStart = getTimesMorning(mPlayYear,mPlayMonth,mPlayDay);
                    long timebarEnd = timebarStart + P2PDefines.ONE_DAY_IN_MS;

                    tmpRecList.clear();
                    tmpAlarmList.clear();
                    recordDataList.clear();
                    mScalableTimebarView.initTimebarLengthAndPosition(timebarStart, timebarEnd, timebarStart);

                    wait_rec_list_dialog = LTSDCardPlaybackActivity.newGetRecListDialog(this);
                    wait_rec_list_dialog.setCancelable(false);
                    searchCloudRec(mPlayYear,mPlayMonth,mPlayDay, LTCloudDefines.ALI_CONFIG_TYPE_IFRAME);
                }
                break;
            }

            case R.id.video_window0:{

                // Same show/hide toggle as the video view's own click listener, for taps on the
                // surrounding window.
                if(this.isInFullScreen)
                {
                    if(isFullScreenCtrlShow)
                    {
                        ToggleViewOutBound.hideToTop(400,fullscreen_toolbar,null);
                        ToggleViewOutBound.hideToBottom(400,mScalableTimebarView,new ToggleViewOutBound.ToggleProgress()
                        {
                            @Override
                            public void onToggleStart() {
                                onViewAnimate = true;
                            }

                            @Override
                            public void onToggleEnd() {
                                onViewAnimate = false;
                            }
                        });
                    }
                    else
                    {
                        ToggleViewOutBound.showFromTop(400,fullscreen_toolbar,null);
                        ToggleViewOutBound.showFromBottom(400,mScalableTimebarView,new ToggleViewOutBound.ToggleProgress()
                        {
                            @Override
                            public void onToggleStart() {
                                onViewAnimate = true;
                            }

                            @Override
                            public void onToggleEnd() {
                                onViewAnimate = false;
                            }
                        });
                    }
                    isFullScreenCtrlShow = !isFullScreenCtrlShow;
                }

            }

            default:
                break;
        }
    }

    /**
     * The search dialog is replaced by a new one for every date search, while the conversion
     * dialog is reused.
     */
    ProgressDialog wait_trans_mp4_dialog = null;
    DialogFragment wait_rec_list_dialog = null;
    /**
     * isFullScreenCtrlShow tracks whether the full-screen toolbar and timeline are visible;
     * onViewAnimate is true while the timeline slide animation runs.
     */
    boolean isFullScreenCtrlShow = true;
    boolean onViewAnimate = false;

    /**
     * Drags and pinch-zooms the video by editing a copy of the renderer's matrix. Each gesture
     * starts from the matrix captured at finger-down, so each move is applied relative to that
     * start rather than added per event. Two quick releases within 400 ms reset the picture to the
     * fitted view.
     */
    private final class TouchListener implements View.OnTouchListener {

        /** 记录是拖拉照片模式还是放大缩小照片模式 */
        private int mode = 0;// 初始状态
        /** 拖拉照片模式 */
        private static final int MODE_DRAG = 1;
        /** 放大缩小照片模式 */
        private static final int MODE_ZOOM = 2;

        /** 用于记录开始时候的坐标位置 */
        private PointF startPoint = new PointF();
        /** 用于记录拖拉图片移动的坐标位置 */
        private Matrix matrix = new Matrix();
        /** 用于记录图片要进行拖拉时候的坐标位置 */
        private Matrix currentMatrix = new Matrix();

        /**
         * Finger distance at the start of a pinch, and the point between the fingers that the zoom
         * is centred on.
         */
        private float startDis;
        private PointF midPoint;
        /**
         * Time of the last single-pointer release, used to detect a double tap.
         */
        private long pressed_time = 0;

        /**
         * Returns false so the view's own touch handling still runs, which lets the click
         * listeners toggle the full-screen controls.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Gestures are ignored until playback has created a renderer.
            if(null == mRender) {
                return false;
            }

            // Masking drops the pointer index bits, so second-finger down and up events match the
            // POINTER cases.
            int iType = event.getAction() & MotionEvent.ACTION_MASK;
            switch (iType) {
                case MotionEvent.ACTION_DOWN: // 手指压下屏幕
                    mode = MODE_DRAG;

                    currentMatrix.set(((AViewRenderer)mRender).getMatrix());
                    // 记录ImageView当前的移动位置
                    matrix.set(currentMatrix);
                    startPoint.set(event.getX(), event.getY());

                    break;
                case MotionEvent.ACTION_POINTER_DOWN: // 屏幕上已有触点时，又有手指按下
                    mode = MODE_ZOOM;
                    startDis = distance(event);
                    if (startDis > 10f)// 两个手指距离小于10时不执行缩放
                    {
                        midPoint = mid(event);
                        currentMatrix.set(((AViewRenderer)mRender).getMatrix());
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    if(mode == MODE_DRAG) {
                        float dx = event.getX() - startPoint.x; // 得到x轴的移动距离
                        float dy = event.getY() - startPoint.y; // 得到y轴的移动距离
                        // 在没有移动之前的位置上进行移动
                        matrix.set(currentMatrix);
                        matrix.postTranslate(dx, dy);
                    }
                    else if(mode == MODE_ZOOM) {
                        float endDis = distance(event);// 结束距离
                        if (endDis > 10f) {
                            // Fingers that start 200 px apart and move to 300 px give scale 1.5
                            // about midPoint, applied to the matrix captured when the pinch began.
                            float scale = endDis / startDis;// 得到缩放倍数
                            matrix.set(currentMatrix);
                            matrix.postScale(scale, scale, midPoint.x, midPoint.y);// 缩放
                        }
                    }

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    mode = 0;
                    // Only the release of the last finger counts toward a double tap. Two such
                    // releases within 400 ms refit with initMatrix, which resets this listener's
                    // matrix before the setMatrix after the switch applies it.
                    if(event.getPointerCount() == 1) {
                        long exceed_time = System.currentTimeMillis() - pressed_time;
                        // 快速双击时恢复初始显示
                        if (exceed_time < 400) {
                            initMatrix(matrix, videoWinWidth, videoWinHeight, videoWidth, videoHeight);
                        }
                        pressed_time = System.currentTimeMillis();
                    }
                    break;
            } // switch
            ((AViewRenderer)mRender).setMatrix(matrix);

            return false;
        }

        // 计算触摸点之间的距离
        private float distance(MotionEvent event) {
            // Reads pointers 0 and 1, so it is only called from the zoom cases, where at least two
            // pointers are down.
            float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);
            return (float) Math.sqrt(x * x + y * y);
        }

        // 计算两个手指形成的直线的中点坐标
        private PointF mid(MotionEvent event) {
            float midx = (event.getX(1) + event.getX(0)) / 2;
            float midy = (event.getY(1) + event.getY(0)) / 2;
            return new PointF(midx, midy);
        }
    }

    /**
     * Empties rootView and re-adds the bound views in a different arrangement for each mode, then
     * tells the timeline the screen changed and refreshes the button states. Full screen hides the
     * system bars and lets the video fill the screen, with the toolbar on top and the timeline at
     * the bottom. Portrait restores the saved system UI flags and places the controls between the
     * video and the timeline.
     */
    void switchScreenOrientation(boolean inFullScreen)
    {
        Log.d(TAG, "switchScreenOrientation:"+inFullScreen);

        this.isInFullScreen = inFullScreen;
        rootView.removeAllViews();

        // Controls start visible in full screen and the slide offsets are reset, so a later hide
        // starts from the shown position.
        isFullScreenCtrlShow = inFullScreen;
        ToggleViewOutBound.resetView(fullscreen_toolbar,0);
        ToggleViewOutBound.resetView(mScalableTimebarView,0);

        if(inFullScreen)
        {
            SystemInfoUtil.setNavigationBarColor(this, ContextCompat.getColor(this, R.color.black));

            // Saves the current flags so portrait mode can restore exactly what was there.
            mUserVisibility = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.addView(play_win, lp);
            rootView.addView(fullscreen_toolbar);

            fullscreen_toolbar.setBackground(getResources().getDrawable(R.drawable.full_screen_topbar_gradient_to_bottom));
            portrait_realplay_ctrl.setBackground(getResources().getDrawable(R.drawable.full_screen_topbar_gradient_to_top));

            portrait_split_1.setVisibility(View.GONE);
            portrait_split_2.setVisibility(View.GONE);

            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootView.addView(timebar_layout, lp2);

            //2s后自动隐藏top and bottom bar
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The state is checked again when the delay ends, so nothing happens if the
                    // user already hid the controls or left full screen.
                    if(LT_CloudPlaybackActivity.this.isInFullScreen && LT_CloudPlaybackActivity.this.isFullScreenCtrlShow) {
                        ToggleViewOutBound.hideToTop(400,fullscreen_toolbar,null);
                        ToggleViewOutBound.hideToBottom(400,mScalableTimebarView,new ToggleViewOutBound.ToggleProgress()
                        {
                            @Override
                            public void onToggleStart() {
                                onViewAnimate = true;
                            }

                            @Override
                            public void onToggleEnd() {
                                onViewAnimate = false;
                            }
                        });
                        LT_CloudPlaybackActivity.this.isFullScreenCtrlShow = false;
                    }
                }
            },2000);
        }
        else
        {
            SystemInfoUtil.setNavigationBarColor(this, ContextCompat.getColor(this, R.color.white));

            getWindow().getDecorView().setSystemUiVisibility(mUserVisibility);

            portrait_realplay_ctrl.setBackgroundColor(getResources().getColor(R.color.colorToolbarBg));

            portrait_split_1.setVisibility(View.VISIBLE);
            portrait_split_2.setVisibility(View.VISIBLE);

            rootView.addView(toolbar_normal);


            // Portrait stacking puts the toolbar at the top and the padding area below it, with
            // the timeline pinned to the bottom and the controls above it. The video takes the
            // space between the padding and the controls. The calendar is added last, so it draws
            // over everything.
            RelativeLayout.LayoutParams lp_space = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            lp_space.addRule(RelativeLayout.BELOW,R.id.id_toolbar_normal);
            rootView.addView(realplay_padding_area, lp_space);

            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootView.addView(timebar_layout, lp2);

            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            lp1.addRule(RelativeLayout.ABOVE,R.id.timebar_layout);
            rootView.addView(portrait_realplay_ctrl, lp1);

            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            lp3.addRule(RelativeLayout.BELOW,R.id.id_realplay_padding_area);
            lp3.addRule(RelativeLayout.ABOVE,R.id.id_portrait_realplay_ctrl);
            rootView.addView(play_win, lp3);

            rootView.addView(calendar_view_layout);
        }

        mScalableTimebarView.setScreenChanged();
        updateCtrlBtnState();
    }

    /**
     * Recording is enabled only when both a cloud source and a storage root exist, and its icon
     * shows whether the source is recording. The sound icon follows isAudioPlay. It is called
     * after each change that can affect these states.
     */
    void updateCtrlBtnState()
    {
        if(isInFullScreen)
        {
            int fullCtrlInactiveColor = getResources().getColor(R.color.player_ctrl_btn_color);
            fullscreen_back.setTextColor(fullCtrlInactiveColor);
            fullscreen_minimize.setTextColor(fullCtrlInactiveColor);
        }

        //抓拍
        portrait_ctrl_btn0.setBackgroundResource(R.drawable.capture_icon);

        if(mCloudSource==null || GlobalData.storage_dir0 == null) {

            portrait_ctrl_btn1.setBackgroundResource(R.drawable.record_icon);
            portrait_ctrl_btn1.setEnabled(false);

        }else {

            portrait_ctrl_btn1.setEnabled(true);

            //录像
            if (mCloudSource.isRecording()) {
                portrait_ctrl_btn1.setBackgroundResource(R.drawable.record_ing_icon);
            } else {
                portrait_ctrl_btn1.setBackgroundResource(R.drawable.record_icon);
            }
        }

        //声音
        if(isAudioPlay) {
            portrait_ctrl_btn2.setBackgroundResource(R.drawable.sound_enable_icon);
        } else {
            portrait_ctrl_btn2.setBackgroundResource(R.drawable.sound_disable_icon);
        }
    }

    /**
     * Resizing goes through the bus as CLOUD_PLAYER_LAYOUT_CHANGE, which Event handles on the main
     * thread; the configuration argument is not read.
     */
    private void changeLayout(Configuration config) {
        mEventBus.post(EventMsg.NewMsg(EventMsg.CLOUD_PLAYER_LAYOUT_CHANGE,1));
    }

    private void initVideoWindowLayout() {
        videoviewLocateTo(videoWinWidth, videoWinHeight);
    }

    /**
     * Sets the video view to the given size at the top-left of its parent; the renderer matrix
     * then places the picture inside it.
     */
    private void videoviewLocateTo(int w, int h) {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mVideoView.getLayoutParams();
        params.leftMargin = 0;
        params.topMargin  = 0;
        params.width      = w;
        params.height     = h;

        mVideoView.setLayoutParams(params);
    }


    /**
     * Turns a search end code into a readable message for logging; codes not listed come back as
     * their decimal text, so an unlisted 42 gives "42".
     */
    public static String getSearchErrStr(int errCode){
        String errStr = "";
        switch(errCode){
            case LTCloudDefines.ALI_OPT_CONFIG_ERR_SUCCESS:
                errStr = "成功";
                break;
            case LTCloudDefines.ALI_OPT_CONFIG_ERR_PARSECONFIG:
                errStr = "解析文件出错";
                break;
            case LTCloudDefines.ALI_OPT_CONFIG_ERR_TYPE:
                errStr = "操作类型不存在";
                break;
            case LTCloudDefines.ALI_OPT_CONFIG_ERR_NO_MOREDATA:
                errStr = "没有更多的数据了";
                break;
            case LTCloudDefines.ALI_OPT_CONFIG_ERR_NO_AUTH:
                errStr = "该云存储没有权限";
                break;
            case LTCloudDefines.ALI_OPT_CONFIG_ERR_DEVSTATE:
                errStr = "gid在线状态未返回,或者是gid没有开通云存储(vas)";
                break;

            default:
                errStr = errCode+"";
        }

        return errStr;
    }

    /**
     * Same mapping for the playback end codes that the data source listener reports.
     */
    public static String getCloudVideoErrStr(int errCode){
        String errStr = "";
        switch(errCode){
            case LTCloudDefines.CLOUD3_ERR_PLAY_ORDER:
                errStr = "没有streaminfo信息,一般都是没有搜索就开始播放造成";
                break;

            case LTCloudDefines.CLOUD3_ERR_STREAM_INFO:
                errStr = "streaminfo信息下载出错";
                break;

            case LTCloudDefines.CLOUD3_ERR_VIDEOTIME_OUT:
                errStr = "时间超过预设置的播放范围";
                break;

            case LTCloudDefines.CLOUD3_ERR_DOWNLOAD_END:
                errStr = "下载结束\tiOS使用";
                break;

            case LTCloudDefines.CLOUD3_ERR_PLAY_END:
                errStr = "播放结束\tAndroid和iOS使用";
                break;

            case LTCloudDefines.CLOUD3_ERR_CONN_ALI_SVR:
                errStr = "连接阿里云服务器，请求数据失败";
                break;

            case LTCloudDefines.CLOUD3_ERR_UNAUTH:
                errStr = "未授权，浪涛云服务器返回";
                break;

            case LTCloudDefines.CLOUD3_ERR_REQ_KEY_FAILED:
                errStr = "请求失败，浪涛云服务器返回";
                break;

            case LTCloudDefines.CLOUD3_ERR_NO_RS:
                errStr = "接收数据超时";
                break;

            case LTCloudDefines.CONN_LBS_NXDOMAIN:
                errStr = "解析阿里域名失败";
                break;

            default:
                errStr = errCode+"";
        }

        return errStr;
    }

    /**
     * Polls the player once a second on the Timer thread. It posts the position to the bus, which
     * moves the timeline cursor, and passes it to any settling seek task. A zero position is
     * skipped, so the cursor is not pulled to midnight before playback reports a real position.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {

            try {

                if(mPlayer ==null) {
                    return;
                }

                int currentTime = mPlayer.getCurrentPosition(); //获取当前播放时间
                if(currentTime == 0)
                    return;

                mEventBus.post(EventMsg.NewMsg(EventMsg.PLAYBACK_TIME_CHANGED,currentTime));

                if(mTimeBarSeekTask != null)
                    mTimeBarSeekTask.setCurrTimestamp(currentTime);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Waits in the background until playback reaches the seek target, so Event can ignore position
     * updates in the meantime. It is static and holds only the bus, not the activity. Both normal
     * completion and cancellation post PLAYBACK_TIMEBAR_SEEK_FINISH, and Event clears the
     * activity's reference when that arrives.
     */
    private static class TimeBarSeekTask extends AsyncTask<Integer, String, String>
    {
        long mHistoryTimestamp;
        /**
         * Latest position fed in by the poller; -1 until the first one arrives.
         */
        long currTimestamp = -1;
        EventBus	mEventBus;

        public TimeBarSeekTask(long ts,EventBus eventBus)
        {
            this.mHistoryTimestamp=ts;
            this.mEventBus=eventBus;
        }

        /**
         * Called by the poller on the Timer thread, while doInBackground reads the value on the
         * task's own thread.
         */
        public void setCurrTimestamp(long currTimestamp) {
            this.currTimestamp = currTimestamp;
            Log.d(TAG,"currTimestamp:"+currTimestamp+" - mHistoryTimestamp:"+mHistoryTimestamp);
        }

        @Override
        protected void onCancelled() {
            Log.d(TAG, "异步操作执行取消");
            mEventBus.post(new EventMsg(EventMsg.PLAYBACK_TIMEBAR_SEEK_FINISH,Integer.valueOf(1)));
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d(TAG, "异步操作执行结束" + s);
            mEventBus.post(new EventMsg(EventMsg.PLAYBACK_TIMEBAR_SEEK_FINISH,Integer.valueOf(1)));
        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "异步操作执行开始");
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected String doInBackground(Integer... params) {

            // Each unit of the argument gives ten 100 ms checks, so execute(4) allows at most 40
            // checks, about 4 seconds. The wait ends early once a position is known and lies
            // within 10,000 ms of the target; a target of 37,800,000 and a position of 37,795,000
            // end it.
            int testCount = params[0]*10;
            try {
                // 等待播放位置接近定位目标，或等待次数用完
                do {
                    if((testCount--)<=0)
                        break;

                    if(this.currTimestamp > 0 && Math.abs(this.mHistoryTimestamp - this.currTimestamp) < 10000)
                    {
                        Log.i(TAG, "time change large, exit wait task.");
                        break;
                    }
                    Thread.sleep(100);

                } while (true);
            }catch (Exception e){

            }
            return null;
        }
    }

    /**
     * When a drag ends, subSecondes is the chosen point in epoch milliseconds; a point at or after
     * the last recorded end is rejected. Otherwise the source seeks to its local hour, minute and
     * second. A TimeBarSeekTask then starts with the target as milliseconds from the play day's
     * midnight, the same unit the player position uses.
     */
    ScalableTimebarView.OnBarMoveListener onBarMoveListener = new ScalableTimebarView.OnBarMoveListener() {
        @Override
        public void OnBarMoveFinish(long minutes, long secondes, long subSecondes) {
            Log.d(TAG,"OnBarMoveFinish()");
            if(subSecondes >= mSeekMaxTimestamp){
                Log.d(TAG,"seek out range, ignore");
                return ;
            }

            //move finish 移动结束
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(subSecondes);
            Log.d(TAG,"OnBarMoveFinish seek to:"+cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE)+":"+cal.get(Calendar.SECOND));
            try {
                mCloudSource.seekTo(cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE),cal.get(Calendar.SECOND));
            }catch (Exception e){
                e.printStackTrace();
            }

            long startTime = getTimesMorning(mPlayYear,mPlayMonth,mPlayDay);

            // Replaces any earlier task reference; position updates stay blocked until this task's
            // finish event arrives.
            mTimeBarSeekTask = new TimeBarSeekTask(subSecondes-startTime,mEventBus);
            mTimeBarSeekTask.execute(4);
        }

        @Override
        public void onBarMove(long minutes, long secondes, long subSecondes) {
        }
    };

    /**
     * Scaling is only logged; zooming the timeline does not change playback.
     */
    ScalableTimebarView.OnBarScaledListener onBarScaledListener = new ScalableTimebarView.OnBarScaledListener() {
        @Override
        public void onBarScaled(long minutes, long secondes, long subSecondes) {
            Log.d(TAG,"onBarScaled()");
        }

        @Override
        public void onBarScaleFinish(long minutes, long secondes, long subSecondes) {
            Log.d(TAG,"onBarScaleFinish()");
        }
    };

    /**
     * Playback end and data rate are only logged, with the end code turned into text by
     * getCloudVideoErrStr.
     */
    AliOSSDataSource3.AliOSSDataSourceListener aliDataSourceListener = new AliOSSDataSource3.AliOSSDataSourceListener() {
        @Override
        public void onEnds(AliOSSDataSource3 source, int errCode) {
            String errStr = "alicloud-onEnds:"+getCloudVideoErrStr(errCode);
            Log.w(TAG, errStr);
        }
        @Override
        public void onDataRate(int bps) {
            Log.d(TAG, "alicloud-datarate:"+bps);
        }
    };

    /**
     * Callback for one search run: each onFileData call is parsed as one entry into the list given
     * to the constructor, and onEnds reports the end once. The recListGot and alarmListGot flags
     * let the 20 second timer in searchCloudRec tell a finished search from a stalled one.
     */
    class MyAliOSSSource extends AliOSSSourceCB {

        public MyAliOSSSource(List<TimeFrag> outFragList, int type)
        {
            outFragList.clear();
            this.timeFragsList = outFragList;
            this.mSearchType=type;
        }
        List<TimeFrag> timeFragsList;
        public boolean recListGot = false;
        public boolean alarmListGot = false;
        int mSearchType;
        @Override
        public void onFileLength(int length) {
            Log.d(TAG, "onFileLength:"+length);
        }

        @Override
        public void onFileData(byte[] bytes) {
            // Bytes are decoded with the platform default charset.
            String data = new String(bytes);
            Log.d(TAG, "onFileData:"+data);
            synchronized (mTimeFragLocker) {
                try{
                    if( mSearchType==LTCloudDefines.ALI_CONFIG_TYPE_IFRAME) {
                        // Record entries have the form "H:M:S-H:M:S", so "10:00:00-10:05:30"
                        // becomes TimeFrag(10,0,0,10,5,30). An entry whose end hour, minute and
                        // second are each at or below the matching start field, such as
                        // 10:05:30-10:05:30, is dropped.
                        String[] timeFrag = data.split("-");
                        String[] start = timeFrag[0].split(":");
                        String[] end = timeFrag[1].split(":");

                        int h = Integer.parseInt(start[0]);
                        int m = Integer.parseInt(start[1]);
                        int s = Integer.parseInt(start[2]);

                        int h2 = Integer.parseInt(end[0]);
                        int m2 = Integer.parseInt(end[1]);
                        int s2 = Integer.parseInt(end[2]);

                        if (h2 <= h && m2 <= m && s2 <= s) {
                            Log.d(TAG, "!! recv invalid timefrag:" + timeFrag);
                            return;
                        }
                        TimeFrag frag = new TimeFrag(h, m, s, h2, m2, s2);

                        this.timeFragsList.add(frag);
                    } else if(mSearchType==LTCloudDefines.ALI_CONFIG_TYPE_ALARM)
                    {
                       /*
                        每条数据格式: 时:分:秒--编号--标志
                       */
                        String[] timeFrag = data.split("--");
                        String[] start = timeFrag[0].split(":");

                        int h = Integer.parseInt(start[0]);
                        int m = Integer.parseInt(start[1]);
                        int s = Integer.parseInt(start[2]);

                        int recordID = 0;
                        int isRecord = 0;
                        try{
                             recordID = Integer.parseInt(timeFrag[1]);
                             isRecord = Integer.parseInt(timeFrag[2]);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, mPlayYear);
                        cal.set(Calendar.MONTH, mPlayMonth-1);
                        cal.set(Calendar.DAY_OF_MONTH, mPlayDay);
                        cal.set(Calendar.HOUR_OF_DAY, h);
                        cal.set(Calendar.MINUTE, m);
                        cal.set(Calendar.SECOND, s);
                        // 报警片段按1分钟计
                        cal.setTimeInMillis(cal.getTimeInMillis() + 60*1000);


                        // If adding one minute crossed midnight, the end hour wraps below the
                        // start hour and the entry is dropped. 23:59:30 would end at 00:00:30 and
                        // is skipped, while 10:59:30 ends at 11:00:30 and is kept.
                        if(cal.get(Calendar.HOUR_OF_DAY) < h){
                            return;
                        }
                        TimeFrag frag = new TimeFrag(h, m, s, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
                        this.timeFragsList.add(frag);
                    }
                }catch (Exception e) {
                    // An entry with too few fields or non-numeric text is logged and skipped
                    // without stopping the search.
                    e.printStackTrace();
                }
            }
        }

        /**
         * Keeps a second onEnds from the same search run from posting a duplicate result.
         */
        boolean mOnEnsSend = false;
        @Override
        public void onEnds(int errCode) {
            Log.d(TAG, "search rec file onEnds:"+getSearchErrStr(errCode));
            if(mOnEnsSend){
                return;
            }
            mOnEnsSend = true;

            if(mSearchType==LTCloudDefines.ALI_CONFIG_TYPE_IFRAME) {
                recListGot = true;
            }else if(mSearchType==LTCloudDefines.ALI_CONFIG_TYPE_ALARM) {
                alarmListGot = true;
            }

            mEventBus.post(EventMsg.NewMsg(EventMsg.CLOUD_REC_SEARCH_END,mSearchType));
        }
    }

    /**
     * Set by ToggleRecord(true); showTransResult finishes the activity when it is true.
     */
    boolean finishWhenTransEnd = false;

    /**
     * With finish false, it starts recording when idle and stops it when active; with finish true,
     * it only stops, and marks the activity to close after conversion. Stopping starts an MP4
     * conversion when the temporary file exists, and only then does it return true. Without a
     * storage root, nothing happens and it returns false.
     */
    boolean ToggleRecord(boolean finish)
    {
        boolean needTransMP4 = false;

        if(GlobalData.storage_dir0 == null)
            return false;

        if(null != mCloudSource) {

            if (finish) {
                finishWhenTransEnd = true;
                //先停止录像
                if (mCloudSource.isRecording()) {
                    mCloudSource.stopRecordVideo();
                    if (FileUtils.isFileExists(bsFilePath)) {
                        needTransMP4 = true;
                    }
                }
            } else {
                boolean isRecording = mCloudSource.isRecording();
                if (isRecording) {
                    //停止录像
                    mCloudSource.stopRecordVideo();
                    if (FileUtils.isFileExists(bsFilePath)) {
                        needTransMP4 = true;
                    }
                } else {
                    // A millisecond timestamp names the thumbnail and the final MP4 so they pair
                    // by name, while the raw recording always goes to one fixed temporary file.
                    String fileName = String.valueOf(System.currentTimeMillis());

                    //设置本地录像图片存放路径
                    String imgFile = GlobalData.storage_dir0 + P2PDefines.RECORD_THUMBNAIL_DIR + "/" + fileName + ".jpg";
                    //设置本地录像保存路径
                    mp4FilePath = GlobalData.storage_dir0 + P2PDefines.RECORD_DIR + "/" + fileName + ".mp4";
                    bsFilePath = GlobalData.storage_dir0 + P2PDefines.RECORD_LT_TMP_DIR + "/" +"tmp.BS";

                    //开始录像前，保存截屏缩略图
                    Bitmap bitmap = mPlayer != null ? mPlayer.getFrame() : null;

                    // The thumbnail comes from the frame on screen and is written before recording
                    // starts; any failure here, including having no frame, is only logged.
                    try{
                        Bitmap thumbnailBitmap = ThumbnailUtils.extractThumbnail(bitmap, 320, 240);
                        File f = new File(imgFile);
                        FileOutputStream fos = new FileOutputStream(f);
                        thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                        thumbnailBitmap.recycle();
                        fos.flush();
                        fos.close();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    if(bitmap != null) {
                        bitmap.recycle();
                    }

                    // The old temporary file is deleted first, so a file found when recording
                    // stops comes from this recording.
                    if(FileUtils.isFileExists(bsFilePath)){
                        FileUtils.delete(bsFilePath);
                    }
                    mCloudSource.startRecordVideo(3,bsFilePath);
                }
            }
        }

        updateCtrlBtnState();

        // The conversion is handed the activity's bus; Event's MP4_TRANSFORM_RESULT case handles
        // the result and closes the dialog.
        if(needTransMP4)
        {
            wait_trans_mp4_dialog.show();
            startTransTime = System.currentTimeMillis();
            LTPrivRecordTrans2Mp4 p2pTrans = new LTPrivRecordTrans2Mp4(mEventBus);
            p2pTrans.startTranform(bsFilePath,mp4FilePath);
        }

        return needTransMP4;
    }

    /**
     * Set when a conversion starts; Event reads it to decide whether to delay showing the result.
     */
    long startTransTime=0;

    //设置本地录像保存路径
    String bsFilePath = "";
    /**
     * Paths of the current recording, the raw temporary file and the MP4 it is converted to; set
     * when recording starts and reused when it stops.
     */
    String mp4FilePath = "";
}
