/*
 * Runs a live view of one P2P camera. It opens a GlnkChannel to the device, passes the audio and
 * video frames it receives to SJPlayController decode channels, and draws the decoded pictures in
 * a zoomable texture view. Events from SDK threads, decoder callbacks and a wait timer are posted
 * to EventBus and handled on the main thread in Event, which drives the buffering tip, timeout
 * panel, speed label and talk-wave image. A single PlayChannel holds all per-play state, and
 * _StartPlay always clears it through _StopPlay before building a new connection. The screen also
 * records MP4 files, takes snapshots, sends PTZ commands, and sends push-to-talk and
 * text-to-speech audio back through encoder channels; onStart starts playback and the clock
 * thread, and onStop stops both.
 */
package com.quarotec.androidp2pclientwithlt;

import android.Manifest;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.PrivateProto.ErrorCodeToStr;
import com.quarotec.androidp2pclientwithlt.audio.AudioBuffer;
import com.quarotec.androidp2pclientwithlt.audio.AudioPlayMng;
import com.quarotec.androidp2pclientwithlt.audio.StreamAudioRecorder;
import com.quarotec.androidp2pclientwithlt.deviceSettings.DeviceSettingsActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.LanSettingCtrl;
import com.quarotec.androidp2pclientwithlt.utils.DensityUtils;
import com.quarotec.androidp2pclientwithlt.utils.PermissionsUtil;
import com.quarotec.androidp2pclientwithlt.utils.SystemInfoUtil;
import com.quarotec.androidp2pclientwithlt.utils.ToggleViewOutBound;
import com.quarotec.androidp2pclientwithlt.utils.XWifiManager;
import com.quarotec.txt2voicesynthesizer.OnlineText2Voice;
import com.balysv.materialripple.MaterialRippleLayout;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.github.ybq.android.spinkit.style.FadingCircle;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.v2.NotificationMsg;
import com.libemp4.Emp4Muxer;
import com.sjplaycontroller.SJPlayController;

import deadline.statebutton.StateButton;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkStreamFormat;

import ipc.android.sdk.com.NetSDK_Storage_Info;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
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
 * Receives decoded pictures and PCM through SJPlayController.DataCBListener, which onStart
 * registers, and handles its own button clicks through View.OnClickListener.
 */
public class LTP2pRealplayActivity2 extends BaseActivity implements View.OnClickListener, SJPlayController.DataCBListener{
    public static final String TAG = "LTP2pRealplayActivity2";

    /**
     * Intent extra keys read in onCreate. The same key strings are written as literals when this
     * screen opens the settings screen and the SD-card playback screen.
     */
    public static final String ARG_PLAY_TITLE = "ARG_PLAY_TITLE";
    public static final String ARG_SERIAL_ID = "ARG_SERIAL_ID";
    public static final String ARG_PLAY_USERNAME = "ARG_PLAY_USERNAME";
    public static final String ARG_PLAY_PASSWORD = "ARG_PLAY_PASSWORD";

    @BindView(R.id.activity_ltp2p_realplay2) RelativeLayout rootView;
    @BindView(R.id.id_realplay_padding_area) RelativeLayout realplay_padding_area;
    @BindView(R.id.id_play_win) LinearLayout play_win;
    @BindView(R.id.player_channel_win_layout0) RelativeLayout player_channel_win0;
    @BindView(R.id.render_view0) ZoomableTextureView render_view0;
    @BindView(R.id.layout_bufferingTip) LinearLayout layout_bufferingTip;
    @BindView(R.id.id_get_timeout_layout) LinearLayout  get_timeout_layout;
    /**
     * These per-window arrays hold one slot each. onCreate fills index 0 and builds one
     * PlayChannel per slot, so every loop over them runs once and most of the code reads
     * mChannels.get(0) directly.
     */
    ZoomableTextureView [] render_views = new ZoomableTextureView[1];
    RelativeLayout[] render_layout = new RelativeLayout[1];
    LinearLayout[] buffering_tips = new LinearLayout[1];
    List<PlayChannel> mChannels = new ArrayList<>();

    @BindView(R.id.main_toolbar_iv_left) Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right) Button main_toolbar_iv_right;
    @BindView(R.id.fullscreen_toolbar) RelativeLayout fullscreen_toolbar;
    @BindView(R.id.fullscreen_back) Button fullscreen_back;
    @BindView(R.id.fullscreen_minimize) Button fullscreen_minimize;
    @BindView(R.id.toolbar_title) TextView toolbar_title;

    @BindView(R.id.id_toolbar_normal) RelativeLayout toolbar_normal;

    @BindView(R.id.tv_show_speed0) TextView tv_show_speed0;
    @BindView(R.id.id_show_speed_layout0) LinearLayout show_speed_layout0;
    @BindView(R.id.id_time_show) TextView tv_time_show;
    @BindView(R.id.id_play_time_show) TextView tv_play_time_show;
    @BindView(R.id.tv_show_timestamp) TextView tv_show_timestamp;

    @BindView(R.id.id_portrait_realplay_ctrl) LinearLayout portrait_realplay_ctrl;
    @BindView(R.id.id_portrait_ctrl_btn0) Button portrait_ctrl_btn0;
    @BindView(R.id.id_portrait_ctrl_btn1) Button portrait_ctrl_btn1;
    @BindView(R.id.id_portrait_ctrl_btn2) Button portrait_ctrl_btn2;
    @BindView(R.id.id_portrait_ctrl_btn3) Button portrait_ctrl_btn3;
    @BindView(R.id.id_portrait_ctrl_btn4) Button portrait_ctrl_btn4;
    @BindView(R.id.id_portrait_ctrl_btn4_layout) MaterialRippleLayout portrait_ctrl_btn4_layout;
    @BindView(R.id.id_portrait_ctrl_btn10) Button portrait_ctrl_btn10;
    @BindView(R.id.id_portrait_ctrl_btn11) Button portrait_ctrl_talk;
    @BindView(R.id.id_portrait_ctrl_btn12) Button portrait_ctrl_btn12;

    @BindView(R.id.id_portrait_ctrl_btn12_layout) MaterialRippleLayout id_portrait_ctrl_btn12_layout;

    @BindView(R.id.id_sound_layout) MaterialRippleLayout id_sound_layout;

    @BindView(R.id.id_portrait_ctrl_text) Button show_text_sender;
    @BindView(R.id.id_portrait_ctrl_text_layout) MaterialRippleLayout portrait_ctrl_text_layout;

    @BindView(R.id.icon_realplay) TextView icon_realplay;

    @BindView(R.id.id_ctrl_area2) LinearLayout ctrl_area2;
    @BindView(R.id.id_portrait_split_1) LinearLayout portrait_split_1;
    @BindView(R.id.id_portrait_split_2) LinearLayout portrait_split_2;

    @BindView(R.id.ll_talk_fullscreen) RelativeLayout ll_talk_fullscreen;
    @BindView(R.id.talk_wave_expand) ImageView talk_wave;
    @BindView(R.id.btn_talk_f) Button btn_talk_f;

    @BindView(R.id.ptz_ctrl_view) PTZCtrlView ptz_ctrl_view;

    @BindView(R.id.text2voice_layout) LinearLayout text2voice_layout;
    @BindView(R.id.voice_text) EditText voice_text;
    @BindView(R.id.btn_send) StateButton btn_send;

    @BindView(R.id.tip_traffic_attention_layout) RelativeLayout tip_traffic_attention_layout;

    /**
     * System UI flags saved in onCreate and again just before going fullscreen, then restored when
     * switchScreenOrientation returns to portrait.
     */
    int mUserVisibility;
    /**
     * Holds everything one playing window needs: the GlnkChannel and its listener, decoder and
     * encoder channel ids from SJPlayController (-1 means none), the recording handle (0 means not
     * recording), the stream format, and zoom and UI state. _StopPlay clears the ids and handles.
     * reset only clears flags and view state, so mPlayStream and the device capability fields
     * carry over to the next play.
     */
    public class PlayChannel{
        public int myIndex=0;
        public ZoomableTextureView mRenderView = null;
        public int mDecodeChn = -1;
        public int mAudioDecodeChn = -1;
        public int mAudioEncChn = -1;//业务层的音频编码chn, 为了对讲

        public int mText2VoiceEncChn = -1;

        /**
         * Emp4Muxer handle. onVideoData and onAudioData write frames only while it is non-zero,
         * and the record button uses it to choose between starting and stopping.
         */
        public long mRecHandle = 0;
        /**
         * Last video timestamp written to the recording. onVideoData uses it to keep written
         * timestamps strictly rising, and it is set back to 0 each time a recording starts.
         */
        public int mPreFrameTimestamp = 0;
        public long mStartRecTime = 0;
        public String mRecFilePath = "";

        /**
         * mIsTalkOpen is true only while a talk button is held; it gates sending of encoded talk
         * audio and mutes local playback in OnPcmDataCB. mIsText2SpeechOpen is true while the PCM
         * transfer thread feeds the text-to-speech encoder.
         */
        public boolean mIsTalkOpen = false;
        public boolean mIsText2SpeechOpen = false;

        public int mPlayStream = 1;//初始用1,子码流

        /**
         * Set by OnYuvDataCB on the first decoded picture and cleared by reset. Snapshot, record,
         * PTZ, talk and text-to-speech all require it.
         */
        public boolean isLivePlay = false;

        public boolean isAudioPlay = false;
        /**
         * mNoStreamTimes counts consecutive zero-rate reports. mSpeedShowTimes counts how many
         * more rate reports keep the speed label shown.
         */
        public int mNoStreamTimes = 0;
        public int mSpeedShowTimes = 0;

        public String playTitle = "";
        public String playUid = "";
        public String username = "";
        public String password = "";
        public GlnkChannel liveChannel = null;
        public MyLiveDataSourceListener liveSourceListener = null;
        public GlnkStreamFormat format = null;

        /**
         * Capabilities copied from the DeviceManager record in onCreate. updateCtrlBtnState reads
         * them to show, hide or disable controls, and reset leaves them unchanged.
         */
        public boolean ptz_support = true;
        public boolean owner = true;
        public boolean tts_support = false;
        public boolean audio_support = true;
        public boolean fake_2k_4k = false;

        boolean isScaleIng;
        float beginScaleFactor;
        float beginScaleSpacing;
        float beginMovePosX;
        float beginMovePosY;

        /**
         * Pending first-frame timeout for this play. OnYuvDataCB cancels it on the first picture,
         * which signals success, and _StopPlay cancels it without a signal.
         */
        WaitStreamTask mWaitStreamTask = null;

        //画面缩放移动相关
        public float scaleFactor = 1.0f;
        public int moveSpacingX = 0;
        public int moveSpacingY = 0;
        int preMoveSpacingX;
        int preMoveSpacingY;
        public long FirstClickTime = 0;

        //播放加载提示布局
        LinearLayout mBufferingTipLayout = null;

        //结束播放需要清理的内容一起放在reset函数里方便点
        public void reset(){
            format = null;

            mIsTalkOpen = false;
            mIsText2SpeechOpen = false;

            mSpeedShowTimes = 0;

            scaleFactor = 1.0f;
            moveSpacingX = 0;
            moveSpacingY = 0;
            preMoveSpacingX = 0;
            preMoveSpacingY = 0;
            beginScaleFactor = 1.0f;
            beginScaleSpacing = 0.0f;
            beginMovePosX = 0.0f;
            beginMovePosY = 0.0f;
            isScaleIng = false;
            FirstClickTime = 0;

            isLivePlay = false;
            isAudioPlay = false;
        }

        /**
         * Binds the channel to its render view and buffering tip, then clears per-play state
         * through reset.
         */
        PlayChannel(ZoomableTextureView renderView,int i,LinearLayout buffering_tip){
            mRenderView = renderView;
            myIndex = i;
            mBufferingTipLayout = buffering_tip;
            reset();
        }
    }

    /**
     * Seven microphone level images indexed 0 to 6 by the TALK_AMPLITUDE_UPDATE handler.
     */
    private Drawable[] talkUiProgressImgs = new Drawable[7];

    /**
     * Clock thread started in onStart and interrupted in stopAll, so a new one is created each
     * time the screen becomes visible.
     */
    Thread mUpdateTimeThread = null;

    /**
     * Watches the length of the current recording. It is interrupted whenever a recording is
     * closed by the button or by _StopPlay.
     */
    Thread mRecordTimeCheckThread = null;

    long mStartPlayTime = 0;

    SimpleDateFormat format0 = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat format1 = new SimpleDateFormat ("yyyy-MM-dd");

    boolean isInFullScreen = false;

    AudioPlayMng mAudioPlayer = AudioPlayMng.newInstance();

    /**
     * Number of automatic replays after a failed authorization. It is an activity field that
     * neither _StopPlay nor reset clears, so the single retry allowed in onAuthorized is used once
     * per screen instance.
     */
    int mTryCnt = 0;

    /**
     * Starts true and stays true until onStart, and is set again after onStop. The play-state
     * handler ignores events while it is set, so a late timeout does not open the timeout panel on
     * a hidden screen.
     */
    boolean mIsInBackground = true;

    /**
     * Makes the storage query run only on the first decoded picture of this screen instance, not
     * on every replay.
     */
    boolean mIsSDCardChecked = false;

    Typeface mIconfont;

    /**
     * Cancelled and cleared in _StopPlay whenever it is set.
     */
    Timer mSDCardErrorFlash = null;
    int mFlashNormalColor = 0;
    int mFlashWarnColor = 0;
    int mFlashTimes = 0;

    PermissionsUtil mPermissionsUtil = null;

    /**
     * True while the fullscreen bars are sliding. onKeyDown swallows back presses during that
     * time.
     */
    boolean onViewAnimate = false;

    /**
     * Whether the fullscreen overlays are currently shown. switchScreenOrientation sets it to the
     * orientation flag, and each tap or the auto-hide timer flips it.
     */
    boolean isFullScreenCtrlShow = true;

    FileOutputStream outputStream;

    /**
     * Taps on the video toggle the three fullscreen overlays, but only in landscape; in portrait a
     * tap is just logged. Only the bottom bar's animation reports start and end to onViewAnimate,
     * since all three animations last 400 ms together.
     */
    private View.OnClickListener glviewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "glview onclick");
            if(isInFullScreen) {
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
                // The flag flips after the animations start, so the next tap runs the opposite
                // set.
                isFullScreenCtrlShow = !isFullScreenCtrlShow;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ltp2p_realplay2);
        // Views must be bound before anything below touches them. EventBus registration here pairs
        // with the unregister in onDestroy.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg),1);
        StatusBarUtil.setLightMode(this);

        StatusBarUtil.hideFakeStatusBarView(this);
        setKeepScreenOn();
        // Needed because onStart may call switchScreenOrientation(false) first, and that call
        // restores this value.
        mUserVisibility = getWindow().getDecorView().getSystemUiVisibility();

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
        show_text_sender.setOnClickListener(this);
        btn_send.setOnClickListener(this);

        // The talk buttons use touch instead of click so talking lasts exactly as long as the
        // press, from ACTION_DOWN to ACTION_UP or ACTION_CANCEL.
        portrait_ctrl_talk.setOnTouchListener(talkTouchListener);
        btn_talk_f.setOnTouchListener(talkTouchListener);

        if(GlobalData.developMode){
            tv_show_timestamp.setVisibility(View.VISIBLE);
        }

        talkUiProgressImgs[0] = getResources().getDrawable(R.drawable.mic_1);
        talkUiProgressImgs[1] = getResources().getDrawable(R.drawable.mic_2);
        talkUiProgressImgs[2] = getResources().getDrawable(R.drawable.mic_3);
        talkUiProgressImgs[3] = getResources().getDrawable(R.drawable.mic_4);
        talkUiProgressImgs[4] = getResources().getDrawable(R.drawable.mic_5);
        talkUiProgressImgs[5] = getResources().getDrawable(R.drawable.mic_6);
        talkUiProgressImgs[6] = getResources().getDrawable(R.drawable.mic_7);

        render_layout[0] = player_channel_win0;
        buffering_tips[0] = layout_bufferingTip;
        FrameLayout.LayoutParams bufferingTipParam = new FrameLayout.LayoutParams(DensityUtils.dp2px(this,38),DensityUtils.dp2px(this,38));
        bufferingTipParam.gravity = Gravity.CENTER;

        // The button's normal text color and a red warning color, kept for the SD-card error
        // flash.
        mFlashNormalColor = portrait_ctrl_btn12.getCurrentTextColor();
        mFlashWarnColor = Color.parseColor("#FF0000");

        render_views[0] = render_view0;
        render_views[0].setListener(glviewClickListener);

        player_channel_win0.setBackgroundColor(Color.rgb(240,240,240));


        // Builds one PlayChannel per window slot; with one slot, mChannels always has exactly one
        // entry.
        for(int i=0;i<1;i++){
            PlayChannel channel = new PlayChannel(render_views[i],i,buffering_tips[i]);
            mChannels.add(channel);
        }
        Intent intent = getIntent();

        mChannels.get(0).playTitle = intent.getStringExtra(ARG_PLAY_TITLE);
        mChannels.get(0).playUid = intent.getStringExtra(ARG_SERIAL_ID);
        mChannels.get(0).username = intent.getStringExtra(ARG_PLAY_USERNAME);
        mChannels.get(0).password = intent.getStringExtra(ARG_PLAY_PASSWORD);

        // Without a DeviceManager record for the serial id, the screen closes at once. Calling
        // finish() inside onCreate makes Android skip onStart, so no play is started.
        DeviceManager.Device info = DeviceManager.getInstance().findDeviceFromUid(mChannels.get(0).playUid);
        if(info == null){
            finish();
            return;
        }

        // A device shared by another account is not owned. Settings and text-to-speech are refused
        // then, and tts_support stays false because it is only copied for owned devices.
        mChannels.get(0).owner = !info.sharedByOther;
        mChannels.get(0).ptz_support = info.ptzSupport;
        boolean ptz_preset_enable = info.isPtzPresetSupport;
        boolean ptz_cruise_enable = info.ptzMode != 1;//不支持的话是上一项为1

        if(!info.sharedByOther){
            mChannels.get(0).tts_support = info.isMobileTTs_support;
        }

        mChannels.get(0).audio_support = info.audioSupport;

        mChannels.get(0).fake_2k_4k = info.fake_2k_4k;

        mStartPlayTime = System.currentTimeMillis();

        // A touch-down on the SD-card playback button area stops all playback before the click
        // opens LTSDCardPlaybackActivity. Returning false lets the click still reach the button.
        id_portrait_ctrl_btn12_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    LTP2pRealplayActivity2.this.stopAll();
                }
                return false;
            }
        });

        // Maps PTZCtrlView directions to sendPTZCmd codes. Directions 20 and 21 pass the view's
        // speed, the others a fixed 4, and any other direction sends nothing. Each send has its
        // own try because liveChannel is null when no play is running, and the exception is only
        // printed.
        ptz_ctrl_view.init(new PTZCtrlView.OnPTZCtrlListener() {
            @Override
            public void onPTZAction(int direction, int speed) {
                Log.d(TAG,"ptz action:"+direction);
                GlnkChannel gc = mChannels.get(0).liveChannel;
                switch (direction){
                    case 0:
                        try {
                            gc.sendPTZCmd(0, 4);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            gc.sendPTZCmd(11, 4);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            gc.sendPTZCmd(12, 4);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        try {
                            gc.sendPTZCmd(9, 4);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        try {
                            gc.sendPTZCmd(10, 4);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 11:
                        try {
                            gc.sendPTZCmd(6, 4);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 12:
                        try {
                            gc.sendPTZCmd(5, 4);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 20:
                        try {
                            gc.sendPTZCmd(17, speed);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 21:
                        try {
                            gc.sendPTZCmd(16, speed);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                }
            }
        },!info.fake_2k_4k,ptz_preset_enable,ptz_cruise_enable);


        // Runs before any picture arrives, so isLivePlay is false and the snapshot and record
        // buttons start disabled.
        updateCtrlBtnState();

        mPermissionsUtil = new PermissionsUtil(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so later posts from SDK threads are not delivered to this screen while
        // its views are torn down.
        EventBus.getDefault().unregister(this);

        for(int i=0;i<1;i++){
            // Clearing the render view makes any late OnYuvDataCB for this channel skip drawing.
            mChannels.get(i).mRenderView = null;
        }

        try {
            mAudioPlayer.release();
        }catch (Exception e){
            e.printStackTrace();
        }

        super.onDestroy();

        Log.w(TAG,"onDestroy");
    }

    @Override
    protected void onStart() {
        // Each time the screen becomes visible, this registers for decoder callbacks, lays out for
        // the current orientation, shows a 4-second mobile-data notice when not on WIFI, starts
        // playback and starts the clock thread.
        super.onStart();

        mIsInBackground = false;

        //注册解码数据回调
        SJPlayController.getInstance().SetDataCbListener(LTP2pRealplayActivity2.this);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switchScreenOrientation(true);
        }else {
            switchScreenOrientation(false);
        }

        String cur_net_type = XWifiManager.GetNetworkType(this);
        // Any network type other than WIFI shows the traffic notice, and a main-thread Handler
        // hides it 4000 ms later.
        if(!cur_net_type.equals("WIFI")){
            tip_traffic_attention_layout.setVisibility(View.VISIBLE);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    tip_traffic_attention_layout.setVisibility(View.GONE);
                }
            }, 4000);
        }

        for(int i=0;i<1;i++){
            // _StartPlay stops whatever the channel holds and opens a new connection, so this also
            // recovers from state left by onStop.
            _StartPlay(mChannels.get(i));
        }

        try {
            // Every 500 ms this sets the date-time label, and it sets the weekday label only when
            // Calendar.DAY_OF_WEEK changes. last_day_of_week starts at -1 so the first pass always
            // sets it. UI writes go through runOnUiThread; stopAll's interrupt ends the sleep with
            // an InterruptedException that the outer catch swallows, which ends the loop.
            mUpdateTimeThread = new Thread(new Runnable() {

                @Override
                public void run() {

                    int last_day_of_week = -1;

                    try {
                        while (true) {
                            Thread.sleep(500);

                            final int day_of_week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tv_play_time_show.setText(format0.format(Calendar.getInstance().getTime()));
                                }
                            });

                            if (last_day_of_week != day_of_week) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_time_show.setText(ExtraFunction.getWeekDayName(
                                                P2PApplication.getInstance()
                                                , day_of_week));
                                    }
                                });

                                last_day_of_week = day_of_week;
                            }
                        }
                    }
                    catch (Exception ex) {
                    }
                }
            });
            mUpdateTimeThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops every channel, the clock thread and the PTZ view. Called from onStop and on touching
     * the SD-card button. Each step catches its own exceptions so a failure in one does not skip
     * the rest.
     */
    void stopAll(){
        for(PlayChannel channel:mChannels){
            try {
                _StopPlay(channel);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        try {
            mUpdateTimeThread.interrupt();
        }catch (Exception e){
            e.printStackTrace();
        }

        ptz_ctrl_view.stop();
    }

    @Override
    protected void onStop() {
        // Playback stops whenever the screen is hidden; onStart starts it again from scratch.
        stopAll();

        super.onStop();

        // Set after the teardown, so the play-state handler ignores events only once the screen is
        // stopped.
        mIsInBackground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared when leaving for good: here, before the screen below sets its own listener in
        // its onStart, which runs before this screen's onStop and onDestroy.
        if (isFinishing()) SJPlayController.getInstance().SetDataCbListener(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {

        switch (msg._msg_type){

            case EventMsg.VIDEO_PLAY_STATE_CHANGE://播放状态变化
            {
                // Play-state changes are ignored while the screen is stopped, since stopAll has
                // already torn playback down.
                if(mIsInBackground){ break;}

                // 1 means the first picture was decoded (WaitStreamTask cancelled with its
                // signal), -1 means the wait ran out (its onPostExecute), and 0 means waiting
                // began (its onPreExecute).
                int cur_state = (int)msg._msg_body;
                Log.d(TAG,"VIDEO_PLAY_STATE_CHANGE:"+cur_state);
                if(cur_state == 1){
                    mChannels.get(0).mBufferingTipLayout.setVisibility(View.GONE);

                    //保存当前设备的缩略图
                    if(GlobalData.storage_dir0!=null){
                        String vid = mChannels.get(0).playUid;
                        String pic_path = GlobalData.storage_dir0 + P2PDefines.APP_THUMB_TMP_DIR+"/"+vid+".jpg";
                        render_view0.shotScreen(null,pic_path);
                    }

                    // Only the first successful play of this screen instance queries storage.
                    if(!mIsSDCardChecked){
                        //检查sdcard是否可用
                        mIsSDCardChecked = true;
                        GlnkChannel gc = mChannels.get(0).liveChannel;
                        try {
                            // Builds a SYSTEM_CONTROL_MESSAGE with code 1014 and sends it over the
                            // live channel. The device's reply arrives in onIOCtrlByManu, which
                            // handles the same code. A null liveChannel or send failure is only
                            // printed.
                            String cmd_str = LanSettingCtrl.generateAJNormalConfigString(-1,"SYSTEM_CONTROL_MESSAGE",1014,"");
                            gc.sendManuData(cmd_str.getBytes());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }else if(cur_state == -1){
                    // On timeout the play is torn down and the retry panel is shown; tapping that
                    // panel calls _StartPlay.
                    mChannels.get(0).mBufferingTipLayout.setVisibility(View.GONE);
                    _StopPlay(mChannels.get(0));
                    get_timeout_layout.setVisibility(View.VISIBLE);
                }else if(cur_state == 0){
                    mChannels.get(0).mBufferingTipLayout.setVisibility(View.VISIBLE);
                }
                // Button state depends on isLivePlay, which OnYuvDataCB sets before the success
                // signal arrives here.
                updateCtrlBtnState();
            }

            break;

            // Posted by onAuthorized once its single retry has been used and the result is 0 or 2.
            case EventMsg.LTP2P_AUTH_FAIL://认证失败
                TipDialogs.showNormalInfoDialog(LTP2pRealplayActivity2.this,getString(R.string.error),getString(R.string.auth_fail_rebind_tip));
                break;

            case EventMsg.LTP2P_TRY_PLAY_AGAIN://重新尝试播放
                // Posted by the 6-second connecting timer and by the first failed authorization.
                // _StartPlay stops the current connection before opening a new one.
                Log.d(TAG,"try play again");
                _StartPlay(mChannels.get(0));
                updateCtrlBtnState();
                break;

            case EventMsg.VIDEO_TIMESTAMP://更新视频时间戳
                // Only posted in develop mode, which is also the only case where this label is
                // made visible.
                int relative = (int)(msg._msg_body);
                tv_show_timestamp.setText(String.valueOf(relative));
                break;

            case EventMsg.TALK_AMPLITUDE_UPDATE://更新对讲波形
                int pro = (int) msg._msg_body;
                try {
                    // calculateAmplitude returns 0 to 7, but the image array has indexes 0 to 6,
                    // so 7 and any out-of-range value show the last image.
                    if(pro > 6 || pro < 0){
                        pro = 6;
                    }

                    if(!isInFullScreen) {
                        talk_wave.setImageDrawable(talkUiProgressImgs[pro]);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case EventMsg.SREAMRATE_UPDATE: {//码率更新
                int speed = (int) msg._msg_body;
                // The rate is converted to KB/s: a rate of 2048 gives 2.00 KB/s.
                float br = speed / 1024f;

                if (mChannels.get(0).isLivePlay) {

                    // Example: the third zero report in a row resets the counter and sets
                    // mSpeedShowTimes to 6; the block below drops it to 5 and shows 0.00 KB/s. The
                    // label then stays for five more reports and hides on the next. Any non-zero
                    // rate restarts the zero count.
                    if (br <= 0) {
                        mChannels.get(0).mNoStreamTimes++;
                        if (mChannels.get(0).mNoStreamTimes >= 3) {
                            mChannels.get(0).mNoStreamTimes = 0;
                            mChannels.get(0).mSpeedShowTimes = 6;
                            if (show_speed_layout0.getVisibility() != View.VISIBLE) {
                                show_speed_layout0.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        mChannels.get(0).mNoStreamTimes = 0;
                    }

                    if (mChannels.get(0).mSpeedShowTimes > 0) {
                        mChannels.get(0).mSpeedShowTimes--;
                        if (show_speed_layout0.getVisibility() != View.VISIBLE) {
                            show_speed_layout0.setVisibility(View.VISIBLE);
                        }

                        String str_br = String.format("%.2f", br);
                        tv_show_speed0.setText(str_br + " KB/s");
                    } else {
                        if (show_speed_layout0.getVisibility() == View.VISIBLE) {
                            show_speed_layout0.setVisibility(View.GONE);
                        }
                    }
                }
            }
                break;

            // Posted by the PCM transfer thread or the synthesizer callback. The send button is
            // re-enabled and its spinner removed in both cases, but the text is cleared only on
            // success.
            case EventMsg.TEXT_TO_SPEECH_SENDED:{//文字转语音发送完成

                boolean success = false;
                try {
                    success = (boolean)msg._msg_body;
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(!success){
                    Toast.makeText(this,R.string.tts_send_fail,Toast.LENGTH_SHORT).show();
                }else{
                    voice_text.setText("");
                }

                btn_send.setEnabled(true);
                btn_send.setCompoundDrawables(null,null,null,null);

            }

            break;


            default:
                break;
        }
    }

    /**
     * Times the wait for the first decoded picture of a play. It is static, so it holds no
     * reference to the activity and reports only through EventBus: 0 when started, -1 when time
     * runs out, and 1 when cancelled with the signal still enabled.
     */
    private static class WaitStreamTask extends AsyncTask<Integer,String,String> {
        PlayChannel mPlayChannel;
        boolean mCancelSignalSend = true;
        public WaitStreamTask(PlayChannel chn){
            mPlayChannel = chn;
        }

        /**
         * _StopPlay calls this before cancelling, so stopping a play is not mistaken for a first
         * picture.
         */
        public void SetCancelSignalNotSend(){
            mCancelSignalSend = false;
        }

        @Override
        protected String doInBackground(Integer... integers) {
            // integers[0] is the wait in seconds; _StartPlay passes 20, giving up to 20 one-second
            // sleeps. cancel(true) interrupts the sleep, which breaks the loop early.
            int time = integers[0];
            while(true){
                if(time <= 0){ //还是没有收到第一帧视频数据？
                    break;
                }
                --time;

                try {
                    Thread.sleep(1000);
                }catch (Exception e){
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d(TAG,"异步操作执行结束，获取流超时"+s);
            EventBus.getDefault().post(new EventMsg(EventMsg.VIDEO_PLAY_STATE_CHANGE,-1));
        }

        @Override
        protected void onCancelled() {
            if(mCancelSignalSend){ //取消任务是真的需要发信息的
                EventBus.getDefault().post(new EventMsg(EventMsg.VIDEO_PLAY_STATE_CHANGE,1));
            }
        }

        @Override
        protected void onPreExecute() {
            EventBus.getDefault().post(new EventMsg(EventMsg.VIDEO_PLAY_STATE_CHANGE,0));
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }
    }

    /**
     * Receives connection callbacks and media data for one PlayChannel on SDK threads. It reaches
     * the UI only through EventBus posts or runOnUiThread. _StartPlay creates a new listener for
     * each play, so waitkey and pre_frameIndex start fresh each time.
     */
    class MyLiveDataSourceListener extends DataSourceListener2 {
        PlayChannel mChn = null;
        Timer mConnectingTimer = null;
        boolean waitkey = true;
        int pre_frameIndex = 0;

        MyLiveDataSourceListener(PlayChannel chn){
            super();
            mChn = chn;
        }

        @Override
        public void onConnecting() {
            Log.d(TAG,"onConnecting");
            mConnectingTimer  = new Timer();
            mConnectingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LTP2P_TRY_PLAY_AGAIN,mChn.playUid));
                }
            },6000);//连接6s
        }

        @Override
        public void onConnected(int result, String uid,int status) {
            Log.d(TAG,"onConnected");
        }

        /**
         * Called by _StopPlay so a pending replay timer from an abandoned connection cannot
         * restart playback.
         */
        public void stopTimeCheck(){
            try {
                if (mConnectingTimer != null) {
                    mConnectingTimer.cancel();
                }
                mConnectingTimer = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onModeChanged(int mode, String uid,int status) {
            Log.d(TAG,"onModeChanged:"+mode);
        }

        @Override
        public void onDisconnected(int result) {
            Log.d(TAG,"onDisconnected");
        }

        @Override
        protected void onOpenVideoProcess(int process) {
            super.onOpenVideoProcess(process);
            String sProStateStr = "";
            if (process == 1) {
                sProStateStr = "启动 p2p udp";
            } else if (process == 2) {
                sProStateStr = "启动 p2p tcp";
            } else if (process == 3) {
                sProStateStr = "启动conn fwdsvr流程";
            } else if (process == 4) {
                sProStateStr = "开始连接goosvr获取fwdsvr地址";
            } else if (process == 5) {
                sProStateStr = "开始连接fwdsvr";
            } else if (process == 6) {
                sProStateStr = "未从lbs获取到 goosvr addr";
            } else if (process == 7) {
                sProStateStr = "已连接到goosvr,开始请求fwd地址";
            } else if (process == 8) {
                sProStateStr = "连接goosvr 失败";
            } else if (process == 9) {
                sProStateStr = "已连接到goosvr,等待数据返回失败，重新连接goosvr";
            } else if (process == 10) {
                sProStateStr = "断开fwd连接";
            } else if (process == 11) {
                sProStateStr = "fwd已连接，开始发送登录设备请求";
            } else if (process == 13) {
                sProStateStr = "请求fwd连接失败";
            }

            if (!TextUtils.isEmpty(sProStateStr)) {
                Log.e(TAG,"sProStateStr:"+sProStateStr);
            } else {
                Log.e(TAG,"sProStateStr:"+process);
            }

        }

        @Override
        public void onReConnecting() {
            Log.e(TAG, "onReConnecting");
        }

        @Override
        public void onAuthorized(int result) {
            Log.w(TAG,"onAuthorized result:"+result);
            try {
                mConnectingTimer.cancel();
                mConnectingTimer = null;
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                String msg = ErrorCodeToStr.getAuthErrStrByErrcode(result);
                Log.w(TAG,"onAuthorized msg:"+msg);
            }catch (Exception e){
                e.printStackTrace();
            }

            // The first failure of this screen instance posts one replay. Later failures post
            // LTP2P_AUTH_FAIL only for results 0 and 2, and any other result is just logged.
            if(result != 1){

                if(mTryCnt<1){ //只重试一次
                    EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LTP2P_TRY_PLAY_AGAIN,mChn.playUid));
                    mTryCnt++;
                }else{
                    if(result == 0 || result == 2){//密码错误
                        EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LTP2P_AUTH_FAIL,mChn.playUid));
                    }
                }
            }
            Log.w(TAG,"onAuthorized finished");
        }

        @Override
        public void onDataRate(int rate) {
            EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SREAMRATE_UPDATE,rate));
        }

        @Override
        public void onAVStreamFormat(byte[] buffer) {
            Log.w(TAG,"onAVStreamFormat");
            GlnkStreamFormat streamFormat = GlnkStreamFormat.getGlnkStreamFormat(buffer);
            Object[] params = new Object[]{
                    streamFormat.getDataType(),
                    streamFormat.getVideofmt(),
                    streamFormat.getVideoFramerate(),
                    streamFormat.getVideoWidth(),
                    streamFormat.getVideoHeight(),
                    streamFormat.getVideoIFrameInterval(),
                    streamFormat.getAudiofmt(),
                    streamFormat.getAudioChannels(),
                    streamFormat.getAudioSampleRate()
            };
            Log.d(TAG, String.format("onAVStreamFormat dataType:%d \n video fmt:%d, framerate:%d, width:%d, " +
                    "height:%d, frameInterval:%d, autioFmt:%d, channels:%d, samplerate:%d",params));
            mChn.format = streamFormat;
            boolean videoEnable = false;
            boolean audioEnable = false;

            switch(streamFormat.getDataType()){

                case 0: videoEnable = true;break;
                case 1: audioEnable = true;break;
                case 2:
                default:
                        videoEnable = true;
                        audioEnable = true;
                        break;
            }


            //先销毁
            if (mChn.mDecodeChn >= 0){
                int nRet = SJPlayController.getInstance().DestroyPlayChn(mChn.mDecodeChn);
                if (nRet != 0){
                    Log.e(TAG,"DestroyPlayChn fail "+mChn.mDecodeChn);
                }
                Log.i(TAG,"onStop DestroyPlayChn "+ mChn.mDecodeChn);
                mChn.mDecodeChn = -1;
            }
            if (mChn.mAudioDecodeChn >= 0){
                int nRet = SJPlayController.getInstance().DestroyPlayChn(mChn.mAudioDecodeChn);
                if (nRet != 0){
                    Log.e(TAG,"DestroyPlayChn fail "+mChn.mAudioDecodeChn);
                }
                Log.i(TAG,"onStop DestroyPlayChn "+ mChn.mAudioDecodeChn);
                mChn.mAudioDecodeChn = -1;
            }

            if(videoEnable){
                // The decoder takes codec 1 for H265 and 0 for every other video format.
                int codec = streamFormat.getVideofmt()==P2PDefines.GLNK_CODEC_H265?1:0;
                mChn.mDecodeChn = SJPlayController.getInstance().CreateVideoPlayChn(
                        codec,
                        streamFormat.getVideoFramerate(),
                        streamFormat.getVideoWidth(),
                        streamFormat.getVideoHeight());
                if (mChn.mDecodeChn < 0) {
                    Log.e(TAG,"CreateVideoPlayChn fail...debug here");
                }
            }
            //如果音频启用
            if(audioEnable){
                int codectype = -1;
                Log.i(TAG,"Audio is enable.");
                //按音频格式选择解码类型
                if (streamFormat.getAudiofmt() == P2PDefines.GLNK_WAVE_FORMAT_G711U) {
                    codectype = 10;
                } else if (streamFormat.getAudiofmt() == P2PDefines.GLNK_WAVE_FORMAT_G711A) {
                    codectype = 11;
                } else if (streamFormat.getAudiofmt() == P2PDefines.WAVE_FORMAT_AAC) {
                    codectype = 12;
                }

                if (codectype > 0) {
                    mChn.mAudioDecodeChn = SJPlayController.getInstance().CreateAudioPlayChn(codectype,
                            streamFormat.getAudioSampleRate(),
                            streamFormat.getAudioSampleRate(),
                            streamFormat.getAudioChannels());
                    if (mChn.mAudioDecodeChn < 0) {
                        Log.e(TAG,"CreateAudioPlayChn fail...debug here");
                    }
                } else {
                    Log.e(TAG,"Unsupport audio format:"+streamFormat.getAudiofmt());
                }
            }
        }

        @Override
        public void onVideoData(byte[] videoData, int frameIndex, int frameTime, boolean iFrame) {

            if(GlobalData.developMode){
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.VIDEO_TIMESTAMP,frameTime));
            }

            long curTime = System.currentTimeMillis();

            // Example: with pre_frameIndex 41, a non-key frame 43 logs "Lost frame num:2", sets
            // waitkey and is dropped; every frame is dropped until the next keyframe. A keyframe
            // skips the continuity check.
            if(waitkey){
                if(!iFrame){
                    Log.e(TAG,"wait keyframe..");
                    return;
                }else{
                    waitkey = false;
                }
            }else{
                if(!iFrame){
                    if(frameIndex != (pre_frameIndex+1)){ //有丢帧的情况
                        waitkey = true;
                        Log.e(TAG,"Lost frame num:"+(frameIndex-pre_frameIndex));
                        return;
                    }
                }
            }
            // Only accepted frames update the index, so the continuity check always compares
            // against the last frame actually decoded.
            pre_frameIndex = frameIndex;

            if (mChn.mDecodeChn >= 0){
                SJPlayController.getInstance().AddCodecData(mChn.mDecodeChn,iFrame?1:0,videoData,videoData.length,frameTime);
            }

            if(mChn.mRecHandle !=0){
                //为录像保存时间戳设置最小间隔10ms
                if(frameTime <= mChn.mPreFrameTimestamp){
                    frameTime = mChn.mPreFrameTimestamp + 10;
                }
                mChn.mPreFrameTimestamp = frameTime;

                Emp4Muxer.Emp4MuxerWriteVideoNALU(mChn.mRecHandle,iFrame?1:0,videoData,videoData.length,frameTime);
            }
        }

        @Override
        protected void onVideoDataByManu(byte[] videoData, byte[] rgbData, int width, int height, int frameTime) {
            super.onVideoDataByManu(videoData,rgbData,width,height,frameTime);
        }

        @Override
        public void onAudioData(byte[] rawData, int frameTime) {
            if (mChn.mAudioDecodeChn >= 0) {
                SJPlayController.getInstance().AddCodecData(mChn.mAudioDecodeChn, 1, rawData, rawData.length, frameTime);
            }

            if(mChn.mRecHandle !=0){
                Emp4Muxer.Emp4MuxerWriteAudio(mChn.mRecHandle,rawData,rawData.length,frameTime);
            }
        }

        @Override
        public void onIOCtrlByManu(byte[] xmlData) {
            Log.d(TAG,"onIOCtrlByManu");

            String str = new String(xmlData);
            Log.d(TAG,"onIOCtrlByManu :"+str);

            if(str.startsWith("<?xml")){

                try{

                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    try {
                        // If the parser does not support this feature, the exception is printed
                        // and parsing continues.
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document doc =  builder.parse(new ByteArrayInputStream(xmlData));

                    NodeList msg_node_list = doc.getElementsByTagName("MESSAGE_HEADER");

                    Node headerNode = msg_node_list.item(0);
                    if(headerNode == null){
                        Log.i(TAG,"not find msg header in xml!!");
                    }

                    Element element = (Element)headerNode;
                    String msg_type = element.getAttribute("Msg_type");
                    String msg_code = element.getAttribute("Msg_code");
                    String msg_flag = element.getAttribute("Msg_flag");

                    try{

                        NodeList bodyNodeList = doc.getElementsByTagName("MESSAGE_BODY");
                        if (bodyNodeList.getLength() > 0) {
                            Element bodyNode = (Element) bodyNodeList.item(0);
                            NodeList dataNodeList = bodyNode.getChildNodes();
                            String msg_body_data = "";
                            // Only the first element child of the body is used; the break after
                            // the switch leaves the loop.
                            for(int i=0;i<dataNodeList.getLength();i++){
                                Node node = dataNodeList.item(i);
                                if(node.getNodeType() == Node.ELEMENT_NODE){
                                    Element ele = (Element)node;
                                    StringWriter writer = new StringWriter();
                                    Transformer transformer = TransformerFactory.newInstance().newTransformer();
                                    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"yes");
                                    transformer.transform(new DOMSource(ele), new StreamResult(new PrintWriter(writer)));
                                    msg_body_data = writer.toString();
                                    Log.i(TAG,"hell:"+msg_body_data);
                                    // The top byte of the code is masked off before matching, so
                                    // 0x010003F6 and 0x3F6 both match 1014.
                                    switch (Integer.parseInt(msg_code)&0x00FFFFFF){
                                        case 1014://存储设备信息
                                        {
                                            NetSDK_Storage_Info storage_info = new NetSDK_Storage_Info();

                                            storage_info = (NetSDK_Storage_Info) storage_info.fromXML(msg_body_data);

                                            // Shows one toast for the first partition with a total
                                            // size above zero that is not mounted, and the break
                                            // stops the scan. A device whose Total is not a number
                                            // is skipped by the inner catch. The toast runs on the
                                            // UI thread because this callback runs on an SDK
                                            // thread.
                                            for (NetSDK_Storage_Info.DeviceInfo dev : storage_info.m_dev_list){
                                                try{
                                                    int partition_total_size = Integer.valueOf(dev.Total);
                                                    boolean  mounted = dev.Mounted.equals("0")?false:true;
                                                    if (partition_total_size>0){
                                                        if(!mounted){
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    ToastUtils.showLong(R.string.dev_store_error);
                                                                }
                                                            });
                                                            break;
                                                        }
                                                    }
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }

                                        }
                                        break;
                                    }
                                    break;
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            Log.d(TAG,"onIOCtrlByManu finished");
        }

        @Override
        public void onPermision(int permision) {

        }
    }

    /**
     * 页面按钮点击回调函数
     */
    @Override
    public void onClick(View view) {
        // Handles clicks from the toolbar, fullscreen bar, control buttons, timeout panel and
        // text-to-speech panel. The talk buttons are not here; they use talkTouchListener.
        switch (view.getId()){
            case R.id.id_get_timeout_layout:
                _StartPlay(mChannels.get(0));
                break;

            case R.id.fullscreen_back:
            case R.id.main_toolbar_iv_left: finish(); break;

            case R.id.fullscreen_minimize:
            {
                // The orientation request leads to onConfigurationChanged, which rebuilds the
                // layout through switchScreenOrientation.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            break;

            case R.id.main_toolbar_iv_right:
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            break;

            //截图,同时生成缩略图
            case R.id.id_portrait_ctrl_btn0:
            {
                long curTime = System.currentTimeMillis();
                final String pic_path = GlobalData.storage_dir0 + P2PDefines.RECORD_DIR +"/"+ curTime + ".jpg";
                final String thumbnail_path = GlobalData.storage_dir0 + P2PDefines.RECORD_THUMBNAIL_DIR+"/"+curTime+".jpg";

                if (mChannels.get(0).mRenderView != null) {
                    render_view0.shotScreen(pic_path, thumbnail_path);
                    NotificationMsg.show(this, 6666, R.drawable.logo_color, getString(R.string.app_name), getString(R.string.tip_snap_success), 0, 0).setOnNotificationClickListener(new NotificationMsg.OnNotificationClickListener() {
                        @Override
                        public void OnClick(int id) {
                            if (id == 6666) {
                                Intent intent = new Intent(LTP2pRealplayActivity2.this, ImageViewerActivity.class);
                                intent.putExtra("ARG_IMG_PATH", pic_path);
                                ActivityUtils.startActivity(intent);
                            }
                        }
                    });
                }
            }
                break;

            case R.id.id_portrait_ctrl_btn1:
            {
                //点击录像
                if(mChannels.get(0).mRecHandle !=0){
                    Emp4Muxer.Emp4MuxerClose(mChannels.get(0).mRecHandle);
                    mChannels.get(0).mRecHandle = 0;

                    if(mRecordTimeCheckThread != null){
                        mRecordTimeCheckThread.interrupt();
                        mRecordTimeCheckThread = null;
                    }

                    long interval = System.currentTimeMillis()-mChannels.get(0).mStartRecTime;
                    // A recording shorter than 5000 ms shows a notice, but the file is still
                    // opened in the player.
                    if (interval < 5000){
                        ToastUtils.showShort(R.string.record_duration_too_short);
                    }

                    //停止录像后打开播放页面
                    Intent intent = new Intent(this,SimpleVideoPlayerActivity.class);

                    intent.putExtra("ARG_VIDEO_PATH",mChannels.get(0).mRecFilePath);
                    ActivityUtils.startActivity(intent);
                }else {

                    // Recording needs the stream format for codec, size, rate and audio settings;
                    // without it the click only logs.
                    GlnkStreamFormat format = mChannels.get(0).format;
                    if (format == null) {
                        Log.w(TAG,"Start record but stream format not get?");
                        return;
                    }

                    long curtime = System.currentTimeMillis();
                    String vid = String.valueOf(curtime);

                    // The thumbnail and the MP4 share one millisecond name, so both can be found
                    // from the same value.
                    String thumbnail_path = GlobalData.storage_dir0 + P2PDefines.RECORD_THUMBNAIL_DIR + "/" + vid + ".jpg";
                    render_view0.shotScreen(null, thumbnail_path);
                    String file_path = GlobalData.storage_dir0 + P2PDefines.RECORD_DIR + "/" + vid + ".mp4";

                    // The muxer uses its own type numbers: video 2 for H265 and 1 otherwise.
                    int video_type = 1;
                    if (format.getVideofmt() == P2PDefines.GLNK_CODEC_H265) {
                        video_type = 2;
                    }
                    int has_audio = 0;
                    int audio_type = -1;
                    int audio_frame_size = 1024;

                    // Audio is recorded only for data type 2. The muxer's audio numbers are 11, 12
                    // and 10 for G711U, G711A and AAC, not the decoder's 10, 11 and 12, and G711
                    // uses a frame size of 320 instead of 1024.
                    if (format.getDataType() == 2) {
                        has_audio = 1;
                        if (format.getAudiofmt() == P2PDefines.GLNK_WAVE_FORMAT_G711U) {
                            audio_type = 11;
                            audio_frame_size = 320;
                        } else if (format.getAudiofmt() == P2PDefines.GLNK_WAVE_FORMAT_G711A) {
                            audio_type = 12;
                            audio_frame_size = 320;
                        } else if (format.getAudiofmt() == P2PDefines.WAVE_FORMAT_AAC) {
                            audio_type = 10;
                        }
                    }

                    // Clearing the last timestamp means the first frame of the new file is only
                    // bumped if its own timestamp is 0 or less.
                    mChannels.get(0).mPreFrameTimestamp = 0;
                    mChannels.get(0).mRecHandle = Emp4Muxer.Emp4MuxerOpen(file_path,
                            video_type,
                            format.getVideoWidth(),
                            format.getVideoHeight(),
                            format.getVideoFramerate(),
                            format.getVideoIFrameInterval(),
                            has_audio,
                            audio_type,
                            format.getAudioSampleRate(),
                            format.getAudioChannels(),
                            audio_frame_size,
                            600
                    );

                    mChannels.get(0).mRecFilePath = file_path;
                    mChannels.get(0).mStartRecTime = System.currentTimeMillis();
                    Log.d(TAG, "New record handle:" + mChannels.get(0).mRecHandle);

                    if (mChannels.get(0).mRecHandle == 0) {
                        Log.e(TAG, "Open record fail..");
                    } else {

                        // Watches for 600 * 1000 ms from the start time. When that limit is
                        // reached, the muxer is closed on the UI thread and the record button is
                        // updated; unlike a manual stop, the file is not opened in the player.
                        mRecordTimeCheckThread = new Thread(new RecordTimeoutCheckRunnable(mChannels.get(0).mStartRecTime, 600 * 1000L, new RecordTimeoutCheckRunnable.RecordTimeoutListener() {
                            @Override
                            public void OnRecordTimeout() {
                                //录像时长达到最大
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showLong(R.string.record_reach_max_time);
                                        //录像时长到
                                        if (mChannels.get(0).mRecHandle != 0) {
                                            Emp4Muxer.Emp4MuxerClose(mChannels.get(0).mRecHandle);
                                            mChannels.get(0).mRecHandle = 0;
                                        }
                                        updateCtrlBtnState();
                                    }
                                });
                            }

                            @Override
                            public void OnRecordTimeUpdate(long duration) {
                                Log.d(TAG, "record seconds:" + duration);
                            }
                        }));
                        mRecordTimeCheckThread.start();
                    }
                }

                updateCtrlBtnState();
            }
                break;

            case R.id.id_portrait_ctrl_btn2:
            {
                PlayChannel channel = mChannels.get(0);
                // Playback state flips here, and OnPcmDataCB plays decoded PCM only while
                // isAudioPlay is true.
                channel.isAudioPlay = !channel.isAudioPlay;

                if (channel.format != null) {
                    int channel_config = AudioFormat.CHANNEL_OUT_MONO;
                    if (channel.format.getAudioChannels() == 1) {
                        channel_config = AudioFormat.CHANNEL_OUT_MONO;
                    }else{
                        channel_config = AudioFormat.CHANNEL_OUT_STEREO;
                    }

                    mAudioPlayer.StartPlay(channel.format.getAudioSampleRate(),channel_config, AudioFormat.ENCODING_PCM_16BIT);
                }

                updateCtrlBtnState();
            }
            break;

            case R.id.id_portrait_ctrl_btn3:
            {
                PlayChannel channel = mChannels.get(0);
                // Switches between stream 0 and stream 1. mPlayStream survives reset, so the new
                // choice is used by this replay and by later ones.
                if(channel.mPlayStream == 0){
                    channel.mPlayStream = 1;
                }else{
                    channel.mPlayStream = 0;
                }
                //改变码流要重新尝试播放
                _StartPlay(channel);
                updateCtrlBtnState();
            }

            break;

            case R.id.id_portrait_ctrl_btn4:
                Log.i(TAG,"ptz ctrl btn click..");
                // The PTZ panel opens only during live play. In fullscreen the talk overlay is
                // hidden while the panel is shown, because both share the right side of the video.
                if(!mChannels.get(0).isLivePlay){
                    Log.d(TAG,"play not start, ptz not enable.");
                    ptz_ctrl_view.setVisibility(View.GONE);
                } else {
                    Log.i(TAG,"ptz ctrl btn click..");
                    if(ptz_ctrl_view.getVisibility() == View.GONE){
                        ptz_ctrl_view.setVisibility(View.VISIBLE);
                        portrait_ctrl_btn4.setBackgroundResource(R.drawable.ptz_icon_selected);

                        if(isInFullScreen){
                            ll_talk_fullscreen.setVisibility(View.GONE);
                        }

                    }else{
                        ptz_ctrl_view.setVisibility(View.GONE);
                        portrait_ctrl_btn4.setBackgroundResource(R.drawable.ptz_icon);

                        if(isInFullScreen){
                            ll_talk_fullscreen.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;

            case R.id.id_portrait_ctrl_btn10:
                // Only an owned device may open its settings; the same extras this screen received
                // are passed on.
                if(mChannels.get(0).owner){
                    Intent intent = new Intent(this,DeviceSettingsActivity.class);
                    intent.putExtra("ARG_LAN_OR_P2P",0);
                    intent.putExtra("ARG_PLAY_TITLE",mChannels.get(0).playTitle);
                    intent.putExtra("ARG_SERIAL_ID",mChannels.get(0).playUid);
                    intent.putExtra("ARG_PLAY_USERNAME",mChannels.get(0).username);
                    intent.putExtra("ARG_PLAY_PASSWORD",mChannels.get(0).password);
                    ActivityUtils.startActivity(intent);
                }else{
                    Toast.makeText(this,getString(R.string.tip_not_owner),Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.id_portrait_ctrl_btn12:
            {
                Intent intent = new Intent(this, LTSDCardPlaybackActivity.class);
                intent.putExtra("ARG_PLAY_TITLE", mChannels.get(0).playTitle);
                intent.putExtra("ARG_SERIAL_ID", mChannels.get(0).playUid);
                intent.putExtra("ARG_PLAY_USERNAME", mChannels.get(0).username);
                intent.putExtra("ARG_PLAY_PASSWORD", mChannels.get(0).password);
                ActivityUtils.startActivity(intent);
            }
                break;

            case R.id.id_portrait_ctrl_text:
                // The text-to-speech panel opens only for an owned device with live play running;
                // otherwise the click does nothing.
                if(!mChannels.get(0).owner){
                    return;
                }

                if(!mChannels.get(0).isLivePlay){
                    return;
                }

                if(text2voice_layout.getVisibility() == View.VISIBLE){
                    text2voice_layout.setVisibility(View.GONE);

                    show_text_sender.setBackgroundResource(R.drawable.tts_btn_icon);
                }else{
                    text2voice_layout.setVisibility(View.VISIBLE);


                    show_text_sender.setBackgroundResource(R.drawable.tts_btn_icon_selected);
                }
                break;

            case R.id.btn_send:
            {
                //文字转语音
                if(!OnlineText2Voice.getInstance().isEnable()){
                    Log.e(TAG,"voice engine not init");
                    return;
                }

                final String text = voice_text.getText().toString();
                if(text.length() < 5){
                    Toast.makeText(this,R.string.tip_more_word,Toast.LENGTH_SHORT).show();
                    return;
                }

                PlayChannel mChn = mChannels.get(0);

                if(!mChn.isLivePlay){
                    return;
                }

                // The text-to-speech encoder is created once per play; _StopPlay destroys it and
                // sets the id back to -1.
                if(mChn.mText2VoiceEncChn < 0){
                    GlnkStreamFormat format = mChn.format;
                    if(format == null){
                        return;
                    }

                    int codec_type = 0;

                    //按音频格式选择编码类型
                    if (format.getAudiofmt() == P2PDefines.GLNK_WAVE_FORMAT_G711U) {
                        codec_type = 10;
                    } else if (format.getAudiofmt() == P2PDefines.GLNK_WAVE_FORMAT_G711A) {
                        codec_type = 11;
                    } else if (format.getAudiofmt() == P2PDefines.WAVE_FORMAT_AAC) {
                        codec_type = 12;
                    }else{
                        return;
                    }

                    int channel = format.getAudioChannels() == 2?2:1;
                    // The input side is 16000 Hz mono, matching the PCM the transfer loop paces,
                    // while the output side uses the stream's own sample rate and channel count.
                    mChn.mText2VoiceEncChn = SJPlayController.createAudioEncChn(16000,1,format.getAudioSampleRate(),channel,codec_type);

                    Log.i(TAG,"text to speech codec:"+codec_type + " samplerate:"+format.getAudioSampleRate()+" "+format.getAudioChannels());

                    if(mChn.mText2VoiceEncChn < 0){
                        Log.e(TAG,"Create audio encoder fail!!!");
                    }

                    Log.i(TAG,"Open text talk success!");
                }

                try {
                    mChn.liveChannel.startTalking();
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The spinner stays, and the button stays disabled, until TEXT_TO_SPEECH_SENDED is
                // handled.
                FadingCircle fadingCircle = new FadingCircle();
                fadingCircle.setBounds(0, 0, 50, 50);
                btn_send.setCompoundDrawables(fadingCircle,null,null,null);
                fadingCircle.start();
                btn_send.setEnabled(false);

                //begin to synthesizer text to voice
                String storage_dir = GlobalData.storage_dir0+ P2PDefines.APP_DIR;
                // Creates the app directory if needed so the synthesizer can write voice.pcm,
                // which each send overwrites.
                File fDir = new File(storage_dir);
                if(!fDir.exists()){
                    fDir.mkdirs();
                }

                OnlineText2Voice.getInstance().SynthesizerToFile(text, "xiaoqi",storage_dir+"/voice.pcm", new OnlineText2Voice.SynthesizerProgress() {
                    @Override
                    public void onSynthesizerProgress(int progress) {
                        Log.d(TAG,"onSynthesizerProgress:"+progress);
                    }

                    @Override
                    public void onSynthesizerComplete(boolean result, final String file_path) {
                        Log.d(TAG,"onSynthesizerComplete:"+result);
                        if(!result){
                            Log.d(TAG,"begin transfer pcm file:"+file_path);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    FileInputStream inputStream = null;
                                    try {

                                        PlayChannel channel =  mChannels.get(0);

                                        if(channel.mText2VoiceEncChn < 0){
                                            Log.e(TAG,"mText2VoiceEncChn not init..");
                                            return;
                                        }
                                        channel.mIsText2SpeechOpen = true;

                                        // A 2560-byte frame of 16-bit mono PCM at 16000 Hz lasts
                                        // 2560*1000/32000 = 80 ms, which is the step added to
                                        // totalMs for every frame sent.
                                        int frameSize = 2560;
                                        File file = new File(file_path);
                                        inputStream = new FileInputStream(file);
                                        byte[] buffer = new byte[frameSize];

                                        long lastTime = System.currentTimeMillis();
                                        int hasRead = -1;
                                        long totalMs = 0;
                                        long duration = frameSize*1000/(16000*2);//单声道的，所以x2
                                        Log.i(TAG,"duration:"+duration);
                                        // The loop ends at end of file, or when _StopPlay sets the
                                        // encoder id back to -1.
                                        while (channel.mText2VoiceEncChn >= 0){

                                            //前2s先发送静音数据
                                            if(hasRead < 0){
                                                if(totalMs<2000){
                                                    hasRead = frameSize;
                                                }else {
                                                    hasRead = inputStream.read(buffer,0,frameSize);
                                                    if(hasRead == -1)
                                                        break;
                                                }
                                            }

                                            long cur = System.currentTimeMillis();

                                            // Paces sending to real time: a frame goes out only
                                            // once the time since start reaches totalMs, so the
                                            // encoder gets one 80 ms frame per 80 ms.
                                            if((cur-lastTime) < totalMs){
                                                Thread.sleep(10);
                                                continue;
                                            }

                                            SJPlayController.addPcmData(channel.mText2VoiceEncChn,buffer,hasRead,0);

                                            Log.d(TAG,"addPcmData.."+hasRead);

                                            totalMs+=duration;
                                            hasRead = -1;
                                        }
                                        // One last zeroed frame is sent after the file ends,
                                        // ending the speech with silence.
                                        Arrays.fill(buffer,(byte) 0);
                                        SJPlayController.addPcmData(channel.mText2VoiceEncChn,buffer,frameSize,0);

                                        Log.i(TAG,"trans voice pcm progress end.");
                                        channel.mIsText2SpeechOpen = false;
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }finally {
                                        try {
                                            if(inputStream != null) inputStream.close();
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                    EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.TEXT_TO_SPEECH_SENDED,true));
                                }
                            }).start();
                        }else{
                            EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.TEXT_TO_SPEECH_SENDED,false));
                        }
                    }
                });
            }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switchScreenOrientation(true);
        }else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            switchScreenOrientation(false);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(isInFullScreen){
                if(onViewAnimate){
                    return true;
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            }
        }else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
            SystemInfoUtil.adjustMediaVolumeValue(this,true);
            return true;
        }else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
            SystemInfoUtil.adjustMediaVolumeValue(this,false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 更换竖屏全屏布局
     * @param isLand 是否横屏全屏
     */
    void switchScreenOrientation(boolean isLand){
        Log.d(TAG,"switchScreenOrientation "+isLand);

        isInFullScreen = isLand;

        rootView.removeAllViews();

        // Overlays start shown in landscape. The resetView calls put back any slide offsets left
        // by earlier hide animations, so the views appear where they are added.
        isFullScreenCtrlShow = isLand;
        ToggleViewOutBound.resetView(fullscreen_toolbar,0);
        ToggleViewOutBound.resetView(portrait_realplay_ctrl,0);
        ToggleViewOutBound.resetView(ll_talk_fullscreen,0);

        if(isLand){
            SystemInfoUtil.setNavigationBarColor(this,ContextCompat.getColor(this,R.color.black));

            // Flags are saved just before they are replaced, so returning to portrait restores
            // what was in effect before fullscreen.
            mUserVisibility = getWindow().getDecorView().getSystemUiVisibility();
            int flag = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(flag);
            RelativeLayout.LayoutParams fullLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.addView(play_win,fullLP);

            RelativeLayout.LayoutParams toolbarLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            toolbarLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            fullscreen_toolbar.setVisibility(View.VISIBLE);
            rootView.addView(fullscreen_toolbar,toolbarLP);

            Drawable portrait_bg = getResources().getDrawable(R.drawable.full_screen_topbar_gradient_to_top);
            Drawable fullscreen_bg = getResources().getDrawable(R.drawable.full_screen_topbar_gradient_to_bottom);
            fullscreen_toolbar.setBackground(fullscreen_bg);

            portrait_realplay_ctrl.setBackground(portrait_bg);

            portrait_split_1.setVisibility(View.GONE);
            portrait_split_2.setVisibility(View.GONE);
            ctrl_area2.setVisibility(View.GONE);

            RelativeLayout.LayoutParams ctrlLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            ctrlLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootView.addView(portrait_realplay_ctrl,ctrlLP);

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlp.addRule(RelativeLayout.CENTER_VERTICAL);
            rlp.setMargins(0,0, DensityUtils.dp2px(this,16),0);
            ll_talk_fullscreen.setVisibility(View.VISIBLE);
            rootView.addView(ll_talk_fullscreen,rlp);

            // After 2000 ms the overlays hide themselves, but only if the screen is still
            // fullscreen and the user has not already hidden them.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (isInFullScreen && isFullScreenCtrlShow) {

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
            }, 2000);
        }else{
            SystemInfoUtil.setNavigationBarColor(this,ContextCompat.getColor(this,R.color.white));

            // Restores the flags saved when entering fullscreen, or from onCreate if fullscreen
            // was never entered.
            getWindow().getDecorView().setSystemUiVisibility(mUserVisibility);

            portrait_realplay_ctrl.setVisibility(View.VISIBLE);
            portrait_realplay_ctrl.setBackgroundColor(getResources().getColor(R.color.colorToolbarBg));

            portrait_split_1.setVisibility(View.VISIBLE);
            portrait_split_2.setVisibility(View.VISIBLE);
            ctrl_area2.setVisibility(View.VISIBLE);

            rootView.addView(toolbar_normal);

            RelativeLayout.LayoutParams padding_lay_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            padding_lay_lp.addRule(RelativeLayout.BELOW,R.id.id_toolbar_normal);
            rootView.addView(realplay_padding_area,padding_lay_lp);

            RelativeLayout.LayoutParams realplay_ctrl_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            realplay_ctrl_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootView.addView(portrait_realplay_ctrl,realplay_ctrl_lp);

            RelativeLayout.LayoutParams playwin_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            playwin_lp.addRule(RelativeLayout.BELOW,R.id.id_realplay_padding_area);
            playwin_lp.addRule(RelativeLayout.ABOVE,R.id.id_portrait_realplay_ctrl);
            rootView.addView(play_win,playwin_lp);

            RelativeLayout.LayoutParams tip_traffic_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tip_traffic_lp.addRule(RelativeLayout.BELOW,R.id.id_realplay_padding_area);
            rootView.addView(tip_traffic_attention_layout,tip_traffic_lp);

        }

        // Button looks depend on the mode, so they are refreshed after every layout change.
        updateCtrlBtnState();

        if(isInFullScreen){
            player_channel_win0.setBackgroundColor(Color.rgb(10,10,10));
        }else{
            player_channel_win0.setBackgroundColor(Color.rgb(240,240,240));
        }
    }

    /**
     * 更新按钮状态
     */
    void updateCtrlBtnState(){
        if(isInFullScreen){
            int color = getResources().getColor(R.color.player_ctrl_btn_color);
            fullscreen_back.setTextColor(color);
            fullscreen_minimize.setTextColor(color);

            if(ptz_ctrl_view.getVisibility() == View.VISIBLE){
                ll_talk_fullscreen.setVisibility(View.GONE);
            }
        }

        portrait_ctrl_btn0.setBackgroundResource(R.drawable.capture_icon);

        // Snapshot and record need both live play and a storage directory; without either, both
        // are disabled and the record icon shows idle.
        if(!mChannels.get(0).isLivePlay || GlobalData.storage_dir0 == null){
            portrait_ctrl_btn1.setBackgroundResource(R.drawable.record_icon);
            portrait_ctrl_btn0.setEnabled(false);
            portrait_ctrl_btn1.setEnabled(false);
        }else {
            portrait_ctrl_btn0.setEnabled(true);
            portrait_ctrl_btn1.setEnabled(true);
            if(mChannels.get(0).mRecHandle != 0){
                portrait_ctrl_btn1.setBackgroundResource(R.drawable.record_ing_icon);
            }else{
                portrait_ctrl_btn1.setBackgroundResource(R.drawable.record_icon);
            }
        }

        if(mChannels.get(0).isAudioPlay){
            portrait_ctrl_btn2.setBackgroundResource(R.drawable.sound_enable_icon);
        }else{
            portrait_ctrl_btn2.setBackgroundResource(R.drawable.sound_disable_icon);
        }

        // Talk is disabled when the device has no audio support, and nothing here re-enables it,
        // so it stays disabled for the life of this screen.
        if(!mChannels.get(0).audio_support){
            portrait_ctrl_talk.setEnabled(false);
            portrait_ctrl_talk.setBackgroundResource(R.drawable.talk_disable);
            btn_talk_f.setEnabled(false);
            btn_talk_f.setBackgroundResource(R.drawable.talk_disable_f);
        }

        //伪2k/4k设备,主码流显示4k图标,子码流显示2k图标
        if(mChannels.get(0).fake_2k_4k){
            if(mChannels.get(0).mPlayStream == 0){
                portrait_ctrl_btn3.setBackgroundResource(R.drawable.btn_4k);
            }else{
                portrait_ctrl_btn3.setBackgroundResource(R.drawable.btn_2k);
            }
        }else {
            // For other devices the icon follows GetPlang: the value 1 selects the _cn icons, and
            // any other value the _en icons.
            if (mChannels.get(0).mPlayStream == 0) {
                int plang = LTUserClient.GetPlang();

                if (plang == 1) {
                    portrait_ctrl_btn3.setBackgroundResource(R.drawable.hd_icon_cn);
                } else {
                    portrait_ctrl_btn3.setBackgroundResource(R.drawable.hd_icon_en);
                }
            } else {

                int plang = LTUserClient.GetPlang();

                if (plang == 1) {
                    portrait_ctrl_btn3.setBackgroundResource(R.drawable.low_icon_cn);
                } else {
                    portrait_ctrl_btn3.setBackgroundResource(R.drawable.low_icon_en);
                }
            }
        }

        if(mChannels.get(0).ptz_support){
            portrait_ctrl_btn4_layout.setVisibility(View.VISIBLE);
        }else{
            portrait_ctrl_btn4_layout.setVisibility(View.GONE);
        }

        // The text-to-speech button appears only when the device supports it, which is only set
        // for owned devices, and the synthesis engine is ready.
        if(mChannels.get(0).tts_support && OnlineText2Voice.getInstance().isEnable()){
            portrait_ctrl_text_layout.setVisibility(View.VISIBLE);
        }else{
            portrait_ctrl_text_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Push-to-talk for both talk buttons. The first press of a play creates the audio encoder,
     * starts the microphone and turns on playback; every press then starts talking, and release or
     * cancel stops it. Returning false leaves the touch for the button's own handling.
     */
    View.OnTouchListener talkTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action  = event.getAction();
            switch (action & MotionEvent.ACTION_MASK){
                case MotionEvent.ACTION_DOWN:
                    //没有录音权限先申请
                    if (!mPermissionsUtil.hasPermissions(Manifest.permission.RECORD_AUDIO)) {
                        mPermissionsUtil.requestPermissions(new PermissionsUtil.PermissionsGrantedListener() {
                            @Override
                            public void onPermissionsAllGranted() {
                            }

                            @Override
                            public void onPermissionsRefused() {

                            }
                        }, Manifest.permission.RECORD_AUDIO);
                        break;
                    }

                    final PlayChannel chn = mChannels.get(0);
                    if(!chn.isLivePlay){
                        Log.d(TAG,"play not start.");
                        break;
                    }

                    // Encoder and microphone are set up once per play, because _StopPlay destroys
                    // the encoder and stops the recorder.
                    if(chn.mAudioEncChn < 0){
                        GlnkStreamFormat format = chn.format;
                        if(format == null){
                            return true;
                        }

                        int codec_type = 0;

                        //按音频格式选择编码类型
                        if (format.getAudiofmt() == P2PDefines.GLNK_WAVE_FORMAT_G711U) {
                            codec_type = 10;
                        } else if (format.getAudiofmt() == P2PDefines.GLNK_WAVE_FORMAT_G711A) {
                            codec_type = 11;
                        } else if (format.getAudiofmt() == P2PDefines.WAVE_FORMAT_AAC) {
                            codec_type = 12;
                        }else{
                            return true;
                        }

                        int channel = format.getAudioChannels() == 2?2:1;
                        // Input and output use the stream's own sample rate and channel count, so
                        // recorded PCM is encoded without resampling.
                        chn.mAudioEncChn = SJPlayController.createAudioEncChn(format.getAudioSampleRate(),channel,format.getAudioSampleRate(),channel,codec_type);

                        if(chn.mAudioEncChn < 0){
                            Log.e(TAG,"Create audio encoder fail!!!");
                        }

                        try {
                            // Records 16-bit PCM in 2560-byte chunks that go to audioDataCallback.
                            // If the recorder cannot start, a toast says talk is unsupported and
                            // the press ends here.
                            StreamAudioRecorder.getInstance().start(format.getAudioSampleRate(),format.getAudioChannels()==2?AudioFormat.CHANNEL_IN_STEREO:AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT
                                    ,2560,audioDataCallback);
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(LTP2pRealplayActivity2.this,R.string.tip_not_support_talk,Toast.LENGTH_SHORT).show();
                            return true;
                        }

                        Log.i(TAG,"Open talk success!");
                        // Talk also turns on sound playback, so the device's audio can be heard
                        // once the button is released.
                        chn.isAudioPlay = true;
                        if (chn.format != null) {
                            int channel_config = AudioFormat.CHANNEL_OUT_MONO;
                            if (chn.format.getAudioChannels() == 1) {
                                channel_config = AudioFormat.CHANNEL_OUT_MONO;
                            }else{
                                channel_config = AudioFormat.CHANNEL_OUT_STEREO;
                            }
                            mAudioPlayer.StartPlay(chn.format.getAudioSampleRate(), channel_config, AudioFormat.ENCODING_PCM_16BIT);
                        }
                        updateCtrlBtnState();
                    }

                    try {
                        mChannels.get(0).liveChannel.startTalking();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // Raising this flag lets OnAudioEncDataCB send encoded chunks, mutes local
                    // playback, and makes the recorder callback post wave levels.
                    chn.mIsTalkOpen = true;
                    if(!isInFullScreen){
                        talk_wave.setVisibility(View.VISIBLE);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    PlayChannel chn2 = mChannels.get(0);
                    chn2.mIsTalkOpen = false;
                    try {
                        mChannels.get(0).liveChannel.stopTalking();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // The wave image hides on release in either mode.
                    talk_wave.setVisibility(View.GONE);
                    break;

            }
            return false;
        }
    };

    /**
     * Receives microphone chunks on the recorder's thread and passes them to the talk encoder.
     */
    private StreamAudioRecorder.AudioDataCallback audioDataCallback = new StreamAudioRecorder.AudioDataCallback(){
        @Override
        public void onAudioRawDataCB(byte[] data, int len, long timestamp) {

            PlayChannel chn = mChannels.get(0);
            if(chn.mAudioEncChn < 0){
                return;
            }

            // Every chunk is encoded, even between presses; OnAudioEncDataCB sends the result only
            // while mIsTalkOpen is set.
            SJPlayController.addPcmData(chn.mAudioEncChn,data,len,1);

            //发送音量大小用于更新对讲波形
            if(chn.mIsTalkOpen){
                int progress = calculateAmplitude(data,len);
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.TALK_AMPLITUDE_UPDATE,progress));
            }
        }

        @Override
        public void onAudioRecordError() {
            Log.e(TAG,"onAudioRecordError happend.");
        }
    };

    /**
     * Turns one chunk of recorded 16-bit little-endian PCM into a talk-wave level from 0 to 7.
     * Only positive peaks count because max starts at 0. Example: a peak of 16000 gives 16000/500
     * = 32, then log10(32)*20 ≈ 30.1, cast to 30, and 30/5 = 6.
     */
    public static int calculateAmplitude(byte[] buffer, int datalength)
    { // 计算分贝值
        int max = 0;
        // 将buffer内容取出，取最大采样值
        ShortBuffer bufferd = ByteBuffer.wrap(buffer, 0, datalength).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        for (int i = 0; i < bufferd.capacity(); i++) {

            short s = bufferd.get(i);

            if (s > max) {
                max = s;
            }
        }
        max = max/500;
        // 把它转成分贝
        int db = (int) (Math.log10(Math.abs(max)) * 20)/5;
        // A buffer with no positive sample below 500 gives max 0; log10(0) is negative infinity,
        // the cast makes it Integer.MIN_VALUE, and this clamp turns the result into 0.
        db = db < 0 ? 0 : db;
        db = db > 7 ? 7 : db;
        return db;
    }

    @Override
    public  void OnYuvDataCB(int pChn, int channel, long timestamp, int type, int ySize, int dataSize,int videoHeight){

        ByteBuffer buffer = ByteBuffer.allocate(16);
        buffer.order(ByteOrder.nativeOrder());
        buffer.putLong(timestamp);

        for (PlayChannel chn:mChannels){
            if (chn.mDecodeChn != pChn) continue;

            if (chn.mRenderView != null){
                chn.mRenderView.Render(buffer.array(), 1,ySize,dataSize,videoHeight);
            }

            // Cancelling with the signal enabled makes WaitStreamTask post state 1, which hides
            // the buffering tip and saves the thumbnail.
            if (chn.mWaitStreamTask != null){
                chn.mWaitStreamTask.cancel(true);
                chn.mWaitStreamTask = null;
            }

            if (!chn.isLivePlay){
                chn.isLivePlay = true;
            }

            break;
        }
    }

    @Override
    public  void OnPcmDataCB(int pChn, int type, byte[] pcmBuffer, int bufferSize,int sample, int bits, int channel){
        for (PlayChannel chn:mChannels) {
            if (chn.isAudioPlay && chn.mAudioDecodeChn == pChn) {
                if(!chn.mIsTalkOpen){
                    mAudioPlayer.AddPcmDataToPlay(new AudioBuffer(ByteBuffer.wrap(pcmBuffer), bufferSize));
                }
            }
        }
    }

    @Override
    public  void OnAudioEncDataCB(int pChn, byte[] buffer, int dataSize){
        final PlayChannel chn = mChannels.get(0);
        if(chn.liveChannel == null){
            return;
        }
        if((chn.mIsTalkOpen && pChn == chn.mAudioEncChn) || (chn.mIsText2SpeechOpen && pChn == chn.mText2VoiceEncChn)){
            chn.liveChannel.sendAudioData((int)System.currentTimeMillis(),buffer);

            Log.d(TAG,"send audio packet. size:"+dataSize);

        }
    }

    /**
     * Releases everything one play holds: the connection and its retry timer, audio playback and
     * the recorder, decoders, encoders, the recording and its check thread, and the wait task. It
     * ends by calling reset. Each id and handle is set back to its idle value, so calling this
     * twice is harmless.
     */
    void _StopPlay(PlayChannel channel)
    {
        try {
            if (channel.liveChannel != null) {
                GlnkChannel gc = channel.liveChannel;
                // The connection is stopped and released before its listener's timer is cancelled,
                // and the references are cleared so later code sees no live channel.
                gc.stop();
                gc.release();

                channel.liveChannel = null;

                try {
                    channel.liveSourceListener.stopTimeCheck();
                }catch (Exception e){
                    e.printStackTrace();
                }

                channel.liveSourceListener = null;
            }

            mAudioPlayer.StopPlay();

            StreamAudioRecorder.getInstance().stop();

            // A non-zero result from DestroyPlayChn is only logged; the id is cleared anyway so
            // the channel is never destroyed twice.
            if (channel.mDecodeChn >= 0){
                int nRet = SJPlayController.getInstance().DestroyPlayChn(channel.mDecodeChn);
                // A non-zero DestroyPlayChn result is only logged, and the rest of the teardown
                // still runs.
                if (nRet != 0) Log.e(TAG,"DestroyPlayChn fail "+channel.mDecodeChn);
                Log.e(TAG,"onStop DestroyPlayChn "+channel.mDecodeChn);
                channel.mDecodeChn = -1;
            }
            if (channel.mAudioDecodeChn >= 0){
                int nRet = SJPlayController.getInstance().DestroyPlayChn(channel.mAudioDecodeChn);
                if (nRet != 0) Log.e(TAG,"DestroyPlayChn fail "+channel.mAudioDecodeChn);
                Log.e(TAG,"onStop DestroyPlayChn "+channel.mAudioDecodeChn);
                channel.mAudioDecodeChn = -1;
            }

            if(channel.mAudioEncChn >=0 ){
                if(SJPlayController.destroyAudioEncChn(channel.mAudioEncChn) != 0){
                    Log.e(TAG,"destroyAudioEncChn fail, check here 1.");
                }
                channel.mAudioEncChn = -1;
            }

            if(channel.mText2VoiceEncChn >= 0){
                if(SJPlayController.destroyAudioEncChn(channel.mText2VoiceEncChn) != 0){
                    Log.e(TAG,"destroyAudioEncChn fail, check here 2.");
                }
                channel.mText2VoiceEncChn = -1;
            }


            // Stopping playback also closes a running recording and shows the short-recording
            // notice under 5000 ms, but the file is not opened in the player.
            if(channel.mRecHandle !=0){
                Emp4Muxer.Emp4MuxerClose(channel.mRecHandle);
                channel.mRecHandle = 0;

                if(mRecordTimeCheckThread != null){
                    mRecordTimeCheckThread.interrupt();
                    mRecordTimeCheckThread = null;
                }

                long interval = System.currentTimeMillis()-channel.mStartRecTime;
                if (interval < 5000){//录像时长不足5秒提示
                    ToastUtils.showShort(R.string.record_duration_too_short);
                }
            }

            // The wait task is cancelled without its signal, so this teardown does not look like a
            // first picture.
            if(channel.mWaitStreamTask != null){
                channel.mWaitStreamTask.SetCancelSignalNotSend();
                channel.mWaitStreamTask.cancel(true);
            }
            channel.mWaitStreamTask = null;
            channel.reset();
        } catch (Exception ex) {
        }

        try {
            if(mSDCardErrorFlash != null){
                mSDCardErrorFlash.cancel();
                mSDCardErrorFlash = null;
            }
        }catch (Exception e){

        }
    }

    /**
     * Opens a new live connection for the channel. It hides the PTZ and text panels and the
     * timeout panel, stops any current play, builds a new listener and GlnkChannel with the
     * channel's credentials and stream choice, starts it, and starts the 20-second first-picture
     * wait.
     */
    void _StartPlay(PlayChannel channel){
        try {
            get_timeout_layout.setVisibility(View.GONE);
            ptz_ctrl_view.setVisibility(View.GONE);
            portrait_ctrl_btn4.setBackgroundResource(R.drawable.ptz_icon);

            text2voice_layout.setVisibility(View.GONE);
            show_text_sender.setBackgroundResource(R.drawable.tts_btn_icon);

            // Stopping first means every replay, whether from a retry, a stream switch or the
            // timeout panel, starts from released decoders and a fresh listener.
            _StopPlay(channel);

            channel.liveSourceListener = new MyLiveDataSourceListener(channel);
            channel.liveChannel = new GlnkChannel(channel.liveSourceListener);
            // mPlayStream selects the stream, 0 or 1 as toggled by the stream button; the result
            // is only logged.
            int result = channel.liveChannel.setMetaData(channel.playUid, channel.username, channel.password
                    , 0, channel.mPlayStream, 2);
            Log.i(TAG, "setMetaData result:" + result);

            int ret = channel.liveChannel.start();
            Log.i(TAG, "start result:" + ret);

            Log.i(TAG, "live start!!" + channel.playUid + " " + channel.username);

            toolbar_title.setText(channel.playTitle);
            channel.mWaitStreamTask = new WaitStreamTask(channel);
            // Execute runs onPreExecute at once, which posts state 0 and shows the buffering tip.
            channel.mWaitStreamTask.execute(20);
        }catch (Exception e){
            e.printStackTrace();
        }

        updateCtrlBtnState();
    }


}
