/*
 * Plays back a LAN device's recordings for one chosen day, with a scrollable timebar, calendar,
 * snapshot, MP4 recording and sound toggle. onCreate finds the device by the intent's uid, sets
 * the timebar to that day's 24 hours and calls _StartPlay. _StartPlay posts PLAYBACK_GET_REC_LIST,
 * whose handler sends the record-list request; the reply returns as LAN_SETTING_EXCHANGE_RESULT,
 * fills recordDataList and posts PLAYBACK_GET_REC_LIST_FINISHED, which starts replay from
 * midnight. Decoded video and PCM arrive through the SJPlayController data callbacks, and progress
 * arrives as PLAYBACK_TIME_CHANGED. The single PlayChannel mPlayChn is the state shared by the UI
 * thread, the callbacks, the timer threads and both AsyncTasks.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.audio.AudioBuffer;
import com.quarotec.androidp2pclientwithlt.audio.AudioPlayMng;
import com.quarotec.androidp2pclientwithlt.deviceSettings.LanSettingCtrl;
import com.quarotec.androidp2pclientwithlt.deviceSettings.SettingChangeListener;
import com.quarotec.androidp2pclientwithlt.other.ADecoderParam;
import com.quarotec.androidp2pclientwithlt.utils.DensityUtils;
import com.quarotec.androidp2pclientwithlt.utils.SystemInfoUtil;
import com.quarotec.androidp2pclientwithlt.utils.ToggleViewOutBound;
import com.applikeysolutions.cosmocalendar.settings.lists.connected_days.ConnectedDays;
import com.applikeysolutions.cosmocalendar.view.CalendarView;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.v2.NotificationMsg;
import com.libemp4.Emp4Muxer;
import com.ljfxyj2008.scaletimebar.RecordDataExistTimeSegment;
import com.ljfxyj2008.scaletimebar.ScalableTimebarView;
import com.sjplaycontroller.SJPlayController;

import ipc.android.sdk.com.NetSDK_RecordList;
import ipc.android.sdk.impl.FunclibAgent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ua.polohalo.zoomabletextureview.ZoomableTextureView;

/**
 * Acts as both an EventBus subscriber (registered in onCreate, unregistered in onDestroy) and the
 * SJPlayController data callback (set in onStart, cleared in onPause when finishing), and both
 * roles feed the one channel mPlayChn.
 */
public class LanPlaybackActivity extends BaseActivity implements View.OnClickListener,
        SJPlayController.DataCBListener{

    private static final String TAG = "LanPlaybackActivity";
    /**
     * Intent extra holding the device uid; onCreate finishes at once if LanDeviceManager has no
     * device for it.
     */
    public static final String ARG_PLAY_UID = "ARG_PLAY_UID";
    @BindView(R.id.player_channel_win_layout0) RelativeLayout player_channel_win0;
    @BindView(R.id.root_view) RelativeLayout rootView;
    @BindView(R.id.icon_realplay) TextView icon_realplay;

    @BindView(R.id.id_timebar) ScalableTimebarView mScalableTimebarView; // 时间轴
    @BindView(R.id.id_time_show) TextView tv_time_show;
    @BindView(R.id.id_play_time_show) TextView tv_play_time_show;

    // 日历控件
    @BindView(R.id.calendar_view) CalendarView calendarView;
    @BindView(R.id.main_toolbar_iv_left) Button main_toolbar_iv_left; //toolbar 左边图标
    @BindView(R.id.fullscreen_back) Button fullscreen_back; //拉伸全屏后toolbar 左边图标
    @BindView(R.id.fullscreen_minimize) Button fullscreen_minimize;
    @BindView(R.id.id_portrait_split_1) LinearLayout portrait_split_1;  // 画面与控制按钮之间的分割线
    @BindView(R.id.id_portrait_split_2) LinearLayout portrait_split_2;  // 画面与控制按钮之间的分割线
    @BindView(R.id.id_portrait_ctrl_btn0) Button portrait_ctrl_btn0;
    @BindView(R.id.id_portrait_ctrl_btn1) Button portrait_ctrl_btn1;
    @BindView(R.id.id_portrait_ctrl_btn2) Button portrait_ctrl_btn2;
    @BindView(R.id.id_portrait_ctrl_btn3) Button portrait_ctrl_btn3;
    @BindView(R.id.main_toolbar_iv_right) Button main_toolbar_iv_right;
    @BindView(R.id.calendar_view_layout) LinearLayout calendar_view_layout;
    @BindView(R.id.btn_cancel_select_date) ImageView btn_cancel_select_date;
    @BindView(R.id.btn_select_date_confirm) ImageView btn_select_date_confirm;
    @BindView(R.id.fullscreen_toolbar) RelativeLayout fullscreen_toolbar; //横屏模式时的toolbar
    @BindView(R.id.toolbar_title) TextView toolbar_title;
    @BindView(R.id.id_toolbar_normal) RelativeLayout toolbar_normal;
    @BindView(R.id.id_realplay_padding_area) RelativeLayout realplay_padding_area;
    @BindView(R.id.id_portrait_realplay_ctrl) LinearLayout portrait_realplay_ctrl; //播放控制部分
    @BindView(R.id.id_play_win) LinearLayout play_win; // 播放区域父布局
    @BindView(R.id.render_view0) ZoomableTextureView render_view0;  // 播放控件布局
    @BindView(R.id.layout_bufferingTip) LinearLayout layout_bufferingTip;  // 缓冲中提示
    @BindView(R.id.timebar_layout) FrameLayout timebar_layout;  // 时间轴父布局
    /**
     * Wait dialog shown while the record list is fetched; it is hidden when the list arrives or
     * the request fails, and a new one is created on each confirmed date change.
     */
    DialogFragment wait_rec_list_dialog = null;
    Typeface mIconfont;
    /**
     * The only playback channel; its decoder ids, record handle, stream format and flags are read
     * and written by click handlers, event handlers, data callbacks and the timer threads.
     */
    PlayChannel mPlayChn;
    String mUid;
    /**
     * Created anew in each onStart and interrupted in onStop and onDestroy; the interrupt ends its
     * loop.
     */
    Thread mUpdateTimeThread = null;        // 更新播放时间进度线程
    /**
     * Runs only while an MP4 file is open; the stop button, a timebar seek and _StopPlay interrupt
     * it and set it to null.
     */
    Thread mRecordTimeCheckThread = null;   // 检查录像用时线程
    long mStartPlayTime = 0;    // 开始回放时间戳
    /**
     * Formats elapsed recording time; onCreate sets its zone to GMT so a duration of 75,000 ms
     * shows as 00:01:15 rather than being shifted by the local offset.
     */
    SimpleDateFormat format0 = new SimpleDateFormat("HH:mm:ss");
    /**
     * Formats the date label; it keeps the default zone, as does getTimesMorning.
     */
    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * System UI flags saved before entering full screen and restored when switching back to
     * portrait.
     */
    int mUserVisibility;
    boolean isInFullScreen = false; //界面是否在全屏模式
    /**
     * Timebar segments for the current day; cleared on each record-list request and on date
     * change, then filled from the searchMode 1 reply.
     */
    List<RecordDataExistTimeSegment> recordDataList = new ArrayList<>();
    int mTotalSearchCnt = 0;
    /**
     * Day being played back; the month is 1-based (1 to 12), so every place that sets
     * Calendar.MONTH subtracts 1.
     */
    int mPlayYear = 0;
    int mPlayMonth = 0;
    int mPlayDay = 0;
    /**
     * Earliest and latest segment bounds in ms, reset to 0 on each request; OnBarMoveFinish
     * ignores drops at or after mSeekMaxTimestamp.
     */
    long mSeekMinTimestamp = 0L;
    long mSeekMaxTimestamp = 0L;
    /**
     * Non-null while a timebar seek is in progress; PLAYBACK_TIME_CHANGED then feeds progress to
     * it instead of moving the timebar, and PLAYBACK_TIMEBAR_SEEK_FINISH clears it.
     */
    TimeBarSeekTask mTimeBarSeekTask = null;
    AudioPlayMng mAudioPlayer = AudioPlayMng.newInstance();
    private LanSettingCtrl mSettingCtrl;
    /**
     * Set by the slide animation callbacks; the back key does not request portrait while it is
     * true.
     */
    boolean onViewAnimate = false; //标记界面是否在处理动画
    /**
     * Whether the full-screen toolbar and timebar are showing; switchScreenOrientation resets it
     * to the new mode.
     */
    boolean isFullScreenCtrlShow = true; //全屏时控制按钮是否显示
    /**
     * Binds views, styles the icon-font buttons and wires listeners, then builds the channel
     * before anything reads it. If the device is missing it finishes before any playback starts;
     * otherwise it sets the timebar to today from midnight to the next midnight, shows the wait
     * dialog and calls _StartPlay. mSettingCtrl is created last; its init callback requests the
     * list of dates that have recordings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ltsdcard_playback);
        ButterKnife.bind(this);

        // Must come before _StartPlay, which posts PLAYBACK_GET_REC_LIST from the UI thread; with
        // a MAIN subscriber EventBus delivers that post immediately, so this activity has to be
        // registered already.
        EventBus.getDefault().register(this);

        StatusBarUtil.setColor(this,getResources().getColor(R.color.colorToolbarBg),1);
        StatusBarUtil.setLightMode(this); //状态栏字体黑色
        StatusBarUtil.hideFakeStatusBarView(this); //隐藏假的状态栏
        setKeepScreenOn(); //屏幕常亮
        // Saved here and again before each switch to full screen, so portrait mode can restore the
        // flags.
        mUserVisibility = getWindow().getDecorView().getSystemUiVisibility(); //保存之前的视图状态
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        icon_realplay.setTypeface(mIconfont);
        portrait_ctrl_btn0.setTypeface(mIconfont);
        portrait_ctrl_btn1.setTypeface(mIconfont);
        portrait_ctrl_btn2.setTypeface(mIconfont);
        portrait_ctrl_btn3.setTypeface(mIconfont);

        fullscreen_back.setTypeface(mIconfont);
        fullscreen_minimize.setTypeface(mIconfont); // 退出全屏

        main_toolbar_iv_left.setText(R.string.icon_back);   // 返回
        main_toolbar_iv_right.setText(R.string.icon_fullscreen);

        fullscreen_back.setText(R.string.icon_back);               // 全屏后设置对应按钮
        fullscreen_minimize.setText(R.string.icon_exit_fullscreen);

        calendarView.setCalendarOrientation(0); // 水平方向
        //remove connected dates from calendar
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

        mScalableTimebarView.setOnBarScaledListener(onBarScaledListener);
        mScalableTimebarView.setOnBarMoveListener(onBarMoveListener);

        // 中心暂停小图标显示大小
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtils.dp2px(this, 38), DensityUtils.dp2px(this, 38));
        params.gravity = Gravity.CENTER;
        // Taps on the video only matter in full screen, where glviewClickListener slides the
        // toolbar and timebar in or out.
        render_view0.setListener(glviewClickListener); // 全屏下点击显示或隐藏控制按钮

        // 创建播放通道
        mPlayChn = new PlayChannel(render_view0, 0, layout_bufferingTip);

        // Light background for portrait; switchScreenOrientation sets it again on every layout
        // change.
        player_channel_win0.setBackgroundColor(Color.rgb(240, 240, 240));

        // The same uid is looked up again in _StartPlay to copy the device's LAN user handle into
        // the channel.
        mUid = getIntent().getStringExtra(ARG_PLAY_UID);
        DeviceManager.Device dev = LanDeviceManager.getInstance().findDevice(mUid);
        if (dev == null){
            finish();
            return;
        }
        mStartPlayTime = System.currentTimeMillis();
        // 录像时长按GMT时区格式化
        format0.setTimeZone(TimeZone.getTimeZone("GMT0:00"));
        // Needs mPlayChn, which is created above, because it reads the channel's live, recording
        // and audio flags.
        updateCtrlBtnState(); // 初始设置

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date()); // 获取当前日期
        // 获取播放日期
        mPlayYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so adding 1 gives the 1-to-12 month stored in mPlayMonth.
        mPlayMonth = calendar.get(Calendar.MONTH) + 1;
        mPlayDay = calendar.get(Calendar.DATE);
        tv_time_show.setText("GMT " + format1.format(calendar.getTime())); // 显示日期
        // 初始化刻度尺
        long timesMorning = getTimesMorning(mPlayYear, mPlayMonth, mPlayDay);
        long start = timesMorning;
        // End of the window is exactly one day after local midnight; progress offsets and seeks
        // are measured from the same start value.
        long end = timesMorning + P2PDefines.ONE_DAY_IN_MS; // 24h的毫秒

        // The third argument puts the cursor at the window start, midnight.
        mScalableTimebarView.initTimebarLengthAndPosition(start, end, start);

        // 显示获取录像文件框
        wait_rec_list_dialog = LTSDCardPlaybackActivity.newGetRecListDialog(this);

        // Starts the record-list request for today; replay itself begins only when the list has
        // arrived.
        _StartPlay(mPlayChn);
        // Control object on the device's LAN user handle; settingChangeListener asks it for dates
        // with recordings once it reports that init is done.
        mSettingCtrl = new LanSettingCtrl(dev.lanUserHandle, settingChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared when leaving for good: here, before the screen below sets its own listener in
        // its onStart, which runs before this screen's onStop and onDestroy.
        if (isFinishing()) SJPlayController.getInstance().SetDataCbListener(null);
    }

    /**
     * Stops playback and releases audio, then interrupts the time thread, each in its own try
     * block, so a failure in the first does not skip the interrupt or the EventBus unregister.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            _StopPlay(mPlayChn);
            mAudioPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mUpdateTimeThread.interrupt(); // 播放界面关闭后不需要更新时间
        } catch (Exception e) {
            e.printStackTrace();
        }

        EventBus.getDefault().unregister(this);
        Log.w(TAG, "onDestroy");
    }

    /**
     * Runs each time the screen becomes visible: takes the decoded-data callbacks, lays out the
     * views for the current orientation and starts a fresh progress thread, which onStop
     * interrupts.
     */
    @Override
    protected void onStart(){
        super.onStart();
        // 监听编码数据
        SJPlayController.getInstance().SetDataCbListener(this);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            switchScreenOrientation(true);
        }else {
            switchScreenOrientation(false);
        }

        // 创建更新播放时间的线程
        try {
            // Every 500 ms it shows the time elapsed since mStartRecTime while a recording is
            // open, or clears the label otherwise. The view is updated only through runOnUiThread.
            // An interrupt during sleep throws, and the outer catch ends the loop.
            mUpdateTimeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            Thread.sleep(500); // 500毫秒更新一次

                            if (mPlayChn.mRecHandle != 0) {
                                final long duration = System.currentTimeMillis() - mPlayChn.mStartRecTime; // 录像的起始时间戳

                                // 在指定线程更新, 视图只允许在指定线程操作
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_play_time_show.setText(format0.format(new Date(duration)));
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_play_time_show.setText("");
                                    }
                                });
                            }
                        }
                    } catch (Exception ex) {

                    }
                }
            });
            mUpdateTimeThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The interrupt makes the thread's sleep throw, which ends its loop; onStart creates a new
     * thread.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mUpdateTimeThread != null) {
            mUpdateTimeThread.interrupt();
        }
    }
    // UI 更新
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        // Dispatches EventBus messages on the main thread. They come from this class's own tasks
        // and handlers, and from the device layer for progress and exchange results.
        switch (msg._msg_type){
            // Values come from WaitStreamTask: 0 (task started) shows the buffering tip, 1 (task
            // cancelled by the first frame) and -1 (timeout) hide it. The buttons are refreshed
            // because the first frame sets isLivePlay.
            case EventMsg.VIDEO_PLAY_STATE_CHANGE: // 播放缓冲状态
                int bufferingState = (int) msg._msg_body;
                if (bufferingState == 1)
                    mPlayChn.mBufferingTipLayout.setVisibility(View.GONE);
                else if (bufferingState == -1)
                    mPlayChn.mBufferingTipLayout.setVisibility(View.GONE);
                else if(bufferingState == 0)
                    mPlayChn.mBufferingTipLayout.setVisibility(View.VISIBLE);
                updateCtrlBtnState();
                break;

            case EventMsg.PLAYBACK_TIME_CHANGED: // 回放进度
                // Position is a ms offset from midnight of the play day, so 3,600,000 puts the
                // cursor at 01:00. During a seek it goes to the task instead, so the timebar is
                // not pulled back to the old spot before the device reaches the new one.
                int position = (int)msg._msg_body;
                if (mTimeBarSeekTask != null) {
                    Log.d(TAG, " wait mTimeBarSeekTask finish");
                    mTimeBarSeekTask.setCurrTimestamp(position);
                    return;
                }
                long timesMorning = getTimesMorning(mPlayYear, mPlayMonth, mPlayDay);
                mScalableTimebarView.setCurrentTimeInMillisecond(timesMorning + position);
                break;
            // Posted by TimeBarSeekTask when it finishes or is cancelled; re-enables the timebar
            // that OnBarMoveFinish disabled. Cancelling an AsyncTask that has already finished has
            // no effect.
            case EventMsg.PLAYBACK_TIMEBAR_SEEK_FINISH: // 拖动定位结束
                //关闭数字时间戳计时
                Log.d(TAG, "Seek finished.");
                mScalableTimebarView.setEnabled(true);
                try {
                    mTimeBarSeekTask.cancel(true);
                    mTimeBarSeekTask = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // An empty list shows a not-found dialog and starts nothing. Otherwise a 10-second
            // stream wait is started and replay is requested from local midnight of the play day.
            case EventMsg.PLAYBACK_GET_REC_LIST_FINISHED: // 已获取录像列表
                LTSDCardPlaybackActivity.hideGetRecListDialog(wait_rec_list_dialog);
                mScalableTimebarView.setRecordDataExistTimeClipsList(recordDataList);
                if (recordDataList.size() == 0) {
                    // 未发现视频数据
                    Log.d(TAG, "未发现视频数据");
                    TipDialogs.showNormalInfoDialog(this, getString(R.string.tip), getString(R.string.tip_record_not_found));
                    return;
                }
                // 录像文件解析失败时没有回调收不到, 代码处理下
                mPlayChn.mWaitStreamTask = new WaitStreamTask(mPlayChn);
                // The argument is a count of one-second sleeps; if no decoded frame cancels the
                // task within about 10 s, it posts state -1.
                mPlayChn.mWaitStreamTask.execute(10);

                // The milliseconds left over from getInstance are not cleared here, but the
                // division by 1000 below drops them.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, mPlayYear);
                calendar.set(Calendar.MONTH, mPlayMonth - 1);
                calendar.set(Calendar.DATE, mPlayDay);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                long startTimestamp = calendar.getTimeInMillis() / 1000; // 单位s
                LanDeviceManager.getInstance().startReplay(mUid, mPlayChn, startTimestamp); // 开始回放录像
                break;
            // Resets the bounds and segments, then sends the request for the play day through
            // SystemControl with command 1021. The reply arrives later as
            // LAN_SETTING_EXCHANGE_RESULT with the same command. On a nonzero result only the
            // dialog is hidden and no finished event is posted.
            case EventMsg.PLAYBACK_GET_REC_LIST: // 获取录像列表
                Calendar startTime = Calendar.getInstance();
                startTime.setTime(new Date());

                mSeekMinTimestamp = 0;
                mSeekMaxTimestamp = 0;
                recordDataList.clear();

                Calendar startCalendar = Calendar.getInstance();
                startCalendar.set(Calendar.YEAR, mPlayYear);
                startCalendar.set(Calendar.MONTH, mPlayMonth-1);
                startCalendar.set(Calendar.DATE, mPlayDay);
                startCalendar.set(Calendar.HOUR_OF_DAY, 0);
                startCalendar.set(Calendar.MINUTE, 0);
                startCalendar.set(Calendar.SECOND, 0);
                long timestampOfReq = startCalendar.getTimeInMillis();

                NetSDK_RecordList nslr = new NetSDK_RecordList();
                // The request is built from the ms timestamp of local midnight and the device's
                // default locale.
                String reqXml = nslr.makeDistributeReqXml(timestampOfReq, Locale.getDefault());
                int result = FunclibAgent.getInstance().SystemControl(mPlayChn.lUserHandle, 1021, reqXml);
                if (result != 0) {
                    Log.e(TAG, "Get record list fail. error code:" + result);
                    LTSDCardPlaybackActivity.hideGetRecListDialog(wait_rec_list_dialog);
                    return;
                }
                Log.i(TAG, "Get record list success!!");
                break;
            case EventMsg.LAN_SETTING_EXCHANGE_RESULT: // 设置交互结果
                // Replies belonging to other user handles, such as another open device, are
                // dropped.
                EventMsg.LanSettingExchangeResult exchangeResult = (EventMsg.LanSettingExchangeResult) msg._msg_body;

                if(exchangeResult.lUser != mPlayChn.lUserHandle) {
                    return;
                }

                // Only command 1021 replies are handled here. searchMode 1 carries time segments
                // for the timebar, and searchMode 10 carries dates to mark in the calendar.
                if(exchangeResult.cmd == 1021){ // 录像列表
                    NetSDK_RecordList lr = NetSDK_RecordList.fromXML(exchangeResult.response);
                    if(lr.searchMode == 1){
                        List<NetSDK_RecordList.Record> list = lr.getRecordList();
                        for (NetSDK_RecordList.Record record : list){
                            Log.d(TAG, "find record item type:" + record.recType
                                    + "-startMinute:" + record.startMinute + "-endMinute:" + record.endMinute);
                            // startMinute and endMinute count minutes from midnight of the play
                            // day; for example, 605 gives hour 10, minute 5, and 660 gives 11:00.
                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.YEAR, mPlayYear);
                            cal.set(Calendar.MONTH, mPlayMonth-1);
                            cal.set(Calendar.DATE, mPlayDay);
                            cal.set(Calendar.HOUR_OF_DAY, record.startMinute / 60);
                            cal.set(Calendar.MINUTE, record.startMinute % 60);
                            cal.set(Calendar.SECOND, 0);
                            long tmpMinTimeOfRecord = cal.getTimeInMillis();
                            // Bounds only move outward: the minimum is lowered and the maximum
                            // raised as segments are read.
                            if(tmpMinTimeOfRecord < mSeekMinTimestamp ){
                                mSeekMinTimestamp = tmpMinTimeOfRecord;
                            }

                            cal.set(Calendar.YEAR, mPlayYear);
                            cal.set(Calendar.MONTH, mPlayMonth-1);
                            cal.set(Calendar.DATE, mPlayDay);
                            cal.set(Calendar.HOUR_OF_DAY, record.endMinute / 60);
                            cal.set(Calendar.MINUTE, record.endMinute % 60);
                            cal.set(Calendar.SECOND, 0);
                            long tmpMaxTimeOfRecord = cal.getTimeInMillis();
                            if(tmpMaxTimeOfRecord > mSeekMaxTimestamp){
                                mSeekMaxTimestamp = tmpMaxTimeOfRecord;
                            }
                            RecordDataExistTimeSegment clip = new RecordDataExistTimeSegment(tmpMinTimeOfRecord, tmpMaxTimeOfRecord);
                            // recType 0 is drawn in the red record color and every other type in
                            // green.
                            if(record.recType == 0) {
                                clip.setColor(getResources().getColor(R.color.colorRecordRed));
                            } else {
                                clip.setColor(getResources().getColor(R.color.colorRecordGreen));
                            }
                            recordDataList.add(clip);
                        }
                        // Posted after the loop even when no records were found; the finished
                        // handler shows the not-found dialog in that case.
                        EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.PLAYBACK_GET_REC_LIST_FINISHED, 1));
                    } else if(lr.searchMode == 10){
                        // UtcTime is in seconds and ConnectedDays takes ms, hence the factor 1000;
                        // the TreeSet drops duplicate days and keeps them in order.
                        List<NetSDK_RecordList.RecDate> dates = lr.getDateList();

                        Set<Long> connectedDays = new TreeSet<>();

                        for (NetSDK_RecordList.RecDate date : dates){
                            Log.i(TAG, "find record date " + date.UtcTime + " " +  date.DateStr);
                            connectedDays.add(date.UtcTime * 1000L);
                        }
                        int color = this.getResources().getColor(R.color.rec_date_color);
                        // The same color is passed for all three color arguments.
                        ConnectedDays connectedDay = new ConnectedDays(connectedDays, color, color, color);
                        calendarView.addConnectedDays(connectedDay);
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Handles toolbar, control and calendar buttons; orientation requests only ask the system,
        // and the layout is rebuilt when the configuration change arrives.
        switch (v.getId()){
            case R.id.fullscreen_back:
            case R.id.main_toolbar_iv_left:
                finish(); // 返回关闭界面
                break;
            case R.id.main_toolbar_iv_right:
                // 切换到横屏全屏显示
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;

            case R.id.fullscreen_minimize:                          // 退出全屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;

            case R.id.id_portrait_ctrl_btn0:                        // 抓拍
            { //避免不同case定义变量冲突
                // One ms timestamp names both the photo and its thumbnail, so the two files can be
                // matched by name.
                final long current = System.currentTimeMillis();
                final String photo_filename = GlobalData.storage_dir0 + P2PDefines.RECORD_DIR + "/" + current + ".jpg";
                final String thumbnail_path = GlobalData.storage_dir0 + P2PDefines.RECORD_THUMBNAIL_DIR + "/" + current + ".jpg";


                // The notification with id 7777 is shown only when a render view exists, after
                // shotScreen is asked to save the files.
                if (mPlayChn.mRenderView != null) {
                    render_view0.shotScreen(photo_filename, thumbnail_path); // 保存抓拍图片

                    NotificationMsg.show(this, 7777, R.drawable.logo_color, getString(R.string.app_name), getString(R.string.tip_snap_success), 0, 0)
                            .setOnNotificationClickListener(new NotificationMsg.OnNotificationClickListener() {
                                @Override
                                public void OnClick(int id) {

                                }
                            });
                }
            }
            break;

            case R.id.id_portrait_ctrl_btn1:                        // 录像
                // Stopping closes the MP4, zeroes the handle and stops the 10-minute watchdog. A
                // recording shorter than 5000 ms (for example 3,200 ms) still closes but shows a
                // too-short toast, then notification 8888.
                if (mPlayChn.mRecHandle != 0) { // stop record
                    Emp4Muxer.Emp4MuxerClose(mPlayChn.mRecHandle);
                    mPlayChn.mRecHandle = 0;

                    if(mRecordTimeCheckThread != null){
                        mRecordTimeCheckThread.interrupt();
                        mRecordTimeCheckThread = null;
                    }
                    long durationMs = System.currentTimeMillis() - mPlayChn.mStartRecTime;
                    if(durationMs < 5000) {
                        ToastUtils.showShort(R.string.record_duration_too_short); // 时间小于5s提示
                    }

                    //通知栏显示 录制完成
                    NotificationMsg.show(this, 8888, R.drawable.logo_color, getString(R.string.app_name), getString(R.string.tip_record_finished), 0, 0)
                            .setOnNotificationClickListener(new NotificationMsg.OnNotificationClickListener() {
                                @Override
                                public void OnClick(int id) {

                                }
                            });
                } else { // start record
                    // format is null after PlayChannel.reset, and in that case the method returns
                    // without opening a file or refreshing the buttons.
                    ADecoderParam format = mPlayChn.format;
                    if(format == null) {
                        Log.w(TAG, "Start record but stream format not get?");
                        return;
                    }

                    // The ms timestamp names both the .mp4 and its thumbnail .jpg.
                    final String fileName = String.valueOf(System.currentTimeMillis());
                    final String thumbnail_path = GlobalData.storage_dir0 + P2PDefines.RECORD_THUMBNAIL_DIR + "/" + fileName + ".jpg";

                    if (mPlayChn.mRecHandle == 0) {
                        render_view0.shotScreen(null, thumbnail_path); // 保存录像缩略图
                    }

                    String record_file_path = GlobalData.storage_dir0 + P2PDefines.RECORD_DIR + "/" + fileName + ".mp4";

                    // Video codec value is 1 unless the codec string contains H265, in which case
                    // it is 2.
                    int videoCodecType = 1; // 1:H264, 2:H265
                    if(format.getVideoParam().getCodec().contains("H265")) {
                        videoCodecType = 2;
                    }

                    int hasAudio = 0;
                    int audioCodecType = -1;
                    int audioSamplesPerFrame = 1024;
                    // Audio codec strings are mapped to a muxer codec value and samples per frame:
                    // PCMU and PCMA use 320 samples, MPEG4-GENERIC uses 1024. Any other audio
                    // codec records video only.
                    if (format.getbHaveAudio() == 1) {
                        hasAudio = 1;

                        //根据音频的码流参数来确定audioEncodeId
                        if (format.getAudioParam().getCodec().contains("PCMU")) {
                            audioCodecType = 11;
                            audioSamplesPerFrame = 320;
                        } else if (format.getAudioParam().getCodec().contains("PCMA")) {
                            audioCodecType = 12;
                            audioSamplesPerFrame = 320;
                        } else if (format.getAudioParam().getCodec().contains("MPEG4-GENERIC")) {
                            audioCodecType = 10;
                            audioSamplesPerFrame = 1024;
                        } else {
                            Log.e(TAG, "not found audio codec type");
                            hasAudio = 0;
                        }
                    }

                    // Sample rate is read even when no audio track is written; every channel count
                    // other than 2 becomes 1 (for example, 0 or 4 gives mono).
                    final int audioSampleRate = format.getAudioParam().getSamplerate();
                    final int audioChannelCount = format.getAudioParam().getChannels() == 2 ? 2 : 1;

                    // A returned handle of 0 means the file could not be opened; that case is
                    // logged and no watchdog is started.
                    mPlayChn.mRecHandle = Emp4Muxer.Emp4MuxerOpen(
                            record_file_path,
                            videoCodecType, format.getVideoParam().getWidth(), format.getVideoParam().getHeight(),
                            format.getVideoParam().getFramerate(), format.getVideoParam().getFramerate(),
                            hasAudio, audioCodecType, audioSampleRate, audioChannelCount, audioSamplesPerFrame,
                            600);
                    // Set before the open result is checked; the progress thread measures the
                    // elapsed time shown on screen from it.
                    mPlayChn.mStartRecTime = System.currentTimeMillis(); // 开始录像时间
                    Log.d(TAG, "New record handle:" + mPlayChn.mRecHandle);
                    if (mPlayChn.mRecHandle == 0) {
                        Log.e(TAG, "Open record fail..");
                    } else { // open successfully
                        // Watchdog with a 10 * 60 * 1000 = 600,000 ms limit; on timeout it closes
                        // the file and refreshes the buttons on the UI thread, where the button
                        // path also changes mRecHandle.
                        mRecordTimeCheckThread = new Thread(new RecordTimeoutCheckRunnable(mPlayChn.mStartRecTime, 10 * 60 * 1000,
                                new RecordTimeoutCheckRunnable.RecordTimeoutListener() {
                                    @Override
                                    public void OnRecordTimeout() {
                                        LanPlaybackActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showLong(R.string.record_reach_max_time);
                                                if(mPlayChn.mRecHandle != 0) {
                                                    Emp4Muxer.Emp4MuxerClose(mPlayChn.mRecHandle);
                                                    mPlayChn.mRecHandle = 0;
                                                }
                                                updateCtrlBtnState();
                                            }
                                        });
                                    }

                                    @Override
                                    public void OnRecordTimeUpdate(long seconds) {
                                        Log.d(TAG, "record seconds:" + seconds);
                                    }
                                }));
                        mRecordTimeCheckThread.start();
                    }
                }
                // Refreshes the record icon to match the new handle state, including when the open
                // failed.
                updateCtrlBtnState();

            break;

            case R.id.id_portrait_ctrl_btn2:                        // 声音
                // Flipping the flag gates OnPcmDataCB, which queues PCM only while it is true.
                // When the format is known, output is started with the stream's rate and a mono or
                // stereo layout.
                mPlayChn.isAudioPlay = !mPlayChn.isAudioPlay;
                if (mPlayChn.format != null) { // 播放音频
                    int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
                    if(mPlayChn.format.getAudioParam().getChannels() == 2)
                        channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
                    mAudioPlayer.StartPlay(mPlayChn.format.getAudioParam().getSamplerate(),
                            channelConfig, AudioFormat.ENCODING_PCM_16BIT);
                }
                updateCtrlBtnState();
                break;

            case R.id.id_portrait_ctrl_btn3:                        // 日历
                // The calendar overlay is added to the layout only in portrait; its buttons below
                // hide it again.
                calendar_view_layout.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_cancel_select_date:
                calendar_view_layout.setVisibility(View.GONE);
                break;
            case R.id.btn_select_date_confirm:
                // Uses the first selected date; with none selected only the overlay closes.
                // Otherwise the play day changes, playback restarts (which re-requests the list),
                // and the timebar moves to the new day.
                calendar_view_layout.setVisibility(View.GONE);
                List<Calendar> dateList = calendarView.getSelectedDates();
                if(dateList.size() > 0){
                    // 切换回放时间
                    Log.d(TAG, dateList.get(0).toString());
                    PlayChannel channel = mPlayChn;
                    mPlayYear = dateList.get(0).get(Calendar.YEAR);
                    mPlayMonth = dateList.get(0).get(Calendar.MONTH) + 1;
                    mPlayDay = dateList.get(0).get(Calendar.DAY_OF_MONTH);                  // 重新播放
                    // 显示获取录像文件框
                    wait_rec_list_dialog = LTSDCardPlaybackActivity.newGetRecListDialog(this);
                    // _StartPlay calls _StopPlay again before posting the request; repeated stops
                    // skip decoder ids already set to -1.
                    _StopPlay(channel);
                    _StartPlay(channel);
                    long lTimestamp = getTimesMorning(mPlayYear, mPlayMonth, mPlayDay);
                    long start = lTimestamp;
                    long end = lTimestamp + P2PDefines.ONE_DAY_IN_MS; // 24H 数据

                    recordDataList.clear();
                    // 更新刻度时间
                    mScalableTimebarView.initTimebarLengthAndPosition(start, end, start);
                    tv_time_show.setText("GMT " +  format1.format(dateList.get(0).getTime()));
                }
                break;
        }
    }

    /**
     * Uses the orientation in the current resources. Only landscape and portrait rebuild the
     * layout; any other value leaves it as it is.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //处理横竖屏变化
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switchScreenOrientation(true);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            switchScreenOrientation(false);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Back first closes the calendar overlay, then leaves full screen. While an animation runs the
     * key is still consumed but no orientation change is requested. Volume keys change the media
     * volume and are consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK: {
                if(calendar_view_layout.getVisibility() == View.VISIBLE) { // 处理返回键关闭日历弹框
                    calendar_view_layout.setVisibility(View.GONE);
                    return true;
                }

                // 全屏下返回键退出全屏
                if (isInFullScreen){
                    // 动画进行中不切换横竖屏
                    if (!onViewAnimate ){
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    return true;
                }
            }
            break;

            case KeyEvent.KEYCODE_VOLUME_UP:
                SystemInfoUtil.adjustMediaVolumeValue(this, true);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                SystemInfoUtil.adjustMediaVolumeValue(this, false);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only in full screen: toggles the toolbar and timebar with 400 ms slides. The shown flag
     * flips at once, while onViewAnimate follows the timebar animation's start and end.
     */
    private View.OnClickListener glviewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isInFullScreen){
                // 全屏下点击可以显示或隐藏控制按钮
                if (isFullScreenCtrlShow){
                    // 隐藏
                    ToggleViewOutBound.hideToTop(400, fullscreen_toolbar, null);
                    ToggleViewOutBound.hideToBottom(400, mScalableTimebarView, new ToggleViewOutBound.ToggleProgress() {
                        @Override
                        public void onToggleStart() {
                            onViewAnimate = true;
                        }

                        @Override
                        public void onToggleEnd() {
                            onViewAnimate = false;
                        }
                    });
                }else {
                    ToggleViewOutBound.showFromTop(400, fullscreen_toolbar, null);
                    ToggleViewOutBound.showFromBottom(400, mScalableTimebarView, new ToggleViewOutBound.ToggleProgress() {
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
    };
    /**
     * Rebuilds rootView for full screen or portrait by detaching every child and re-adding the
     * bound views with new layout rules. Full screen has the video filling the screen, the toolbar
     * on top and the timebar at the bottom. Portrait stacks toolbar, padding area, video, controls
     * and timebar.
     */
    void switchScreenOrientation(boolean isFullScreen){
        Log.d(TAG, "switchScreenOrientation " + isFullScreen);
        isInFullScreen = isFullScreen;
        // Clearing first detaches the bound views so they can be added again; Android refuses to
        // add a view that still has a parent.
        rootView.removeAllViews();
        // 全屏时第一次默认显示控制按钮
        isFullScreenCtrlShow = isFullScreen; //全屏时是否默认让控制按钮显示
        // 清除动画中存在的属性
        ToggleViewOutBound.resetView(fullscreen_toolbar, View.VISIBLE);
        ToggleViewOutBound.resetView(mScalableTimebarView, View.VISIBLE);
        if (isFullScreen){
            SystemInfoUtil.setNavigationBarColor(this, ContextCompat.getColor(this, R.color.black));
            // 隐藏状态栏
            mUserVisibility = getWindow().getDecorView().getSystemUiVisibility(); //保存之前的视图状态
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            rootView.addView(play_win, params);
            rootView.addView(fullscreen_toolbar); // 增加横屏显示的界面

            //更换切换的布局背景图片
            fullscreen_toolbar.setBackground(getResources().getDrawable(R.drawable.full_screen_topbar_gradient_to_bottom));
            portrait_realplay_ctrl.setBackground(getResources().getDrawable(R.drawable.full_screen_topbar_gradient_to_top));

            //全屏下隐藏分割线，因为特效无法达到想要的效果
            portrait_split_1.setVisibility(View.GONE);
            portrait_split_2.setVisibility(View.GONE);

            //全屏下时间轴
            RelativeLayout.LayoutParams timeBarParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            timeBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // In full screen the control bar and calendar overlay are not re-added; only video,
            // toolbar and timebar remain.
            rootView.addView(timebar_layout, timeBarParams);

            //全屏下时控制按钮显示2s
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isInFullScreen){ //界面全屏切控制按钮显示时隐藏控制按钮
                        if (isFullScreenCtrlShow){
                            // 直接设置 View.GONE 得不到想要的效果
                            ToggleViewOutBound.hideToTop(400, fullscreen_toolbar, null);
                            ToggleViewOutBound.hideToBottom(400, mScalableTimebarView, new ToggleViewOutBound.ToggleProgress() {
                                @Override
                                public void onToggleStart() {
                                    onViewAnimate = true;
                                }
                                @Override
                                public void onToggleEnd() {
                                    onViewAnimate = false;
                                }
                            });
                            isFullScreenCtrlShow = false;
                        }
                    }
                }
            }, 2000);

        }else {
            SystemInfoUtil.setNavigationBarColor(this, ContextCompat.getColor(this, R.color.white));
            // 分割线显示
            portrait_realplay_ctrl.setBackgroundColor(getResources().getColor(R.color.colorToolbarBg));
            portrait_split_1.setVisibility(View.VISIBLE);
            portrait_split_2.setVisibility(View.VISIBLE);
            // 恢复之前的视图状态
            getWindow().getDecorView().setSystemUiVisibility(mUserVisibility);

            rootView.addView(toolbar_normal);

            RelativeLayout.LayoutParams real_par = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Relative rules point at sibling ids, so the referenced views are all children of
            // rootView after this rebuild.
            real_par.addRule(RelativeLayout.BELOW, R.id.id_toolbar_normal);
            rootView.addView(realplay_padding_area, real_par);

            //非全屏下时间轴
            RelativeLayout.LayoutParams timeBarParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            timeBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootView.addView(timebar_layout, timeBarParams);

            // 播放控制工具界面
            RelativeLayout.LayoutParams play_ctrl_par = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            play_ctrl_par.addRule(RelativeLayout.ABOVE, R.id.timebar_layout);
            rootView.addView(portrait_realplay_ctrl, play_ctrl_par);

            RelativeLayout.LayoutParams render_par = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            render_par.addRule(RelativeLayout.BELOW, R.id.id_realplay_padding_area);
            render_par.addRule(RelativeLayout.ABOVE, R.id.id_portrait_realplay_ctrl);
            rootView.addView(play_win, render_par); // 增加非全屏播放界面

            // Added last so the overlay is drawn above the other children.
            rootView.addView(calendar_view_layout);
        }
        // The timebar is told its size changed so it can redraw for the new width.
        mScalableTimebarView.setScreenChanged();
        // 切换控件后背景色改变会消失, 重写设置
        updateCtrlBtnState();
        // Dark video background (rgb 10) in full screen, light (rgb 240) in portrait, reapplied
        // because the rebuild loses it.
        if (isInFullScreen){
            player_channel_win0.setBackgroundColor(Color.rgb(10, 10, 10));
        }else {
            player_channel_win0.setBackgroundColor(Color.rgb(240, 240, 240));
        }
    }

    /**
     * Capture and record are enabled only when the channel is live, meaning a frame has been
     * decoded, and a storage directory exists. The record icon shows whether a file is open, the
     * sound icon mirrors isAudioPlay, and in full screen the toolbar buttons are tinted.
     */
    void updateCtrlBtnState(){
        // 全屏下修改toolbar按钮的颜色
        if (isInFullScreen){
            int white = getResources().getColor(R.color.player_ctrl_btn_color);
            fullscreen_back.setTextColor(white);
            fullscreen_minimize.setTextColor(white);
        }

        // 修改抓拍及录像按钮设置
        portrait_ctrl_btn0.setBackgroundResource(R.drawable.capture_icon); // 正常情况下按钮一直显示抓拍按钮
        if(mPlayChn.isLivePlay &&(GlobalData.storage_dir0 != null)) {
            portrait_ctrl_btn0.setEnabled(true);
            portrait_ctrl_btn1.setEnabled(true);
            if (mPlayChn.mRecHandle != 0)
                portrait_ctrl_btn1.setBackgroundResource(R.drawable.record_ing_icon);
            else
                portrait_ctrl_btn1.setBackgroundResource(R.drawable.record_icon);
        } else {
            portrait_ctrl_btn0.setEnabled(false);
            portrait_ctrl_btn1.setBackgroundResource(R.drawable.record_icon);
            portrait_ctrl_btn1.setEnabled(false);
        }

        if(mPlayChn.isAudioPlay) {
            portrait_ctrl_btn2.setBackgroundResource(R.drawable.sound_enable_icon);
        } else {
            portrait_ctrl_btn2.setBackgroundResource(R.drawable.sound_disable_icon);
        }
    }

    /**
     * Stops replay, then audio, decoders, any open recording and the wait task, and finally resets
     * the channel. A nonzero result from DestroyPlayChn is logged, and the later steps, including
     * reset(), still run.
     */
    void _StopPlay(PlayChannel channel) {
        // All steps sit in one try block, so an exception from any step skips the steps after it.
        try {
            LanDeviceManager.getInstance().stopReplay(mUid);

            mAudioPlayer.StopPlay();

            // Ids are set to -1 after destroying, so a second call, as happens when _StartPlay
            // runs after _StopPlay, skips them.
            if (channel.mDecodeChn >= 0) {
                if(SJPlayController.getInstance().DestroyPlayChn(channel.mDecodeChn) != 0){
                    Log.e(TAG, "DestroyPlayChn fail " + channel.mDecodeChn);
                }
                Log.e(TAG, "onStop DestroyPlayChn " + channel.mDecodeChn);
                channel.mDecodeChn = -1;
            }

            if (channel.mAudioDecodeChn >= 0){
                if(SJPlayController.getInstance().DestroyPlayChn(channel.mAudioDecodeChn) != 0){
                    Log.e(TAG, "DestroyPlayChn fail " + channel.mAudioDecodeChn);
                }
                Log.e(TAG, "onStop DestroyPlayChn " + channel.mAudioDecodeChn);
                channel.mAudioDecodeChn = -1;
            }

            // Closing here ends any recording in progress when playback stops, with the same
            // short-recording toast as the button.
            if(channel.mRecHandle != 0) {
                Emp4Muxer.Emp4MuxerClose(channel.mRecHandle);
                channel.mRecHandle = 0;

                if(mRecordTimeCheckThread != null) {
                    mRecordTimeCheckThread.interrupt();
                    mRecordTimeCheckThread = null;
                }
                long durationMs = System.currentTimeMillis() - channel.mStartRecTime;
                if(durationMs < 5000) {
                    ToastUtils.showShort(R.string.record_duration_too_short); // 时间小于5s提示
                }
            }

            if(channel.mWaitStreamTask != null) {
                // Cancelling runs the task's onCancelled, which posts state 1 and hides the
                // buffering tip.
                channel.mWaitStreamTask.cancel(true);
            }
            channel.mWaitStreamTask = null;

            // Clears the format and the live and audio flags, so capture, record and sound stay
            // off until new frames and a new format arrive.
            channel.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops any current playback, copies the device's LAN user handle into the channel, sets the
     * title and posts the list request, which the MAIN subscriber handles during this call. If the
     * device is gone, the exception is caught, printed and no request is sent; the buttons are
     * refreshed either way.
     */
    void _StartPlay(PlayChannel channel) {
        try {
            _StopPlay(channel);
            DeviceManager.Device dev =  LanDeviceManager.getInstance().findDevice(mUid);

            // The handle is used for the record-list request and to match exchange replies to this
            // channel.
            channel.lUserHandle = dev.lanUserHandle;
            Log.e(TAG, "plaback start!! lUserHandle:" + channel.lUserHandle);
            toolbar_title.setText(dev.osdTitleName); //设置视频标题

            // 请求录像列表
            EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.PLAYBACK_GET_REC_LIST, "1"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateCtrlBtnState();
    }

    /**
     * State of one playback window; this activity builds only index 0. It is an inner class, so
     * each instance holds a reference to the activity.
     */
    public class PlayChannel {
        public int myIndex = 0;
        public ZoomableTextureView mRenderView = null; // 回放界面
        /**
         * Decoder ids are -1 when no decoder exists; _StopPlay destroys non-negative ones and sets
         * them back to -1.
         */
        public int mDecodeChn = -1;
        public int mAudioDecodeChn = -1;
        /**
         * 0 means no MP4 is open; every close path here resets it to 0.
         */
        public long mRecHandle = 0;
        public long mStartRecTime = 0; // 开始录像时间
        public String mRecFilePath = "";
        public boolean isLivePlay = false;
        public boolean isAudioPlay = false;
        /**
         * -1 until _StartPlay copies the device's handle; exchange replies are compared with it.
         */
        long lUserHandle = -1; // 对应设备的lUserHandle
        public ADecoderParam format = null;
        WaitStreamTask mWaitStreamTask = null;
        LinearLayout mBufferingTipLayout = null;

        // for gesture
        public float scaleFactor = 1.0f;
        public int moveSpacingX = 0;
        public int moveSpacingY = 0;
        public long FirstClickTime = 0;

        int preMoveSpacingX = 0;
        int preMoveSpacingY = 0;
        float beginMovePosX;
        float beginMovePosY;
        float beginScaleSpacing;
        float beginScaleFactor = 1.0f;


        boolean isScaleIng = false;

        //构造函数
        PlayChannel(ZoomableTextureView render_view, int index, LinearLayout mBufferingTipLayout) {
            mRenderView = render_view;
            myIndex = index;
            this.mBufferingTipLayout = mBufferingTipLayout;
            // The constructor shares reset() with _StopPlay, so a new channel starts in the same
            // state as a stopped one.
            reset();
        }

        // 重置通道状态
        public void reset() {
            format = null;

            scaleFactor = 1.0f;
            moveSpacingX = 0;
            moveSpacingY = 0;
            preMoveSpacingX = 0;
            preMoveSpacingY = 0;

            beginScaleFactor = 1.0f;
            beginScaleSpacing = 0;
            beginMovePosX = 0;
            beginMovePosY = 0;

            isScaleIng = false;

            FirstClickTime = 0;
            isLivePlay = false;
            isAudioPlay = false;
        }
    }

    /**
     * Uses only frames from the channel's video decoder id. The frame timestamp is packed into a
     * 16-byte native-order buffer, which goes to Render with the size and dimensions. The first
     * frame cancels the pending wait task, whose cancel message refreshes the buttons, and marks
     * the channel live.
     */
    @Override
    public void OnYuvDataCB(int chn, int type, long timestamp, int yuvSize, int stride, int width, int height) {
        Log.d(TAG, "OnYuvDataCB " + width + " " + height);
        ByteBuffer tpbuffer = ByteBuffer.allocate(16);
        tpbuffer.order (ByteOrder.nativeOrder ());
        tpbuffer.putLong (timestamp);

        PlayChannel channel = mPlayChn;

        if(channel.mDecodeChn == chn) {
            if(channel.mRenderView != null) {
                channel.mRenderView.Render(tpbuffer.array(), 1, yuvSize, width, height); // 渲染视频
            }
            if(channel.mWaitStreamTask != null) {
                channel.mWaitStreamTask.cancel(true);
                channel.mWaitStreamTask = null;
            }
            if (!channel.isLivePlay){
                channel.isLivePlay = true;
            }
        }
    }

    @Override
    public void OnAudioEncDataCB(int chn, byte[] data, int length) {
    }

    /**
     * PCM is queued only while sound is on and the data comes from the channel's audio decoder id.
     * ByteBuffer.wrap shares the callback's array rather than copying it.
     */
    @Override
    public void OnPcmDataCB(int chn, int type, byte[] data, int length, int samplesPerChannel, int channelNum, int bitsPerSample) {
        if(mPlayChn.isAudioPlay && mPlayChn.mAudioDecodeChn == chn) {
            // 添加音频数据缓冲区
            mAudioPlayer.AddPcmDataToPlay(new AudioBuffer(ByteBuffer.wrap(data), length));
        }
    }

    /**
     * 返回指定日期的零点的时间戳(00:00:00)
     *
     * @param year  年
     * @param month 月
     * @param day  日
     * @return 时间戳(单位ms)
     */
    public static long getTimesMorning(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // month is 1-based, so 3 becomes Calendar.MONTH 2. The result is local midnight with
        // milliseconds cleared, which both the timebar and progress offsets depend on.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }


    // 用于等待回调, 获取数据超时通知发送消息..
    private static class WaitStreamTask extends AsyncTask<Integer, String, String> {
        /**
         * Playback timeout task: onPreExecute posts state 0, the natural end after integers[0]
         * seconds posts -1, and a cancel posts 1. It runs on AsyncTask's executor, and its
         * callbacks run on the UI thread.
         */
        PlayChannel mPlayChannel;  // 播放通道

        public WaitStreamTask(PlayChannel playChannel) {
            mPlayChannel = playChannel;
        }

        @Override
        protected void onPreExecute(){//异步任务执行前调用
            Log.d(TAG, "异步操作执行开始");
            EventBus.getDefault().post(new EventMsg(EventMsg.VIDEO_PLAY_STATE_CHANGE, 0)); // 发送当前正在加载中,显示Loading界面
        }

        @Override
        protected String doInBackground(Integer... integers) {
            int step = integers[0];

            // The post-decrement loops exactly n times, so 10 means about 10 seconds. cancel(true)
            // interrupts the sleep, and AsyncTask then calls onCancelled instead of onPostExecute.
            while((step--) > 0) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            Log.d(TAG, "异步操作执行结束，获取流超时" + res);

            // 超时发送消息
            EventBus.getDefault().post(new EventMsg(EventMsg.VIDEO_PLAY_STATE_CHANGE, -1));
        }

        @Override
        protected void onCancelled() {
            Log.d(TAG, "异步操作执行取消");
            // 取消等待 发送取消消息
            EventBus.getDefault().post(new EventMsg(EventMsg.VIDEO_PLAY_STATE_CHANGE, 1));
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }
    }


    private static class TimeBarSeekTask extends AsyncTask<Integer, String, String> {
        /**
         * Seek target as a ms offset from midnight, in the same unit as the PLAYBACK_TIME_CHANGED
         * positions passed to setCurrTimestamp.
         */
        long mHistoryTimestamp;
        long currTimestamp = -1;

        public TimeBarSeekTask(long timestamp) {
            mHistoryTimestamp = timestamp;
        }

        public void setCurrTimestamp(long timestamp) {
            currTimestamp = timestamp;
            Log.d(TAG, "currTimestamp:" + timestamp + " - mHistoryTimestamp:" + mHistoryTimestamp);
        }

        @Override
        protected void onPreExecute(){//异步任务执行前调用
            Log.d(TAG, "异步操作执行开始");
        }

        @Override
        protected String doInBackground(Integer... integers) {
            // Checks every 100 ms, ten per requested second; 4 gives 40 checks, about 4 s. It ends
            // early once progress is within 10,000 ms of the target, for example target 3,600,000
            // and progress 3,595,000. While currTimestamp is still -1, the check is skipped.
            int step = integers[0] * 10;

            while((step--) > 0) {
                try {
                    // 播放进度接近目标时间时结束等待
                    if( (currTimestamp > 0) && (Math.abs(mHistoryTimestamp - currTimestamp) < 10 * 1000 ) ) {
                        Log.i(TAG, "time change large, exit wait task.");
                        return null;
                    }
                    Thread.sleep(100);
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            Log.d(TAG, "异步操作执行结束" + res);
            // Both the natural end and a cancel post PLAYBACK_TIMEBAR_SEEK_FINISH, so the timebar
            // is re-enabled either way.
            EventBus.getDefault().post(new EventMsg(EventMsg.PLAYBACK_TIMEBAR_SEEK_FINISH, 1));
        }

        @Override
        protected void onCancelled() {
            Log.d(TAG, "异步操作执行取消");
            EventBus.getDefault().post(new EventMsg(EventMsg.PLAYBACK_TIMEBAR_SEEK_FINISH, 1));
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }
    }

    ScalableTimebarView.OnBarMoveListener onBarMoveListener = new ScalableTimebarView.OnBarMoveListener() {
        @Override
        public void onBarMove(long startTimestamp, long endTimestamp, long currentTimestamp) {
            Log.d(TAG, "onBarMove()");
        }

        // When the user releases the timebar, any recording is closed and the sound flag is turned
        // off first, even if the drop is then ignored. A drop before the last segment end disables
        // the timebar, starts a 4-second seek watch on the offset from midnight, and sends the
        // absolute time in seconds. For example, midnight + 5,400,000 ms gives a task target of
        // 5,400,000.
        @Override
        public void OnBarMoveFinish(long startTimestamp, long endTimestamp, long currentTimestamp) {
            Log.d(TAG, "OnBarMoveFinish()");

            if (mPlayChn.mRecHandle != 0){
                Emp4Muxer.Emp4MuxerClose(mPlayChn.mRecHandle);
                mPlayChn.mRecHandle = 0;
                if(mRecordTimeCheckThread != null){
                    mRecordTimeCheckThread.interrupt();
                    mRecordTimeCheckThread = null;
                }
                updateCtrlBtnState();
            }

            if(mPlayChn.isAudioPlay) {
                mPlayChn.isAudioPlay = false;
                updateCtrlBtnState();
            }

            // A drop at or after the latest segment end is ignored; the cursor stays where the
            // timebar left it.
            if(currentTimestamp >= mSeekMaxTimestamp) {
                Log.d(TAG, "seek out range, ignore");
                return;
            }
            mScalableTimebarView.setCurrentTimeInMillisecond(currentTimestamp);
            mScalableTimebarView.setEnabled(false);
            long timestamp = getTimesMorning(mPlayYear, mPlayMonth, mPlayDay); // 当天零点的时间戳
            mTimeBarSeekTask = new TimeBarSeekTask(currentTimestamp - timestamp);
            mTimeBarSeekTask.execute(4);
            currentTimestamp = currentTimestamp / 1000;
            Log.d(TAG, "seek to:" + currentTimestamp);
            LanDeviceManager.getInstance().replaySeek(mUid, currentTimestamp);
        }
    };

    /**
     * Scale events are only logged; they start no seek.
     */
    ScalableTimebarView.OnBarScaledListener onBarScaledListener = new ScalableTimebarView.OnBarScaledListener() {
        @Override
        public void onBarScaled(long startTimestamp, long endTimestamp, long currentTimestamp) {
            Log.d(TAG, "onBarScaled()");
        }

        @Override
        public void onBarScaleFinish(long startTimestamp, long endTimestamp, long currentTimestamp) {
            Log.d(TAG, "onBarScaleFinish()");
        }
    };

    /**
     * Only the init result acts: once the setting handle is ready it requests the dates with
     * recordings. Every other result is ignored on this screen.
     */
    SettingChangeListener settingChangeListener = new SettingChangeListener() {
        @Override
        public void OnSettingInitResult(boolean initResult) {
            Log.i(TAG, "setting handle init:" + initResult);
            mSettingCtrl.getRecDateList();
        }

        @Override
        public void OnRebootResult(boolean result) {
        }

        @Override
        public void OnSetRecordModeResult(boolean result) {
        }

        @Override
        public void OnSetMotionSensitivityResult(boolean result) {
        }

        @Override
        public void OnSetWifiConfigResult(boolean result) {
        }

        @Override
        public void OnSetPDSensitivityResult(boolean result) {
        }

        @Override
        public void OnSetAlarmLinkageResult(boolean result) {
        }

        @Override
        public void OnSetVideoCaptureResult(boolean result) {
        }

        @Override
        public void OnSetStreamQualityResult(boolean result) {
        }

        @Override
        public void OnFormatResult(boolean result) {

        }

        @Override
        public void OnSyncTimeResult(boolean result) {

        }

        @Override
        public void OnRestoreResult(boolean result) {

        }
    };
}
