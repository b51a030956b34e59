/*
 * Opens a playback channel to one remote device, using the uid and credentials from the launching
 * intent, then uses that channel to search for records and request playback while a one-day
 * timebar is shown. Control comes from three places: a delayed seek posted from onCreate, the
 * listener's callbacks on the channel, and EventBus messages that onAuthorized posts and Event
 * handles on the main thread. All three use the channel field, which onDestroy releases and sets
 * to null; the delayed task checks for that before using it. Search hits, stream data and state
 * changes are only logged, and the timebar shows segments built from the clock.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ljfxyj2008.scaletimebar.RecordDataExistTimeSegment;
import com.ljfxyj2008.scaletimebar.ScalableTimebarView;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.RecPlayCtrl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ua.polohalo.zoomabletextureview.ZoomableTextureView;

public class LTPlaybackTestActivity extends BaseActivity {
    public static final String TAG = "LTPlaybackTestActivity";
    @BindView(R.id.renderview0)
    ZoomableTextureView mRenderView;
    @BindView(R.id.my_timebar_view)
    ScalableTimebarView mScalableTimebarView;

    /**
     * Keys for the intent extras read in onCreate; the launching activity must use the same keys.
     */
    public static String ARG_UID = "ARG_UID";
    public static String ARG_USERNAME = "ARG_USERNAME";
    public static String ARG_PASSWORD = "ARG_PASSWORD";

    /**
     * Message types carried in EventMsg._msg_type: onAuthorized posts both, and Event switches on
     * them.
     */
    public static final int event_get_rec_list = 0x4080;
    public static final int event_start_playback = 0x4090;

    GlnkChannel mPlaybackChn = null;
    MyLiveDataSourceListener liveSourceListener = null;
    /**
     * Read once, when the activity object is built, so both timebar segments stay anchored to that
     * instant while the clock moves on.
     */
    private long currentRealDateTime = System.currentTimeMillis();
    private SimpleDateFormat  zeroTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ltplayback_test);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        String uid = intent.getStringExtra(ARG_UID);
        String username = intent.getStringExtra(ARG_USERNAME);
        String password = intent.getStringExtra(ARG_PASSWORD);

        // The listener has to exist before the channel because it goes into the constructor, and
        // start() comes only after setMetaData has supplied the uid and credentials.
        liveSourceListener = new MyLiveDataSourceListener();
        mPlaybackChn = new GlnkChannel(liveSourceListener);
        mPlaybackChn.setMetaData(uid, username, password, 0, 2, 2);
        mPlaybackChn.start();

        // Posts to the main thread and fires 3000 ms after onCreate, whether or not authorization
        // has finished by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // onDestroy sets the channel to null after releasing it, so this guard skips the
                // seek if the page was destroyed within the delay.
                if (mPlaybackChn == null) return;
                Calendar mCalendar = Calendar.getInstance();
                mCalendar.setTime(new Date());
                int year = mCalendar.get(Calendar.YEAR);
                int month = mCalendar.get(Calendar.MONTH) + 1;
                int day = mCalendar.get(Calendar.DAY_OF_MONTH);
                // packed as year:16 | month:8 | day:8
                int seekTime = (0xffff & year) << 16 | (0xff & month ) << 8 | (0xff & day) ;


                // A nonzero return counts as a failure to send; in both cases the only result is a
                // log line.
                if (0 != mPlaybackChn.remoteFileCtrlRequest2(RecPlayCtrl.Play_Ctrl_SeekTo, 0, seekTime, 0xa0000)) {
                    Log.e(LTPlaybackTestActivity.TAG, "remoteFileCtrlRequest2 fail....");
                }else{
                    Log.i(LTPlaybackTestActivity.TAG, "remoteFileCtrlRequest2 send");
                }
            }
        },3000);


        // Today's local midnight plus 86,400,000 ms sets the span the timebar covers, and the
        // cursor starts at midnight.
        long begin = getTimesmorning();
        long end = begin + ONE_DAY_IN_MS;



        // 0:00 ~ 23:59
        mScalableTimebarView.initTimebarLengthAndPosition(begin, end, begin);

        // The two one-hour segments meet at currentRealDateTime, green for the hour before and red
        // for the hour after. Within an hour of midnight, one of them reaches past begin or end.
        List<RecordDataExistTimeSegment> recordDataExistTimeClips = new ArrayList<>();
        recordDataExistTimeClips.add(new RecordDataExistTimeSegment(currentRealDateTime - ONE_HOUR_IN_MS, currentRealDateTime )
                .setColor(getResources().getColor(R.color.colorRecordGreen)));

        recordDataExistTimeClips.add(new RecordDataExistTimeSegment(currentRealDateTime , currentRealDateTime + ONE_HOUR_IN_MS )
                .setColor(getResources().getColor(R.color.colorRecordRed)));

        mScalableTimebarView.setRecordDataExistTimeClipsList(recordDataExistTimeClips);
        // The move and scale callbacks only log, and none of them seeks the channel to the time
        // the user picked.
        mScalableTimebarView.setOnBarMoveListener(new ScalableTimebarView.OnBarMoveListener() {
            @Override
            public void onBarMove(long leftValue, long midValue, long rightValue) {
                Log.d(TAG, "onBarMove()");
            }

            @Override
            public void OnBarMoveFinish(long leftValue, long midValue, long rightValue) {
                Log.d(TAG, "OnBarMoveFinish()");
            }
        });

        mScalableTimebarView.setOnBarScaledListener(new ScalableTimebarView.OnBarScaledListener() {
            @Override
            public void onBarScaled(long leftValue, long midValue, long rightValue) {
                Log.d(TAG, "onBarScaled()");
            }

            @Override
            public void onBarScaleFinish(long leftValue, long midValue, long rightValue) {
                Log.d(TAG, "onBarScaleFinish()");
            }
        });
    }

    /**
     * Each product is computed in int and then widened; the largest, 86,400,000, fits in int
     * range.
     */
    private static long ONE_MINUTE_IN_MS = 60*1000;
    private static long ONE_HOUR_IN_MS = 60*1000 * 60;
    private static long ONE_DAY_IN_MS = 60*1000 * 60 * 24;
    /**
     * 获取今天0点时间戳 ms
     */
    public static long getTimesmorning() {
        // Clears hour, minute, second and millisecond of the current time in the default time
        // zone, giving today's midnight in epoch milliseconds.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis() ;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // stop comes before release. Setting the field to null makes the pending delayed seek's
        // null check skip it.
        if(mPlaybackChn!=null){
            mPlaybackChn.stop();
            mPlaybackChn.release();
            mPlaybackChn = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        switch (msg._msg_type) {
            case event_get_rec_list: {
                Calendar mCalendar = Calendar.getInstance();
                mCalendar.setTime(new Date());
                int year = mCalendar.get(Calendar.YEAR);
                int month = mCalendar.get(Calendar.MONTH) + 1;
                int day = mCalendar.get(Calendar.DAY_OF_MONTH);

                // Searches for records across the whole current day, 00:00:00 to 23:59:59; a
                // negative return means the request was not sent. Results come back through
                // onRemoteFileSearchItem2.
                if(mPlaybackChn.searchRemoteFile2(1,
                        0xff,
                        year, month, day, 0, 0, 0,
                        year, month, day, 23, 59, 59) < 0 ) {
                    Toast.makeText(this, "搜索请求发送失败", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(this, "搜索请求发送成功", Toast.LENGTH_SHORT).show();
                }
            } break;
            case event_start_playback:{
                // Uses fixed date and time arguments rather than the date the search used; any
                // nonzero return is reported as a failure.
                if(mPlaybackChn.remoteFileRequest2(2018, 5, 7, 0, 0, 20) != 0){
                    Toast.makeText(this, "播放请求发送失败", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(this, "播放请求发送成功", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Receives the channel's callbacks. onAuthorized hands its follow-up work to Event on the main
     * thread through EventBus instead of calling the channel directly.
     */
    class MyLiveDataSourceListener extends DataSourceListener2 {
        boolean waitkey = true;
        int pre_frameIndex = 0;
        @Override
        public void onModeChanged(int p2pMode, String RemoteAddress, int nRemotePort) {
            Log.d(TAG, "onModeChanged:" + p2pMode);
        }

        @Override
        protected void onOpenVideoProcess(int step) {
            super.onOpenVideoProcess(step);

            String sProStateStr ="";
            // Maps connection step codes to progress texts. 1 and 2 start P2P over UDP and TCP; 3,
            // 4, 5 and 7 cover getting and connecting to the forwarding server via goosvr; 6, 8, 9
            // and 13 are failures; 10 is a disconnect; 11 is the device login request. Codes with
            // no text, such as 12, leave the string empty, and nothing is logged.
            if (step ==1) {
                sProStateStr = "启动 p2p udp";  // UDP 连接
            }else if(step ==2){
                sProStateStr = "启动 p2p tcp";
            }else if(step ==3){
                sProStateStr = "启动conn fwdsvr流程";  // 开始转发，中转服务器
            }else if(step ==4){
                sProStateStr = "开始连接goosvr获取fwdsvr地址";
            }else if(step ==5){
                sProStateStr = "开始连接fwdsvr";
            }else if(step ==6){
                sProStateStr = "未从lbs获取到 goosvr addr";
            }else if(step ==7){
                sProStateStr = "已连接到goosvr,开始请求fwd地址";  // 连接fwd服务器
            }else if(step ==8){
                sProStateStr = "连接goosvr 失败"; // 连接GOO服务器失败
            }else if(step ==9){
                sProStateStr = "已连接到goosvr,等待数据返回失败，重新连接goosvr";  // 连接GOO服务器失败
            }else if(step ==10){
                sProStateStr = "断开fwd连接";
            }else if(step ==11){
                sProStateStr = "fwd已连接，开始发送登录设备请求";// 连接转发成功
            }else if(step ==13){
                sProStateStr = "请求fwd连接失败"; // 连接转发服务器失败
            }else{
                sProStateStr = "";
            }

            if(sProStateStr !=""){
                Log.e(TAG,  "sProStateStr:" + sProStateStr);
            }
        }

        @Override
        public void onReConnecting() {
            Log.e(TAG, "onReConnecting");
        }

        @Override
        public void onConnecting() {

        }

        @Override
        public void onConnected(int connect_type, String fwdsvr_IP, int fwdsvr_port) {
        }

        @Override
        public void onDisconnected(int error) {

        }

        @Override
        public void onAuthorized(int type) {
            Log.d(TAG, "onAuthorized result:" + type);

            // Only type 1 starts work. The search event is posted first, then the playback event.
            if (1 == type) {
                EventBus.getDefault().post(EventMsg.NewMsg(event_get_rec_list, 1));
                EventBus.getDefault().post(EventMsg.NewMsg(event_start_playback, 1));
            }
        }

        @Override
        public void onDataRate(int contrlRate) {
            Log.d(TAG, contrlRate / 1024 + " Byte/s");
        }

        @Override
        public void onAudioData(byte[] pcm_data, int length) {
            Log.d(TAG, "onAudioData " + pcm_data.length);
        }

        @Override
        public void onPermision(int permision) {

        }

        @Override
        public void onIOCtrlByManu(byte[] recData) {

        }

        @Override
        public void onAVStreamFormat(byte[] video_header) {
            Log.e(TAG, "onAVStreamFormat called..");
        }

        @Override
        public void onVideoData(byte[] video_data, int width, int timestamp, boolean keyFrame) {
            Log.d(TAG, "onVideoData " + video_data.length + "-timestamp:" + timestamp);
        }

        @Override
        protected void onVideoDataByManu(byte[] videoData, byte[] header, int width, int height, int type) {
            super.onVideoDataByManu(videoData, header, width, height, type);
        }

        @Override
        protected void onRemoteFileSearchItem2(int type, int begin_year, int begin_month, int begin_day, int begin_hour, int begin_min, int begin_second, int begin_msesc, int end_year, int end_month, int end_day, int end_hour, int end_min, int end_second, int end_msesc) {
            // Every field is printed as a plain integer without zero padding, so minute 5 shows as
            // 5, not 05.
            Log.e(TAG, String.format("onRemoteFileSearchItem2, recordType:%d, startTime:%d-%d-%d %d:%d:%d.%d, endTime:%d-%d-%d %d:%d:%d.%d",
                    type, begin_year, begin_month, begin_day, begin_hour, begin_min, begin_second, begin_msesc,
                    end_year, end_month, end_day, end_hour, end_min, end_second, end_msesc));
        }

        @Override
        public void onRemoteFileResp2(int result, int filelength, int time) {
            // Calls the base implementation first, then logs the time argument as the file's
            // duration.
            super.onRemoteFileResp2(result, filelength, time);
            Log.d(TAG,"onRemoteFileResp2 fileDuration:" + time);
        }
    }
}
