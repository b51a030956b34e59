/*
 * Shows live video from a LAN camera found by the uid passed in ARG_PLAY_UID, with snapshot, MP4
 * recording, audio, stream switching, PTZ control and push-to-talk. Every start goes through
 * _StartPlay: it tears down the previous session with _StopPlay, asks LanDeviceManager to stream
 * into the shared LanPlayChannel and launches a WaitStreamTask watchdog. Frames and PCM then
 * arrive through the SJPlayController callbacks, and the first video frame cancels the watchdog
 * and marks the channel live. Buffering, timeout and talk-level changes travel as EventBus
 * messages to Event on the main thread, which updates the views and then calls updateCtrlBtnState.
 * onStart registers the data listener, lays out for the current orientation, starts play and a
 * clock thread; onStop stops them, and orientation changes rebuild the root layout through
 * switchScreenOrientation.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.audio.AudioBuffer;
import com.quarotec.androidp2pclientwithlt.audio.AudioPlayMng;
import com.quarotec.androidp2pclientwithlt.audio.StreamAudioRecorder;
import com.quarotec.androidp2pclientwithlt.deviceSettings.DeviceSettingsActivity;
import com.quarotec.androidp2pclientwithlt.other.ADecoderParam;
import com.quarotec.androidp2pclientwithlt.utils.DensityUtils;
import com.quarotec.androidp2pclientwithlt.utils.SystemInfoUtil;
import com.quarotec.androidp2pclientwithlt.utils.ToggleViewOutBound;
import com.balysv.materialripple.MaterialRippleLayout;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.v2.NotificationMsg;
import com.libemp4.Emp4Muxer;
import com.sjplaycontroller.SJPlayController;

import ipc.android.sdk.audio.AudioSendersMng;
import ipc.android.sdk.com.NetSDK_RequestKeyFrame;
import ipc.android.sdk.impl.FunclibAgent;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ua.polohalo.zoomabletextureview.ZoomableTextureView;

/**
 * Implements SJPlayController.DataCBListener so the controller can hand video, PCM and encoded
 * microphone data to this screen. It is registered in every onStart and cleared in onPause only
 * when the activity is finishing.
 */
public class LanDeviceRealplayerActivity extends BaseActivity implements View.OnClickListener, SJPlayController.DataCBListener {
    public static final String TAG = "LanDeviceRealplayer";

    @BindView(R.id.layout_bufferingTip)
    LinearLayout layout_bufferingTip;

    @BindView(R.id.id_get_timeout_layout)
    LinearLayout get_timeout_layout;

    /**
     * Key passed to LanDeviceManager.findDevice on every use: in onCreate, on each start, for
     * settings, for talk setup. It is also forwarded unchanged to the playback screen.
     */
    String mUid;
    @BindView(R.id.ptz_ctrl_view)
    PTZCtrlView ptz_ctrl_view;

    @BindView(R.id.icon_realplay)
    TextView icon_realplay;

    @BindView(R.id.id_portrait_ctrl_btn0)
    Button portrait_ctrl_btn0;

    @BindView(R.id.id_portrait_ctrl_btn1)
    Button portrait_ctrl_btn1;

    @BindView(R.id.id_portrait_ctrl_btn2)
    Button portrait_ctrl_btn2;

    @BindView(R.id.id_portrait_ctrl_btn3)
    Button portrait_ctrl_btn3;

    @BindView(R.id.id_portrait_ctrl_btn4_layout)
    MaterialRippleLayout portrait_ctrl_btn4_layout;

    @BindView(R.id.id_portrait_ctrl_btn4)
    Button portrait_ctrl_btn4;

    @BindView(R.id.id_portrait_ctrl_btn10)
    Button portrait_ctrl_btn10;

    @BindView(R.id.id_portrait_ctrl_btn11)
    Button portrait_ctrl_talk;

    @BindView(R.id.btn_talk_f)
    Button btn_talk_f;

    @BindView(R.id.id_portrait_ctrl_btn12_layout)
    MaterialRippleLayout id_portrait_ctrl_btn12_layout;

    @BindView(R.id.id_portrait_ctrl_btn12)
    Button portrait_ctrl_btn12;

    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;

    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;

    @BindView(R.id.fullscreen_back)
    Button fullscreen_back;

    @BindView(R.id.fullscreen_minimize)
    Button fullscreen_minimize;

    @BindView(R.id.toolbar_title)
    TextView toolbar_title;

    @BindView(R.id.id_play_time_show)
    TextView tv_play_time_show;

    @BindView(R.id.id_time_show)
    TextView tv_time_show;

    /**
     * Only called from runnables posted to the UI thread by the clock thread, so one instance is
     * never used by two threads at once.
     */
    SimpleDateFormat format0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");

    @BindView(R.id.render_view0)
    ZoomableTextureView render_view0;

    @BindView(R.id.player_channel_win_layout0)
    RelativeLayout player_channel_win0;

    @BindView(R.id.id_play_win)
    LinearLayout play_win;

    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;

    @BindView(R.id.id_portrait_realplay_ctrl)
    LinearLayout portrait_realplay_ctrl;

    @BindView(R.id.id_portrait_split_1)
    LinearLayout portrait_split_1;

    @BindView(R.id.id_portrait_split_2)
    LinearLayout portrait_split_2;

    @BindView(R.id.id_ctrl_area2)
    LinearLayout ctrl_area2;

    @BindView(R.id.activity_ltp2p_realplay2)
    RelativeLayout rootView;

    @BindView(R.id.id_realplay_padding_area)
    RelativeLayout realplay_padding_area;

    @BindView(R.id.ll_talk_fullscreen)
    RelativeLayout ll_talk_fullscreen;

    @BindView(R.id.talk_wave_expand)
    ImageView talk_wave;

    @BindView(R.id.fullscreen_toolbar)
    RelativeLayout fullscreen_toolbar;

    FileOutputStream stream;

    Typeface mIconfont;

    /**
     * Set only by switchScreenOrientation. The back key, the PTZ toggle, the talk overlay, the
     * talk wave and render-view taps all branch on it.
     */
    boolean isInFullScreen = false;
    public static final String ARG_PLAY_UID = "ARG_PLAY_UID";

    /**
     * Holds the decor view's system UI flags from before fullscreen was entered. Leaving
     * fullscreen writes them back, which undoes the hide-status-bar flags.
     */
    int mUserVisibility;

    /**
     * Created anew in each onStart and interrupted in stopAll. Interrupting it ends its sleep
     * loop.
     */
    Thread mUpdateTimeThread = null;
    /**
     * Non-null only while a recording's ten-minute limit is being watched. It is interrupted and
     * cleared wherever the muxer is closed by the record button or _StopPlay.
     */
    Thread mRecordTimeCheckThread = null;

    long mStartPlayTime = 0;
    /**
     * Single state object shared by the UI thread, the SJPlayController callbacks, the microphone
     * callback and the watchdog. It holds decoder and encoder channel ids, the recording handle,
     * stream choice and live/audio/talk flags.
     */
    LanPlayChannel mPlayChn;

    /**
     * Seven microphone level images. Event picks one by the TALK_AMPLITUDE_UPDATE step, after
     * clamping the step to the index range 0..6.
     */
    private Drawable[] talkUiProgressImgs = new Drawable[7];

    /**
     * Plays PCM handed over by OnPcmDataCB. It is stopped in _StopPlay and released only in
     * onDestroy.
     */
    AudioPlayMng mAudioPlayer = AudioPlayMng.newInstance();

    /**
     * True while the bottom control panel is sliding in or out. The back key ignores the portrait
     * request during that time but still consumes the key.
     */
    boolean onViewAnimate = false;

    /**
     * Views must be bound before any of them are touched, and mPlayChn is created before the
     * device lookup. If the uid is unknown, finish() from inside onCreate sends the activity
     * straight to onDestroy, so onStart never starts a stream for it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ltp2p_realplay2);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.hideFakeStatusBarView(this);

        setKeepScreenOn();
        // First snapshot of the system UI flags. It is taken again right before each switch into
        // fullscreen.
        mUserVisibility = this.getWindow().getDecorView().getSystemUiVisibility();

        // The toolbar and control buttons draw their icons as glyphs of this font. That is why
        // their text is set to icon string resources such as R.string.icon_back.
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        icon_realplay.setTypeface(mIconfont);
        portrait_ctrl_btn0.setTypeface(mIconfont);
        portrait_ctrl_btn1.setTypeface(mIconfont);
        portrait_ctrl_btn2.setTypeface(mIconfont);
        portrait_ctrl_btn3.setTypeface(mIconfont);
        portrait_ctrl_btn10.setTypeface(mIconfont);
        portrait_ctrl_talk.setTypeface(mIconfont);
        portrait_ctrl_btn12.setTypeface(mIconfont);

        fullscreen_back.setTypeface(mIconfont);
        fullscreen_minimize.setTypeface(mIconfont);

        main_toolbar_iv_left.setText(R.string.icon_back);
        main_toolbar_iv_right.setText(R.string.icon_fullscreen);

        fullscreen_back.setText(R.string.icon_back);
        fullscreen_minimize.setText(R.string.icon_exit_fullscreen);

        main_toolbar_iv_left.setOnClickListener(this);
        main_toolbar_iv_right.setOnClickListener(this);

        fullscreen_back.setOnClickListener(this);
        fullscreen_minimize.setOnClickListener(this);

        portrait_ctrl_btn0.setOnClickListener(this);
        portrait_ctrl_btn1.setOnClickListener(this);
        portrait_ctrl_btn2.setOnClickListener(this);
        portrait_ctrl_btn3.setOnClickListener(this);
        portrait_ctrl_btn4.setOnClickListener(this);

        portrait_ctrl_btn10.setOnClickListener(this);
        portrait_ctrl_btn12.setOnClickListener(this);
        get_timeout_layout.setOnClickListener(this);

        // Talk is push-to-hold, so both the portrait talk button and the fullscreen talk button
        // get a touch listener rather than a click listener.
        portrait_ctrl_talk.setOnTouchListener(talkTouchListener);
        btn_talk_f.setOnTouchListener(talkTouchListener);

        talkUiProgressImgs[0] = this.getResources().getDrawable(R.drawable.mic_1);
        talkUiProgressImgs[1] = this.getResources().getDrawable(R.drawable.mic_2);
        talkUiProgressImgs[2] = this.getResources().getDrawable(R.drawable.mic_3);
        talkUiProgressImgs[3] = this.getResources().getDrawable(R.drawable.mic_4);
        talkUiProgressImgs[4] = this.getResources().getDrawable(R.drawable.mic_5);
        talkUiProgressImgs[5] = this.getResources().getDrawable(R.drawable.mic_6);
        talkUiProgressImgs[6] = this.getResources().getDrawable(R.drawable.mic_7);

        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(DensityUtils.dp2px(this, 38),
                DensityUtils.dp2px(this, 38));
        param.gravity = Gravity.CENTER;

        // The channel keeps the render view and the buffering tip. Event later toggles the tip
        // through the channel, and onDestroy clears the view reference so that rendering stops.
        mPlayChn = new LanPlayChannel(render_view0, layout_bufferingTip);

        // Taps on the video only matter in fullscreen, where they slide the overlay controls in or
        // out.
        render_view0.setListener(glviewClickListener);

        player_channel_win0.setBackgroundColor((Color.rgb(10, 10, 10)));

        // Maps PTZCtrlView action codes to XML commands for the current channel. The codes are 1–4
        // for left, right, up and down (each with a fixed pan and tilt speed of 10), 11 and 12 for
        // zoom tele and wide, and 0 for stop. Other codes send nothing, and the speed argument
        // does not change the strings.
        ptz_ctrl_view.init(new PTZCtrlView.OnPTZCtrlListener() {
            @Override
            public void onPTZAction(int action, int speed) {
                Log.d(TAG, "ptz action:" + action);

                switch (action) {
                    case 1:
                        LanDeviceManager.getInstance().ptzCtrl(mPlayChn, "<xml><cmd>left</cmd><panspeed>10</panspeed><tiltspeed>10</tiltspeed></xml>");
                        break;
                    case 2:
                        LanDeviceManager.getInstance().ptzCtrl(mPlayChn, "<xml><cmd>right</cmd><panspeed>10</panspeed><tiltspeed>10</tiltspeed></xml>");
                        break;
                    case 3:
                        LanDeviceManager.getInstance().ptzCtrl(mPlayChn, "<xml><cmd>up</cmd><panspeed>10</panspeed><tiltspeed>10</tiltspeed></xml>");
                        break;
                    case 4:
                        LanDeviceManager.getInstance().ptzCtrl(mPlayChn, "<xml><cmd>down</cmd><panspeed>10</panspeed><tiltspeed>10</tiltspeed></xml>");
                        break;
                    case 11:
                        LanDeviceManager.getInstance().ptzCtrl(mPlayChn, "<xml><cmd>zoomtele</cmd></xml>");
                        break;
                    case 12:
                        LanDeviceManager.getInstance().ptzCtrl(mPlayChn, "<xml><cmd>zoomwide</cmd></xml>");
                        break;
                    case 0:
                        LanDeviceManager.getInstance().ptzCtrl(mPlayChn, "<xml><cmd>stop</cmd></xml>");
                        break;
                    default:
                        break;
                }
            }
        }, true, false, true);

        // A missing extra gives a null uid. The lookup then finds no device, which takes the
        // finish path below.
        mUid = getIntent().getStringExtra(ARG_PLAY_UID);

        DeviceManager.Device device = LanDeviceManager.getInstance().findDevice(mUid);

        if (device == null) {
            Log.e(TAG, "not find uid of:" + mUid);
            this.finish();
            return;
        }

        // Copies the device's PTZ capability into the channel. updateCtrlBtnState shows or hides
        // the PTZ button from it.
        mPlayChn.ptz_support = device.ptzSupport;
        mStartPlayTime = System.currentTimeMillis();

        updateCtrlBtnState();

        // Pressing the playback button's ripple layout stops live play as soon as the finger goes
        // down, before the click opens LanPlaybackActivity. It returns false so the touch is not
        // consumed here.
        id_portrait_ctrl_btn12_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    stopAll();
                }
                return false;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared when leaving for good: here, before the screen below sets its own listener in
        // its onStart, which runs before this screen's onStop and onDestroy.
        if (isFinishing()) SJPlayController.getInstance().SetDataCbListener(null);
    }

    /**
     * After super.onDestroy the render view reference is dropped. OnYuvDataCB and the snapshot and
     * record paths check it for null and skip rendering and thumbnails from then on.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mPlayChn.mRenderView = null;
        mAudioPlayer.release();
        Log.w(TAG, "onDestroy");
    }

    /**
     * Runs again after each return from settings or playback. It re-registers the data listener,
     * re-applies the layout for whatever orientation is current, and restarts the stream.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SJPlayController.getInstance().SetDataCbListener(this);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switchScreenOrientation(true);
        } else {
            switchScreenOrientation(false);
        }

        // _StartPlay stops any earlier session first, so calling it here cannot leave decoder
        // channels from a previous start alive.
        _StartPlay(mPlayChn);

        try {

            // Clock thread: every 500 ms it posts the current date-time to tv_play_time_show. It
            // posts the weekday name only when the day changes.
            mUpdateTimeThread = new Thread(new Runnable() {
                // Starts at -1, which matches no Calendar.DAY_OF_WEEK value (1..7), so the first
                // tick always fills the weekday label.
                int lastDayOfWeek = -1;

                @Override
                public void run() {
                    try {
                        while (true) {
                            Thread.sleep(500);
                            final int day_of_week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

                            LanDeviceRealplayerActivity.this.runOnUiThread(new Runnable() {
                                                                               @Override
                                                                               public void run() {
                                                                                   tv_play_time_show.setText(format0.format(Calendar.getInstance()
                                                                                           .getTime()));
                                                                               }
                                                                           }

                            );

                            if (lastDayOfWeek != day_of_week) {
                                LanDeviceRealplayerActivity.this.runOnUiThread(new Runnable() {
                                                                                   @Override
                                                                                   public void run() {
                                                                                       tv_time_show.setText(ExtraFunction.getWeekDayName(P2PApplication
                                                                                                       .getInstance(),
                                                                                               day_of_week));
                                                                                   }
                                                                               }

                                );

                                lastDayOfWeek = day_of_week;
                            }
                        }
                    } catch (Exception ex) {
                        // interrupted: stop updating the clock
                    }
                }
            });

            mUpdateTimeThread.start();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each teardown step sits in its own try, so a failure in one does not skip the others. For
     * example, if the clock thread was never created, the interrupt throws and PTZ is still
     * stopped.
     */
    void stopAll() {
        try {
            _StopPlay(mPlayChn);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            mUpdateTimeThread.interrupt();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Stops any PTZ movement running in the control view when the screen stops or the user
        // heads to playback.
        ptz_ctrl_view.stop();

    }

    /**
     * Pairs with onStart: whatever onStart started (stream, decoders, clock thread) is torn down
     * here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopAll();
    }

    /**
     * Reads the orientation from the activity's current resources before calling super. Only
     * landscape and portrait rebuild the layout; any other value leaves the layout unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switchScreenOrientation(true);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            switchScreenOrientation(false);
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Volume keys change the media volume and are consumed here. Back in fullscreen requests
     * portrait instead of leaving, and is consumed even while the panel animation blocks that
     * request.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                SystemInfoUtil.adjustMediaVolumeValue(this, false);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                SystemInfoUtil.adjustMediaVolumeValue(this, true);
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (isInFullScreen) {
                    if (onViewAnimate == false) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    return true;
                }
            // A back press outside fullscreen falls through to here and then to super.onKeyDown,
            // which performs the normal back handling.
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            // The portrait back arrow and the fullscreen back arrow both leave the screen. onStop
            // then tears the stream down.
            case R.id.main_toolbar_iv_left:
            case R.id.fullscreen_back:
                finish();
                break;
            case R.id.fullscreen_minimize:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.main_toolbar_iv_right:
                // 全屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            // The timeout layout shown by a -1 play state acts as a retry button and starts a
            // fresh session.
            case R.id.id_get_timeout_layout:
                _StartPlay(mPlayChn);
                break;
            case R.id.id_portrait_ctrl_btn0: //截图
            {
                // One millisecond timestamp names both the picture and its thumbnail, so the two
                // files pair up. For example, 1700000000000.jpg lands in both the record directory
                // and the thumbnail directory.
                long ts = System.currentTimeMillis();
                String pic_path = GlobalData.storage_dir0 + P2PDefines.RECORD_DIR + "/" + ts + ".jpg";
                String recordThumbPath = GlobalData.storage_dir0 + P2PDefines.RECORD_THUMBNAIL_DIR + "/" + ts + ".jpg";

                if (mPlayChn.mRenderView != null) {
                    render_view0.shotScreen(pic_path, recordThumbPath);

                    // Notification id 9999 is checked in the click callback, so only this snapshot
                    // notice opens the viewer, passing the picture path captured above.
                    NotificationMsg.show(this, 9999, R.drawable.logo_color, getString(R.string.app_name), getString(R.string.tip_snap_success), 0, 0)
                            .setOnNotificationClickListener(new NotificationMsg.OnNotificationClickListener() {
                                @Override
                                public void OnClick(int id) {
                                    if (id == 9999) {
                                        Intent intent = new Intent(LanDeviceRealplayerActivity.this, ImageViewerActivity.class);
                                        intent.putExtra("ARG_IMG_PATH", pic_path);
                                        ActivityUtils.startActivity(intent);
                                    }
                                }
                            });
                }
            }
            break;
            case R.id.id_portrait_ctrl_btn1: //录像
            {
                // 如果正在录像，停止操作
                if (mPlayChn.mRecHandle != 0) {
                    Emp4Muxer.Emp4MuxerClose(mPlayChn.mRecHandle);
                    mPlayChn.mRecHandle = 0;

                    if (mRecordTimeCheckThread != null) {
                        mRecordTimeCheckThread.interrupt();
                        mRecordTimeCheckThread = null;
                    }

                    // The short-duration toast is only a warning. The file is still handed to the
                    // player right after.
                    if (System.currentTimeMillis() - mPlayChn.mStartRecTime < 5000) {
                        ToastUtils.showShort(R.string.record_duration_too_short);
                    }

                    Intent intent = new Intent(this, SimpleVideoPlayerActivity.class);
                    intent.putExtra("ARG_VIDEO_PATH", mPlayChn.mRecFilePath);
                    ActivityUtils.startActivity(intent);
                }
                // 否则，开始录像操作
                else {
                    // The stream's format parameters must be known before the muxer can be opened.
                    // Without them the click does nothing, and the return also skips the button
                    // refresh.
                    ADecoderParam param = mPlayChn.mCurrPlayParam;

                    if (param == null) {
                        Log.w(TAG, "Start record but stream format not get?");
                        return;
                    }

                    String ts = String.valueOf(System.currentTimeMillis());
                    String recordPath = GlobalData.storage_dir0 + P2PDefines.RECORD_DIR + "/" + ts + ".mp4";
                    String recordThumbPath = GlobalData.storage_dir0 + P2PDefines.RECORD_THUMBNAIL_DIR + "/" + ts + ".jpg";

                    // The first frame at record start is saved as the recording's thumbnail, under
                    // the same timestamp as the mp4.
                    if (mPlayChn.mRenderView != null)
                        render_view0.shotScreen(null, recordThumbPath);

                    int videoType = 1;//H264

                    // The video type stays 1 for any codec name other than exactly "H265".
                    String videoCodecName = param.getVideoParam().getCodec();

                    if (videoCodecName.equals("H265"))
                        videoType = 2;

                    int width = param.getVideoParam().getWidth();
                    int height = param.getVideoParam().getHeight();
                    int videoFrameRate = param.getVideoParam().getFramerate();
                    // The recording keeps the source frame rate, so both rate arguments to the
                    // muxer are the same value.
                    int recFrameRate = param.getVideoParam().getFramerate();

                    int audioFormat = 0; //0: NONE
                    int audioFrameLen = 1024;
                    int indexPeroid = 600;

                    int audioSR = -1;

                    // Sets codec-specific sample-rate code, frame length and format for the muxer:
                    // 320-byte frames for PCMU and PCMA, 1024 for MPEG4-GENERIC. If the stream has
                    // no audio or an unknown codec, the format stays 0 and the sample-rate code
                    // stays -1.
                    if (param.getbHaveAudio() == 1) {

                        if (param.getAudioParam().getCodec().equals("PCMU")) {
                            audioFormat = 1;
                            audioSR = 11;
                            audioFrameLen = 320;
                        } else if (param.getAudioParam().getCodec().equals("PCMA")) {
                            audioSR = 12;
                            audioFormat = 1;
                            audioFrameLen = 320;
                        } else if (param.getAudioParam().getCodec().equals("MPEG4-GENERIC")) {
                            audioSR = 10;
                            audioFrameLen = 1024;
                            audioFormat = 1;
                        } else {
                            Log.e(TAG, "not found audio codec type");
                        }
                    }

                    // Cleared before the new file opens, so frame timestamps from an earlier
                    // recording are not carried into it.
                    mPlayChn.mPreFrameTimestamp = 0;
                    mPlayChn.mFrameTimestamp = 0;

                    // The channel count passed is 2 only when the stream reports exactly 2
                    // channels; 0, 1 or any other value becomes 1. The last argument is the 600
                    // set in indexPeroid above.
                    mPlayChn.mRecHandle = Emp4Muxer.Emp4MuxerOpen(recordPath, videoType, width, height,
                            videoFrameRate, recFrameRate,
                            audioFormat, audioSR,
                            param.getAudioParam().getSamplerate(),
                            (param.getAudioParam().getChannels() == 2) ? 2 : 1,
                            audioFrameLen, indexPeroid);

                    mPlayChn.mRecFilePath = recordPath;
                    mPlayChn.mStartRecTime = System.currentTimeMillis();

                    Log.d(TAG, "New record handle:" + mPlayChn.mRecHandle);

                    // A zero handle means the muxer did not open. The screen then stays in the
                    // not-recording state, and no key frame request or timer is started.
                    if (mPlayChn.mRecHandle == 0) {
                        Log.e(TAG, "Open record fail..");
                    } else {
                        // reset IFrame
                        requestKeyFrame();

                        // 当前定义为10分钟 600秒
                        mRecordTimeCheckThread = new Thread(new RecordTimeoutCheckRunnable(mPlayChn.mStartRecTime, 10 * 60 * 1000,
                                new RecordTimeoutCheckRunnable.RecordTimeoutListener() {
                                    @Override
                                    public void OnRecordTimeout() {
                                        // The timeout arrives on the checker thread, so closing
                                        // the muxer and refreshing buttons are posted to the UI
                                        // thread. The handle is re-checked there because the user
                                        // or _StopPlay may already have closed the recording.
                                        LanDeviceRealplayerActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showLong(R.string.record_reach_max_time);

                                                if (mPlayChn.mRecHandle != 0) {
                                                    Emp4Muxer.Emp4MuxerClose(mPlayChn.mRecHandle);
                                                    mPlayChn.mRecHandle = 0;
                                                }

                                                updateCtrlBtnState();
                                            }
                                        });
                                    }

                                    @Override
                                    public void OnRecordTimeUpdate(long timeval) {
                                        Log.d(TAG, "record seconds:" + timeval);
                                    }
                                }));

                        mRecordTimeCheckThread.start();
                    }
                }

                // Refreshes the record icon, for example to record_ing_icon once mRecHandle is
                // nonzero.
                updateCtrlBtnState();
            }
            break;
            case R.id.id_portrait_ctrl_btn2:
                // A known stream with a sample rate of 0 or below leaves the audio flag untouched.
                // Otherwise the player is started at the stream's rate, mono unless the stream has
                // exactly 2 channels.
                if (mPlayChn.mCurrPlayParam != null) {
                    if (mPlayChn.mCurrPlayParam.getAudioParam().getSamplerate() <= 0) {
                        break;
                    } else {
                        int channel = (mPlayChn.mCurrPlayParam.getAudioParam().getChannels() != 2) ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
                        mAudioPlayer.StartPlay(mPlayChn.mCurrPlayParam.getAudioParam().getSamplerate(), channel, AudioFormat.ENCODING_PCM_16BIT);
                    }
                }

                // OnPcmDataCB reads this flag before queuing any PCM, so the flag alone decides
                // whether decoded audio reaches the player.
                mPlayChn.isAudioPlay = !mPlayChn.isAudioPlay;
                updateCtrlBtnState();
                break;
            case R.id.id_portrait_ctrl_btn3://切换码流
                // Flips between stream 0 and 1. The restart then reopens the session on the new
                // stream, and updateCtrlBtnState swaps the HD and low-quality icons.
                if (mPlayChn.mPlayStream == 0)
                    mPlayChn.mPlayStream = 1;
                else
                    mPlayChn.mPlayStream = 0;
                _StartPlay(mPlayChn);
                updateCtrlBtnState();
                break;
            case R.id.id_portrait_ctrl_btn4://打开PTZ
                Log.i(TAG, "ptz ctrl btn click..");

                // PTZ stays unavailable until the first video frame has set isLivePlay. Until then
                // the panel is forced hidden.
                if (!mPlayChn.isLivePlay) {
                    Log.d(TAG, "play not start, ptz not enable.");
                    ptz_ctrl_view.setVisibility(View.GONE);
                    break;
                }

                if (ptz_ctrl_view.getVisibility() == View.GONE) {
                    ptz_ctrl_view.setVisibility(View.VISIBLE);
                    portrait_ctrl_btn4.setBackgroundResource(R.drawable.ptz_icon_selected);

                    // In fullscreen the PTZ panel and the talk overlay take turns: showing one
                    // hides the other.
                    if (isInFullScreen)
                        ll_talk_fullscreen.setVisibility(View.GONE);
                } else {
                    ptz_ctrl_view.setVisibility(View.GONE);
                    portrait_ctrl_btn4.setBackgroundResource(R.drawable.ptz_icon);

                    if (isInFullScreen)
                        ll_talk_fullscreen.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.id_portrait_ctrl_btn10: { //---------设置---------------
                // Opens settings in LAN mode (ARG_LAN_OR_P2P = 1) for this device's serial id.
                DeviceManager.Device device = LanDeviceManager.getInstance().findDevice(mUid);
                Intent intent = new Intent(LanDeviceRealplayerActivity.this, DeviceSettingsActivity.class);
                intent.putExtra("ARG_LAN_OR_P2P", 1);
                intent.putExtra("ARG_SERIAL_ID", device.SerialID);

                ActivityUtils.startActivity(intent);
            }
            break;
            case R.id.id_portrait_ctrl_btn12:    //回放
            {
                Intent intent = new Intent(this, LanPlaybackActivity.class);
                intent.putExtra(ARG_PLAY_UID, mUid);
                ActivityUtils.startActivity(intent);
            }
            break;
        }
    }

    /**
     * Subscribed on the main thread, so posts from the microphone callback thread and the watchdog
     * task can touch views here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {

        switch (msg._msg_type) {
            case EventMsg.TALK_AMPLITUDE_UPDATE: // 对讲音量波形
            {
                int step = (int) msg._msg_body;
                // Out-of-range steps are clamped to the top image: both 9 and -1 become 6.
                if (step > 6 || step < 0) step = 6;

                try {
                    talk_wave.setImageDrawable(talkUiProgressImgs[step]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            break;
            // States come from WaitStreamTask: 0 from onPreExecute shows the buffering tip, 1 from
            // onCancelled hides it, and -1 from onPostExecute means no frame arrived in time.
            case EventMsg.VIDEO_PLAY_STATE_CHANGE: { // 缓冲状态变化
                int state = (int) msg._msg_body;

                switch (state) {
                    case 1:
                        mPlayChn.mBufferingTipLayout.setVisibility(View.GONE);
                        break;
                    case -1:
                        mPlayChn.mBufferingTipLayout.setVisibility(View.GONE);
                        // On timeout, playback is torn down and the retry layout is shown; a tap
                        // on that layout calls _StartPlay again.
                        _StopPlay(mPlayChn);
                        get_timeout_layout.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                        mPlayChn.mBufferingTipLayout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

                updateCtrlBtnState();
            }
            break;
        }
    }

    /**
     * Sends the key-frame request XML for the stream currently selected in mPlayStream to the
     * session in lUser, using control code 1032.
     */
    public void requestKeyFrame() {
        FunclibAgent.getInstance().SystemControl(mPlayChn.lUser, 1032, new NetSDK_RequestKeyFrame(mPlayChn.mPlayStream).toXmlString());
    }

    /**
     * Rebuilds rootView's children from scratch for the given mode. The views are detached by
     * removeAllViews, re-added in order and get new layout params. The overlay flag starts as true
     * and the three overlays are reset to offset 0 because every rebuild shows the controls first.
     */
    void switchScreenOrientation(boolean isInFullScreen) {
        Log.d(TAG, "switchScreenOrientation " + isInFullScreen);
        this.isInFullScreen = isInFullScreen;
        rootView.removeAllViews();

        isFullScreenCtrlShow = isInFullScreen;

        ToggleViewOutBound.resetView(fullscreen_toolbar, 0);
        ToggleViewOutBound.resetView(portrait_realplay_ctrl, 0);
        ToggleViewOutBound.resetView(ll_talk_fullscreen, 0);

        //全屏模式
        if (isInFullScreen) {
            SystemInfoUtil.setNavigationBarColor(this, ContextCompat.getColor(this, R.color.black));

            // Captures the current flags just before overwriting them, so the portrait branch can
            // restore them later.
            mUserVisibility = this.getWindow().getDecorView().getSystemUiVisibility();
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_FULLSCREEN);  //用于隐藏状态栏

            // In fullscreen the play window fills the root, with the top toolbar and bottom
            // controls layered over it. The talk overlay is pinned right and vertically centered,
            // 16 dp from the edge.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(  //播放窗口铺满
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.addView(play_win, params);

            //全屏播放控制区初始化(顶部返回区域与底部控制区域)
            rootView.addView(fullscreen_toolbar);
            fullscreen_toolbar.setBackground(getResources().getDrawable(R.drawable.full_screen_topbar_gradient_to_bottom));
            portrait_realplay_ctrl.setBackground(getResources().getDrawable(R.drawable.full_screen_topbar_gradient_to_top));
            portrait_split_1.setVisibility(View.GONE);
            portrait_split_2.setVisibility(View.GONE);
            ctrl_area2.setVisibility(View.GONE);

            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootView.addView(portrait_realplay_ctrl, params);

            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); //对齐父容器右部
            params.addRule(RelativeLayout.CENTER_VERTICAL); //垂直居中
            params.setMargins(0, 0, DensityUtils.dp2px(this, 16), 0);
            ll_talk_fullscreen.setVisibility(View.VISIBLE);
            rootView.addView(ll_talk_fullscreen, params);

            // After 2000 ms the three overlays slide out if they are still showing; a tap that
            // already hid them in the meantime leaves the flag false, and this runnable then does
            // nothing.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (isInFullScreen) {
                        if (isFullScreenCtrlShow) {
                            ToggleViewOutBound.hideToTop(400, fullscreen_toolbar, null);
                            ToggleViewOutBound.hideToRight(400, ll_talk_fullscreen, null);
                            ToggleViewOutBound.hideToBottom(400, portrait_realplay_ctrl, new ToggleViewOutBound.ToggleProgress() {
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
        }
        //非全屏菜单
        else {
            SystemInfoUtil.setNavigationBarColor(this, ContextCompat.getColor(this, R.color.white));

            // Restores the flags saved on entering fullscreen, bringing the status bar back.
            getWindow().getDecorView().setSystemUiVisibility(mUserVisibility);

            portrait_realplay_ctrl.setBackgroundColor(getResources().getColor(R.color.colorToolbarBg));
            portrait_split_1.setVisibility(View.VISIBLE);
            portrait_split_2.setVisibility(View.VISIBLE);
            ctrl_area2.setVisibility(View.VISIBLE);

            // Portrait stacking: toolbar at the top, padding area below it, controls pinned to the
            // bottom, and the play window filling the space between the padding area and the
            // controls.
            rootView.addView(toolbar_normal);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            params.addRule(RelativeLayout.BELOW, R.id.id_toolbar_normal);
            rootView.addView(realplay_padding_area, params);

            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootView.addView(portrait_realplay_ctrl, params);

            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.BELOW, R.id.id_realplay_padding_area);
            params.addRule(RelativeLayout.ABOVE, R.id.id_portrait_realplay_ctrl);
            rootView.addView(play_win, params);
        }

        updateCtrlBtnState();

        // Dark backdrop behind the video in fullscreen, light grey (240, 240, 240) in portrait.
        if (isInFullScreen)
            player_channel_win0.setBackgroundColor((Color.rgb(10, 10, 10)));
        else
            player_channel_win0.setBackgroundColor((Color.rgb(240, 240, 240)));
    }

    /**
     * Derives every control button's look from mPlayChn and the fullscreen flag. Anything that
     * changes those fields calls it afterwards.
     */
    void updateCtrlBtnState() {
        //全屏按钮状态更新
        if (isInFullScreen) {
            int PlayerCtrlBtnColor = getResources().getColor(R.color.player_ctrl_btn_color);

            fullscreen_back.setTextColor(PlayerCtrlBtnColor);
            fullscreen_minimize.setTextColor(PlayerCtrlBtnColor);

            // Keeps the talk overlay hidden while the PTZ panel is open in fullscreen, including
            // after a layout rebuild has just made the overlay visible.
            if (ptz_ctrl_view.getVisibility() == View.VISIBLE) {
                ll_talk_fullscreen.setVisibility(View.GONE);
            }
        }

        //上部分控制按钮
        portrait_ctrl_btn0.setBackgroundResource(R.drawable.capture_icon);

        // Snapshot and record are enabled only while video is live and a storage directory is
        // known. Otherwise the record icon reverts to idle.
        if (mPlayChn.isLivePlay && GlobalData.storage_dir0 != null) {
            portrait_ctrl_btn0.setEnabled(true);
            portrait_ctrl_btn1.setEnabled(true);

            if (mPlayChn.mRecHandle != 0)
                portrait_ctrl_btn1.setBackgroundResource(R.drawable.record_ing_icon);
            else
                portrait_ctrl_btn1.setBackgroundResource(R.drawable.record_icon);
        } else {
            portrait_ctrl_btn1.setBackgroundResource(R.drawable.record_icon);
            portrait_ctrl_btn0.setEnabled(false);
            portrait_ctrl_btn1.setEnabled(false);
        }

        if (mPlayChn.isAudioPlay)
            portrait_ctrl_btn2.setBackgroundResource(R.drawable.sound_enable_icon);
        else
            portrait_ctrl_btn2.setBackgroundResource(R.drawable.sound_disable_icon);

        // Stream 0 shows the HD icon and any other stream the low-quality icon. GetPlang() == 1
        // picks the _cn variant, any other value the _en variant.
        if (mPlayChn.mPlayStream == 0) {
            if (LTUserClient.GetPlang() == 1) {
                portrait_ctrl_btn3.setBackgroundResource(R.drawable.hd_icon_cn);
            } else {
                portrait_ctrl_btn3.setBackgroundResource(R.drawable.hd_icon_en);
            }
        } else {
            if (LTUserClient.GetPlang() == 1) {
                portrait_ctrl_btn3.setBackgroundResource(R.drawable.low_icon_cn);
            } else {
                portrait_ctrl_btn3.setBackgroundResource(R.drawable.low_icon_en);
            }
        }

        if (mPlayChn.ptz_support)
            portrait_ctrl_btn4_layout.setVisibility(View.VISIBLE);
        else
            portrait_ctrl_btn4_layout.setVisibility(View.GONE);
    }

    /**
     * Common start path for onStart, retry and stream switch. It hides the retry layout and the
     * PTZ panel, stops the old session, starts the new one, then arms a 10-second watchdog. Any
     * exception is printed, and the buttons are still refreshed afterwards.
     */
    void _StartPlay(LanPlayChannel chn) {
        try {
            get_timeout_layout.setVisibility(View.GONE);
            ptz_ctrl_view.setVisibility(View.GONE);
            portrait_ctrl_btn4.setBackgroundResource(R.drawable.ptz_icon);

            _StopPlay(chn);

            DeviceManager.Device device = LanDeviceManager.getInstance().findDevice(mUid);

            // Starts the LAN stream on the channel's current stream number. Frames for it reach
            // OnYuvDataCB once decoding runs.
            LanDeviceManager.getInstance().startPlay(mUid, mPlayChn.mPlayStream, chn);

            toolbar_title.setText(device.osdTitleName);

            // A new watchdog replaces the one _StopPlay cancelled; execute(10) gives it ten
            // one-second sleeps.
            chn.mWaitStreamTask = new WaitStreamTask(chn);
            chn.mWaitStreamTask.execute(10);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        updateCtrlBtnState();
    }

    /**
     * Tears down one session in order: audio out, microphone, talk sender, LAN stream, video and
     * audio decoders, talk encoder, any open recording, then the watchdog. Finally reset() clears
     * per-session state. mPlayStream and ptz_support are not reset, so the chosen stream survives
     * restarts.
     */
    void _StopPlay(LanPlayChannel chn) {
        Log.d(TAG, "Lan stop play:" + chn.mDecodeChn);

        try {
            mAudioPlayer.StopPlay();
            StreamAudioRecorder.getInstance().stop();
            AudioSendersMng.getInstance().RemoveSender(chn.lUser);

            LanDeviceManager.getInstance().stopPlay(chn);

            if (chn.mDecodeChn >= 0) {
                // A nonzero result is only logged. The steps after it, including reset(), still
                // run.
                if (SJPlayController.getInstance().DestroyPlayChn(chn.mDecodeChn) != 0) {
                    Log.e(TAG, "DestroyPlayChn fail " + chn.mDecodeChn);
                }
                Log.i(TAG, "onStop DestroyPlayChn " + chn.mDecodeChn);
                chn.mDecodeChn = -1;
            }

            // -1 marks "no channel" for both decoder ids and the encoder id. It is written back
            // after each destroy, so a second _StopPlay skips these calls.
            if (chn.mAudioDecodeChn >= 0) {
                if (SJPlayController.getInstance().DestroyPlayChn(chn.mAudioDecodeChn) != 0) {
                    Log.e(TAG, "DestroyPlayChn fail " + chn.mAudioDecodeChn);
                }
                Log.i(TAG, "onStop DestroyPlayChn " + chn.mAudioDecodeChn);
                chn.mAudioDecodeChn = -1;
            }

            if (chn.mAudioEncChn >= 0) {
                if (SJPlayController.destroyAudioEncChn(chn.mAudioEncChn) != 0) {
                    Log.e(TAG, "destroyAudioEncChn fail, check here.");
                }
                chn.mAudioEncChn = -1;
            }

            if (chn.mRecHandle != 0) {

                Emp4Muxer.Emp4MuxerClose(chn.mRecHandle);
                chn.mRecHandle = 0;

                if (mRecordTimeCheckThread != null) {
                    mRecordTimeCheckThread.interrupt();
                    mRecordTimeCheckThread = null;
                }

                // Like the record button, stopping here warns when the recording lasted under 5000
                // ms.
                if (System.currentTimeMillis() - chn.mStartRecTime < 5000) {
                    ToastUtils.showShort(R.string.record_duration_too_short);
                }
            }

            if (chn.mWaitStreamTask != null) {
                // Suppresses the "1" state post that onCancelled would otherwise send. Without
                // this, stopping would hide the buffering tip as if a frame had arrived.
                chn.mWaitStreamTask.SetCancelSignalNotSend();
                chn.mWaitStreamTask.cancel(true);
            }

            chn.mWaitStreamTask = null;

            chn.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs the frame timestamp into a 16-byte native-order buffer (only the first 8 bytes are
     * written) and passes it to Render as user data. Frames from decoder channels other than the
     * current one are ignored.
     */
    @Override
    public void OnYuvDataCB(int channel, int channelIndex, long timestamp, int width, int height, int strideWidth, int strideHeight) {
        ByteBuffer userData = ByteBuffer.allocate(16);
        userData.order(ByteOrder.nativeOrder());
        userData.putLong(timestamp);

        if (mPlayChn.mDecodeChn == channel) {
            if (mPlayChn.mRenderView != null) {
                mPlayChn.mRenderView.Render(userData.array(), 1, width, strideWidth, strideHeight);
            }

            // The first frame cancels the watchdog with its signal flag still set. onCancelled
            // then posts state 1, which hides the buffering tip.
            if (mPlayChn.mWaitStreamTask != null) {
                mPlayChn.mWaitStreamTask.cancel(true);
                mPlayChn.mWaitStreamTask = null;
            }

            // Going live is what enables snapshot, record, PTZ and talk.
            if (!mPlayChn.isLivePlay)
                mPlayChn.isLivePlay = true;
        }
    }

    /**
     * PCM is queued only when audio is toggled on, only from the current audio decoder, and never
     * while talk is held. ByteBuffer.wrap shares the callback's array rather than copying it.
     */
    @Override
    public void OnPcmDataCB(int channel, int channelIndex, byte[] pcm, int size, int samplerate, int frameLen, int bitsPerSample) {
        if (!mPlayChn.isAudioPlay) return;

        if (mPlayChn.mAudioDecodeChn == channel && !mPlayChn.mIsTalkOpen) {
            AudioBuffer buffer = new AudioBuffer(ByteBuffer.wrap(pcm), size);
            mAudioPlayer.AddPcmDataToPlay(buffer);
        }
    }

    //-----------------------------------------
    // 语音参数回调
    //-----------------------------------------
    @Override
    public void OnAudioEncDataCB(int channel, byte[] data, int size) {
        // Encoded microphone frames go to the sender registered under lUser only while the talk
        // button is held; the rest are dropped. Each is stamped with wall-clock milliseconds.
        if (mPlayChn.mIsTalkOpen) {
            AudioSendersMng.getInstance().SendAudioData(mPlayChn.lUser, data, size, System.currentTimeMillis());
            Log.d(TAG, "send a audio packet.");
        }
    }

    /**
     * Per-session state for one live view. -1 means no decoder or encoder channel, 0 means no
     * recording handle. reset() returns the session fields to their start values.
     */
    public static class LanPlayChannel {
        public ZoomableTextureView mRenderView = null;
        public int mDecodeChn = -1;
        public int mAudioDecodeChn = -1;
        public int mAudioEncChn = -1;
        public long mRecHandle = 0;
        public long mPreFrameTimestamp = 0;
        public long mFrameTimestamp = 0;

        public long mStartRecTime = 0;
        public String mRecFilePath = "";

        /**
         * Session value used as the key for AudioSendersMng and as the target of key-frame
         * requests.
         */
        long lUser = 0;
        long lanRealDataHandle = 0;
        /**
         * Stream format; null until it is known. Recording, audio toggle and talk all read it, and
         * reset() clears it.
         */
        ADecoderParam mCurrPlayParam = null;
        public boolean mIsTalkOpen = false;
        /**
         * Starts at 1, so the low-quality icon and stream show first. Only the stream-switch
         * button changes it.
         */
        public int mPlayStream = 1;
        public boolean isLivePlay = false;
        public boolean isAudioPlay = false;

        /**
         * Overwritten from the device's ptzSupport in onCreate before any play starts.
         */
        public boolean ptz_support = true;

        public float scaleFactor = 1.0f;
        public int moveSpacingX = 0;
        public int moveSpacingY = 0;

        public long FirstClickTime = 0;

        float beginScaleFactor;
        float beginScaleSpacing;
        float beginMovePosX;
        float beginMovePosY;
        int preMoveSpacingX, preMoveSpacingY;
        boolean isScaleIng;

        LinearLayout mBufferingTipLayout = null;

        WaitStreamTask mWaitStreamTask = null;

        public LanPlayChannel(ZoomableTextureView renderView, LinearLayout buffLayout) {
            mRenderView = renderView;
            mBufferingTipLayout = buffLayout;
        }

        /**
         * Clears format, talk, zoom and pan, and live/audio state. It keeps channel ids, the
         * recording handle, mPlayStream, ptz_support and the view references, which _StopPlay
         * handles separately.
         */
        public void reset() {
            mCurrPlayParam = null;
            mIsTalkOpen = false;
            scaleFactor = 1.0f;
            moveSpacingX = 0;
            moveSpacingY = 0;
            preMoveSpacingX = 0;
            preMoveSpacingY = 0;

            beginScaleFactor = 1;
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
     * Tap handler for the video. In fullscreen it slides the toolbar up, the talk overlay right
     * and the controls down, or brings all three back, over 400 ms. Only the bottom panel's
     * animation drives onViewAnimate.
     */
    private View.OnClickListener glviewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isInFullScreen) {
                if (isFullScreenCtrlShow) {
                    ToggleViewOutBound.hideToTop(400, fullscreen_toolbar, null);
                    ToggleViewOutBound.hideToRight(400, ll_talk_fullscreen, null);
                    ToggleViewOutBound.hideToBottom(400, portrait_realplay_ctrl, new ToggleViewOutBound.ToggleProgress() {
                        @Override
                        public void onToggleStart() {
                            onViewAnimate = true;
                        }

                        @Override
                        public void onToggleEnd() {
                            onViewAnimate = false;
                        }
                    });
                } else {
                    ToggleViewOutBound.showFromTop(400, fullscreen_toolbar, null);
                    ToggleViewOutBound.showFromRight(400, ll_talk_fullscreen, null);
                    ToggleViewOutBound.showFromBottom(400, portrait_realplay_ctrl, new ToggleViewOutBound.ToggleProgress() {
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

                // Flipped right after the animations are started, not when they end. A second tap
                // during the animation therefore reverses direction.
                isFullScreenCtrlShow = !isFullScreenCtrlShow;
            }
        }
    };

    /**
     * True while the fullscreen overlays are on screen. switchScreenOrientation sets it to the
     * mode flag and the delayed auto-hide clears it.
     */
    boolean isFullScreenCtrlShow = true;

    /**
     * Push-to-talk: ACTION_DOWN opens talk and ACTION_UP or ACTION_CANCEL closes it. Nothing
     * happens before the stream is live. Returning false leaves each event to the button's own
     * touch handling.
     */
    View.OnTouchListener talkTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (!mPlayChn.isLivePlay) {
                Log.d(TAG, "play not start.");
                return false;
            }

            // Masking drops the pointer-index bits, so multi-touch actions compare against the
            // plain action codes.
            int ev = event.getAction() & MotionEvent.ACTION_MASK;

            switch (ev) {

                case MotionEvent.ACTION_DOWN:
                    //----启动设备通话----------------------
                    Log.d(TAG, "ACTION_DOWN: " + mPlayChn.mAudioEncChn);

                    // The encoder, sender and microphone are set up only on the first press of a
                    // session; later presses only set mIsTalkOpen again. _StopPlay destroys the
                    // encoder, removes the sender and stops the microphone.
                    if (mPlayChn.mAudioEncChn < 0) {
                        if (mPlayChn.mCurrPlayParam == null) {
                            return true;
                        }

                        int audioCodecType = -1;
                        String audioCodecNameStr = "G711";

                        // Codec to encoder type and sender name: PCMU → 10 "G711", PCMA → 11
                        // "G711A", MPEG4-GENERIC → 12 "AAC". Any other codec leaves the type at -1
                        // and aborts talk.
                        if (mPlayChn.mCurrPlayParam.getAudioParam().getCodec().equals("PCMU")) {
                            audioCodecType = 10;
                            audioCodecNameStr = "G711";
                        } else if (mPlayChn.mCurrPlayParam.getAudioParam().getCodec().equals("PCMA")) {
                            audioCodecType = 11;
                            audioCodecNameStr = "G711A";
                        } else if (mPlayChn.mCurrPlayParam.getAudioParam().getCodec().equals("MPEG4-GENERIC")) {
                            audioCodecType = 12;
                            audioCodecNameStr = "AAC";
                        }

                        if (audioCodecType < 0) {
                            Log.e(TAG, "Audio codec not support!!");
                            return true;
                        }

                        // Input and output use the stream's own sample rate and channel count. For
                        // example, an 8000 Hz mono stream gives 8000, 1, 8000, 1.
                        mPlayChn.mAudioEncChn = SJPlayController.createAudioEncChn(
                                mPlayChn.mCurrPlayParam.getAudioParam().getSamplerate(),
                                mPlayChn.mCurrPlayParam.getAudioParam().getChannels() == 2 ? 2 : 1,
                                mPlayChn.mCurrPlayParam.getAudioParam().getSamplerate(),
                                mPlayChn.mCurrPlayParam.getAudioParam().getChannels() == 2 ? 2 : 1,
                                audioCodecType);

                        if (mPlayChn.mAudioEncChn < 0) {
                            Log.e(TAG, "Create audio encoder fail!!!");
                        }

                        DeviceManager.Device device = LanDeviceManager.getInstance().findDevice(mUid);

                        // Registers an audio sender for this session, keyed by lUser, with port
                        // 8091 and the device's credentials. The codec name and the stream's
                        // channels, sample rate and bitrate are passed as strings.
                        AudioSendersMng.getInstance().AddSender(mPlayChn.lUser, device.titleName, 8091,
                                device.username, device.password,
                                audioCodecNameStr,
                                String.valueOf(mPlayChn.mCurrPlayParam.getAudioParam().getChannels()),
                                String.valueOf(mPlayChn.mCurrPlayParam.getAudioParam().getSamplerate()),
                                String.valueOf(mPlayChn.mCurrPlayParam.getAudioParam().getBitrate()));

                        try {
                            // Microphone capture at the stream's rate and channel layout, 16-bit
                            // PCM, with 2560 passed as the buffer argument. Its data arrives in
                            // audioDataCallback.
                            StreamAudioRecorder.getInstance().start(mPlayChn.mCurrPlayParam.getAudioParam().getSamplerate(),
                                    mPlayChn.mCurrPlayParam.getAudioParam().getChannels() == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO,
                                    AudioFormat.ENCODING_PCM_16BIT,
                                    2560, audioDataCallback);
                        } catch (Exception apiLevelException) {
                            apiLevelException.printStackTrace();
                            Toast.makeText(LanDeviceRealplayerActivity.this, R.string.tip_not_support_talk, Toast.LENGTH_SHORT).show();
                            // If recording cannot start, talk is not marked open. The encoder and
                            // sender stay set up, so the next press skips setup and just sets
                            // mIsTalkOpen.
                            return true;
                        }

                        Log.i(TAG, "Open talk success!");
                        // Talk also switches device audio playback on, so the other side's reply
                        // can be heard.
                        mPlayChn.isAudioPlay = true;

                        if (mPlayChn.mCurrPlayParam != null) {
                            int channel = mPlayChn.mCurrPlayParam.getAudioParam().getChannels() != 2 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
                            mAudioPlayer.StartPlay(mPlayChn.mCurrPlayParam.getAudioParam().getSamplerate(), channel, AudioFormat.ENCODING_PCM_16BIT);
                        }

                        updateCtrlBtnState();
                    }

                    mPlayChn.mIsTalkOpen = true;

                    // The wave indicator is only shown in portrait. In fullscreen the talk overlay
                    // is shown instead.
                    if (!isInFullScreen)
                        talk_wave.setVisibility(View.VISIBLE);

                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:

                    //----停止设备通话----------------------
                    mPlayChn.mIsTalkOpen = false;
                    talk_wave.setVisibility(View.GONE);

                    break;

            }

            return false;
        }
    };

    int outcount = 0;

    /**
     * Microphone PCM goes to the talk encoder whenever one exists. While talk is held, a level
     * computed by LTP2pRealplayActivity2.calculateAmplitude is also posted as
     * TALK_AMPLITUDE_UPDATE, which Event turns into a wave image.
     */
    private StreamAudioRecorder.AudioDataCallback audioDataCallback = new StreamAudioRecorder.AudioDataCallback() {
        @Override
        public void onAudioRawDataCB(byte[] buf, int size, long pts) {
            if (mPlayChn.mAudioEncChn < 0) return;

            SJPlayController.addPcmData(mPlayChn.mAudioEncChn, buf, size, 1);

            if (mPlayChn.mIsTalkOpen) {
                int mywave = LTP2pRealplayActivity2.calculateAmplitude(buf, size);
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.TALK_AMPLITUDE_UPDATE, mywave));
            }
        }

        @Override
        public void onAudioRecordError() {
            Log.e(TAG, "onAudioRecordError happend.");
        }
    };

    /**
     * Stream watchdog: it waits the given number of seconds and then reports a timeout, unless it
     * is cancelled first. Being a static class, it holds only the channel, not the activity, and
     * talks back through EventBus.
     */
    private static class WaitStreamTask extends AsyncTask<Integer, String, String> {
        /**
         * When true, cancellation posts state 1 (stream arrived). _StopPlay clears it before
         * cancelling, so a plain stop posts nothing.
         */
        boolean mCancelSignalSend = true;
        LanPlayChannel mPlayChannel;

        public WaitStreamTask(LanPlayChannel chn) {
            mPlayChannel = chn;
        }

        public void SetCancelSignalNotSend() {
            mCancelSignalSend = false;
        }

        @Override
        protected String doInBackground(Integer... seconds) {
            // Sleeps one second per unit, for example 10 → ten sleeps of 1000 ms, about 10 s.
            // cancel(true) interrupts the sleep and ends the loop early.
            int countDown = seconds[0];
            while (countDown-- > 0) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        }

        /**
         * 当doInBackground(Params...)方法调用完成后，系统将自动调用此方法
         * 并将doInBackground方法返回的值传入此方法。
         * 在此方法中可以通过UI控件向用户展示异步操作的处理结果。
         */
        @Override
        protected void onPostExecute(String result) {
            Log.d(TAG, "异步操作执行结束，获取流超时" + result);

            // Reached only when no frame cancelled the task in time. The -1 makes Event stop
            // playback and show the retry layout.
            EventBus.getDefault().post(new EventMsg(EventMsg.VIDEO_PLAY_STATE_CHANGE, -1));
        }

        /**
         * 当AsyncTask对象的cancel方法被调用后，系统将自动调用此方法，
         * 而不再调用onPostExecute方法。
         */
        @Override
        protected void onCancelled() {
            Log.d(TAG, "异步操作执行取消");
            if (mCancelSignalSend) {
                // Reached from the first video frame in OnYuvDataCB. The 1 hides the buffering
                // tip.
                EventBus.getDefault().post(new EventMsg(EventMsg.VIDEO_PLAY_STATE_CHANGE, 1));
            }
        }

        /**
         * 此方法在main线程执行，任务执行前的准备工作
         */
        @Override
        protected void onPreExecute() {
            Log.d(TAG, "异步操作执行开始");

            // Shows the buffering tip when the watchdog starts, before any frame can arrive.
            EventBus.getDefault().post(new EventMsg(EventMsg.VIDEO_PLAY_STATE_CHANGE, 0));
        }

        /**
         * 在publishProgress方法被调用后，UI thread将调用这个方法从而在界面上展示任务的进展情况，例如通过一个进度条进行展示。
         */
        @Override
        protected void onProgressUpdate(String... text) {
        }
    }
}
