/*
 * Plays back recordings kept on a remote device's storage card for one channel and one day, with a
 * calendar to change the day and a scalable time bar to seek. _StartPlay builds a GlnkChannel
 * whose listener callbacks post EventBus messages, and Event handles them on the main thread.
 * Authorization leads to a request for the dates that have recordings, then to a search for the
 * day's segments, and playback of the chosen time is requested only after every segment has
 * arrived. Decoded frames and PCM come back through the SJPlayController data callbacks. One
 * PlayChannel holds the session state, and _StartPlay calls _StopPlay first to tear down any
 * earlier session.
 */
package com.quarotec.androidp2pclientwithlt;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.OrientationHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.audio.AudioBuffer;
import com.quarotec.androidp2pclientwithlt.audio.AudioPlayMng;
import com.quarotec.androidp2pclientwithlt.deviceSettings.LanSettingCtrl;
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
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.res.values.CircleDimen;
import com.sjplaycontroller.SJPlayController;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkStreamFormat;
import glnk.client.RecPlayCtrl;

import ipc.android.sdk.com.NetSDK_RecordList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ua.polohalo.zoomabletextureview.ZoomableTextureView;

/**
 * 播放设备存储卡录像界面,支持日期选择,进度条拖动
 *
 */
public class LTSDCardPlaybackActivity extends BaseActivity implements View.OnClickListener, SJPlayController.DataCBListener {

    private static final String TAG = "LTSDCardPlayback";

    /**
     * Holds the state of the single playback session: stream handles, decoder channel ids, the
     * recording handle and the audio and playing flags. Most handlers read and change it, and
     * _StopPlay clears it.
     */
    PlayChannel mPlayChn;

    Typeface mIconfont;
    /**
     * Saved system UI flags, restored when leaving landscape. The value is captured again each
     * time landscape is entered, so portrait gets back whatever flags were set just before.
     */
    int mUserVisibility;

    //UI
    @BindView(R.id.toolbar_title)           TextView toolbar_title;
    @BindView(R.id.icon_realplay)           TextView icon_realplay;
    @BindView(R.id.main_toolbar_iv_left)    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)   Button main_toolbar_iv_right;

    //Toolbar container
    @BindView(R.id.root_view)                   RelativeLayout rootView;
    @BindView(R.id.id_toolbar_normal)           RelativeLayout toolbar_normal;
    @BindView(R.id.id_realplay_padding_area)    RelativeLayout realplay_padding_area;


    @BindView(R.id.timebar_layout)              FrameLayout timebar_layout;         //回放进度条Layout
    /**
     * Shows one day, from local midnight to midnight plus ONE_DAY_IN_MS. Its cursor is moved by
     * PLAYBACK_TIME_CHANGED, and a finished drag on it triggers a seek through onBarMoveListener.
     */
    @BindView(R.id.id_timebar)                  ScalableTimebarView mScalableTimebarView;

    @BindView(R.id.id_portrait_realplay_ctrl)   LinearLayout portrait_realplay_ctrl;    //竖屏下控制条

    @BindView(R.id.id_portrait_split_1)         LinearLayout portrait_split_1;
    @BindView(R.id.id_portrait_split_2)         LinearLayout portrait_split_2;
    @BindView(R.id.id_portrait_ctrl_btn0)       Button portrait_ctrl_btn0;
    @BindView(R.id.id_portrait_ctrl_btn1)       Button portrait_ctrl_btn1;
    @BindView(R.id.id_portrait_ctrl_btn2)       Button portrait_ctrl_btn2;
    @BindView(R.id.id_portrait_ctrl_btn3)       Button portrait_ctrl_btn3;
    @BindView(R.id.id_play_time_show)           TextView tv_play_time_show;         //播放时间
    @BindView(R.id.id_time_show)                TextView tv_time_show;

    //全屏
    @BindView(R.id.fullscreen_toolbar)          RelativeLayout fullscreen_toolbar;  //全屏顶部Toolbar
    @BindView(R.id.fullscreen_back)             Button fullscreen_back;             //全屏下回退按钮
    @BindView(R.id.fullscreen_minimize)         Button fullscreen_minimize;         //全屏下最小化按钮


    //播放窗口
    @BindView(R.id.id_play_win)                         LinearLayout          play_win;
    @BindView(R.id.player_channel_win_layout0)          RelativeLayout        player_channel_win0;
    @BindView(R.id.render_view0)                        ZoomableTextureView   render_view0;
    @BindView(R.id.layout_bufferingTip)                 LinearLayout          layout_bufferingTip;

    //速度显示
    @BindView(R.id.id_show_speed_layout0)                     LinearLayout  show_speed_layout0;
    @BindView(R.id.tv_show_speed0)                            TextView      tv_show_speed0;

    //日历控件
    @BindView(R.id.btn_cancel_select_date)  ImageView btn_cancel_select_date;
    @BindView(R.id.btn_select_date_confirm) ImageView btn_select_date_confirm;
    @BindView(R.id.calendar_view)           CalendarView calendarView;
    @BindView(R.id.calendar_view_layout)    LinearLayout calendar_view_layout;



    //参数
    public static final String ARG_PLAY_TITLE = "ARG_PLAY_TITLE";           //窗口标题
    public static final String ARG_SERIAL_ID = "ARG_SERIAL_ID";             //设备序列号
    public static final String ARG_PLAY_USERNAME = "ARG_PLAY_USERNAME";     //登录用户名
    public static final String ARG_PLAY_PASSWORD = "ARG_PLAY_PASSWORD";     //登录密码
    public static final String ARG_PLAY_CHANNEL = "ARG_PLAY_CHANNEL";       //通道号(0表示第一个通道)
    public static final String ARG_WANT_PLAY_TIME = "ARG_WANT_PLAY_TIME";   //期望播放的时间点


    /**
     * Zero-based device channel. It is used for the session metadata, the manual date request and
     * the bit in the search channel mask.
     */
    int mPlayChannel = 0;
    /**
     * Waiting dialog shown while the segment list is loading. It is dismissed when the search
     * finishes, when authorization fails or when searchRemoteFile2 fails.
     */
    DialogFragment wait_rec_list_dialog = null;

    /**
     * Rebuilt in every onStart and interrupted in onStop and onDestroy. Interrupting it ends its
     * loop, because the sleep then throws.
     */
    Thread mUpdateTimeThread = null;
    /**
     * Thread that enforces the maximum recording length. Every path that closes the recording
     * handle interrupts it and sets it back to null.
     */
    Thread mRecordTimeCheckThread = null;
    /**
     * Reference point for the elapsed-time label. It is set once in onCreate, so the label counts
     * from when the screen opened, not from when the stream began.
     */
    long mStartPlayTime = 0;
    /**
     * Formats an elapsed duration as if it were a time of day. It works only because onCreate sets
     * its zone to GMT, with no local offset added.
     */
    @SuppressLint("SimpleDateFormat") SimpleDateFormat format0 = new SimpleDateFormat("HH:mm:ss");
    @SuppressLint("SimpleDateFormat") SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Plays PCM pushed by OnPcmDataCB. It is stopped in _StopPlay and released in onDestroy.
     */
    AudioPlayMng mAudioPlayer = AudioPlayMng.newInstance();


    /**
     * Order matters here: the views must be bound before the typefaces and listeners are set, and
     * EventBus must be registered before _StartPlay, because the channel's callbacks report to
     * this screen only through posted events.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ltsdcard_playback);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.hideFakeStatusBarView(this);

        setKeepScreenOn();

        // Initial system UI flags, so that portrait mode has something to restore even if
        // landscape is never entered.
        mUserVisibility = getWindow().getDecorView().getSystemUiVisibility();

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        icon_realplay.setTypeface(mIconfont);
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

        calendarView.setCalendarOrientation(OrientationHelper.HORIZONTAL);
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

        FrameLayout.LayoutParams _FrameLayoutlayoutParams = new FrameLayout.LayoutParams(DensityUtils.dp2px(this,38), DensityUtils.dp2px(this,38));
        _FrameLayoutlayoutParams.gravity = Gravity.CENTER;

        //播放出图的窗口，设置点击监听
        render_view0.setListener(glviewClickListener);

        // Index 0 and the buffering tip layout are fixed because this screen drives a single
        // render view.
        mPlayChn = new PlayChannel(render_view0, 0, layout_bufferingTip);
        player_channel_win0.setBackgroundColor(Color.rgb(240, 240, 240));

        //接收外部参数
        Intent _arg_intent = getIntent();
        mPlayChn.playTitle = _arg_intent.getStringExtra(ARG_PLAY_TITLE);
        mPlayChn.playUid = _arg_intent.getStringExtra(ARG_SERIAL_ID);
        mPlayChn.username = _arg_intent.getStringExtra(ARG_PLAY_USERNAME);
        mPlayChn.password = _arg_intent.getStringExtra(ARG_PLAY_PASSWORD);
        // -1 marks an absent extra and falls back to channel 0 with the plain title. Otherwise the
        // title shows the channel one-based, so channel 0 becomes " CH1".
        int _init_play_channels = _arg_intent.getIntExtra(ARG_PLAY_CHANNEL, -1);  //要求播放的通道号,从0开始
        if(_init_play_channels < 0){
            mPlayChannel = 0;
            toolbar_title.setText(mPlayChn.playTitle);
        }
        else {
            mPlayChannel = _init_play_channels;
            toolbar_title.setText(mPlayChn.playTitle + " CH" + (_init_play_channels + 1));
        }
        // The elapsed-time label measures from this moment.
        mStartPlayTime = System.currentTimeMillis();

        // Epoch milliseconds of the moment to play. A value of zero or less means "today from
        // midnight", as the branch below shows.
        long _play_time = _arg_intent.getLongExtra(ARG_WANT_PLAY_TIME, -1);
        // Without a GMT zone, a duration of 65000 ms would be formatted shifted by the local
        // offset instead of as "00:01:05".
        format0.setTimeZone(TimeZone.getTimeZone("GMT0:00"));

        // Called before any stream exists, so isLivePlay is false and the capture and record
        // buttons start disabled.
        updateCtrlBtnState();

        //如果指定播放时间,则以指定的时间播放,否则以当前日期的零点播放
        Calendar _played_time = Calendar.getInstance();
        // When a time is given, its hour, minute and second become the start point of the first
        // remoteFileRequest2. Otherwise playback starts at 00:00:00 of the current day.
        if(_play_time > 0){
            _played_time.setTimeInMillis(_play_time);
            mPlayHour = _played_time.get(Calendar.HOUR_OF_DAY);
            mPlayMinute = _played_time.get(Calendar.MINUTE);
            mPlaySecond = _played_time.get(Calendar.SECOND);
        }
        else{
            _played_time.setTime(new Date());
            mPlayHour = 0;
            mPlayMinute = 0;
            mPlaySecond = 0;
        }
        mPlayYear = _played_time.get(Calendar.YEAR);
        // Calendar months are zero-based, and the device calls and getTimesMorning expect them
        // one-based.
        mPlayMonth = _played_time.get(Calendar.MONTH)+1;
        mPlayDay = _played_time.get(Calendar.DAY_OF_MONTH);

        // Only the date part is shown, labelled "GMT", although the date comes from the default
        // zone of the Calendar.
        tv_time_show.setText("GMT " +format1.format(_played_time.getTime()));

        //设置时间条原始位置
        long _day_begin_time = getTimesMorning(mPlayYear, mPlayMonth, mPlayDay);
        long _day_end_time = _day_begin_time + P2PDefines.ONE_DAY_IN_MS;

        // The bar spans exactly one day with its cursor at midnight. The waiting dialog created
        // next stays up until PLAYBACK_GET_REC_LIST_FINISHED, or until an authorization or search
        // failure hides it.
        mScalableTimebarView.initTimebarLengthAndPosition(_day_begin_time, _day_end_time, _day_begin_time);

        //构造一个等待框
        wait_rec_list_dialog = newGetRecListDialog(this);

        //启动回放
        _StartPlay(mPlayChn);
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
     * Tears down in this order: the stream and decoders through _StopPlay, then the audio output,
     * then the pending stream timeout task, then the label thread, then the EventBus registration.
     * Each step has its own try, so a failing step does not skip the rest.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        //停止播放
        try {
            _StopPlay(mPlayChn);
            mAudioPlayer.release();
            if(null != mPlayChn.mWaitStreamTask){
                mPlayChn.mWaitStreamTask.cancel(true);
            }
            mPlayChn.mWaitStreamTask = null;
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            // Also interrupted in onStop. Interrupting an already finished thread has no effect.
            mUpdateTimeThread.interrupt();
        }catch (Exception e){
            e.printStackTrace();
        }

        EventBus.getDefault().unregister(this);
        Log.w(TAG, "onDestroy");
    }

    /**
     * Registers this screen as the receiver of decoded YUV and PCM, then lays the views out for
     * the current orientation. onConfigurationChanged repeats that layout on later rotations.
     */
    @Override
    protected void onStart() {
        super.onStart();

        SJPlayController.getInstance().SetDataCbListener(this);

        //Set orientation
        if( this.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE ){
            switchScreenOrientation(true);
        }
        else {
            switchScreenOrientation(false);
        }

        try {
            //创建一个显示时间的线程
            mUpdateTimeThread = new Thread(new Runnable()
            {
                public void run()
                {
                    while(true)
                    {
                        try
                        {
                            // Updates twice a second. The sleep is also where an interrupt ends
                            // the loop.
                            Thread.sleep(500);
                            // Elapsed milliseconds since onCreate. For example, 3 725 000 ms is
                            // shown as "01:02:05" by the GMT formatter.
                            final long duration = System.currentTimeMillis() - mStartPlayTime;
                            runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    tv_play_time_show.setText(format0.format(new Date(duration)));
                                }
                            });
                        }
                        catch(Exception e)
                        {
                            break;
                        }
                    }
                }
            });
            mUpdateTimeThread.start();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        try{
            mUpdateTimeThread.interrupt();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread, so each case can touch views directly. The cases are driven by
     * listener callbacks, by the two AsyncTasks and by the timebar listeners, all of which post
     * EventMsg.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg message){
        switch(message._msg_type){
            case EventMsg.PLAYBACK_GET_REC_LIST:{
                //鉴权结果
                if(1 != (int)message._msg_body){
                    Log.e(TAG, "Pre auth fail.");
                    hideGetRecListDialog(wait_rec_list_dialog);
                    break;
                }

                //请求有录像的日期列表
                NetSDK_RecordList req_list_param = new NetSDK_RecordList();
                // Asks the device for the dates that have recordings. The reply comes back through
                // onIOCtrlByManu as LAN_SETTING_EXCHANGE_RESULT with cmd 1021, which the case
                // below turns into calendar highlights.
                String req_xml = req_list_param.makeDateReqXml();

                String param = LanSettingCtrl.generateAJNormalConfigString(
                        mPlayChannel,
                        "SYSTEM_CONTROL_MESSAGE",
                        1021,
                        req_xml);
                mPlayChn.liveChannel.sendManuData(param.getBytes());


                //重置一下参数
                Calendar _calendar_forlist = Calendar.getInstance();
                _calendar_forlist.setTime(new Date());
                // Resets the search state before a new search. The two segment callbacks compare
                // recordDataList.size() with mTotalSearchCnt, so stale entries would end the wait
                // too early or too late.
                mSeekMinTimestamp = 0;
                mSeekMaxTimestamp = 0;
                mTotalSearchCnt = 0;
                recordDataList.clear();

                int _year = mPlayYear;
                int _month = mPlayMonth;
                int _day = mPlayDay;

                // Puts one bit at the channel's position: channel 0 gives 0x01, and channel 2
                // gives 0x04.
                long nchannelmask = 0x01 << mPlayChannel;
                //设置type为255, 0xff,查询所有类型的录像
                int ret = mPlayChn.liveChannel.searchRemoteFile2(
                        nchannelmask,           // channelmask 通道掩码,要搜索哪些通道就填对应位1
                        255,                    //recorType 录像类型
                        _year,_month,_day,      // start 开始时间
                        0,0,0,
                        _year,_month,_day,      // end 结束时间
                        23,59,59
                );
                // A failed search call produces no segment callbacks, so the dialog is hidden
                // here, or it would stay up.
                if ( ret < 0 ) {
                    Log.e(TAG, "searchRemoteFile2 fail!!");
                    hideGetRecListDialog(wait_rec_list_dialog);
                }else {
                    Log.i(TAG, "searchRemoteFile2 success!!");
                }
            }
            break;

            // Posted by the segment callbacks once the number of received segments matches the
            // count from the device. This is the point where playback is actually requested.
            case EventMsg.PLAYBACK_GET_REC_LIST_FINISHED:{
                //录像段搜索完成
                hideGetRecListDialog(wait_rec_list_dialog);

                // The list object itself is handed to the bar, so the clear() done on a date
                // change also empties what the bar holds.
                mScalableTimebarView.setRecordDataExistTimeClipsList(recordDataList);

                // With no segments, nothing is requested and no timeout task starts. The user is
                // only told that nothing was found.
                if(recordDataList.size() == 0){
                    Log.d(TAG, "未发现视频数据");
                    TipDialogs.showNormalInfoDialog(this, getString(R.string.tip), getString(R.string.tip_record_not_found));
                    break;
                }

                //启动一个任务来监视播放
                mPlayChn.mWaitStreamTask = new LTSDCardPlaybackActivity.WaitStreamTask(mPlayChn);
                // Ten one-second ticks. The task posts state 0 now, state -1 if no decoded frame
                // arrives in time, and state 1 when OnYuvDataCB cancels it.
                mPlayChn.mWaitStreamTask.execute(10);

                //设备播放
                int ret = mPlayChn.liveChannel.remoteFileRequest2(mPlayYear, mPlayMonth, mPlayDay, mPlayHour, mPlayMinute, mPlaySecond);
                // Starts at the date and time chosen in onCreate or by the calendar, not at the
                // time bar's position.
                if ( ret != 0 ) {
                    Log.e(TAG, "remoteFileRequest2 fail!!");
                }
                else{
                    Log.i(TAG, "remoteFileRequest2 success!!");
                }
            }
            break;

            // The body is the stream's relative timestamp in milliseconds, posted for every video
            // frame that is accepted.
            case EventMsg.PLAYBACK_TIME_CHANGED:{
                //更新时间线
                if(null != mTimeBarSeekTask){
                    //在拖动的情况下,不要更新时间线
                    Log.d(TAG, " wait mTimeBarSeekTask finish");
                    break;
                }
                int rel_time_ms = (int)message._msg_body;
                long _day_begin_time = getTimesMorning(mPlayYear, mPlayMonth, mPlayDay);

                // Day origin plus offset: a relative time of 3 723 000 ms puts the cursor at
                // 01:02:03 after local midnight.
                mScalableTimebarView.setCurrentTimeInMillisecond(_day_begin_time + rel_time_ms);

            }
            break;

            // The body is in KB/s, already divided by 1024 in onDataRate.
            case EventMsg.SREAMRATE_UPDATE:{
                //流速
                int _rate = (int)message._msg_body;

                // The speed readout is handled only after the first decoded frame has set
                // isLivePlay.
                if(mPlayChn.isLivePlay){
                    // A zero or negative rate, which includes any rate under 1024 B/s, re-arms a
                    // counter of 6. The readout therefore stays visible for that update and the
                    // next five, then hides once the counter reaches zero.
                    if(_rate <= 0){
                        mPlayChn.mSpeedShowTimes = 6;
                        if( show_speed_layout0.getVisibility() != View.VISIBLE ){
                            show_speed_layout0.setVisibility(View.VISIBLE);
                        }
                    }
                    if(mPlayChn.mSpeedShowTimes > 0){
                        mPlayChn.mSpeedShowTimes--;
                        if( show_speed_layout0.getVisibility() != View.VISIBLE ){
                            show_speed_layout0.setVisibility(View.VISIBLE);
                        }
                        tv_show_speed0.setText(String.valueOf(_rate + " KB/s"));
                    }
                    else {
                        if( show_speed_layout0.getVisibility() == View.VISIBLE ){
                            show_speed_layout0.setVisibility(View.GONE);
                        }
                    }
                }
            }
            break;

            // The device stopped sending the file. Any running recording is closed first, because
            // the stream that follows is a new request.
            case EventMsg.PLAYBACK_END_CTRL:{
                if(mPlayChn.mRecHandle != 0){
                    Emp4Muxer.Emp4MuxerClose(mPlayChn.mRecHandle);
                    mPlayChn.mRecHandle = 0;
                    if(mRecordTimeCheckThread != null){
                        mRecordTimeCheckThread.interrupt();
                        mRecordTimeCheckThread = null;
                    }
                    updateCtrlBtnState();
                    ToastUtils.showShort(R.string.tip_rec_end_of_param_change);
                }

                // Resumes from the time bar's cursor, one second past it, within the current play
                // date.
                long _current_time = mScalableTimebarView.getCurrentTimeInMillisecond();
                Calendar _recalendar = Calendar.getInstance();
                _recalendar.setTime(new Date(_current_time));
                int _hour = _recalendar.get(Calendar.HOUR_OF_DAY);
                int _minute = _recalendar.get(Calendar.MINUTE);
                int _second = _recalendar.get(Calendar.SECOND);
                Log.i(TAG, "Playback ended by device, try reconnect!!" + "and start play " + _hour + ":" +_minute +":" +_second);

                //设备端停止录像播放,有可能是参数改变引发的,此时可以重新尝试请求设备播放
                int ret = mPlayChn.liveChannel.remoteFileRequest2(mPlayYear, mPlayMonth, mPlayDay, _hour, _minute, _second+1);
                if ( ret != 0 ) {
                    Log.e(TAG, "remoteFileRequest2 fail!!");
                }
                else{
                    Log.i(TAG, "remoteFileRequest2 success!!");
                }
            }
            break;

            // The body is 1 for playing, -1 for a stream timeout and 0 for buffering. isPlaying
            // becomes true only for 1 and decides whether a time bar drag can seek directly.
            case EventMsg.VIDEO_PLAY_STATE_CHANGE:{
                //播放状态改变
                int state = (int)message._msg_body;
                Log.d(TAG, "VIDEO_PLAY_STATE_CHANGE:" + state);
                isPlaying = false;
                if ( state == 1 ) {
                    mPlayChn.mBufferingTipLayout.setVisibility(View.GONE);
                    isPlaying = true;
                } else if ( state == -1 ) {
                    //获取流超时
                    mPlayChn.mBufferingTipLayout.setVisibility(View.GONE);
                    // During a restart after a failed seek, the timeout toast is suppressed.
                    if(!isRequestPlayAgain){
                        ToastUtils.showShort(R.string.tip_playback_get_stream_timeout);
                    }
                } else if ( state == 0 ) {
                    mPlayChn.mBufferingTipLayout.setVisibility(View.VISIBLE);
                }

                updateCtrlBtnState();
            }
            break;

            // Filled in by onIOCtrlByManu, which masks the message code to 24 bits before setting
            // cmd.
            case EventMsg.LAN_SETTING_EXCHANGE_RESULT:{
                EventMsg.LanSettingExchangeResult _param = (EventMsg.LanSettingExchangeResult)message._msg_body;
                if(_param.cmd == 1021){
                    Log.d(TAG, "rec date resp:" + _param.response);
                    NetSDK_RecordList requestedDate = NetSDK_RecordList.fromXML(_param.response);
                    // Only a reply in search mode 10 is read as a date list. Other modes are
                    // ignored.
                    if(requestedDate.searchMode == 10){
                        Set<Long> recDates = new TreeSet<>();
                        List<NetSDK_RecordList.RecDate> gotDates = requestedDate.getDateList();
                        for(NetSDK_RecordList.RecDate _date : gotDates){
                            Log.i(TAG, "find record date " + _date.UtcTime + " " + _date.DateStr);
                            // The device gives seconds, and the calendar expects milliseconds. The
                            // TreeSet drops repeated dates.
                            recDates.add((long)_date.UtcTime * 1000);
                        }

                        //将所有存在录像的天高亮显示
                        int colorPrimary = getResources().getColor(R.color.rec_date_color);
                        // The same colour is passed for all three colour parameters of the
                        // connected days.
                        ConnectedDays connectedDays = new ConnectedDays(recDates, colorPrimary, colorPrimary, colorPrimary);
                        calendarView.addConnectedDays(connectedDays);
                    }
                }
            }
            break;

            // Posted once per session by onVideoData after it detects lost frames. The body 2 is
            // passed as the value for the Play_Ctrl_Minus control.
            case EventMsg.PLAYBACK_SLOW_SPEED:{
                //改变播放速率
                int _speed = (int)message._msg_body;
                mPlayChn.liveChannel.remoteFileCtrlRequest2(RecPlayCtrl.Play_Ctrl_Minus, _speed, 0,0);
            }
            break;

            // Reached instead of the record-list search when onAuthorized finds isRequestPlayAgain
            // set, that is, after a restart triggered from the time bar.
            case EventMsg.PLAYBACK_REQUEST_AGAIN:{
                //重新鉴权成功后,从时间条当前位置再次请求设备发送录像文件
                long _current_time = mScalableTimebarView.getCurrentTimeInMillisecond();
                // The date comes from the time bar cursor, not from mPlayYear and the other play
                // fields.
                Calendar _recalendar = Calendar.getInstance();
                _recalendar.setTime(new Date(_current_time));
                int _year = _recalendar.get(Calendar.YEAR);
                int _month = _recalendar.get(Calendar.MONTH) + 1;
                int _day = _recalendar.get(Calendar.DAY_OF_MONTH);
                int _hour = _recalendar.get(Calendar.HOUR_OF_DAY);
                int _minute = _recalendar.get(Calendar.MINUTE);
                int _second = _recalendar.get(Calendar.SECOND);

                int ret = mPlayChn.liveChannel.remoteFileRequest2(_year, _month, _day, _hour, _minute, _second);
                if ( ret != 0 ) {
                    Log.e(TAG, "remoteFileRequest2 again fail!!");
                }
            }
            break;

            // Posted by TimeBarSeekTask whether it finishes or is cancelled, so the bar is
            // re-enabled and the buffering tip hidden on both paths.
            case EventMsg.PLAYBACK_TIMEBAR_SEEK_FINISH:{
                //seek 完成了
                Log.d(TAG, "Seek finished.");
                mScalableTimebarView.setEnabled(true);        //进度条可拖动
                mPlayChn.mBufferingTipLayout.setVisibility(View.GONE);
                // The field is set to null afterwards, which lets PLAYBACK_TIME_CHANGED move the
                // cursor again. Cancelling a task that has already finished does nothing.
                try {
                    mTimeBarSeekTask.cancel(true);
                    mTimeBarSeekTask = null;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            break;

        }
    }

    /**
     * The back and minimize buttons change the requested orientation instead of changing the
     * layout directly. onConfigurationChanged then runs switchScreenOrientation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fullscreen_back:
            case R.id.main_toolbar_iv_left: {
                this.finish();
            }
            break;
            case R.id.fullscreen_minimize:{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }break;
            // The capture file and its thumbnail share the current epoch milliseconds as their
            // base name, in the record directory and the thumbnail directory.
            case R.id.id_portrait_ctrl_btn0:{

                //截图
                long now = System.currentTimeMillis();
                String photo_name = GlobalData.storage_dir0
                        +P2PDefines.RECORD_DIR + "/" + now
                        + ".jpg";

                String thumbnail_photo_name = GlobalData.storage_dir0
                        +P2PDefines.RECORD_THUMBNAIL_DIR + "/" + now
                        + ".jpg";

                // The success notification is shown right after shotScreen is called, without
                // checking what shotScreen returned.
                if (mPlayChn.mRenderView!= null){
                    render_view0.shotScreen(photo_name, thumbnail_photo_name);
                    NotificationMsg.show(this, 1111, R.drawable.logo_color, getString(R.string.app_name), getString(R.string.tip_snap_success), 0,0)
                            .setOnNotificationClickListener(new NotificationMsg.OnNotificationClickListener() {
                                @Override
                                public void OnClick(int id) {
                                }
                            });
                }
            }break;
            // Toggles recording. A non-zero mRecHandle means a recording is open.
            case R.id.id_portrait_ctrl_btn1:{
                //录像
                //当前是录像状态
                if(mPlayChn.mRecHandle != 0){
                    Emp4Muxer.Emp4MuxerClose(mPlayChn.mRecHandle);
                    mPlayChn.mRecHandle = 0;
                    if(mRecordTimeCheckThread != null){
                        mRecordTimeCheckThread.interrupt();
                        mRecordTimeCheckThread = null;
                    }
                    // A recording shorter than 5000 ms only triggers a warning toast. The file is
                    // closed just like any other.
                    long duration = System.currentTimeMillis() - mPlayChn.mStartRecTime;
                    if(duration < 5000){
                        ToastUtils.showShort(R.string.record_duration_too_short);
                    }

                    String tip = getString(R.string.tip_record_finished);
                    NotificationMsg.show(this, 8888, R.drawable.logo_color, getString(R.string.app_name), tip, 0,0)
                            .setOnNotificationClickListener(new NotificationMsg.OnNotificationClickListener() {
                                @Override
                                public void OnClick(int id) {
                                }
                            });

                }else {
                    //新建录像
                    //分别取得视频、音频编码参数和媒体信息
                    GlnkStreamFormat format = mPlayChn.format;
                    // Without a stream format the muxer has no size or codec data, so the click
                    // returns here and the button states are not refreshed.
                    if(format == null){
                        Log.w(TAG, "Start record but stream format not get?");
                        return;
                    }

                    // The thumbnail and the .mp4 share this millisecond base name, which keeps
                    // each recording paired with its thumbnail.
                    String currentTime = String.valueOf(System.currentTimeMillis());

                    //生成录像缩略图
                    String thumbnail_name = GlobalData.storage_dir0
                            +P2PDefines.RECORD_THUMBNAIL_DIR + "/" + currentTime
                            + ".jpg";
                    mPlayChn.mRenderView.shotScreen(null, thumbnail_name);

                    //生成录像文件
                    String filePath = GlobalData.storage_dir0
                            +P2PDefines.RECORD_DIR + "/" + currentTime + ".mp4";
                    // The muxer uses its own codec numbers: video is 1 unless the stream is H265,
                    // which gives 2. Audio stays disabled, with codec -1, unless the stream
                    // carries both audio and video.
                    int bVideoCodec = 1;
                    int bHaveAudioCodec = 0;
                    int bAudioCodec = -1;
                    // 1024 is kept for AAC. Either G711 variant lowers it to 320.
                    int nAacBitRate = 1024;

                    if(format.getVideofmt() == P2PDefines.GLNK_CODEC_H265){
                        bVideoCodec = 2;
                    }

                    // The audio ids passed to the muxer are 11, 12 and 10, which are not the same
                    // numbers as the decoder ids picked in onAVStreamFormat.
                    if(format.getDataType() == 2){
                        bHaveAudioCodec = 1;
                        if(format.getAudiofmt() == P2PDefines.GLNK_WAVE_FORMAT_G711U) {
                            bAudioCodec = 11;
                            nAacBitRate = 320;
                        }
                        else if(format.getAudiofmt() == P2PDefines.GLNK_WAVE_FORMAT_G711A) {
                            bAudioCodec = 12;
                            nAacBitRate = 320;
                        }
                        else if(format.getAudiofmt() == P2PDefines.WAVE_FORMAT_AAC) {
                            bAudioCodec = 10;
                        }
                    }

                    // A handle of 0 means the open failed. onVideoData and onAudioData write to
                    // the file only while the handle is non-zero, so the open must happen before
                    // frames can be written.
                    mPlayChn.mRecHandle = Emp4Muxer.Emp4MuxerOpen(filePath, bVideoCodec, format.getVideoWidth(), format.getVideoHeight(), format.getVideoFramerate(), format.getVideoIFrameInterval(), bHaveAudioCodec, bAudioCodec, format.getAudioSampleRate(), format.getAudioChannels(), nAacBitRate, 600);
                    mPlayChn.mStartRecTime = System.currentTimeMillis();
                    Log.d(TAG, "New record handle:" + mPlayChn.mRecHandle);

                    //启动一个录像结束检查任务
                    if(mPlayChn.mRecHandle == 0){
                        Log.e(TAG, "Open record fail..");
                    }
                    else{
                        // Caps a recording at 600000 ms, that is, ten minutes from mStartRecTime.
                        mRecordTimeCheckThread = new Thread(
                                new RecordTimeoutCheckRunnable(
                                        mPlayChn.mStartRecTime,
                                        600000L,
                                        new RecordTimeoutCheckRunnable.RecordTimeoutListener() {
                                            @Override
                                            public void OnRecordTimeout() {
                                                // The timeout arrives off the main thread, so
                                                // closing the file and refreshing the buttons are
                                                // posted to the UI thread.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtils.showLong(R.string.record_reach_max_time);
                                                        // The user may already have stopped the recording,
                                                        // in which case the handle is 0 and nothing is
                                                        // closed twice.
                                                        if (mPlayChn.mRecHandle != 0) {
                                                            Emp4Muxer.Emp4MuxerClose(mPlayChn.mRecHandle);
                                                            mPlayChn.mRecHandle = 0;
                                                        }
                                                        updateCtrlBtnState();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void OnRecordTimeUpdate(final long ms) {
                                                Log.d(TAG, "record seconds:" + ms);
                                            }
                                        }
                                ));
                        mRecordTimeCheckThread.start();
                    }
                }

                updateCtrlBtnState();
            }break;


            //声音播放
            case R.id.id_portrait_ctrl_btn2:{

                PlayChannel _channel = mPlayChn;
                try {
                    // Only the flag gates playback: OnPcmDataCB queues PCM only while it is set.
                    // StartPlay is called on every press once a format is known, whether the flag
                    // was just turned on or off.
                    _channel.isAudioPlay = !_channel.isAudioPlay;
                    if ( _channel.format != null ) {
                        // One audio channel selects mono output, and any other count selects
                        // stereo. Both use 16-bit PCM at the stream's sample rate.
                        if( _channel.format.getAudioChannels() == 1 ) {
                            // 单声道输出
                            mAudioPlayer.StartPlay(_channel.format.getAudioSampleRate(), AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                        }
                        else {
                            // 双声道立体声输出
                            mAudioPlayer.StartPlay(_channel.format.getAudioSampleRate(), AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                updateCtrlBtnState();
            }break;
            case R.id.id_portrait_ctrl_btn3:{
                //显示日历
                calendar_view_layout.setVisibility(View.VISIBLE);
            }
            break;
            case R.id.btn_cancel_select_date:{
                calendar_view_layout.setVisibility(View.GONE);
            }
            break;
            // Applies the first selected date. An empty selection only closes the calendar.
            case R.id.btn_select_date_confirm:{
                calendar_view_layout.setVisibility(View.GONE);
                List<Calendar> _result = calendarView.getSelectedDates();
                if(_result.size() > 0){
                    Log.d(TAG, _result.get(0).toString());

                    PlayChannel _channel = mPlayChn;
                    // Stores the new date with a one-based month and playback from midnight. The
                    // segment search that the new session triggers reads these fields.
                    mPlayYear = _result.get(0).get(Calendar.YEAR);
                    mPlayMonth = _result.get(0).get(Calendar.MONTH) + 1;
                    mPlayDay = _result.get(0).get(Calendar.DAY_OF_MONTH);

                    // A date picked from the calendar always plays from 00:00:00.
                    mPlayHour = 0;
                    mPlayMinute = 0;
                    mPlaySecond = 0;

                    //停止播放
                    _StopPlay(_channel);

                    // The old stream timeout task is cancelled so it cannot report a timeout for
                    // the session that was just stopped.
                    if(null != _channel.mWaitStreamTask){
                        _channel.mWaitStreamTask.cancel(true);
                    }
                    _channel.mWaitStreamTask = null;

                    //启动回放
                    _StartPlay(_channel);

                    //设置时间条原始位置
                    long _day_begin_time = getTimesMorning(mPlayYear, mPlayMonth, mPlayDay);
                    long _day_end_time = _day_begin_time + P2PDefines.ONE_DAY_IN_MS;

                    // Clears the list the bar is drawing, and the next search refills it.
                    // _StartPlay above only starts connecting, and the search begins after
                    // authorization, so clearing here still happens before any new segments
                    // arrive.
                    recordDataList.clear();//清空旧的数据

                    // The time bar is reset to the new day.
                    mScalableTimebarView.initTimebarLengthAndPosition(_day_begin_time, _day_end_time, _day_begin_time);

                    tv_time_show.setText("GMT " +format1.format(_result.get(0).getTime())+"");

                    {
                        //构造一个等待框
                        wait_rec_list_dialog = newGetRecListDialog(this);
                    }
                }
            }break;




            //全屏切换
            case R.id.main_toolbar_iv_right: {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            break;


            default:
                break;
        }
    }

    /**
     * 横竖屏切换
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the current configuration, not newConfig. Any orientation other than landscape or
        // portrait leaves the layout unchanged.
        if( this.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE )
        {
            switchScreenOrientation(true);
        }
        else if(this.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT)
        {
            switchScreenOrientation(false);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The volume keys adjust media volume instead of the default stream. Back first closes an open
     * calendar and then leaves fullscreen; otherwise it falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                SystemInfoUtil.adjustMediaVolumeValue(this, true);
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                SystemInfoUtil.adjustMediaVolumeValue(this, false);
                return true;
            case KeyEvent.KEYCODE_BACK:
                if(calendar_view_layout.getVisibility() == View.VISIBLE){
                    calendar_view_layout.setVisibility(View.GONE);
                    return true;
                }else
                if(isInFullScreen){
                    // While the bars are animating, back is consumed but nothing happens, so a
                    // rotation cannot start mid-animation.
                    if(!onViewAnimate){
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }

                    return  true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * True while the landscape layout is active. It is set at the start of switchScreenOrientation
     * and read by the tap handler, the back key handler and the delayed hide.
     */
    boolean isInFullScreen = false;
    @SuppressLint("NewApi")
    /**
     * 横竖屏切换时，根据横竖屏的不同调整窗口的布局
     */
    void switchScreenOrientation(final boolean orientation_landscape){
        Log.d(TAG,"switchScreenOrientation " + orientation_landscape);

        // The root is emptied and the views are added back in the order each mode needs. In a
        // RelativeLayout, views added later draw on top, and the BELOW/ABOVE rules need their
        // anchor views present.
        isInFullScreen = orientation_landscape;

        //reset layout
        rootView.removeAllViews();

        // Landscape starts with the overlay bars showing. resetView puts the toolbar and time bar
        // back to visible, undoing any earlier hide animation.
        isFullScreenCtrlShow = orientation_landscape;
        ToggleViewOutBound.resetView(fullscreen_toolbar, View.VISIBLE);
        ToggleViewOutBound.resetView(mScalableTimebarView, View.VISIBLE);
        if (orientation_landscape){
            //全屏
            SystemInfoUtil.setNavigationBarColor(this, ContextCompat.getColor(this, R.color.black));

            //全屏
            mUserVisibility = getWindow().getDecorView().getSystemUiVisibility();
            // The current flags are saved just before being replaced, so the portrait branch can
            // restore them.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );

            RelativeLayout.LayoutParams _layout_param = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // The video fills the root, and the toolbar and time bar added after it overlay it at
            // the top and bottom.
            rootView.addView(play_win, _layout_param);

            //全屏顶部栏
            rootView.addView(fullscreen_toolbar);
            fullscreen_toolbar.setBackground(this.getResources().getDrawable(R.drawable.full_screen_topbar_gradient_to_bottom));

            portrait_realplay_ctrl.setBackground(this.getResources().getDrawable(R.drawable.full_screen_topbar_gradient_to_top));

            portrait_split_1.setVisibility(View.GONE);
            portrait_split_2.setVisibility(View.GONE);

            RelativeLayout.LayoutParams _layout_param2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            _layout_param2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootView.addView(timebar_layout, _layout_param2);

            //2秒后自动隐藏顶部栏和时间条
            Handler handler = new Handler();
            // Hides both bars after 2000 ms, but only if the screen is still in fullscreen and the
            // user has not already hidden them by tapping.
            handler.postDelayed(new Runnable(){
                public void run() {
                    if(isInFullScreen && isFullScreenCtrlShow){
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
            }, 2000);
        }
        else {
            //普通
            SystemInfoUtil.setNavigationBarColor(this, ContextCompat.getColor(this, R.color.white));

            // Restores the flags saved when landscape was entered, or the flags read in onCreate.
            getWindow().getDecorView().setSystemUiVisibility(mUserVisibility);

            portrait_realplay_ctrl.setBackgroundColor(getResources().getColor(R.color.colorToolbarBg));
            portrait_split_1.setVisibility(View.VISIBLE);
            portrait_split_2.setVisibility(View.VISIBLE);

            // The normal toolbar goes first, because the padding area is placed BELOW it.
            rootView.addView(toolbar_normal);

            RelativeLayout.LayoutParams _layout_param5 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            _layout_param5.addRule(RelativeLayout.BELOW, R.id.id_toolbar_normal);
            rootView.addView(realplay_padding_area, _layout_param5);

            RelativeLayout.LayoutParams _layout_param3 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            _layout_param3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The time bar is pinned to the bottom, and the control strip sits ABOVE it.
            rootView.addView(timebar_layout, _layout_param3);

            RelativeLayout.LayoutParams _layout_param4 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            _layout_param4.addRule(RelativeLayout.ABOVE, R.id.timebar_layout);
            rootView.addView(portrait_realplay_ctrl, _layout_param4);

            RelativeLayout.LayoutParams _layout_param1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            _layout_param1.addRule(RelativeLayout.BELOW, R.id.id_realplay_padding_area);
            _layout_param1.addRule(RelativeLayout.ABOVE, R.id.id_portrait_realplay_ctrl);
            // The video takes the space between the padding area and the control strip, so it has
            // to be added after both anchors.
            rootView.addView(play_win, _layout_param1);

            // The calendar panel is added last, so it draws over everything when visible. The
            // landscape branch does not add it.
            rootView.addView(calendar_view_layout);
        }

        // Lets the time bar adapt to the new width after the re-layout.
        mScalableTimebarView.setScreenChanged();

        updateCtrlBtnState();

        if (orientation_landscape){
            // 单画面
            {
                player_channel_win0.setBackgroundColor(Color.rgb(10, 10, 10));
            }
        }
        else{
            // 单画面
            {
                player_channel_win0.setBackgroundColor(Color.rgb(240, 240, 240));
            }
        }
    }


    /**
     * 设置按鈕状态
     */
    void updateCtrlBtnState(){
        // Refreshes the button icons and enabled states from mPlayChn. It is called after every
        // change to isLivePlay, mRecHandle or isAudioPlay that the handlers make.
        if (isInFullScreen){
            int _normal_color = getResources().getColor(R.color.player_ctrl_btn_color);
            fullscreen_back.setTextColor(_normal_color);
            fullscreen_minimize.setTextColor(_normal_color);
        }


        //截图和录像,是否可用根据是否正在播放及存储目录来设置
        portrait_ctrl_btn0.setBackgroundResource(R.drawable.capture_icon);
        // Capture and record need both a decoded picture, meaning isLivePlay was set by
        // OnYuvDataCB, and a storage directory.
        if( mPlayChn.isLivePlay &&  GlobalData.storage_dir0 != null){
            portrait_ctrl_btn0.setEnabled(true);
            portrait_ctrl_btn1.setEnabled(true);

            //录像,是否显示根据是否正在录像来设置
            if(mPlayChn.mRecHandle != 0){
                portrait_ctrl_btn1.setBackgroundResource(R.drawable.record_ing_icon);
            }
            else{
                portrait_ctrl_btn1.setBackgroundResource(R.drawable.record_icon);
            }
        }else {
            portrait_ctrl_btn1.setBackgroundResource(R.drawable.record_icon);

            portrait_ctrl_btn0.setEnabled(false);
            portrait_ctrl_btn1.setEnabled(false);
        }

        //声音播放按钮,根据是否打开声音来设置
        if
        (mPlayChn.isAudioPlay)
        {
            portrait_ctrl_btn2.setBackgroundResource(R.drawable.sound_enable_icon);
        }
        else{
            portrait_ctrl_btn2.setBackgroundResource(R.drawable.sound_disable_icon);
        }

    }

    /**
     * Encoded audio from the controller is not used.
     */
    @Override
    public void OnAudioEncDataCB(int i, byte[] bytes, int i1) {

    }

    /**
     * 解码后的视频数据回调
     */
    @Override
    public void OnYuvDataCB(int i, int nYuvPixFmt, long pts, int size, int width, int height, int stride) {
        // A 16-byte header whose first 8 bytes hold the pts in native byte order. Only this
        // header, not pixel data, is passed to Render together with size, height and stride.
        ByteBuffer yuv_header_data = ByteBuffer.allocate(16);
        yuv_header_data.order(ByteOrder.nativeOrder());
        yuv_header_data.putLong(pts);

        PlayChannel chn = mPlayChn;
        // The controller serves several decode channels, so only frames from this screen's video
        // channel are rendered.
        if ( chn.mDecodeChn == i ) {
            if ( chn.mRenderView != null ) {
                chn.mRenderView.Render(yuv_header_data.array(), 1, size, height, stride);
            }
            // The first decoded frame proves the stream works. Cancelling the timeout task makes
            // it post state 1, which hides the buffering tip.
            if(mPlayChn.mWaitStreamTask != null){
                mPlayChn.mWaitStreamTask.cancel(true);
                mPlayChn.mWaitStreamTask = null;
            }
            // isLivePlay is set when a decoded frame arrives, not when the connection is made,
            // which is why capture and record stay disabled until a picture exists.
            if( !chn.isLivePlay ) {
                chn.isLivePlay = true;
            }
        }
    }

    /**
     * 解码后的音频数据回调
     *
     */
    @Override
    public void OnPcmDataCB(int i, int nAudioFmt, byte[] pcm, int size, int sampleRate, int channel, int bitWidth) {
        PlayChannel chn = mPlayChn;
        // PCM is queued only while sound is on and only from this screen's audio decode channel.
        if ( chn.isAudioPlay && i == chn.mAudioDecodeChn ) {
            mAudioPlayer.AddPcmDataToPlay( new AudioBuffer(ByteBuffer.wrap(pcm), size) );
        }
    }

    /**
     * Releases everything a session owns and leaves the channel ready for _StartPlay. Any
     * exception is swallowed, so a failed step skips the remaining ones, including reset().
     */
    void _StopPlay(PlayChannel _channel) {
        try {
            mAudioPlayer.StopPlay();

            if(null != _channel.liveChannel){
                // The field is cleared before the stop, so later code sees no channel. stop() and
                // release() then run on a new thread, and this method returns without waiting for
                // them.
                final GlnkChannel _current_stop_channel = _channel.liveChannel;

                /* 停止 */
                _channel.liveChannel = null;
                _channel.liveSourceListener = null;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        _current_stop_channel.stop();
                        _current_stop_channel.release();
                    }
                });
                thread.start();
            }
            Log.d(TAG, "liveChannel stopped");

            // A decode channel id of -1 means none exists. Setting it back to -1 keeps a second
            // call from destroying the same id again.
            if (_channel.mDecodeChn >= 0) {
                // A nonzero destroy result is only logged, and the remaining steps, including
                // closing the recording and reset(), still run.
                if (0 != SJPlayController.getInstance().DestroyPlayChn(_channel.mDecodeChn) )
                    Log.e(TAG, "DestroyPlayChn fail " + _channel.mDecodeChn);
                Log.e(TAG, "onStop DestroyPlayChn " + _channel.mDecodeChn);
                _channel.mDecodeChn = -1;
            }
            Log.d(TAG, "video ch stopped");

            if (_channel.mAudioDecodeChn >= 0) {
                if (0 != SJPlayController.getInstance().DestroyPlayChn(_channel.mAudioDecodeChn) )
                    Log.e(TAG, "DestroyPlayChn fail " + _channel.mAudioDecodeChn);
                Log.e(TAG, "onStop DestroyPlayChn " + _channel.mAudioDecodeChn);
                _channel.mAudioDecodeChn = -1;
            }
            Log.d(TAG, "audio ch stopped");

            // A recording open when playback stops is closed here too, with the same under-5000 ms
            // warning that the record button gives.
            if(0 != _channel.mRecHandle){
                Emp4Muxer.Emp4MuxerClose(_channel.mRecHandle);
                _channel.mRecHandle = 0;
                if(mRecordTimeCheckThread != null){
                    mRecordTimeCheckThread.interrupt();
                    mRecordTimeCheckThread = null;
                }
                long duration = System.currentTimeMillis() - _channel.mStartRecTime;
                if(duration < 5000){
                    ToastUtils.showShort(R.string.record_duration_too_short);
                }
            }

            // Clears the flags and zoom values but not the ids and handles, which the steps above
            // have already reset.
            _channel.reset();
        } catch (Exception e) {

        }
        Log.d(TAG, "play stopped");
    }

    /**
     * Starts a new session: stops the old one, then creates a fresh listener, so that
     * frame-continuity state starts from a key frame, and a new GlnkChannel with the device
     * credentials and channel.
     */
    void _StartPlay(PlayChannel _channel) {
        try {
            _StopPlay(_channel);

            // The channel is created and started under the shared GlobalData lock, which other
            // users of the same lock also hold around their calls.
            synchronized (GlobalData.ltApiLocker) {
                _channel.liveSourceListener = new LTSDCardPlaybackActivity.MyLiveDataSourceListener(_channel);
                _channel.liveChannel = new GlnkChannel(_channel.liveSourceListener);

                _channel.liveChannel.setMetaData(
                        mPlayChn.playUid,
                        mPlayChn.username,
                        mPlayChn.password,
                        mPlayChannel,
                        2,
                        2
                );

                //启动
                _channel.liveChannel.start();
            }
            Log.e(TAG, "plaback start!!" + mPlayChn.playUid + " " + mPlayChn.username);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isLivePlay was just reset by _StopPlay, so this disables capture and record until the
        // first decoded frame arrives.
        updateCtrlBtnState();
    }






    /**
     * Returns local midnight of a date with a one-based month, using the default time zone. For
     * example, month 3 is set as Calendar.MONTH 2, and every field below the day is zeroed,
     * including milliseconds.
     */
    public static long getTimesMorning(int _year, int _month, int _day) {
        Calendar _calendar = Calendar.getInstance();

        _calendar.set(Calendar.YEAR, _year);
        _calendar.set(Calendar.MONTH, _month - 1);
        _calendar.set(Calendar.DATE, _day);

        _calendar.set(Calendar.HOUR_OF_DAY, 0);
        _calendar.set(Calendar.SECOND, 0);
        _calendar.set(Calendar.MINUTE, 0);
        _calendar.set(Calendar.MILLISECOND, 0);
        return _calendar.getTimeInMillis();
    }

        /**
         * State of one playback slot. mDecodeChn and mAudioDecodeChn use -1 for "no decoder", and
         * mRecHandle uses 0 for "not recording".
         */
        public class PlayChannel {
        public int                     myIndex			= 0;
        public ZoomableTextureView     mRenderView      = null;
        public int                     mDecodeChn       = -1;
        public int                     mAudioDecodeChn  = -1;
        public long                    mStartRecTime 	= 0;
        /**
         * Non-zero while an Emp4Muxer file is open. The video and audio callbacks write to it, and
         * every stop path closes it and sets it back to 0.
         */
        public long                    mRecHandle		= 0;
        public boolean                 isLivePlay		= false;
        public boolean                 isAudioPlay		= false;
        public String                  playTitle		= "";		//window title
        public String                  playUid			= "";
        public String                  username         = "";
        public String                  password         = "";
        /**
         * Number of coming rate updates for which the speed readout stays visible, re-armed to 6
         * by a zero rate.
         */
        public int 					   mSpeedShowTimes = 0;

        public GlnkChannel             liveChannel			= null;
        public MyLiveDataSourceListener liveSourceListener	= null;
        /**
         * Set by onAVStreamFormat and cleared by reset(). Recording and sound need it.
         */
        public GlnkStreamFormat format						= null;

        /**
         * Stream timeout task. OnYuvDataCB cancels it on the first decoded frame, and onDestroy
         * and a date change cancel it as well.
         */
        WaitStreamTask mWaitStreamTask = null;
        // 拖拽与缩放有关的标识位
        public float scaleFactor   		= 1.0f;
        public int   moveSpacingX  		= 0;
        public int   moveSpacingY  		= 0;
        int   preMoveSpacingX 	= 0;
        int   preMoveSpacingY 	= 0;
        float beginScaleFactor 	= 1.0f;
        float beginScaleSpacing	= 0.0f;
        float beginMovePosX    	= 0.0f;
        float beginMovePosY    	= 0.0f;
        boolean isScaleIng      	= false;
        public long FirstClickTime = 0;
        /**
         * Frame loss lowers the speed only while mSpeed is still 1, and only reset() sets it back,
         * so the slow-down request is sent at most once per session.
         */
        boolean mSpeedSet = false;
        int mSpeed = 1;
        LinearLayout mBufferingTipLayout = null;
        PlayChannel(ZoomableTextureView _glView, int _myIndex, LinearLayout _buffertip){
            mRenderView = _glView;
            myIndex = _myIndex;
            mBufferingTipLayout = _buffertip;
            reset();
        }

        /**
         * Puts the slot back to its state before a stream. The render view, the buffering tip and
         * the credentials are kept for the next _StartPlay.
         */
        public void reset(){
            format		= null;
            mSpeedShowTimes = 0;
            scaleFactor   	= 1.0f;
            moveSpacingX  	= 0;
            moveSpacingY  	= 0;
            preMoveSpacingX = 0;
            preMoveSpacingY = 0;
            beginScaleFactor 	= 1.0f;
            beginScaleSpacing	= 0.0f;
            beginMovePosX    	= 0.0f;
            beginMovePosY    	= 0.0f;
            isScaleIng       	= false;
            FirstClickTime = 0;
            isLivePlay		= false;
            isAudioPlay		= false;
            mSpeedSet = false;
            mSpeed = 1;
        }
    }
    /**
     * @brief 与设备建立视频会话的数据回调
     */
    class MyLiveDataSourceListener extends DataSourceListener2 {
        /**
         * Each listener is bound to one PlayChannel and one session. _StartPlay creates a new one
         * every time.
         */
        PlayChannel mChn       = null;
        /**
         * True until a key frame arrives, and true again after a gap in frame indexes. While it is
         * true, non-key frames are dropped.
         */
        boolean waitkey = true;
        int pre_frameIndex = 0;

        MyLiveDataSourceListener(PlayChannel _chn){
            mChn = _chn;
        }
        @Override
        public void onModeChanged(int channeltype, String udpip, int udpport) {
            Log.d(TAG, "onModeChanged:" + channeltype);
        }

        @Override
        protected void onOpenVideoProcess(int arg0) {
            super.onOpenVideoProcess(arg0);

            String sProStateStr = "";
            if ( 1 == arg0) {
                sProStateStr = "启动 p2p udp";
            }
            else if ( 2 == arg0)  {
                sProStateStr = "启动 p2p tcp";
            }
            else if ( 3 == arg0)  {
                sProStateStr = "启动conn fwdsvr流程";
            }
            else if ( 4 == arg0)  {
                sProStateStr = "开始连接goosvr获取fwdsvr地址";
            }
            else if ( 5 == arg0)  {
                sProStateStr = "开始连接fwdsvr";
            }
            else if ( 6 == arg0)  {
                sProStateStr = "未从lbs获取到 goosvr addr";
            }
            else if ( 7 == arg0)  {
                sProStateStr = "已连接到goosvr,开始请求fwd地址";
            }
            else if ( 8 == arg0)  {
                sProStateStr = "连接goosvr 失败";
            }
            else if ( 9 == arg0)  {
                sProStateStr = "已连接到goosvr,等待数据返回失败，重新连接goosvr";
            }
            else if ( 10 == arg0)  {
                sProStateStr = "断开fwd连接";
            }
            else if ( 11 == arg0)  {
                sProStateStr = "fwd已连接，开始发送登录设备请求";
            }
            else if ( 13 == arg0)  {
                sProStateStr = "请求fwd连接失败";
            }

            if (sProStateStr != "") {
                Log.e(TAG, "sProStateStr:" + sProStateStr);
            }
        }

        @Override
        public void onReConnecting() {
            Log.e(TAG, "onReConnecting");
        }

        /**
         * 鉴权回调
         * @param code0           1鉴权成功
         */
        @Override
        public void onAuthorized(int code0) {
            // Chooses the next step after authorization: a restart from the time bar resumes
            // playback directly and clears the flag, while a normal start goes on to the
            // record-list search with the authorization code.
            if( isRequestPlayAgain ) {
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.PLAYBACK_REQUEST_AGAIN, ""));
                isRequestPlayAgain = false;
            }else {
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.PLAYBACK_GET_REC_LIST, code0));
            }
        }

        @Override
        public void onDataRate(final int bytesPerSecond) {
            //流速,单位B/S,转换为KB/S
            int _rate = bytesPerSecond / 1024;
            // Integer division: 51200 B/s becomes 50 KB/s, and anything below 1024 B/s becomes 0.
            EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SREAMRATE_UPDATE, _rate));
        }

        @Override
        public void onAVStreamFormat(byte[] format) {
            //重开解码器
            if (mChn.mDecodeChn >= 0) {
                // A format change can arrive mid-session, so any existing decoders are destroyed
                // before new ones are created for the new format.
                if (0 != SJPlayController.getInstance().DestroyPlayChn(mChn.mDecodeChn) )
                    Log.e(TAG, "onAVStreamFormat DestroyPlayChn fail!!!");
                Log.i(TAG, "onStop DestroyPlayChn " + mChn.mDecodeChn);
                mChn.mDecodeChn = -1;
            }
            if (mChn.mAudioDecodeChn >= 0) {
                if (0 != SJPlayController.getInstance().DestroyPlayChn(mChn.mAudioDecodeChn) )
                    Log.e(TAG, "onAVStreamFormat Destroy audio PlayChn fail!!!");
                Log.e(TAG, "onStop DestroyPlayChn " + mChn.mAudioDecodeChn);
                mChn.mAudioDecodeChn = -1;
            }

            GlnkStreamFormat _stream_format = GlnkStreamFormat.getGlnkStreamFormat(format);

            Log.d(TAG, String.format("onAVStreamFormat dataType:%d \n video fmt:%d, framerate:%d, width:%d, height:%d, frameInterval:%d, autioFmt:%d, channels:%d, samplerate:%d",
                    _stream_format.getDataType(),           //音视频类型 0:仅视频; 1:仅音频; 2:音视频都有
                    _stream_format.getVideofmt(),           //视频格式
                    _stream_format.getVideoFramerate(),     //帧率(帧/每秒)
                    _stream_format.getVideoWidth(),         //视频宽度
                    _stream_format.getVideoHeight(),        //视频高度
                    _stream_format.getVideoIFrameInterval(),//视频关键帧间隔(关键帧/帧)
                    _stream_format.getAudiofmt(),           //音频格式
                    _stream_format.getAudioChannels(),      //音频通道数,1:单通道; 2:双通道
                    _stream_format.getAudioSampleRate()     //采样率，8000:8K; 16000:16K; 32000:32K; 48000:48K
            ));
            // Stored before the data type fix-up below. The stored object is the same one that
            // setDataType changes, so the recorder sees the corrected type.
            mChn.format = _stream_format;

            //处理特殊格式
            if(_stream_format.getDataType() == 0 &&
                    (_stream_format.getAudiofmt() == P2PDefines.GLNK_WAVE_FORMAT_G711U
                    || _stream_format.getAudiofmt() == P2PDefines.GLNK_WAVE_FORMAT_G711A
                    || _stream_format.getAudiofmt() == P2PDefines.WAVE_FORMAT_AAC)){
                _stream_format.setDataType(2);
            }

            //判断是否开启音视频
            boolean isVideoEnable = (_stream_format.getDataType() != 1) ;
            // Data type 0 means video only and 1 audio only, so type 2 enables both decoders.
            boolean isAudioEnable = (_stream_format.getDataType() != 0) ;

            if ( isVideoEnable ) {
                // Decoder codec id: 0 by default and 1 for H265.
                int eCodecID = 0;
                if (_stream_format.getVideofmt() == P2PDefines.GLNK_CODEC_H265){
                    eCodecID = 1;
                }
                mChn.mDecodeChn = SJPlayController.getInstance().CreateVideoPlayChn(eCodecID,_stream_format.getVideoFramerate(),_stream_format.getVideoWidth(),_stream_format.getVideoHeight());
                if (mChn.mDecodeChn < 0) {
                    Log.e(TAG, "CreateVideoPlayChn fail...debug here");
                }
                else {
                    Log.i(TAG, "CreateVideoPlayChn success:" + mChn.mDecodeChn);
                }
            }
            if ( isAudioEnable ){
                Log.e(TAG, "isAudioEnable here");
                int eCodecID = -1;
                if (_stream_format.getAudiofmt() == P2PDefines.GLNK_WAVE_FORMAT_G711U){
                    eCodecID = 10;	//音频格式: 0x7A25 = 31269; 0x7A19 = 31257; 0x7A26 = 31270
                }
                else if (_stream_format.getAudiofmt() == P2PDefines.GLNK_WAVE_FORMAT_G711A){
                    eCodecID = 11;
                }
                else if (_stream_format.getAudiofmt() == P2PDefines.WAVE_FORMAT_AAC){
                    eCodecID = 12;
                }

                // Only the three known formats give a positive id. Any other format creates no
                // audio decoder and is logged.
                if(eCodecID > 0) {
                    Log.e(TAG, "try CreateAudioPlayChn");
                    mChn.mAudioDecodeChn = SJPlayController.getInstance().CreateAudioPlayChn(eCodecID,_stream_format.getAudioSampleRate(), _stream_format.getAudioSampleRate(), _stream_format.getAudioChannels());
                    if (mChn.mAudioDecodeChn < 0) {
                        Log.e(TAG, "CreateAudioPlayChn fail...debug here");
                    }
                }else{
                    Log.e(TAG, "Unsupport audio format:" + _stream_format.getAudiofmt());
                }
            }
        }

        /**
         * Checks continuity before decoding: frames must arrive with consecutive indexes, and
         * after any gap everything up to the next key frame is dropped, because the decoder needs
         * a key frame to start again.
         */
        @Override
        public void onVideoData(byte[] videoData, int frameIndex, int relativeTimeStampMS, boolean isKeyFrame) {
            long start = System.currentTimeMillis();

            //发现丢帧,需要等关键帧
            if(waitkey){
                // Dropping non-key frames here also keeps them out of the recording, because the
                // return comes before any write.
                if(!isKeyFrame){
                    Log.e(TAG, "wait keyframe..");
                    return;
                }

                waitkey = false;
            }
            else {
                // A key frame is accepted even after a jump. For example, with a previous index of
                // 100, index 101 passes, and index 103 logs 3 lost and starts waiting.
                if(isKeyFrame || frameIndex == pre_frameIndex + 1){
                    //正常收到数据
                }
                else {
                    // The frame that revealed the gap is dropped and pre_frameIndex keeps its old
                    // value, so the next accepted frame has to be a key frame.
                    waitkey = true;
                    Log.e(TAG, "Lost frame num:" + (frameIndex - pre_frameIndex));

                    //通知上层处理 图像丢帧改变播放速度
                    if(mChn.mSpeed == 1){
                        // The first gap in a session marks the speed as lowered and asks the main
                        // thread to send Play_Ctrl_Minus with 2.
                        mChn.mSpeed = -2;
                        mChn.mSpeedSet = true;
                        EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.PLAYBACK_SLOW_SPEED, 2));
                    }

                    return;
                }
            }
            pre_frameIndex = frameIndex;

            //播放解码
            if(mChn.mDecodeChn >= 0){
                // The relative timestamp goes unchanged to the decoder, to the time bar event and
                // to the muxer.
                SJPlayController.getInstance().AddCodecData(mChn.mDecodeChn,isKeyFrame?1:0,videoData,videoData.length,relativeTimeStampMS);
            }

            //更新播放条时间
            EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.PLAYBACK_TIME_CHANGED, relativeTimeStampMS));

            // A pending seek is told each new timestamp, so it can end as soon as playback reaches
            // the target.
            if(mTimeBarSeekTask != null){
                mTimeBarSeekTask.setCurrTimestamp(relativeTimeStampMS);
            }

            //录像
            if(mChn.mRecHandle != 0){
                Emp4Muxer.Emp4MuxerWriteVideoNALU(mChn.mRecHandle, isKeyFrame?1:0, videoData, videoData.length, relativeTimeStampMS);
            }
            long duration = System.currentTimeMillis() - start;
            // Handling a frame for more than 50 ms only logs a warning.
            if(duration > 50){
                Log.e(TAG,"onVideoData too long:" + duration);
            }
        }

        @Override
        protected void onVideoDataByManu(byte[] arg0, byte[] arg1,int arg2, int arg3, int arg4) {
            super.onVideoDataByManu(arg0, arg1, arg2, arg3, arg4);
        }

        @Override
        public void onAudioData(byte[] audioData, int arg1) {
            //播放解码
            if (mChn.mAudioDecodeChn >= 0){
                // Audio goes to the audio decoder and to the recording in the same way as video,
                // but without any continuity check.
                SJPlayController.getInstance().AddCodecData(mChn.mAudioDecodeChn,1,audioData,audioData.length,arg1);
            }

            //录像
            if(mChn.mRecHandle != 0){
                Emp4Muxer.Emp4MuxerWriteAudio(mChn.mRecHandle, audioData, audioData.length, arg1);
            }
        }

        /**
         * The count and the items can arrive in either order. Both this method and the item
         * callback check for completion, so whichever arrives last posts
         * PLAYBACK_GET_REC_LIST_FINISHED.
         */
        @Override
        protected void onRemoteFileSearchResp2(final int result, final int fileCount){
            super.onRemoteFileSearchResp2(result, fileCount);
            if(result == 1){
                Log.e(TAG, "search count:" + fileCount);
                // A count of 0 with no items matches the empty list right away, which leads to the
                // "not found" dialog.
                mTotalSearchCnt = fileCount;

                //检查一下结果是否都处理了
                if(recordDataList.size() == mTotalSearchCnt){
                    Log.d(TAG, "all search item received.");
                    EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.PLAYBACK_GET_REC_LIST_FINISHED, 1));
                }
            }
            else{
                Log.e(TAG, "search result:" + result);
            }
        }

        /**
         * Turns one found file into a time bar segment in local time and keeps mSeekMinTimestamp
         * and mSeekMaxTimestamp up to date.
         */
        @Override
        protected void onRemoteFileSearchItem2(
                final int m_type,

                final int m_star_year,final int m_star_month,final int m_star_day,final int m_star_hour,final int m_star_minute,final int m_star_second,final int m_star_ms,
                final int m_end_year,final int m_end_month,final int m_end_day,final int m_end_hour,final int m_end_minute,final int m_end_second,final int m_end_ms)
        {
            Log.d(TAG, String.format("onRemoteFileSearchItem2, recordType:%d, startTime:%d-%d-%d %d:%d:%d.%d, endTime:%d-%d-%d %d:%d:%d.%d",
                    m_type,
                    m_star_year,m_star_month,m_star_day,m_star_hour,m_star_minute,m_star_second,m_star_ms,
                    m_end_year,m_end_month,m_end_day,m_end_hour,m_end_minute,m_end_second,m_end_ms));

            // Only year to second are set. The millisecond values in the callback are logged but
            // not applied.
            Calendar _calendar = Calendar.getInstance();

            _calendar.set(Calendar.YEAR, m_star_year);
            _calendar.set(Calendar.MONTH, m_star_month - 1);
            _calendar.set(Calendar.DATE, m_star_day);
            _calendar.set(Calendar.HOUR_OF_DAY, m_star_hour);
            _calendar.set(Calendar.SECOND, m_star_second);
            _calendar.set(Calendar.MINUTE, m_star_minute);
            long _start_timestamp = _calendar.getTimeInMillis();

            //尝试记录最小的时间戳
            if(_start_timestamp < mSeekMinTimestamp){
                // mSeekMinTimestamp starts at 0 after a reset, so this lower bound is replaced
                // only by a start before the epoch.
                mSeekMinTimestamp = _start_timestamp;
            }

            _calendar.set(Calendar.YEAR, m_end_year);
            _calendar.set(Calendar.MONTH, m_end_month - 1);
            _calendar.set(Calendar.DATE, m_end_day);
            _calendar.set(Calendar.HOUR_OF_DAY, m_end_hour);
            _calendar.set(Calendar.SECOND, m_end_second);
            _calendar.set(Calendar.MINUTE, m_end_minute);
            long _end_timestamp = _calendar.getTimeInMillis();

            //尝试记录最大的时间戳
            if(_end_timestamp > mSeekMaxTimestamp){
                // The latest segment end found so far. OnBarMoveFinish ignores any drop at or
                // after it.
                mSeekMaxTimestamp = _end_timestamp;
            }

            RecordDataExistTimeSegment _new_item = new RecordDataExistTimeSegment(_start_timestamp, _end_timestamp);

            //按录像类型设置段颜色, 类型1和2显示为红色, 其它为绿色
            if(m_type == 1 || m_type ==2){
                _new_item.setColor(getResources().getColor(R.color.colorRecordRed));
            }
            else {
                _new_item.setColor(getResources().getColor(R.color.colorRecordGreen));
            }
            // Items that come before the count are compared with a total of 0, so completion
            // cannot fire until onRemoteFileSearchResp2 has set the real total.
            recordDataList.add(_new_item);

            //检查一下结果是否都处理了
            if(recordDataList.size() == mTotalSearchCnt){
                Log.d(TAG, "all search item received.");
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.PLAYBACK_GET_REC_LIST_FINISHED, 1));
            }
        }


        @Override
        public void onRemoteFileResp2(int format_ver, int m_type, int fileDurTime) {
            super.onRemoteFileResp2(format_ver,m_type,fileDurTime);
            Log.d(TAG, "onRemoteFileResp2 fileDuration:" + fileDurTime);
        }

        /**
         * Handles manual replies from the device. Only payloads that start with "<?xml" are
         * parsed, and everything else is just logged.
         */
        @Override
        public void onIOCtrlByManu(byte[] arg0) {
            final String _value_str = new String(arg0);
            Log.i(TAG, " onIOCtrlByManu :" +  _value_str);

            if(_value_str.startsWith("<?xml"))
            {
                try {
                    //新建一个读取流对象
                    InputStream is = new ByteArrayInputStream(arg0);
                    // 新建对象解析器工厂对象
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // 禁止DOCTYPE声明,防止外部实体
                    try {
                        // Rejects DOCTYPE declarations where the parser supports that feature. A
                        // parser without it throws, which is ignored, and entity expansion is
                        // turned off in any case.
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException ignored) {
                    }
                    factory.setExpandEntityReferences(false);
                    // 创建解析器
                    DocumentBuilder documentBuilder = factory.newDocumentBuilder();
                    // 解析得到 Document对象
                    Document document = documentBuilder.parse(is);

                    NodeList hll = document.getElementsByTagName("MESSAGE_HEADER");

                    Element heard = (Element) hll.item(0);
                    // A document without a MESSAGE_HEADER is dropped without posting anything.
                    if(heard == null) //格式错误
                    {
                        Log.i(TAG,"not find msg header in xml!!");
                        return;
                    }

                    heard.getAttribute("Msg_type");

                    //获取MESSAGE_HEADER节点中的Msg_code值
                    String _Msg_code = heard.getAttribute("Msg_code");

                    heard.getAttribute("Msg_flag");

                    //获取MESSAGE_BODY节点的值
                    try {
                        boolean _recv_body_msg = false;

                        // Only the first element child of the first MESSAGE_BODY is sent on,
                        // serialized back to text. A body with no element children still posts a
                        // result with an empty response, while a missing body posts nothing.
                        NodeList _body_node_list = document.getElementsByTagName("MESSAGE_BODY");
                        if ( _body_node_list.getLength() > 0 ) {
                            Element body = (Element) _body_node_list.item(0);

                            NodeList _child_node_list = body.getChildNodes();
                            for (int i=0; i<_child_node_list.getLength(); ++i) {
                                Node child_node = _child_node_list.item(i);
                                if (child_node.getNodeType() == Node.ELEMENT_NODE) {
                                    Element _body_first_child = (Element) child_node;
                                    StringWriter stringWriter = new StringWriter();
                                    Transformer trans = TransformerFactory.newInstance().newTransformer();
                                    // The XML declaration is omitted, so the response text starts
                                    // with the element itself.
                                    trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                                    PrintWriter pw = new PrintWriter(stringWriter);
                                    trans.transform(new DOMSource(_body_first_child), new StreamResult(pw));
                                    String xmlStringMethod3 = stringWriter.toString();
                                    Log.i(TAG, "hell:" + xmlStringMethod3);

                                    EventMsg.LanSettingExchangeResult _Result = new EventMsg.LanSettingExchangeResult();
                                    _Result.lUser = -1;
                                    // Only the low 24 bits of the code are kept: for example,
                                    // 16778237 (0x01000000 + 1021) becomes 1021. A code that is
                                    // not a number throws and is caught below, so nothing is
                                    // posted.
                                    _Result.cmd = (Integer.parseInt(_Msg_code) & 0xffffff);
                                    _Result.response = stringWriter.toString();
                                    EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LAN_SETTING_EXCHANGE_RESULT, _Result));

                                    _recv_body_msg = true;
                                    break;
                                }
                            }
                            if ( !_recv_body_msg) {
                                EventMsg.LanSettingExchangeResult _Result = new EventMsg.LanSettingExchangeResult();
                                _Result.lUser = -1;
                                _Result.cmd = (Integer.parseInt(_Msg_code) & 0xffffff);
                                _Result.response = "";
                                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LAN_SETTING_EXCHANGE_RESULT, _Result));
                            }
                        } else {
                            Log.w(TAG, "msg body not found!");
                        }
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onRemoteFileEOF() {
            //录像播放结束
            Log.d(TAG, "onRemoteFileEOF");
        }

        /**
         * Turns the device's end-of-file control into PLAYBACK_END_CTRL, where the main thread
         * closes any recording and asks again from the time bar position.
         */
        @Override
        public void onEndOfFileCtrl(int code1) {
            //播放参数改变结束时会收到这个回调
            Log.d(TAG, "playback params change, request again!!!");
            EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.PLAYBACK_END_CTRL, 1));
        }

        @Override
        public void onConnecting() {
        }


        @Override
        public void onConnected(int res, String ip, int port) {
        }

        @Override
        public void onPermision(int level) {
        }

        @Override
        public void onDisconnected(int iResCode) {
        }

    }

    /**
     * A tap on the video toggles the fullscreen bars. In portrait a tap does nothing.
     */
    private View.OnClickListener glviewClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(isInFullScreen){
                if(isFullScreenCtrlShow){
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
                }
                else{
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

                // The flag flips at the start of the animation, so a second tap during it is based
                // on the new state.
                isFullScreenCtrlShow = !isFullScreenCtrlShow;
            }
        }
    };

    /* 时间条拖动,跳转到指定位置 */
    boolean onViewAnimate = false;
    /**
     * Starts as true because the landscape branch of switchScreenOrientation sets it again, and
     * the delayed hide and the tap handler read it.
     */
    boolean isFullScreenCtrlShow = true;
    /**
     * Only a finished drag acts. Continuous movement is ignored.
     */
    ScalableTimebarView.OnBarMoveListener onBarMoveListener = new ScalableTimebarView.OnBarMoveListener() {
        @Override
        public void onBarMove(long startTimeInMillisecond, long endTimeInMillisecond, long currentTimeInMillisecond) {
        }

        @Override
        public void OnBarMoveFinish(long startTimeInMillisecond, long endTimeInMillisecond, long currentTimeInMillisecond) {
            Log.d(TAG, "OnBarMoveFinish()");

            // Seeking makes an open recording discontinuous, so it is closed first, and the
            // timeout thread is stopped with it.
            if(mPlayChn.mRecHandle != 0){
                Emp4Muxer.Emp4MuxerClose(mPlayChn.mRecHandle);
                mPlayChn.mRecHandle = 0;
                if(mRecordTimeCheckThread != null){
                    mRecordTimeCheckThread.interrupt();
                    mRecordTimeCheckThread = null;
                }
                updateCtrlBtnState();
            }

            //将声音关掉
            if(mPlayChn.isAudioPlay){
                // Sound is switched off by clearing the flag only, which stops OnPcmDataCB from
                // queuing. The audio player itself keeps running.
                mPlayChn.isAudioPlay = false;
                updateCtrlBtnState();
            }

            // A drop at or after the end of the last found segment is ignored. Before the search
            // has finished, mSeekMaxTimestamp is 0, so every drop is ignored.
            if(currentTimeInMillisecond < mSeekMaxTimestamp){
                mScalableTimebarView.setCurrentTimeInMillisecond(currentTimeInMillisecond);

                //进行拖动,拖动过程中禁止拖动时间条
                mScalableTimebarView.setEnabled(false);

                //获取时间,开始拖动
                Calendar calendar= Calendar.getInstance();
                // The drop time is split into local date and time fields for the seek request.
                calendar.setTime(new Date(currentTimeInMillisecond));
                int m_year = calendar.get(Calendar.YEAR);
                int m_month = calendar.get(Calendar.MONTH)+1;
                int m_day = calendar.get(Calendar.DAY_OF_MONTH);
                int m_hour = calendar.get(Calendar.HOUR_OF_DAY);
                int m_minute = calendar.get(Calendar.MINUTE);
                int m_second = calendar.get(Calendar.SECOND);

                // Packs the date as year<<16 | month<<8 | day, and the time the same way: 13:05:09
                // becomes (13<<16)|(5<<8)|9 = 853257.
                int m_start_date = (m_year&0xffff)<<16 | (m_month&0xff)<<8 | (m_day&0xff);
                int m_start_time = (m_hour&0xffff)<<16 | (m_minute&0xff)<<8 | (m_second&0xff);

                // A direct seek needs an active stream, which means state 1 was received.
                // Otherwise, or if the seek call fails, the whole session is restarted with
                // isRequestPlayAgain set, so that onAuthorized resumes from the time bar's cursor.
                if(isPlaying){
                    int ret = mPlayChn.liveChannel.remoteFileCtrlRequest2(RecPlayCtrl.Play_Ctrl_SeekTo, 0, m_start_date, m_start_time);
                    if(ret != 0) {
                        Log.e(TAG, "remoteFileCtrlRequest2 fail....");

                        //需要重新请求一次播放
                        isRequestPlayAgain = true;

                        //启动一个任务来监视播放
                        mPlayChn.mWaitStreamTask = new LTSDCardPlaybackActivity.WaitStreamTask(mPlayChn);
                        // The timeout task is started before _StartPlay so the buffering tip shows
                        // during the reconnect.
                        mPlayChn.mWaitStreamTask.execute(10);

                        _StartPlay(mPlayChn);
                    }
                    else{
                        //开始拖动
                        Log.i(TAG, "remoteFileCtrlRequest2 send");
                        long _time_bar_millisecond = getTimesMorning(mPlayYear, mPlayMonth, mPlayDay);
                        // Offset from local midnight of the play date, in the same units as the
                        // stream's relative timestamps. For example, a drop at 01:00:00 gives 3
                        // 600 000.
                        long _time_bar_rel_pos = currentTimeInMillisecond - _time_bar_millisecond;

                        // Waits up to four seconds for the stream to reach the target. Until then
                        // PLAYBACK_TIME_CHANGED leaves the cursor where it was dropped.
                        mTimeBarSeekTask = new TimeBarSeekTask(_time_bar_rel_pos);
                        mTimeBarSeekTask.execute(4);

                        mPlayChn.mBufferingTipLayout.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    Log.i(TAG, "Not playing, retry play");
                    //需要重新请求一次播放
                    isRequestPlayAgain = true;

                    //启动一个任务来监视播放
                    mPlayChn.mWaitStreamTask = new LTSDCardPlaybackActivity.WaitStreamTask(mPlayChn);
                    mPlayChn.mWaitStreamTask.execute(10);

                    _StartPlay(mPlayChn);
                }

            }
            else{
                Log.d(TAG, "seek out range, ignore");
            }
        }
    };

    long mSeekMinTimestamp = 0;
    long mSeekMaxTimestamp = 0;
    /**
     * Non-null only while a seek is pending. Its presence blocks cursor updates from the stream,
     * and PLAYBACK_TIMEBAR_SEEK_FINISH sets it back to null.
     */
    TimeBarSeekTask mTimeBarSeekTask = null;

    /**
     * Waits in 100 ms steps for a timestamp from onVideoData that is within 10 s of the seek
     * target, or for the step limit. Either way it posts PLAYBACK_TIMEBAR_SEEK_FINISH.
     */
    private static class TimeBarSeekTask extends AsyncTask<Integer, String, String>{

        long mHistoryTimestamp;
        /**
         * -1 until the first frame after the seek. Values of zero or less keep the task waiting.
         */
        long currTimestamp = -1;

        public TimeBarSeekTask(long mTimestamp){
            mHistoryTimestamp = mTimestamp;
        }

        public void setCurrTimestamp(long mTimestamp){
            currTimestamp = mTimestamp;
            Log.d(TAG, "currTimestamp:" + currTimestamp + " - mHistoryTimestamp:" + mHistoryTimestamp);
        }

        @Override
        protected String doInBackground(Integer... params) {
            int execNum = params[0];

            // The argument counts seconds: execute(4) gives 40 steps of 100 ms, so at most about
            // four seconds.
            execNum *= 10;
            try {
                while (execNum-- > 0) {
                    // Keeps waiting while no timestamp has come or the gap is 10000 ms or more.
                    // For example, a target of 3 600 000 with a frame at 3 605 000 has a gap of
                    // 5000 and ends the wait.
                    if(currTimestamp <= 0
                            || Math.abs(mHistoryTimestamp - currTimestamp) >= 10000){
                        //continue wait
                        Thread.sleep(100);
                    }
                    else{
                        Log.i(TAG, "time change large, exit wait task.");
                        break;
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(String s) {
            // A timeout and an early match both end here, and both re-enable the bar.
            Log.d(TAG, "异步操作执行结束" + s);
            //结束拖动
            EventBus.getDefault().post(new EventMsg(EventMsg.PLAYBACK_TIMEBAR_SEEK_FINISH, 1));
        }

        @Override
        protected void onCancelled() {
            // Also posts the finish, so a cancel through the event handler does not leave the bar
            // disabled.
            Log.d(TAG, "异步操作执行取消");
            //结束拖动
            EventBus.getDefault().post(new EventMsg(EventMsg.PLAYBACK_TIMEBAR_SEEK_FINISH, 1));
        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "异步操作执行开始");
        }
    }

    /* 时间条缩放 */
    ScalableTimebarView.OnBarScaledListener onBarScaledListener = new ScalableTimebarView.OnBarScaledListener() {
        @Override
        public void onBarScaled(long startTimeInMillisecond, long endTimeInMillisecond, long currentTimeInMillisecond) {
            Log.d(TAG, "onBarScaled()");
        }

        @Override
        public void onBarScaleFinish(long startTimeInMillisecond, long endTimeInMillisecond, long currentTimeInMillisecond) {
            Log.d(TAG, "onBarScaleFinish()");
        }
    };

    boolean isRequestPlayAgain = false;
    boolean isPlaying = false;


    /**
     * Stream timeout watchdog. It sleeps for the given number of seconds and reports the playback
     * state through VIDEO_PLAY_STATE_CHANGE at each stage.
     */
    private static class WaitStreamTask extends AsyncTask<Integer, String, String>{
        PlayChannel mPlayChannel = null;

        public WaitStreamTask(PlayChannel chn){
            mPlayChannel = chn;
        }

        @Override
        protected String doInBackground(Integer... params) {
            int execNum = params[0];

            try {
                while (execNum-- > 0) {

                    // One-second steps: execute(10) means a ten-second timeout. Cancelling with
                    // interrupt ends the sleep early.
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d(TAG, "异步操作执行结束，获取流超时" + s);

            // Reached only if nobody cancelled the task in time, meaning no decoded frame arrived.
            // Posts -1, which hides the buffering tip and shows the timeout toast.
            EventBus.getDefault().post(new EventMsg(EventMsg.VIDEO_PLAY_STATE_CHANGE, -1));
        }

        @Override
        protected void onCancelled() {
            Log.d(TAG, "异步操作执行取消");

            // Cancelling the task means a frame arrived, so it posts 1, which marks the stream as
            // playing.
            EventBus.getDefault().post(new EventMsg(EventMsg.VIDEO_PLAY_STATE_CHANGE, 1));
        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "异步操作执行开始");
            // Posts 0 when the task starts, which shows the buffering tip.
            EventBus.getDefault().post(new EventMsg(EventMsg.VIDEO_PLAY_STATE_CHANGE, 0));
        }
    }

    /**
     * @brief 录像按日期查看
     */
    List<RecordDataExistTimeSegment> recordDataList = new ArrayList<>();
    /**
     * Number of segments the device reported. It is compared with recordDataList.size() to detect
     * that the search is complete.
     */
    int mTotalSearchCnt = 0;

    /**
     * Play date with a one-based month, and the start time for remoteFileRequest2. The date also
     * sets the time bar's day origin.
     */
    int mPlayYear = 0;
    int mPlayMonth = 0;
    int mPlayDay = 0;
    int mPlayHour = 0;
    int mPlayMinute = 0;
    int mPlaySecond = 0;

    /**
     * Builds and shows the waiting dialog at once, and returns it so the caller can dismiss it
     * later.
     */
    public static DialogFragment newGetRecListDialog(final AppCompatActivity context) {
        DialogFragment _dialog = new CircleDialog.Builder()
                .setDimEnable(false)
                .setWidth(0.80f)
                .setBodyView(R.layout.wait_get_record_list, v -> {

                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setColor(0xFFFFFFFF);//内部颜色
                        gradientDrawable.setCornerRadius(CircleDimen.DIALOG_RADIUS);//弧度
                        gradientDrawable.setStroke(1, context.getResources().getColor(R.color.gray_9));//描边
                        Drawable[] array = {gradientDrawable};
                        LayerDrawable layerDrawable = new LayerDrawable(array);
                        // The white rounded background with its grey stroke is inset by half the
                        // dialog radius on each side.
                        layerDrawable.setLayerInset(0, CircleDimen.DIALOG_RADIUS / 2, CircleDimen.DIALOG_RADIUS / 2, CircleDimen.DIALOG_RADIUS / 2, CircleDimen.DIALOG_RADIUS / 2);
                        v.setBackground(layerDrawable);
                })
                .create();
        _dialog.show(context.getSupportFragmentManager(), "tag");

        return _dialog;
    }

    /**
     * Any exception from dismiss, including one for a null dialog, is printed and ignored.
     */
    public static void hideGetRecListDialog(DialogFragment wait_rec_list_dialog) {
        try {
            wait_rec_list_dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
