/*
 * Live-view screen for up to four channels of one recorder, each window backed by a PlayChannel
 * that holds a GlnkChannel connection, SJPlayController decode and encode handles and an optional
 * Emp4Muxer recording. _StartPlay opens the connection and a 20-second WaitStreamTask.
 * MyLiveDataSourceListener creates decoders once the stream format arrives and feeds them and the
 * muxer. SJPlayController then calls OnYuvDataCB, OnPcmDataCB and OnAudioEncDataCB to render, play
 * and send talk audio. Work on SDK threads reaches the views through EventBus messages handled in
 * Event on the main thread; onStart registers the bus and starts playback, and onStop stops every
 * channel and unregisters.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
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
import android.view.ViewTreeObserver;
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

import com.quarotec.androidp2pclientwithlt.PrivateProto.ErrorCodeToStr;
import com.quarotec.androidp2pclientwithlt.audio.AudioBuffer;
import com.quarotec.androidp2pclientwithlt.audio.AudioPlayMng;
import com.quarotec.androidp2pclientwithlt.audio.StreamAudioRecorder;
import com.quarotec.androidp2pclientwithlt.deviceSettings.DeviceSettingsActivity;
import com.quarotec.androidp2pclientwithlt.utils.DensityUtils;
import com.quarotec.androidp2pclientwithlt.utils.SystemInfoUtil;
import com.quarotec.androidp2pclientwithlt.utils.ToggleViewOutBound;
import com.quarotec.androidp2pclientwithlt.utils.XWifiManager;
import com.balysv.materialripple.MaterialRippleLayout;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.v2.NotificationMsg;
import com.libemp4.Emp4Muxer;
import com.sjplaycontroller.SJPlayController;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkStreamFormat;

import ipc.android.sdk.com.NetSDK_Storage_Info;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
 * Implements SJPlayController.DataCBListener so decoded frames, PCM and encoded talk audio are
 * delivered here; the listener is set in onStart and cleared in onPause when the screen is
 * finishing.
 */
public class LTP2pNVRRealplayActivity extends BaseActivity implements View.OnClickListener,
        SJPlayController.DataCBListener {

    public static final String TAG = "LTP2pNVRRealPlay";

    /**
     * Intent extra keys read in onCreate; the same keys are reused when this screen launches
     * DeviceSettingsActivity and LTSDCardPlaybackActivity for the selected window.
     */
    public static final String ARG_PLAY_TITLE = "ARG_PLAY_TITLE";
    public static final String ARG_SERIAL_ID = "ARG_SERIAL_ID";
    public static final String ARG_PLAY_USERNAME = "ARG_PLAY_USERNAME";
    public static final String ARG_PLAY_PASSWORD = "ARG_PLAY_PASSWORD";
    public static final String ARG_PLAY_CHANNEL = "ARG_PLAY_CHANNEL";
    public static final String ARG_TOTAL_CHANNEL = "ARG_TOTAL_CHANNEL";

    /**
     * Sizes every per-window array and the mChannels list. The layout binds exactly four frames,
     * render views, tips and overlays, so this count and the bound views must match.
     */
    private static int CHN_NUM = 4;
    /**
     * Initial split count; onCreate passes it to ChangeSplitViews, and 1 means only the selected
     * window is shown.
     */
    static int DEFAULT_SPLIT_NUM = 1;

    /**
     * Video area that switchScreenOrientation detaches and re-adds with different layout params;
     * it also receives the swipe listener.
     */
    @BindView(R.id.id_play_win)
    RelativeLayout play_win;

    @BindView(R.id.id_portrait_ctrl_btn0)
    Button portrait_ctrl_btn0;
    @BindView(R.id.id_portrait_ctrl_btn1)
    Button portrait_ctrl_btn1;
    @BindView(R.id.id_portrait_ctrl_btn2)
    Button portrait_ctrl_btn2;
    @BindView(R.id.id_portrait_ctrl_btn3)
    Button portrait_ctrl_btn3;
    @BindView(R.id.id_portrait_ctrl_btn4)
    Button portrait_ctrl_btn4;
    /**
     * Opens device settings for the selected window, and only when that PlayChannel is marked as
     * owner.
     */
    @BindView(R.id.id_portrait_ctrl_btn10)
    Button portrait_ctrl_btn10;
    /**
     * Push-to-talk button, driven by talkTouchListener rather than onClick.
     */
    @BindView(R.id.id_portrait_ctrl_btn11)
    Button portrait_ctrl_talk;
    /**
     * Opens recorder storage playback; its text colour is also flashed by the storage-error timer
     * started in onIOCtrlByManu.
     */
    @BindView(R.id.id_portrait_ctrl_btn12)
    Button portrait_ctrl_btn12;

    @BindView(R.id.id_realplay_padding_area)
    RelativeLayout realplay_padding_area;

    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;

    @BindView(R.id.id_portrait_ctrl_btn12_layout)
    MaterialRippleLayout id_portrait_ctrl_btn12_layout;

    @BindView(R.id.id_portrait_ctrl_btn4_layout)
    MaterialRippleLayout portrait_ctrl_btn4_layout;

    @BindView(R.id.id_portrait_realplay_ctrl)
    LinearLayout portrait_realplay_ctrl;

    /**
     * Frames around the four render views; ChangeSelectWin marks the selected one with a coloured
     * background and 2dp padding.
     */
    @BindView(R.id.player_channel_win_layout0)
    RelativeLayout player_channel_win0;
    @BindView(R.id.player_channel_win_layout1)
    RelativeLayout player_channel_win1;
    @BindView(R.id.player_channel_win_layout2)
    RelativeLayout player_channel_win2;
    @BindView(R.id.player_channel_win_layout3)
    RelativeLayout player_channel_win3;

    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;

    @BindView(R.id.id_portrait_split_1)
    LinearLayout portrait_split_1;
    @BindView(R.id.id_portrait_split_2)
    LinearLayout portrait_split_2;
    /**
     * Row holding windows 0 and 1; ChangeSplitViews hides one of the two rows in single view.
     */
    @BindView(R.id.play_win_line1)
    LinearLayout play_win_line1;
    @BindView(R.id.play_win_line2)
    LinearLayout play_win_line2;
    /**
     * Landscape-only overlay bars; they are attached to rootView only while in landscape and are
     * animated in and out by taps.
     */
    @BindView(R.id.fullscreen_toolbar)
    RelativeLayout fullscreen_toolbar;
    @BindView(R.id.id_ctrl_area2)
    LinearLayout ctrl_area2;

    @BindView(R.id.ll_talk_fullscreen)
    RelativeLayout ll_talk_fullscreen;
    @BindView(R.id.btn_talk_f)
    Button btn_talk_f;

    @BindView(R.id.fullscreen_back)
    Button fullscreen_back;
    @BindView(R.id.fullscreen_minimize)
    Button fullscreen_minimize;

    @BindView(R.id.render_view0)
    ZoomableTextureView render_view0;
    @BindView(R.id.render_view1)
    ZoomableTextureView render_view1;
    @BindView(R.id.render_view2)
    ZoomableTextureView render_view2;
    @BindView(R.id.render_view3)
    ZoomableTextureView render_view3;

    @BindView(R.id.talk_wave_expand)
    ImageView talk_wave;

    @BindView(R.id.id_play_time_show)
    TextView tv_play_time_show;
    @BindView(R.id.id_time_show)
    TextView tv_time_show;

    @BindView(R.id.ptz_ctrl_view)
    PTZCtrlView ptz_ctrl_view;

    @BindView(R.id.icon_realplay)
    TextView icon_realplay;

    @BindView(R.id.activity_ltp2pnvr_realplay2)
    RelativeLayout rootView;

    FileOutputStream outputStream;

    /**
     * These arrays are filled in onCreate, and index i in each refers to the same window as
     * mChannels.get(i) and its myIndex.
     */
    ZoomableTextureView[] render_views = new ZoomableTextureView[CHN_NUM];
    RelativeLayout[] render_layout = new RelativeLayout[CHN_NUM];
    LinearLayout[] buffering_tips = new LinearLayout[CHN_NUM];

    @BindView(R.id.layout_bufferingTip0)
    LinearLayout layout_bufferingTip0;
    @BindView(R.id.layout_bufferingTip1)
    LinearLayout layout_bufferingTip1;
    @BindView(R.id.layout_bufferingTip2)
    LinearLayout layout_bufferingTip2;
    @BindView(R.id.layout_bufferingTip3)
    LinearLayout layout_bufferingTip3;

    @BindView(R.id.id_get_timeout_layout0)
    LinearLayout get_timeout_layout0;
    @BindView(R.id.id_get_timeout_layout1)
    LinearLayout get_timeout_layout1;
    @BindView(R.id.id_get_timeout_layout2)
    LinearLayout get_timeout_layout2;
    @BindView(R.id.id_get_timeout_layout3)
    LinearLayout get_timeout_layout3;

    /**
     * Retry overlays shown on stream timeout or no-stream; each carries its window index as a tag
     * so onClick can restart that channel.
     */
    LinearLayout[] gettimeout_layouts = new LinearLayout[CHN_NUM];

    @BindView(R.id.tip_traffic_attention_layout)
    RelativeLayout tip_traffic_attention_layout;

    @BindView(R.id.id_show_speed_layout0)
    LinearLayout show_speed_layout0;
    @BindView(R.id.id_show_speed_layout1)
    LinearLayout show_speed_layout1;
    @BindView(R.id.id_show_speed_layout2)
    LinearLayout show_speed_layout2;
    @BindView(R.id.id_show_speed_layout3)
    LinearLayout show_speed_layout3;

    @BindView(R.id.tv_show_speed0)
    TextView tv_show_speed0;
    @BindView(R.id.tv_show_speed1)
    TextView tv_show_speed1;
    @BindView(R.id.tv_show_speed2)
    TextView tv_show_speed2;
    @BindView(R.id.tv_show_speed3)
    TextView tv_show_speed3;

    @BindView(R.id.tv_show_stream_info0)
    TextView tv_show_stream_info0;
    @BindView(R.id.tv_show_stream_info1)
    TextView tv_show_stream_info1;
    @BindView(R.id.tv_show_stream_info2)
    TextView tv_show_stream_info2;
    @BindView(R.id.tv_show_stream_info3)
    TextView tv_show_stream_info3;

    /**
     * Per-window speed overlay, speed text and stream-info text, driven by SREAMRATE_UPDATE and
     * failure events.
     */
    LinearLayout mShowSpeedLayouts[] = new LinearLayout[CHN_NUM];
    TextView mShowSpeedTvList[] = new TextView[CHN_NUM];
    TextView[] mShowStreamInfo = new TextView[CHN_NUM];

    @BindView(R.id.play_rect_layout)
    LinearLayout play_rect_layout;

    /**
     * One PlayChannel per window, created in onCreate and never added or removed afterwards, so
     * get(i) always matches window i. It is read both on the main thread and from SDK callback
     * threads.
     */
    List<PlayChannel> mChannels = new ArrayList<PlayChannel>();

    /**
     * Clock thread started in onStart and interrupted in stopAll; the record thread is created
     * when recording starts and interrupted when it stops.
     */
    Thread mUpdateTimeThread = null;
    Thread mRecordTimeCheckThread = null;

    long mStartPlayTime = 0;

    /**
     * Only used inside runOnUiThread blocks, so formatting happens on the main thread even though
     * the clock loop runs on its own thread.
     */
    SimpleDateFormat format0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Mirrors landscape orientation; set by switchScreenOrientation and read by the tap, talk, PTZ
     * and back-key handlers.
     */
    boolean isInFullScreen = false;

    @BindView(R.id.btn_split_window)
    Button btn_split_window;
    @BindView(R.id.btn_split_window_fullscr)
    Button btn_split_window_fullscr;

    /**
     * Seven microphone level images indexed 0..6 by the talk amplitude level.
     */
    private Drawable[] talkUiProgressImgs = new Drawable[7];

    /**
     * Single player shared by all windows. Whichever channel has isAudioPlay set feeds it, and
     * _StopPlay on any channel stops it.
     */
    AudioPlayMng mAudioPlayer = AudioPlayMng.newInstance();

    String mTitle = "";
    /**
     * Starts true and is cleared in onStart and set again in onStop; VIDEO_PLAY_STATE_CHANGE
     * events are ignored while it is true.
     */
    boolean mIsInBackground = true;
    boolean mIsSDCardChecked = false;

    /**
     * Repeating timer that alternates the storage button colour; mFlashTimes counts its ticks and
     * is never reset, so a new timer continues the old parity.
     */
    Timer mSDCardErrorFlash = null;
    int mFlashNormalColor = 0;
    int mFlashWarnColor = 0;
    int mFlashTimes = 0;

    /**
     * Current split count, 1 or 4. It sets the page width for swiping and titles and decides which
     * windows play.
     */
    int mPlayChNum = DEFAULT_SPLIT_NUM;
    /**
     * Index 0..3 of the selected window; talk, snapshot, record, sound, PTZ and stream toggles all
     * act on this channel.
     */
    int mDispChSel = 0;
    /**
     * Zero-based recorder channel shown in window 0; window i shows this value plus i. The total
     * defaults to 1 when the intent lacks it.
     */
    int mPlayNVRChannelStart = 0;
    int mNVRTotalChannelNum = 0;

    boolean swipeBegin = false;
    PointF lastClickPoint = new PointF();

    /**
     * Minimum horizontal drag in pixels, from 80dp, that counts as a page swipe.
     */
    int swipe_distance = DensityUtils.dp2px(P2PApplication.getInstance(), 80);

    /**
     * Pages between channel groups by horizontal swipe. Only single-pointer events are handled, so
     * two-finger gestures on the zoomable views never page. On release, a drag longer than
     * swipe_distance calls SwitchPlayNextScreen with the drag direction; for example, with a 240px
     * threshold a 300px drag to the right passes true and moves the start back one page.
     */
    View.OnTouchListener mSlideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            if (motionEvent.getPointerCount() == 1) {
                switch ((motionEvent.getActionMasked())) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        swipeBegin = false;

                        // Measured from the ACTION_DOWN point only, so a drag that goes out and
                        // comes back counts just its net horizontal distance.
                        int moveDist = (int) Math.abs(motionEvent.getX() - lastClickPoint.x);
                        boolean toRight = motionEvent.getX() - lastClickPoint.x > 0;

                        if (moveDist > swipe_distance) {
                            SwitchPlayNextScreen(toRight);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_DOWN: {
                        swipeBegin = true;
                        lastClickPoint.set(motionEvent.getX(), motionEvent.getY());
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float tmpDist = Math.abs(motionEvent.getX() - lastClickPoint.x);
                        boolean toRight = motionEvent.getX() - lastClickPoint.x > 0;
                        if (tmpDist / (swipe_distance) > 1) {

                            int maxPageNum = (mNVRTotalChannelNum + mPlayChNum - 1) / mPlayChNum;
                            int curPageNum = mPlayNVRChannelStart / mPlayChNum;

                            if (toRight) {
                                curPageNum--;
                            } else {
                                curPageNum++;
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            // Always consumes the event so the same view keeps receiving the MOVE and UP events
            // for the gesture.
            return true;
        }
    };

    /**
     * True while a hide or show animation of the full-screen controls runs; the back key is
     * swallowed then.
     */
    boolean onViewAnimate = false;
    boolean isFullScreenCtrlShow = true;

    /**
     * Time of the last tap that could start a double-tap, or 0 after a double-tap was handled.
     */
    long lastDbClickTime = 0;
    private static boolean isPageIndicatorOpen;

    /**
     * Handles taps on the video. A tap on a window other than the selected one selects it, clears
     * the old window's audio flag and takes no other action except possibly showing hidden
     * full-screen controls. A second tap within 300 ms toggles between one and four windows. In
     * full screen, other single taps toggle the overlay bars with 400 ms slides.
     */
    private View.OnClickListener glviewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean enableSwitch = true;

            if (view instanceof ZoomableTextureView) {
                for (int i = 0; i < CHN_NUM; i++) {
                    if (render_views[i] == view) {
                        // In single view ChangeSelectWin returns early, so the selection does not
                        // move there; only the old channel's audio flag is cleared.
                        if (i != mDispChSel) {
                            mChannels.get(mDispChSel).isAudioPlay = false;
                            enableSwitch = false;
                        }
                        ChangeSelectWin(i);
                        break;
                    }
                }
            }

            // Example: a tap at 1000 ms stores 1000; a tap at 1250 ms is under 1300, so the split
            // toggles and the stored time becomes 0, which keeps a third quick tap from toggling
            // again.
            long curClickTime = Calendar.getInstance().getTimeInMillis();
            if (enableSwitch && curClickTime < lastDbClickTime + 300) {
                if (mPlayChNum == 1) {
                    ChangeSplitViews(mDispChSel, 4);
                } else {
                    ChangeSplitViews(mDispChSel, 1);
                }
                lastDbClickTime = 0;
                return;
            }
            lastDbClickTime = curClickTime;

            if (isInFullScreen) {
                if (isFullScreenCtrlShow) {
                    // When the tap just changed selection, visible controls stay visible; hidden
                    // controls are still shown by the else branch.
                    if (!enableSwitch) {
                        return;
                    }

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
                // Flipped as soon as the animations start, so the next tap chooses the opposite
                // action even if the slide is still running.
                isFullScreenCtrlShow = !isFullScreenCtrlShow;
            }
        }
    };

    /**
     * Press-and-hold talk. On press, the selected channel must be live; the listener builds an
     * audio encoder matching the stream audio, starts the microphone, starts remote audio playback
     * and calls startTalking. On release or cancel it destroys the encoder, calls stopTalking and
     * hides the level image.
     */
    View.OnTouchListener talkTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    PlayChannel curPlayChannel = mChannels.get(mDispChSel);
                    if (!curPlayChannel.isLivePlay) {
                        Log.d(TAG, "play not start.");
                        break;
                    }

                    // ACTION_UP always destroys the encoder and sets -1, so each press normally
                    // goes through this setup again.
                    if (curPlayChannel.mAudioEncChn < 0) {
                        // format is null until onAVStreamFormat has run for this connection; the
                        // press is then consumed and nothing starts.
                        if (curPlayChannel.format == null) {
                            return true;
                        }

                        // Encoder codes for the stream audio: G711U gives 10, G711A gives 11 and
                        // AAC gives 12; any other audio format ends the press without talking.
                        int audioEncFmt;
                        if (curPlayChannel.format.getAudiofmt() == P2PDefines.GLNK_WAVE_FORMAT_G711U) {
                            audioEncFmt = 10;
                        } else if (curPlayChannel.format.getAudiofmt() == P2PDefines.GLNK_WAVE_FORMAT_G711A) {
                            audioEncFmt = 11;
                        } else if (curPlayChannel.format.getAudiofmt() == P2PDefines.WAVE_FORMAT_AAC) {
                            audioEncFmt = 12;
                        } else {
                            return true;
                        }

                        // The stream sample rate and channel count are passed as both input and
                        // output settings, with the channel count limited to 1 or 2.
                        curPlayChannel.mAudioEncChn = SJPlayController.createAudioEncChn(curPlayChannel.format.getAudioSampleRate(),
                                (curPlayChannel.format.getAudioChannels() == 2 ? 2 : 1),
                                curPlayChannel.format.getAudioSampleRate(),
                                (curPlayChannel.format.getAudioChannels() == 2 ? 2 : 1),
                                audioEncFmt);

                        // A failed encoder is only logged; audioDataCallback then drops every
                        // microphone buffer because the handle is still negative.
                        if (curPlayChannel.mAudioEncChn < 0) {
                            Log.e(TAG, "Create audio encoder fail!!!");
                        }

                        try {
                            // Buffer size argument is 4 * 640 = 2560 bytes. Microphone data
                            // arrives in audioDataCallback; if start throws, the user gets a toast
                            // and talking is not started.
                            StreamAudioRecorder.getInstance().start(
                                    curPlayChannel.format.getAudioSampleRate(),
                                    curPlayChannel.format.getAudioChannels() == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO,
                                    AudioFormat.ENCODING_PCM_16BIT,
                                    4 * 640,
                                    audioDataCallback);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(LTP2pNVRRealplayActivity.this, R.string.tip_not_support_talk, Toast.LENGTH_SHORT).show();
                            return true;
                        }

                        Log.i(TAG, "Open talk success!");

                        // Listening is switched on for the talking channel, though OnPcmDataCB
                        // skips it while mIsTalkOpen is set.
                        curPlayChannel.isAudioPlay = true;
                        if (curPlayChannel.format != null) {
                            int channel_mask = curPlayChannel.format.getAudioChannels() == 1 ?
                                    AudioFormat.CHANNEL_OUT_MONO :
                                    AudioFormat.CHANNEL_OUT_STEREO;
                            mAudioPlayer.StartPlay(curPlayChannel.format.getAudioSampleRate(), channel_mask, 2);
                        }
                        updateCtrlBtnState();
                    }

                    // A channel that is not connected has a null liveChannel; the resulting
                    // exception is caught and printed.
                    try {
                        GlnkChannel channel = mChannels.get(mDispChSel).liveChannel;
                        channel.startTalking();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Gates both sending in OnAudioEncDataCB and level updates in
                    // audioDataCallback; reset by ACTION_UP and by PlayChannel.reset.
                    curPlayChannel.mIsTalkOpen = true;
                    if (!isInFullScreen) {
                        talk_wave.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    PlayChannel curPlayChannel = mChannels.get(mDispChSel);
                    curPlayChannel.mIsTalkOpen = false;

                    if (curPlayChannel.mAudioEncChn >= 0) {
                        int ret = SJPlayController.destroyAudioEncChn(curPlayChannel.mAudioEncChn);
                        if (ret != 0) {
                            Log.e(TAG, "destroyAudioEncChn fail, check here 1.");
                        }
                        curPlayChannel.mAudioEncChn = -1;
                    }

                    try {
                        GlnkChannel channel = mChannels.get(mDispChSel).liveChannel;
                        channel.stopTalking();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    talk_wave.setVisibility(View.GONE);
                    break;
                }
                default:
                    break;
            }
            // Returning false lets the button's own touch handling run as well, so its pressed
            // state still shows.
            return false;
        }
    };

    /**
     * Receives microphone PCM on the recorder's thread and pushes it into the selected channel's
     * encoder; encoded packets come back through OnAudioEncDataCB. The selection is read on every
     * buffer, so a buffer after a selection change goes to that window's encoder, or is dropped
     * when it has none. The level is posted through EventBus so the image is changed on the main
     * thread.
     */
    private StreamAudioRecorder.AudioDataCallback audioDataCallback = new StreamAudioRecorder.AudioDataCallback() {
        @Override
        public void onAudioRawDataCB(byte[] data, int len, long timestamp) {
            PlayChannel curPlayChannel = mChannels.get(mDispChSel);

            if (curPlayChannel.mAudioEncChn < 0) {
                return;
            }

            SJPlayController.addPcmData(curPlayChannel.mAudioEncChn, data, len, 1);
            if (curPlayChannel.mIsTalkOpen) {
                int amplitude = calculateAmplitude(data, len);
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.TALK_AMPLITUDE_UPDATE, amplitude));
            }
        }

        @Override
        public void onAudioRecordError() {
            Log.e(TAG, "onAudioRecordError happend.");
        }
    };

    /**
     * Sets up views and per-window state; playback itself begins in onStart. The PlayChannel
     * objects must exist before the intent values are copied into them, and ChangeSplitViews runs
     * last because it reads mChannels and the recorder channel range.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ltp2p_nvr_realplay2);
        ButterKnife.bind(this);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.hideFakeStatusBarView(this);

        setKeepScreenOn();

        // Keeps the default system UI flags so portrait mode can restore them after full screen.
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
        btn_split_window_fullscr.setOnClickListener(this);
        btn_split_window.setOnClickListener(this);

        portrait_ctrl_btn0.setOnClickListener(this);
        portrait_ctrl_btn1.setOnClickListener(this);
        portrait_ctrl_btn2.setOnClickListener(this);
        portrait_ctrl_btn3.setOnClickListener(this);
        portrait_ctrl_btn4.setOnClickListener(this);
        portrait_ctrl_btn10.setOnClickListener(this);
        portrait_ctrl_btn12.setOnClickListener(this);

        get_timeout_layout0.setOnClickListener(this);
        get_timeout_layout1.setOnClickListener(this);
        get_timeout_layout2.setOnClickListener(this);
        get_timeout_layout3.setOnClickListener(this);
        portrait_ctrl_talk.setOnTouchListener(talkTouchListener);
        btn_talk_f.setOnTouchListener(talkTouchListener);

        talkUiProgressImgs[0] = getResources().getDrawable(R.drawable.mic_1);
        talkUiProgressImgs[1] = getResources().getDrawable(R.drawable.mic_2);
        talkUiProgressImgs[2] = getResources().getDrawable(R.drawable.mic_3);
        talkUiProgressImgs[3] = getResources().getDrawable(R.drawable.mic_4);
        talkUiProgressImgs[4] = getResources().getDrawable(R.drawable.mic_5);
        talkUiProgressImgs[5] = getResources().getDrawable(R.drawable.mic_6);
        talkUiProgressImgs[6] = getResources().getDrawable(R.drawable.mic_7);

        int index = 0;
        render_layout[index++] = player_channel_win0;
        render_layout[index++] = player_channel_win1;
        render_layout[index++] = player_channel_win2;
        render_layout[index++] = player_channel_win3;

        buffering_tips[0] = layout_bufferingTip0;
        buffering_tips[1] = layout_bufferingTip1;
        buffering_tips[2] = layout_bufferingTip2;
        buffering_tips[3] = layout_bufferingTip3;

        gettimeout_layouts[0] = get_timeout_layout0;
        gettimeout_layouts[1] = get_timeout_layout1;
        gettimeout_layouts[2] = get_timeout_layout2;
        gettimeout_layouts[3] = get_timeout_layout3;

        mShowStreamInfo[0] = tv_show_stream_info0;
        mShowStreamInfo[1] = tv_show_stream_info1;
        mShowStreamInfo[2] = tv_show_stream_info2;
        mShowStreamInfo[3] = tv_show_stream_info3;

        mShowSpeedLayouts[0] = show_speed_layout0;
        mShowSpeedLayouts[1] = show_speed_layout1;
        mShowSpeedLayouts[2] = show_speed_layout2;
        mShowSpeedLayouts[3] = show_speed_layout3;

        mShowSpeedTvList[0] = tv_show_speed0;
        mShowSpeedTvList[1] = tv_show_speed1;
        mShowSpeedTvList[2] = tv_show_speed2;
        mShowSpeedTvList[3] = tv_show_speed3;

        // Tags are read back as Integer in onClick to find which window's retry overlay was
        // tapped.
        get_timeout_layout0.setTag(0);
        get_timeout_layout1.setTag(1);
        get_timeout_layout2.setTag(2);
        get_timeout_layout3.setTag(3);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                DensityUtils.dp2px(this, 38),
                DensityUtils.dp2px(this, 38)
        );
        layoutParams.gravity = Gravity.CENTER;

        // Normal and warning colours for the storage-error flash; the normal colour is captured
        // before any flashing can change it.
        mFlashNormalColor = portrait_ctrl_btn12.getCurrentTextColor();
        mFlashWarnColor = Color.parseColor("#FF0000");

        render_views[0] = render_view0;
        render_views[1] = render_view1;
        render_views[2] = render_view2;
        render_views[3] = render_view3;

        render_view0.setListener(glviewClickListener);
        render_view1.setListener(glviewClickListener);
        render_view2.setListener(glviewClickListener);
        render_view3.setListener(glviewClickListener);

        play_win.setBackgroundColor(Color.rgb(240, 240, 240));

        // Each window gets its PlayChannel bound to its render view, index and buffering tip, and
        // the swipe listener, so swipes work on the video as well as on play_win.
        for (int i = 0; i < CHN_NUM; i++) {
            render_views[i].setViewMode(1);
            PlayChannel playChn = new PlayChannel(render_views[i], i, buffering_tips[i]);
            mChannels.add(playChn);
            render_views[i].setOnTouchEventListener(mSlideTouchListener);
        }

        Intent intent = getIntent();
        String title = intent.getStringExtra(ARG_PLAY_TITLE);
        String serialId = intent.getStringExtra(ARG_SERIAL_ID);
        String username = intent.getStringExtra(ARG_PLAY_USERNAME);
        String password = intent.getStringExtra(ARG_PLAY_PASSWORD);
        // Recorder channels are zero-based here; ChangeTitle adds 1 for display.
        mPlayNVRChannelStart = intent.getIntExtra(ARG_PLAY_CHANNEL, 0);
        mNVRTotalChannelNum = intent.getIntExtra(ARG_TOTAL_CHANNEL, 1);

        // Window i is set to start + i even past the recorder's channel count;
        // SwitchPlayNextScreen and ChangeSplitViews check the bounds before starting.
        for (int i = 0; i < CHN_NUM; i++) {
            PlayChannel playChannel = mChannels.get(i);
            playChannel.playTitle = title;
            playChannel.playUid = serialId;
            playChannel.username = username;
            playChannel.password = password;
            playChannel.play_ch = mPlayNVRChannelStart + i;
        }
        mTitle = title;

        DeviceManager.getInstance().findDeviceFromUid(serialId);

        mStartPlayTime = System.currentTimeMillis();

        // Forwards PTZ view actions to the selected channel's connection. Types 0 to 4, 11 and 12
        // send a fixed command code with speed 4, while types 20 and 21 pass the view's param
        // through. A channel with no connection throws inside each try and the action is only
        // printed.
        ptz_ctrl_view.init(new PTZCtrlView.OnPTZCtrlListener() {
            @Override
            public void onPTZAction(int type, int param) {

                Log.d(TAG, "ptz action:" + type);

                GlnkChannel live_channel = mChannels.get(mDispChSel).liveChannel;

                switch (type) {
                    case 0: {

                        try {
                            live_channel.sendPTZCmd(0, 4);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 1: {

                        try {
                            live_channel.sendPTZCmd(11, 4);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 2: {

                        try {
                            live_channel.sendPTZCmd(12, 4);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 3: {

                        try {
                            live_channel.sendPTZCmd(9, 4);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 4: {

                        try {
                            live_channel.sendPTZCmd(10, 4);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 11: {

                        try {
                            live_channel.sendPTZCmd(6, 4);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 12: {

                        try {
                            live_channel.sendPTZCmd(5, 4);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 20: {

                        try {
                            live_channel.sendPTZCmd(17, param);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 21: {

                        try {
                            live_channel.sendPTZCmd(16, param);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        }, true, true, true);

        // With DEFAULT_SPLIT_NUM 1 this stops and hides the other windows; nothing plays until
        // onStart.
        updateCtrlBtnState();

        play_win.setOnTouchListener(mSlideTouchListener);

        ChangeSplitViews(mDispChSel, DEFAULT_SPLIT_NUM);
    }

    /**
     * Builds the toolbar title from the recorder channel range. Single view shows one 1-based
     * channel, such as start 4 and selection 2 giving "CH7". Four-window view shows start+1 to
     * start+4 capped at the total, such as start 8 and total 10 giving "CH9-10".
     */
    void ChangeTitle() {
        if (mPlayChNum == 1) {
            int ch = mPlayNVRChannelStart + mDispChSel + 1;
            String str = String.format("%s CH%d", mTitle, ch);
            toolbar_title.setText(str);
        } else {
            int endCh = mPlayNVRChannelStart + mPlayChNum;
            if (endCh > mNVRTotalChannelNum) {
                endCh = mNVRTotalChannelNum;
            }

            String str = String.format("%s CH%d-%d", mTitle, mPlayNVRChannelStart + 1, endCh);
            toolbar_title.setText(str);
        }
    }

    /**
     * Moves the page by mPlayChNum: true steps back and false steps forward. A start outside
     * 0..total-1 wraps to 0, so with 10 channels and 4 windows, forward from 8 gives 12 and
     * becomes 0, and back from 0 gives -4 and also becomes 0.
     */
    void SwitchPlayNextScreen(boolean toLeft) {
        int nextStart = toLeft ? (mPlayNVRChannelStart - mPlayChNum) : (mPlayNVRChannelStart + mPlayChNum);

        if (nextStart < 0 || nextStart >= mNVRTotalChannelNum) {
            mPlayNVRChannelStart = 0;
        } else {
            mPlayNVRChannelStart = nextStart;
        }

        // Window i shows NVR channel start+i. Windows past the page width (in single view, all but
        // the selected one) or past the last NVR
        // channel are stopped. With start 8, 4 windows and 10 channels, windows 0 and 1 play
        // channels 8 and 9, and windows 2 and 3 stop.
        for (PlayChannel channel : mChannels) {
            int curChannel = mPlayNVRChannelStart + channel.myIndex;
            if ((curChannel >= 0 && curChannel < mNVRTotalChannelNum) &&
                    (mPlayChNum == 1 ? channel.myIndex == mDispChSel : curChannel < (mPlayNVRChannelStart + mPlayChNum))) {
                channel.play_ch = curChannel;
                // Start Playing
                _StartPlay(channel);
            } else {
                // Stop Playing
                _StopPlay(channel);
            }
        }
        ChangeTitle();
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
     * Clearing mRenderView makes any late OnYuvDataCB skip rendering; the shared audio player is
     * then released.
     */
    @Override
    protected void onDestroy() {

        for (int i = 0; i < CHN_NUM; ++i) {
            mChannels.get(i).mRenderView = null;
        }

        try {
            mAudioPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        Log.w(TAG, "onDestroy");
    }

    /**
     * Registers EventBus before starting playback so the first state events are received. It sets
     * the decode callback listener, applies the layout for the current orientation and shows a
     * 4-second data-usage tip off WiFi. It then starts the selected window, or all four windows in
     * four-window view, and starts the clock thread.
     */
    @Override
    protected void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);
        mIsInBackground = false;
        Log.d(TAG, "onStart()");

        SJPlayController.getInstance().SetDataCbListener(this);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switchScreenOrientation(true);
        } else {
            switchScreenOrientation(false);
        }

        if (!XWifiManager.GetNetworkType(this).equals("WIFI")) {
            tip_traffic_attention_layout.setVisibility(View.VISIBLE);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    tip_traffic_attention_layout.setVisibility(View.GONE);
                }
            }, 4000);
        }

        try {
            if (mPlayChNum == 4) {
                for (int i = 0; i < mPlayChNum; i++) {
                    _StartPlay(mChannels.get(i));
                }
            } else {
                _StartPlay(mChannels.get(mDispChSel));
            }

            mUpdateTimeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // -1 never equals a real day of week, so the weekday label is set on the first
                    // pass.
                    int lastDay = -1;
                    try {
                        // The loop only ends by interruption: stopAll interrupts the thread, the
                        // next sleep throws InterruptedException, and the outer catch lets the
                        // thread finish.
                        while (true) {
                            Thread.sleep(500);
                            int day_of_week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

                            // Time text is refreshed every 500 ms; the weekday label only changes
                            // when the day-of-week value changes.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String curTimeStr = format0.format(Calendar.getInstance().getTime());
                                    tv_play_time_show.setText(curTimeStr);
                                }
                            });

                            if (lastDay != day_of_week) {
                                lastDay = day_of_week;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_time_show.setText(ExtraFunction.getWeekDayName(P2PApplication.getInstance(), day_of_week));
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
            mUpdateTimeThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops every window, the clock thread and the PTZ view. It is used by onStop and before
     * opening storage playback, and running it twice only repeats the guarded stop steps.
     */
    void stopAll() {

        for (PlayChannel playChannel : mChannels) {
            try {

                _StopPlay(playChannel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            mUpdateTimeThread.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ptz_ctrl_view.stop();
    }

    @Override
    protected void onStop() {

        // Playback is stopped before the base onStop, and mIsInBackground is set so late state
        // events are ignored until the next onStart.
        stopAll();
        super.onStop();
        mIsInBackground = true;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Window index plus an int. For VIDEO_PLAY_STATE_CHANGE the int is 0 when WaitStreamTask
     * starts, 1 when the first frame cancelled it and -1 on timeout; for SREAMRATE_UPDATE it
     * carries the rate from onDataRate.
     */
    static class VideoState {
        protected VideoState(int ch, int rate) {
            disp_ch = ch;
            state = rate;
        }

        public int state;
        public int disp_ch;
    }

    /**
     * Reads 16-bit samples in little-endian order, and a trailing odd byte is
     * ignored. Only the largest positive sample counts. It is divided by 500 in integer math, then
     * passed through 20*log10, divided by 5 and clamped to 0..7. A peak of 5000 gives 10, then 20
     * dB, then level 4. A peak of 32767 gives 65, then about 36 dB, then level 7. Any peak under
     * 500 gives log10(0), which is -infinity, casts to Integer.MIN_VALUE and clamps to 0.
     */
    public static int calculateAmplitude(byte[] data, int size) {
        ShortBuffer shorts = ByteBuffer.wrap(data, 0, size).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        int max = 0;
        // capacity() is size / 2, so a 2560-byte recorder buffer gives 1280 samples.
        for (int i = 0; i < shorts.capacity(); i++) {
            int curValue = shorts.get(i);
            if (curValue > max) {
                max = curValue;
            }
        }

        int amplitude = (int) (20 * Math.log10(Math.abs(max / 500)));
        amplitude = amplitude / 5;
        if (amplitude < 0) {
            amplitude = 0;
        }

        amplitude = amplitude > 7 ? 7 : amplitude;
        return amplitude;
    }

    /**
     * Main-thread handler for every message this screen posts to itself from SDK, timer and task
     * threads; view changes for those events happen only here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        switch (msg._msg_type) {
            case EventMsg.TALK_AMPLITUDE_UPDATE: {
                // calculateAmplitude returns 0..7 but only seven images exist (0..6), so level 7
                // is drawn with the last image through the clamp below.
                int amplitude = (Integer) msg._msg_body;
                // out-of-range values show the loudest image
                if (amplitude > 6 || amplitude < 0) {
                    amplitude = 6;
                }

                try {
                    if (!isInFullScreen) {
                        talk_wave.setImageDrawable(talkUiProgressImgs[amplitude]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            case EventMsg.VIDEO_PLAY_STATE_CHANGE: {

                // Ignored while stopped, so a watchdog finishing after onStop does not reshow
                // overlays.
                if (mIsInBackground) {
                    return;
                }

                VideoState obj = (VideoState) msg._msg_body;
                Log.d(TAG, "VIDEO_PLAY_STATE_CHANGE:" + obj.state);
                // First frame arrived: the buffering tip is hidden and a thumbnail is saved as
                // <storage><thumb dir>/<uid>.jpg_ch<play_ch>.jpg, for example "ABC.jpg_ch3.jpg"
                // for recorder channel 3.
                if (obj.state == 1) {
                    mChannels.get(obj.disp_ch).mBufferingTipLayout.setVisibility(View.GONE);
                    if (GlobalData.storage_dir0 != null) {
                        String uid = mChannels.get(obj.disp_ch).playUid;
                        String szFilePath =
                                GlobalData.storage_dir0 +
                                        P2PDefines.APP_THUMB_TMP_DIR + "/" + uid + ".jpg_ch" + mChannels.get(obj.disp_ch).play_ch + ".jpg";
                        render_views[obj.disp_ch].shotScreen(null, szFilePath);
                    }

                    if (!mIsSDCardChecked) {
                        mIsSDCardChecked = true;
                    }
                } else if (obj.state == -1) {
                    mChannels.get(obj.disp_ch).mBufferingTipLayout.setVisibility(View.GONE);
                    _StopPlay(mChannels.get(obj.disp_ch));
                    mShowStreamInfo[obj.disp_ch].setText(R.string.tip_get_stream_timeout);
                    gettimeout_layouts[obj.disp_ch].setVisibility(View.VISIBLE);
                } else if (obj.state == 0) {
                    mChannels.get(obj.disp_ch).mBufferingTipLayout.setVisibility(View.VISIBLE);
                }

                updateCtrlBtnState();
                break;
            }
            case EventMsg.SREAMRATE_UPDATE: {

                VideoState obj = (VideoState) msg._msg_body;

                int ch = obj.disp_ch;
                float rate = obj.state;

                // Shown as KB/s after dividing by 1024, so 2048 becomes "2.00 KB/s".
                rate /= 1024;

                if (mChannels.get(ch).isLivePlay) {
                    // Three zero-rate reports in a row arm the speed overlay for 6 reports,
                    // counting the one that armed it; a positive report resets the zero count but
                    // does not cut that display short. Outside those windows the overlay is
                    // hidden.
                    if (rate <= 0) {
                        mChannels.get(ch).mNoStreamTimes++;
                        if (mChannels.get(ch).mNoStreamTimes >= 3) {
                            mChannels.get(ch).mNoStreamTimes = 0;
                            mChannels.get(ch).mSpeedShowTimes = 6;
                            if (mShowSpeedLayouts[ch].getVisibility() != View.VISIBLE) {
                                mShowSpeedLayouts[ch].setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        mChannels.get(ch).mNoStreamTimes = 0;
                    }

                    if (mChannels.get(ch).mSpeedShowTimes > 0) {
                        mChannels.get(ch).mSpeedShowTimes--;
                        if (mShowSpeedLayouts[ch].getVisibility() != View.VISIBLE) {
                            mShowSpeedLayouts[ch].setVisibility(View.VISIBLE);
                        }

                        String format = String.format("%.2f", rate);
                        mShowSpeedTvList[ch].setText(format + " KB/s");
                    } else {
                        if (mShowSpeedLayouts[ch].getVisibility() == View.VISIBLE) {
                            mShowSpeedLayouts[ch].setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            // Posted by onDisconnected for error code 21; the channel is stopped and the overlay
            // reads "no stream".
            case EventMsg.LTP2P_DEV_NO_STREAM: {
                PlayChannel playChannel = (PlayChannel) msg._msg_body;

                _StopPlay(playChannel);
                playChannel.mBufferingTipLayout.setVisibility(View.GONE);
                mShowStreamInfo[playChannel.myIndex].setText(R.string.no_stream);
                gettimeout_layouts[playChannel.myIndex].setVisibility(View.VISIBLE);
                break;
            }
            // Posted by the 6-second connect timer and by the first failed authorization;
            // _StartPlay stops the old session before opening a new one.
            case EventMsg.LTP2P_TRY_PLAY_AGAIN: {

                Log.d(TAG, "try play again");
                PlayChannel mpc = (PlayChannel) msg._msg_body;
                _StartPlay(mpc);
                updateCtrlBtnState();

                break;
            }
            case EventMsg.LTP2P_AUTH_FAIL: {

                TipDialogs.showNormalInfoDialog(this, getString(R.string.error), getString(R.string.auth_fail_rebind_tip));
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_portrait_ctrl_btn10: {

                // Non-owners get a toast instead of device settings.
                if (!mChannels.get(mDispChSel).owner) {
                    Toast.makeText(this, getString(R.string.tip_not_owner), Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(this, DeviceSettingsActivity.class);
                intent.putExtra("ARG_LAN_OR_P2P", 0);
                intent.putExtra(ARG_PLAY_TITLE, mChannels.get(mDispChSel).playTitle);
                intent.putExtra(ARG_SERIAL_ID, mChannels.get(mDispChSel).playUid);
                intent.putExtra(ARG_PLAY_USERNAME, mChannels.get(mDispChSel).username);
                intent.putExtra(ARG_PLAY_PASSWORD, mChannels.get(mDispChSel).password);
                intent.putExtra(ARG_PLAY_CHANNEL, mChannels.get(mDispChSel).play_ch);
                ActivityUtils.startActivity(intent);
                break;
            }
            case R.id.id_portrait_ctrl_btn0: {
                // Picture and thumbnail share the same millisecond name in different directories.
                // The button is only enabled when storage_dir0 is set and the channel is live, per
                // updateCtrlBtnState.
                long timenow = System.currentTimeMillis();
                String pic_path = GlobalData.storage_dir0 + P2PDefines.RECORD_DIR + "/" + timenow + ".jpg";
                String thumb_path = GlobalData.storage_dir0 + P2PDefines.RECORD_THUMBNAIL_DIR + "/" + timenow + ".jpg";

                if (mChannels.get(mDispChSel).mRenderView != null) {

                    render_views[mDispChSel].shotScreen(pic_path, thumb_path);

                    // The notification id 6666 is checked again in its click handler before
                    // opening the saved picture.
                    NotificationMsg.show(this, 6666, R.drawable.logo_color,
                            getString(R.string.app_name), getString(R.string.tip_snap_success),
                            0, 0).setOnNotificationClickListener(new NotificationMsg.OnNotificationClickListener() {
                        @Override
                        public void OnClick(int notifyId) {
                            if (notifyId == 6666) {
                                Intent intent = new Intent(LTP2pNVRRealplayActivity.this, ImageViewerActivity.class);
                                intent.putExtra("ARG_IMG_PATH", pic_path);
                                ActivityUtils.startActivity(intent);
                            }
                        }
                    });
                }

                break;
            }
            case R.id.id_portrait_ctrl_btn2: {

                // Every other window's audio flag is cleared first, so at most one channel feeds
                // the shared player.
                for (int i = 0; i < CHN_NUM; i++) {
                    if (mDispChSel != i) {
                        mChannels.get(i).isAudioPlay = false;
                    }
                }

                PlayChannel playChannel = mChannels.get(mDispChSel);
                playChannel.isAudioPlay = !playChannel.isAudioPlay;

                // Turning sound on restarts the shared player with this stream's rate and channel
                // mask; turning it off only clears the flag, which stops OnPcmDataCB from feeding
                // the player.
                if (playChannel.isAudioPlay) {
                    if (playChannel.format != null) {
                        int channel_mask = playChannel.format.getAudioChannels() == 1 ?
                                AudioFormat.CHANNEL_OUT_MONO :
                                AudioFormat.CHANNEL_OUT_STEREO;
                        mAudioPlayer.StopPlay();
                        mAudioPlayer.StartPlay(
                                playChannel.format.getAudioSampleRate(),
                                channel_mask,
                                2);
                    }
                }
                updateCtrlBtnState();
                break;
            }
            case R.id.id_portrait_ctrl_btn1: {

                // A non-zero handle means recording: the file is closed, the timer thread stopped,
                // a toast shown under 5 seconds and the file opened in the video player.
                if (mChannels.get(mDispChSel).mRecHandle != 0) {

                    Emp4Muxer.Emp4MuxerClose(mChannels.get(mDispChSel).mRecHandle);
                    mChannels.get(mDispChSel).mRecHandle = 0;

                    if (mRecordTimeCheckThread != null) {
                        mRecordTimeCheckThread.interrupt();
                        mRecordTimeCheckThread = null;
                    }

                    long currentTime = System.currentTimeMillis();
                    if (currentTime - mChannels.get(mDispChSel).mStartRecTime < 5 * 1000) {
                        ToastUtils.showShort(R.string.record_duration_too_short);
                    }

                    Intent intent = new Intent(this, SimpleVideoPlayerActivity.class);
                    intent.putExtra("ARG_VIDEO_PATH", mChannels.get(mDispChSel).mRecFilePath);
                    ActivityUtils.startActivity(intent);
                } else {

                    // Recording needs the stream format, which arrives in onAVStreamFormat;
                    // without it the tap does nothing.
                    GlnkStreamFormat fmt = mChannels.get(mDispChSel).format;

                    if (fmt == null) {
                        Log.w(TAG, "Start record but stream format not get?");
                        return;
                    }

                    String timenow = String.valueOf(System.currentTimeMillis());
                    String thumb_path = GlobalData.storage_dir0 + P2PDefines.RECORD_THUMBNAIL_DIR + "/" + timenow + ".jpg";
                    render_views[mDispChSel].shotScreen(null, thumb_path);

                    String record_path = GlobalData.storage_dir0 + P2PDefines.RECORD_DIR + "/" + timenow + ".mp4";
                    // Video code 2 for H.265 and 1 otherwise. Audio is only added when the data
                    // type is 2; G711U maps to 11 and G711A to 12, both with 320-sample frames,
                    // and AAC maps to 10 with the 1024 default. Other audio formats keep -1 with
                    // hasAudio set.
                    int videoFormat = fmt.getVideofmt() == P2PDefines.GLNK_CODEC_H265 ? 2 : 1;
                    int audioFormat = -1;
                    int hasAudio = 0, audioFrameSize = 1024;

                    if (fmt.getDataType() == 2) {
                        hasAudio = 1;
                        if (fmt.getAudiofmt() == P2PDefines.GLNK_WAVE_FORMAT_G711U) {
                            audioFormat = 11;
                            audioFrameSize = 320;
                        } else if (fmt.getAudiofmt() == P2PDefines.GLNK_WAVE_FORMAT_G711A) {
                            audioFormat = 12;
                            audioFrameSize = 320;
                        } else if (fmt.getAudiofmt() == P2PDefines.WAVE_FORMAT_AAC) {
                            audioFormat = 10;
                        }
                    }

                    // Reset so the strictly increasing timestamp rule in onVideoData starts fresh
                    // for this file.
                    mChannels.get(mDispChSel).mPreFrameTimestamp = 0;
                    // The final argument uses the same 10 * 60 figure as the 10 * 60 * 1000 ms
                    // limit given to the timeout thread below.
                    mChannels.get(mDispChSel).mRecHandle = Emp4Muxer.Emp4MuxerOpen(record_path,
                            videoFormat,
                            fmt.getVideoWidth(),
                            fmt.getVideoHeight(),
                            fmt.getVideoFramerate(),
                            fmt.getVideoIFrameInterval(),
                            hasAudio,
                            audioFormat,
                            fmt.getAudioSampleRate(),
                            fmt.getAudioChannels(),
                            audioFrameSize,
                            10 * 60);

                    mChannels.get(mDispChSel).mRecFilePath = record_path;
                    mChannels.get(mDispChSel).mStartRecTime = System.currentTimeMillis();

                    Log.d(TAG, "New record handle:" + mChannels.get(mDispChSel).mRecHandle);

                    // A zero handle leaves onVideoData and onAudioData skipping the muxer, and the
                    // button keeps its idle icon.
                    if (mChannels.get(mDispChSel).mRecHandle == 0) {
                        Log.e(TAG, "Open record fail..");
                    } else {
                        // Here start a timer to calculate record duration
                        mRecordTimeCheckThread = new Thread(new RecordTimeoutCheckRunnable(mChannels.get(mDispChSel).mStartRecTime, 10 * 60 * 1000,
                                new RecordTimeoutCheckRunnable.RecordTimeoutListener() {
                                    @Override
                                    public void OnRecordTimeout() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showLong(R.string.record_reach_max_time);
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

                updateCtrlBtnState();
                break;
            }
            // Same toggle as a double-tap, between one window and four.
            case R.id.btn_split_window:
            case R.id.btn_split_window_fullscr: {
                // SPLIT-SWITCH
                if (mPlayChNum == 1) {
                    ChangeSplitViews(mDispChSel, 4);
                } else {
                    ChangeSplitViews(mDispChSel, 1);
                }

                updateCtrlBtnState();
                break;
            }
            case R.id.id_portrait_ctrl_btn3: {

                // Flips the requested stream between 0 and 1 (default 1) and reconnects, because
                // the stream choice is only passed at setMetaData time in _StartPlay.
                PlayChannel playChannel = mChannels.get(mDispChSel);
                if (playChannel.mPlayStream == 0) {
                    playChannel.mPlayStream = 1;
                } else {
                    playChannel.mPlayStream = 0;
                }

                _StartPlay(playChannel);
                updateCtrlBtnState();
                break;
            }

            // Leaving full screen and entering it only request an orientation; the layout change
            // itself happens in switchScreenOrientation through onConfigurationChanged.
            case R.id.fullscreen_back:
            case R.id.main_toolbar_iv_left:
                this.finish();
                break;
            case R.id.fullscreen_minimize:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.main_toolbar_iv_right:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.id_portrait_ctrl_btn4: {

                Log.i(TAG, "ptz ctrl btn click..");

                // PTZ controls open only for a live channel. In full screen the talk button is
                // hidden while they are open, since both sit at the right edge.
                if (mChannels.get(mDispChSel).isLivePlay) {
                    Log.i(TAG, "ptz ctrl btn click..");
                    if (ptz_ctrl_view.getVisibility() == View.GONE) {
                        ptz_ctrl_view.setVisibility(View.VISIBLE);
                        portrait_ctrl_btn4.setBackgroundResource(R.drawable.ptz_icon_selected);
                        if (isInFullScreen) {
                            ll_talk_fullscreen.setVisibility(View.GONE);
                        }
                    } else {
                        ptz_ctrl_view.setVisibility(View.GONE);
                        portrait_ctrl_btn4.setBackgroundResource(R.drawable.ptz_icon);
                        if (isInFullScreen) {
                            ll_talk_fullscreen.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    Log.d(TAG, "play not start, ptz not enable.");
                    ptz_ctrl_view.setVisibility(View.GONE);
                }

                break;
            }
            case R.id.id_portrait_ctrl_btn12:
                // All connections are closed before storage playback opens; onStop will then call
                // stopAll again.
                stopAll();
                Intent intent = new Intent(this, LTSDCardPlaybackActivity.class);
                intent.putExtra(ARG_PLAY_TITLE, mChannels.get(mDispChSel).playTitle);
                intent.putExtra(ARG_SERIAL_ID, mChannels.get(mDispChSel).playUid);
                intent.putExtra(ARG_PLAY_USERNAME, mChannels.get(mDispChSel).username);
                intent.putExtra(ARG_PLAY_PASSWORD, mChannels.get(mDispChSel).password);
                intent.putExtra(ARG_PLAY_CHANNEL, mChannels.get(mDispChSel).play_ch);
                ActivityUtils.startActivity(intent);
                break;

            // Tag holds the window index set in onCreate; the tap reconnects that window from
            // scratch.
            case R.id.id_get_timeout_layout0:
            case R.id.id_get_timeout_layout1:
            case R.id.id_get_timeout_layout2:
            case R.id.id_get_timeout_layout3:
                try {
                    int tag = (Integer) view.getTag();
                    PlayChannel playChannel = mChannels.get(tag);
                    _StartPlay(playChannel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the current resources' orientation; orientations other than landscape and portrait
        // leave the layout unchanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switchScreenOrientation(true);

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            switchScreenOrientation(false);
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // In full screen, back returns to portrait instead of closing, and it is swallowed
                // while the overlay animation runs.
                if (isInFullScreen) {
                    if (!onViewAnimate) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    return true;
                }

                break;
            // Volume keys change the media stream volume and are consumed so the system handler
            // does not also act.
            case KeyEvent.KEYCODE_VOLUME_UP:

                SystemInfoUtil.adjustMediaVolumeValue(this, true);
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:

                SystemInfoUtil.adjustMediaVolumeValue(this, false);
                return true;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    int mUserVisibility;
    Typeface mIconfont;

    /**
     * Resets every frame to the background for the current mode and removes padding. In
     * four-window view it then moves the selection and highlights it with 2dp padding in the
     * selected colour; in single view it returns before changing mDispChSel.
     */
    void ChangeSelectWin(int newSel) {

        Log.d(TAG, "ChangeSelectWin:" + newSel + " mDispChSel:" + mDispChSel);

        int padding = DensityUtils.dp2px(this, 2);

        for (int i = 0; i < CHN_NUM; i++) {
            render_layout[i].setBackgroundColor(isInFullScreen ? Color.rgb(10, 10, 10) : Color.rgb(240, 240, 240));
            render_layout[i].setPadding(0, 0, 0, 0);
        }

        if (mPlayChNum == 1) {
            return;
        }

        mDispChSel = newSel;

        render_layout[mDispChSel].setBackgroundColor(getResources().getColor(R.color.color_channel_win_selected_bg));
        render_layout[mDispChSel].setPadding(padding, padding, padding, padding);

        updateCtrlBtnState();
    }

    /**
     * mPlayChNum is set first because ChangeSelectWin and ChangeTitle read it. Single view stops
     * and hides every other window, plus the row not holding sel; windows 0 and 1 sit in line1,
     * and 2 and 3 in line2. Four-window view starts every window that has an NVR channel, except
     * sel, which keeps playing.
     */
    void ChangeSplitViews(int sel, int type) {
        mPlayChNum = type;

        if (mPlayChNum == 1) {
            for (int i = 0; i < CHN_NUM; i++) {
                if (i != sel) {
                    _StopPlay(mChannels.get(i));
                    render_layout[i].setVisibility(View.GONE);
                }
            }

            if (sel < 2) {
                play_win_line2.setVisibility(View.GONE);
            } else {
                play_win_line1.setVisibility(View.GONE);
            }
        } else {
            play_win_line1.setVisibility(View.VISIBLE);
            play_win_line2.setVisibility(View.VISIBLE);

            for (int i = 0; i < CHN_NUM; i++) {
                render_layout[i].setVisibility(View.VISIBLE);
                // The bound check leaves empty windows idle: with start 8 and 10 channels, windows
                // 0 and 1 play channels 8 and 9 while 2 and 3 stay stopped.
                if (i != sel && mPlayNVRChannelStart + i < mNVRTotalChannelNum) {
                    _StartPlay(mChannels.get(i));
                }
            }

            if (isPageIndicatorOpen) {
                int totalPage = (mNVRTotalChannelNum + mPlayChNum - 1) / mPlayChNum;
                int curPage = mPlayNVRChannelStart / mPlayChNum;
            }
        }
        // In four-window view this always moves the selection to window 0; in single view it
        // returns early and sel stays selected.
        ChangeSelectWin(0);
        updateCtrlBtnState();
        ChangeTitle();
    }

    /**
     * Rebuilds the root layout for the new orientation by detaching all children and re-adding a
     * different set. Landscape shows play_win full screen with overlay toolbar, bottom controls
     * and a right-edge talk button, then auto-hides them after 2 s. Portrait stacks toolbar,
     * padding area, video and bottom controls. After the next layout pass, the video rect is
     * fitted to 16:9 of the display width.
     */
    void switchScreenOrientation(boolean isLandscape) {
        Log.d(TAG, "switchScreenOrientation " + isLandscape);

        isInFullScreen = isLandscape;
        // After this call the full-screen toolbar and talk button only come back in landscape, and
        // the normal toolbar and padding area only in portrait.
        rootView.removeAllViews();

        // resetView with 0 undoes any slide offset left by earlier hide animations, so controls
        // start fully shown in landscape.
        isFullScreenCtrlShow = isLandscape;
        ToggleViewOutBound.resetView(fullscreen_toolbar, 0);
        ToggleViewOutBound.resetView(portrait_realplay_ctrl, 0);
        ToggleViewOutBound.resetView(ll_talk_fullscreen, 0);

        play_win.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on first call so the fitting runs once per orientation switch, not on
                // every later layout.
                play_win.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                Rect rectgle = new Rect();
                play_win.getGlobalVisibleRect(rectgle);
                // Integer math: a 1080-pixel-wide display gives 1080 * 9 / 16 = 607. If play_win
                // is 900 high, the rect gets a top margin of (900 - 607) / 2 = 146; a shorter
                // play_win fills and centres instead.
                int rlHeight = DensityUtils.getDisplayWidth(LTP2pNVRRealplayActivity.this) * 9 / 16;
                int pvH = rectgle.bottom - rectgle.top;
                if (pvH > rlHeight) {
                    int margin = (rectgle.bottom - rectgle.top - rlHeight) / 2;
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            rlHeight);
                    rlp.setMargins(0, margin, 0, 0);
                    play_rect_layout.setLayoutParams(rlp);
                } else {
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    play_rect_layout.setLayoutParams(rlp);
                }

                int bgColor = Color.rgb(240, 240, 240);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    bgColor = Color.rgb(10, 10, 10);
                }

                for (int i = 0; i < CHN_NUM; i++) {
                    render_layout[i].setBackgroundColor(bgColor);
                }

                // Reapplied after recolouring, so the selected window keeps its highlight colour
                // and padding.
                ChangeSelectWin(mDispChSel);
                Log.i(TAG, "onGlobalLayout finished");
            }
        });

        if (isLandscape) {

            // dark navigation bar, hide status bar
            SystemInfoUtil.setNavigationBarColor(this, ContextCompat.getColor(this, R.color.black));
            // The flags in effect before going full screen are saved so the portrait branch can
            // restore them.
            mUserVisibility = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout.LayoutParams lpp1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            rootView.addView(play_win, lpp);

            lpp1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            fullscreen_toolbar.setVisibility(View.VISIBLE);
            rootView.addView(fullscreen_toolbar, lpp1);

            fullscreen_toolbar.setBackground(getResources().getDrawable(R.drawable.full_screen_topbar_gradient_to_bottom));
            portrait_realplay_ctrl.setBackground(getResources().getDrawable(R.drawable.full_screen_topbar_gradient_to_top));

            portrait_split_1.setVisibility(View.GONE);
            portrait_split_2.setVisibility(View.GONE);
            ctrl_area2.setVisibility(View.GONE);

            RelativeLayout.LayoutParams ctlLp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            ctlLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            rootView.addView(portrait_realplay_ctrl, ctlLp);

            lpp1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lpp1.addRule(RelativeLayout.CENTER_VERTICAL);
            lpp1.setMargins(0, 0, DensityUtils.dp2px(this, 16), 0);
            ll_talk_fullscreen.setVisibility(View.VISIBLE);
            rootView.addView(ll_talk_fullscreen, lpp1);


            Handler handler = new Handler();
            // The check runs when the delay ends, so controls already hidden by a tap, or a switch
            // back to portrait, leave nothing to do.
            handler.postDelayed(new Runnable() {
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
        } else {
            SystemInfoUtil.setNavigationBarColor(this, ContextCompat.getColor(this, R.color.white));
            getWindow().getDecorView().setSystemUiVisibility(mUserVisibility);
            portrait_realplay_ctrl.setVisibility(View.VISIBLE);
            portrait_realplay_ctrl.setBackgroundColor(getResources().getColor(R.color.colorToolbarBg));
            portrait_split_1.setVisibility(View.VISIBLE);
            portrait_split_2.setVisibility(View.VISIBLE);
            ctrl_area2.setVisibility(View.VISIBLE);

            rootView.addView(toolbar_normal);

            RelativeLayout.LayoutParams lpp2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpp2.addRule(RelativeLayout.BELOW, R.id.id_toolbar_normal);
            rootView.addView(realplay_padding_area, lpp2);

            lpp2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            lpp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootView.addView(portrait_realplay_ctrl, lpp2);

            RelativeLayout.LayoutParams lpp3 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            lpp3.addRule(RelativeLayout.BELOW, R.id.id_realplay_padding_area);
            lpp3.addRule(RelativeLayout.ABOVE, R.id.id_portrait_realplay_ctrl);
            rootView.addView(play_win, lpp3);

            RelativeLayout.LayoutParams lpp4 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lpp4.addRule(RelativeLayout.BELOW, R.id.id_realplay_padding_area);
            rootView.addView(tip_traffic_attention_layout, lpp4);
        }

        updateCtrlBtnState();
        rootView.invalidate();
    }

    /**
     * Refreshes control icons and enabled states from the selected channel. Snapshot and record
     * work only while it is live and a storage directory exists, and the record icon follows the
     * muxer handle. The sound icon follows isAudioPlay, the quality icon mPlayStream with a
     * variant chosen by GetPlang, and the PTZ button ptz_support.
     */
    void updateCtrlBtnState() {
        if (isInFullScreen) {
            int color = getResources().getColor(R.color.player_ctrl_btn_color);
            fullscreen_back.setTextColor(color);
            fullscreen_minimize.setTextColor(color);

            if (ptz_ctrl_view.getVisibility() == View.VISIBLE) {
                ll_talk_fullscreen.setVisibility(View.GONE);
            }
        }

        if (mPlayChNum == 1) {
            btn_split_window.setBackgroundResource(R.drawable.split4);
            btn_split_window_fullscr.setBackgroundResource(R.drawable.split4);
        } else {
            btn_split_window.setBackgroundResource(R.drawable.split1);
            btn_split_window_fullscr.setBackgroundResource(R.drawable.split1);
        }

        portrait_ctrl_btn0.setBackgroundResource(R.drawable.capture_icon);

        if (mChannels.get(mDispChSel).isLivePlay && (GlobalData.storage_dir0 != null)) {
            portrait_ctrl_btn0.setEnabled(true);
            portrait_ctrl_btn1.setEnabled(true);

            if (mChannels.get(mDispChSel).mRecHandle != 0) {
                portrait_ctrl_btn1.setBackgroundResource(R.drawable.record_ing_icon);
            } else {
                portrait_ctrl_btn1.setBackgroundResource(R.drawable.record_icon);
            }
        } else {
            portrait_ctrl_btn1.setBackgroundResource(R.drawable.record_icon);
            portrait_ctrl_btn0.setEnabled(false);
            portrait_ctrl_btn1.setEnabled(false);
        }

        if (mChannels.get(mDispChSel).isAudioPlay) {
            portrait_ctrl_btn2.setBackgroundResource(R.drawable.sound_enable_icon);
        } else {
            portrait_ctrl_btn2.setBackgroundResource(R.drawable.sound_disable_icon);
        }

        if (mChannels.get(mDispChSel).mPlayStream == 0) {
            if (LTUserClient.GetPlang() == 1)
                portrait_ctrl_btn3.setBackgroundResource(R.drawable.hd_icon_cn);
            else
                portrait_ctrl_btn3.setBackgroundResource(R.drawable.hd_icon_en);
        } else {
            if (LTUserClient.GetPlang() == 1)
                portrait_ctrl_btn3.setBackgroundResource(R.drawable.low_icon_cn);
            else
                portrait_ctrl_btn3.setBackgroundResource(R.drawable.low_icon_en);
        }

        if (mChannels.get(mDispChSel).ptz_support) {
            portrait_ctrl_btn4_layout.setVisibility(View.VISIBLE);
        } else {
            portrait_ctrl_btn4_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Called for each decoded frame. Only the timestamp is written into the first 8 bytes of a
     * 16-byte native-order buffer handed to Render. The first frame of a channel cancels its
     * watchdog, which posts state 1 on the main thread, and marks the channel live. The loop stops
     * at the first channel whose decode handle matches.
     */
    @Override
    public void OnYuvDataCB(int decodeChn, int dataType, long timestamp, int y_width, int y_size, int Width, int Height) {
        ByteBuffer infos = ByteBuffer.allocate(16);
        infos.order(ByteOrder.nativeOrder());
        infos.putLong(timestamp);

        for (PlayChannel playChannel : mChannels) {
            if (playChannel.mDecodeChn != decodeChn) {
                continue;
            }

            if (playChannel.mRenderView != null) {
                playChannel.mRenderView.Render(infos.array(), 1,
                        y_width, Width, Height);
            }

            if (playChannel.mWaitStreamTask != null) {
                playChannel.mWaitStreamTask.cancel(true);
                playChannel.mWaitStreamTask = null;
            }

            if (!playChannel.isLivePlay)
                playChannel.isLivePlay = true;

            break;
        }
    }

    /**
     * Decoded audio goes to the shared player only for a channel with listening on and talk off.
     * The rate and channel arguments are unused because the player was configured at StartPlay.
     */
    @Override
    public void OnPcmDataCB(int audioDecodeChn, int dataType, byte[] pcm_data, int pcm_data_len, int channels, int samplesPerSec, int date_buff_len) {

        for (PlayChannel playChannel : mChannels) {
            if (playChannel.isAudioPlay && playChannel.mAudioDecodeChn == audioDecodeChn
                    &&
                    !playChannel.mIsTalkOpen) {

                AudioBuffer audioBuffer = new AudioBuffer(ByteBuffer.wrap(pcm_data), pcm_data_len);
                mAudioPlayer.AddPcmDataToPlay(audioBuffer);
            }
        }
    }

    /**
     * Encoded talk or text-to-speech packets go out on the connection whose encoder produced them.
     * The timestamp is the current millisecond clock cast to int, which keeps only its low 32
     * bits.
     */
    @Override
    public void OnAudioEncDataCB(int encChn, byte[] data, int len) {
        for (PlayChannel mpc : mChannels) {
            if (mpc.liveChannel != null) {

                if ((mpc.mIsTalkOpen && (encChn == mpc.mAudioEncChn)) ||
                        (mpc.mIsText2SpeechOpen && (encChn == mpc.mText2VoiceEncChn))
                        ) {
                    mpc.liveChannel.sendAudioData((int) System.currentTimeMillis(), data);
                    Log.d(TAG, "send audio packet. size:" + len);
                }
            }
        }
    }

    /**
     * Per-connection SDK listener, created anew by each _StartPlay and dropped by _StopPlay.
     * Callbacks arrive off the main thread, so they post EventBus messages instead of touching
     * views. It also holds the 6-second connect timer and the frame-continuity state used by
     * onVideoData.
     */
    class MyLiveDataSourceListener extends DataSourceListener2 {

        PlayChannel mChn = null;
        Timer mConnectingTimer = null;
        boolean waitkey = true;
        int pre_frameIndex = 0;

        /**
         * The timer starts as soon as the listener is built, before liveChannel.start. If nothing
         * cancels it, TRY_PLAY_AGAIN restarts the channel with a new listener and timer, and this
         * repeats with no count limit.
         */
        MyLiveDataSourceListener(PlayChannel chn) {
            mChn = chn;
            mConnectingTimer = new Timer();
            mConnectingTimer.schedule(new TimerTask() {
                public void run() {
                    Log.d(TAG, "connect timeout");
                    EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LTP2P_TRY_PLAY_AGAIN, mChn));
                }
            }, 6000);
        }

        @Override
        public void onConnecting() {
            Log.d(TAG, "onConnecting");
        }

        @Override
        public void onConnected(int isP2P, String ip, int port) {
            Log.d(TAG, "onConnected");
        }

        /**
         * Called from _StopPlay and onDisconnected so a stopped or failed connection does not
         * trigger a retry later.
         */
        public void stopTimeCheck() {

            try {
                if (mConnectingTimer != null) {
                    mConnectingTimer.cancel();
                }
                mConnectingTimer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onModeChanged(int isP2P, String ip, int port) {
            Log.d(TAG, "onModeChanged:" + isP2P);
        }

        @Override
        public void onDisconnected(int errcode) {
            Log.d(TAG, "onDisconnected errcode:" + errcode);

            // Only code 21 is handled; other disconnect codes are just logged.
            if (errcode == 21) {
                stopTimeCheck();
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LTP2P_DEV_NO_STREAM, mChn));
            }
        }

        @Override
        protected void onOpenVideoProcess(int state) {
            super.onOpenVideoProcess(state);
            String sProStateStr = "";

            // States 1 to 11 and 13 are logged with a fixed text; any other state logs its number.
            if (state == 1) {
                sProStateStr = "启动 p2p udp";
            } else if (state == 2) {
                sProStateStr = "启动 p2p tcp";
            } else if (state == 3) {
                sProStateStr = "启动conn fwdsvr流程";
            } else if (state == 4) {
                sProStateStr = "开始连接goosvr获取fwdsvr地址";
            } else if (state == 5) {
                sProStateStr = "开始连接fwdsvr";
            } else if (state == 6) {
                sProStateStr = "未从lbs获取到 goosvr addr";
            } else if (state == 7) {
                sProStateStr = "已连接到goosvr,开始请求fwd地址";
            } else if (state == 8) {
                sProStateStr = "连接goosvr 失败";
            } else if (state == 9) {
                sProStateStr = "已连接到goosvr,等待数据返回失败，重新连接goosvr";
            } else if (state == 10) {
                sProStateStr = "断开fwd连接";
            } else if (state == 11) {
                sProStateStr = "fwd已连接，开始发送登录设备请求";
            } else if (state == 13) {
                sProStateStr = "请求fwd连接失败";
            }

            if (!TextUtils.isEmpty(sProStateStr)) {
                Log.e(TAG, "sProStateStr:" + sProStateStr);
            } else {
                Log.e(TAG, "sProStateStr:" + state);
            }
        }

        @Override
        public void onReConnecting() {
            Log.e(TAG, "onReConnecting");
        }

        /**
         * Any authorization result cancels the connect timer. A result other than 1 retries once
         * through TRY_PLAY_AGAIN. Later failures with 0 or 2 open the auth-fail dialog, and other
         * codes do nothing. mTryCnt is not cleared by reset, so each window gets that single retry
         * once per screen instance.
         */
        @Override
        public void onAuthorized(int authResult) {
            Log.w(TAG, "onAuthorized result:" + authResult);
            try {
                if (mConnectingTimer != null) {
                    mConnectingTimer.cancel();
                    mConnectingTimer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String strMsg = ErrorCodeToStr.getAuthErrStrByErrcode(authResult);
                Log.w(TAG, "onAuthorized msg:" + strMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (authResult != 1) {
                if (mChn.mTryCnt < 1) {
                    EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LTP2P_TRY_PLAY_AGAIN, mChn));
                    mChn.mTryCnt += 1;
                } else {
                    if (authResult == 0 || authResult == 2) {
                        EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LTP2P_AUTH_FAIL, mChn.playUid));
                    }
                }
            }

            Log.w(TAG, "onAuthorized finished");
        }

        @Override
        public void onPermision(int permision) {

        }

        @Override
        public void onDataRate(int rate) {
            // The rate rides in VideoState's state field; Event divides it by 1024 for display.
            EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SREAMRATE_UPDATE, new VideoState(mChn.myIndex, rate)));
        }

        /**
         * Stores the stream format and rebuilds decoders to match it. Data type 0 enables video
         * only, 1 audio only, and any other value both. Existing decode handles are destroyed
         * first, so a repeated format message replaces them. Video uses codec flag 1 for H.265 and
         * 0 otherwise; audio uses 10 for G711U, 11 for G711A and 12 for AAC, and other formats are
         * only logged.
         */
        @Override
        public void onAVStreamFormat(byte[] strFormat) {

            Log.w(TAG, "onAVStreamFormat");

            GlnkStreamFormat fmt = GlnkStreamFormat.getGlnkStreamFormat(strFormat);

            Log.d(TAG, String.format("onAVStreamFormat dataType:%d \n video fmt:%d, framerate:%d, width:%d, height:%d, frameInterval:%d, autioFmt:%d, channels:%d, samplerate:%d",
                    fmt.getDataType(), fmt.getVideofmt(), fmt.getVideoFramerate(), fmt.getVideoWidth(), fmt.getVideoHeight(), fmt.getVideoIFrameInterval(),
                    fmt.getAudiofmt(), fmt.getAudioChannels(), fmt.getAudioSampleRate()));

            // The talk listener, sound toggle and record button all read this field, and it stays
            // null until this callback runs.
            mChn.format = fmt;

            boolean enableVideo = false;
            boolean enableAudio = false;

            int audioEncFmt = -1;

            if (fmt.getDataType() == 0) {
                enableVideo = true;
            } else if (fmt.getDataType() == 1) {
                enableAudio = true;
            } else {
                enableVideo = true;
                enableAudio = true;
            }

            if (mChn.mDecodeChn >= 0) {
                int ret = SJPlayController.getInstance().DestroyPlayChn(mChn.mDecodeChn);
                if (ret != 0) {
                    Log.e(TAG, "DestroyPlayChn fail " + mChn.mDecodeChn);
                }
                Log.i(TAG, "onStop DestroyPlayChn " + mChn.mDecodeChn);
                mChn.mDecodeChn = -1;
            }
            if (mChn.mAudioDecodeChn >= 0) {
                int ret = SJPlayController.getInstance().DestroyPlayChn(mChn.mAudioDecodeChn);
                if (ret != 0) {
                    Log.e(TAG, "DestroyPlayChn fail " + mChn.mAudioDecodeChn);
                }
                Log.i(TAG, "onStop DestroyPlayChn " + mChn.mAudioDecodeChn);
                mChn.mAudioDecodeChn = -1;
            }

            if (enableVideo) {

                mChn.mDecodeChn = SJPlayController.getInstance().CreateVideoPlayChn(
                        ((fmt.getVideofmt() == P2PDefines.GLNK_CODEC_H265) ? 1 : 0),
                        fmt.getVideoFramerate(),
                        fmt.getVideoWidth(),
                        fmt.getVideoHeight()
                );

                if (mChn.mDecodeChn < 0) {
                    Log.e(TAG, "CreateVideoPlayChn fail...debug here");
                } else {
                    Log.i(TAG, "CreateVideoPlayChn decode handle:" + mChn.mDecodeChn);
                }
            }

            if (enableAudio) {
                Log.i(TAG, "Audio is enable.");

                if (fmt.getAudiofmt() == P2PDefines.GLNK_WAVE_FORMAT_G711U) {
                    audioEncFmt = 10;
                } else if (fmt.getAudiofmt() == P2PDefines.GLNK_WAVE_FORMAT_G711A) {
                    audioEncFmt = 11;
                } else if (fmt.getAudiofmt() == P2PDefines.WAVE_FORMAT_AAC) {
                    audioEncFmt = 12;
                }

                if (audioEncFmt > 0) {
                    mChn.mAudioDecodeChn = SJPlayController.getInstance().CreateAudioPlayChn(
                            audioEncFmt,
                            fmt.getAudioSampleRate(),
                            fmt.getAudioSampleRate(),
                            fmt.getAudioChannels()
                    );

                    if (mChn.mAudioDecodeChn < 0) {
                        Log.e(TAG, "CreateAudioPlayChn fail...debug here");
                    }
                } else {
                    Log.e(TAG, "Unsupport audio format:" + fmt.getAudiofmt());
                }
            }
        }

        /**
         * Drops P-frames until an I-frame arrives, and again after any index gap. For example,
         * after frame 41 a P-frame 43 sets waitkey and is dropped, along with following P-frames,
         * until the next I-frame. I-frames are accepted whatever their index. Accepted frames go
         * to the decoder and, while recording, to the muxer.
         */
        @Override
        public void onVideoData(byte[] data, int framIndex, int timestamp, boolean isIFrame) {
            if (GlobalData.developMode) {
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.VIDEO_TIMESTAMP, timestamp));
            }

            long beginTime = System.currentTimeMillis();

            if (waitkey) {
                if (isIFrame == false) {
                    Log.e(TAG, "wait keyframe..");
                    return;
                } else {
                    waitkey = false;
                }
            } else {
                if (isIFrame == false) {
                    if (framIndex != pre_frameIndex + 1) {
                        waitkey = true;
                        Log.e(TAG, "Lost frame num:" + (framIndex - pre_frameIndex));
                        return;
                    }
                }
            }
            pre_frameIndex = framIndex;

            if (mChn.mDecodeChn >= 0) {
                SJPlayController.getInstance().AddCodecData(mChn.mDecodeChn, (isIFrame ? 1 : 0), data, data.length, timestamp);
            }

            if (mChn.mRecHandle != 0) {
                // The muxer gets strictly increasing video timestamps: a repeat or earlier value
                // becomes previous + 10, so 1000 after 1000 is written as 1010.
                if (timestamp <= mChn.mPreFrameTimestamp) {
                    timestamp = mChn.mPreFrameTimestamp + 10;
                }

                mChn.mPreFrameTimestamp = timestamp;
                Emp4Muxer.Emp4MuxerWriteVideoNALU(mChn.mRecHandle, (isIFrame ? 1 : 0), data, data.length, timestamp);
            }

            long endTime = System.currentTimeMillis();
            // Only a warning; frames taking over 50 ms are still processed.
            if (endTime - beginTime > 50) {
                Log.e(TAG, "onVideoData too long:" + (endTime - beginTime));
            }
        }

        @Override
        protected void onVideoDataByManu(byte[] sps_pps, byte[] nalu, int sps_pps_size, int nalu_size, int timestamp) {
            super.onVideoDataByManu(sps_pps, nalu, sps_pps_size, nalu_size, timestamp);
        }

        /**
         * Audio is decoded and muxed with the timestamp as received; unlike video it has no
         * key-frame gate and no timestamp adjustment.
         */
        @Override
        public void onAudioData(byte[] data, int timestamp) {

            if (mChn.mAudioDecodeChn >= 0) {
                SJPlayController.getInstance().AddCodecData(mChn.mAudioDecodeChn, 1, data, data.length, timestamp);
            }

            if (mChn.mRecHandle != 0) {
                Emp4Muxer.Emp4MuxerWriteAudio(mChn.mRecHandle, data, data.length, timestamp);
            }
        }

        /**
         * Handles XML control replies from the device. Only the first MESSAGE_HEADER and the first
         * element child of MESSAGE_BODY are read. That child is serialized to text, and a storage
         * reply whose device has capacity but is not mounted starts a toast and a 1-second
         * flashing of the storage button.
         */
        @Override
        public void onIOCtrlByManu(byte[] iocmd) {

            Log.d(TAG, "onIOCtrlByManu");

            String strTmp = new String(iocmd);

            Log.d(TAG, "onIOCtrlByManu :" + strTmp);

            if (strTmp.startsWith("<?xml")) {
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    try {
                        // Disallows DOCTYPE declarations so the reply cannot pull in DTDs or
                        // entities; a parser without this feature throws, the catch ignores it,
                        // and parsing continues with default settings.
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (Exception e) {
                        // parser does not support the feature
                    }
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document doc = builder.parse(new ByteArrayInputStream(iocmd));
                    NodeList msg_header = doc.getElementsByTagName("MESSAGE_HEADER");

                    Node node = msg_header.item(0);
                    if (node == null) {
                        Log.i(TAG, "not find msg header in xml!!");
                    }

                    Element node_header = (Element) node;
                    String cmd_type = node_header.getAttribute("Msg_type");
                    String msg_code = node_header.getAttribute("Msg_code");
                    String msg_flag = node_header.getAttribute("Msg_flag");

                    try {
                        NodeList body_nodes = doc.getElementsByTagName("MESSAGE_BODY");

                        if (body_nodes.getLength() > 0) {
                            Element body_header = (Element) body_nodes.item(0);
                            NodeList entry_nodes = body_header.getChildNodes();

                            for (int i = 0; i < entry_nodes.getLength(); i++) {
                                Node val_node = entry_nodes.item(i);
                                if (val_node.getNodeType() == Node.ELEMENT_NODE) {

                                    Element entry_header = (Element) val_node;

                                    StringWriter sw = new StringWriter();
                                    Transformer serializer = TransformerFactory.newInstance().newTransformer();
                                    serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

                                    PrintWriter print_writer = new PrintWriter(sw);
                                    serializer.transform(new DOMSource(entry_header), new StreamResult(print_writer));

                                    Log.i(TAG, "hell:" + sw.toString());

                                    // Only the low 24 bits are compared, so 0x010003F6 and
                                    // 0x000003F6 both give 1014. A non-numeric Msg_code throws and
                                    // is caught by the enclosing try.
                                    int iMsgCode = Integer.parseInt(msg_code) & 0xFFFFFF;

                                    // storage info reply
                                    if (iMsgCode == 1014) {
                                        NetSDK_Storage_Info data = (NetSDK_Storage_Info) new NetSDK_Storage_Info().fromXML(sw.toString());

                                        for (NetSDK_Storage_Info.DeviceInfo info : data.m_dev_list) {

                                            try {
                                                // Total must parse as a positive integer and Mounted
                                                // must be "0" to flag an error; a parse failure
                                                // skips only that device.
                                                int total_storage = Integer.valueOf(info.Total);
                                                boolean enable_device = !info.Mounted.equals("0");

                                                if (total_storage > 0 && !enable_device) {

                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ToastUtils.showShort(R.string.dev_store_error);
                                                        }
                                                    });

                                                    // Any earlier flash timer is cancelled so only one
                                                    // ever runs; _StopPlay cancels it as well.
                                                    if (mSDCardErrorFlash != null) {
                                                        mSDCardErrorFlash.cancel();
                                                    }
                                                    mSDCardErrorFlash = new Timer();
                                                    mSDCardErrorFlash.schedule(new TimerTask() {
                                                        @Override
                                                        public void run() {
                                                            // The first tick fires at once, making the count odd
                                                            // and setting the normal colour; the red colour
                                                            // appears on the next tick a second later.
                                                            mFlashTimes += 1;
                                                            if (mFlashTimes % 2 == 0) {
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        portrait_ctrl_btn12.setTextColor(mFlashWarnColor);
                                                                    }
                                                                });
                                                            } else {
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        portrait_ctrl_btn12.setTextColor(mFlashNormalColor);
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }, 0, 1000);
                                                    // Stops at the first faulty device so only one flash
                                                    // timer is started.
                                                    break;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // Ends the loop after the first element child of the body.
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "onIOCtrlByManu finished");
        }
    }

    /**
     * Tears down one window. The connection is stopped first so no more data reaches decoders that
     * are about to be destroyed. Then shared audio, decoders, encoders, recording and the watchdog
     * are released, and the channel is reset. Exceptions are swallowed so callers always continue.
     * On an idle channel every handle check fails, and only the shared player and recorder are
     * stopped.
     */
    void _StopPlay(PlayChannel chn) {
        Log.i(TAG, "Stop play of " + chn.myIndex);

        try {
            if (chn.liveChannel != null) {

                int ch = 0;
                if (chn.mAudioEncChn < 0) {
                    ch = chn.mText2VoiceEncChn;
                }

                GlnkChannel channel = chn.liveChannel;
                channel.stop();
                channel.release();
                chn.liveChannel = null;
                Log.i(TAG, "GlnkChannel stopped " + chn.myIndex);
                try {
                    chn.liveSourceListener.stopTimeCheck();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                chn.liveSourceListener = null;
            }

            // Player and microphone are shared across windows, so stopping any window also ends
            // listening or talking started on another.
            mAudioPlayer.StopPlay();
            StreamAudioRecorder.getInstance().stop();
            Log.i(TAG, "StreamAudioRecorder stopped " + chn.myIndex);

            if (chn.mDecodeChn >= 0) {
                int ret = SJPlayController.getInstance().DestroyPlayChn(chn.mDecodeChn);
                if (ret != 0) {
                    Log.e(TAG, "DestroyPlayChn fail " + chn.mDecodeChn);
                }
                Log.i(TAG, "onStop DestroyPlayChn " + chn.mDecodeChn);
                chn.mDecodeChn = -1;
            }
            if (chn.mAudioDecodeChn >= 0) {
                int ret = SJPlayController.getInstance().DestroyPlayChn(chn.mAudioDecodeChn);
                if (ret != 0) {
                    Log.e(TAG, "DestroyPlayChn fail " + chn.mAudioDecodeChn);
                }
                Log.i(TAG, "onStop DestroyPlayChn " + chn.mAudioDecodeChn);
                chn.mAudioDecodeChn = -1;
            }

            if (chn.mAudioEncChn >= 0) {
                int ret = SJPlayController.destroyAudioEncChn(chn.mAudioEncChn);
                if (ret != 0) {
                    Log.e(TAG, "destroyAudioEncChn fail, check here 1.");
                }
                chn.mAudioEncChn = -1;
            }

            if (chn.mText2VoiceEncChn >= 0) {
                int ret = SJPlayController.destroyAudioEncChn(chn.mText2VoiceEncChn);
                if (ret != 0) {
                    Log.e(TAG, "destroyAudioEncChn fail, check here 2.");
                }
                chn.mText2VoiceEncChn = -1;
            }

            // Closes a recording in progress the same way the record button does, but without
            // opening the video player.
            if (chn.mRecHandle != 0) {
                Emp4Muxer.Emp4MuxerClose(chn.mRecHandle);
                chn.mRecHandle = 0;

                if (mRecordTimeCheckThread != null) {
                    mRecordTimeCheckThread.interrupt();
                    mRecordTimeCheckThread = null;
                }

                long currentTime = System.currentTimeMillis();
                if (currentTime - chn.mStartRecTime < 5 * 1000) {
                    ToastUtils.showShort(R.string.record_duration_too_short);
                }
            }

            if (chn.mWaitStreamTask != null) {
                // Suppresses onCancelled's "playing" event, so a stop does not look like a first
                // frame arriving.
                chn.mWaitStreamTask.SetCancelSignalNotSend();
                chn.mWaitStreamTask.cancel(true);
            }
            chn.mWaitStreamTask = null;

            chn.reset();
        } catch (Exception e) {

        }

        try {
            if (mSDCardErrorFlash != null) {
                mSDCardErrorFlash.cancel();
                mSDCardErrorFlash = null;
            }
        } catch (Exception e) {

        }

        Log.i(TAG, "Stop finish of " + chn.myIndex);
    }

    /**
     * 20-second watchdog per connection attempt. onPreExecute posts state 0 to show buffering, and
     * running to completion posts -1 for timeout. Cancellation by OnYuvDataCB posts 1 for playing,
     * unless _StopPlay turned that signal off. Being static, it reaches the screen only through
     * EventBus.
     */
    private static class WaitStreamTask extends AsyncTask<Integer, String, String> {
        PlayChannel mPlayChannel;

        public WaitStreamTask(PlayChannel p) {
            mPlayChannel = p;
        }

        boolean mCancelSignalSend = true;

        public void SetCancelSignalNotSend() {
            mCancelSignalSend = false;
        }

        // 后台运行的子线程
        @Override
        protected String doInBackground(Integer... params) {
            // _StartPlay passes 20, so the task sleeps about 20 seconds in 1-second steps;
            // cancel(true) interrupts the sleep and the loop exits.
            int timeout = params[0];
            while (timeout-- > 0) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    break;
                }
            }
            return null;
        }

        /**
         * AsyncTask runs this only when the task was not cancelled, so a frame arriving in time
         * prevents the timeout event.
         */
        @Override
        protected void onPostExecute(String result) {
            //执行完毕后，更新UI
            Log.d(TAG, "异步操作执行结束，获取流超时" + result);

            VideoState obj = new VideoState(mPlayChannel.myIndex, -1);
            EventBus.getDefault().post(new EventMsg(EventMsg.VIDEO_PLAY_STATE_CHANGE, obj));
        }

        @Override
        protected void onCancelled() {

            if (mCancelSignalSend) {
                VideoState obj = new VideoState(mPlayChannel.myIndex, 1);
                EventBus.getDefault().post(new EventMsg(EventMsg.VIDEO_PLAY_STATE_CHANGE, obj));
            }
        }

        @Override
        protected void onPreExecute() {
            VideoState obj = new VideoState(mPlayChannel.myIndex, 0);
            EventBus.getDefault().post(new EventMsg(EventMsg.VIDEO_PLAY_STATE_CHANGE, obj));
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }
    }

    /**
     * Opens or reopens one window's connection. It hides the retry overlay, tears down any
     * previous session and builds a fresh listener, which starts the 6-second timer, and a
     * GlnkChannel. setMetaData and start results are only logged. The 20-second watchdog runs on
     * the thread-pool executor, so several windows' watchdogs run at the same time rather than one
     * after another.
     */
    void _StartPlay(PlayChannel playChannel) {

        try {
            gettimeout_layouts[playChannel.myIndex].setVisibility(View.GONE);

            _StopPlay(playChannel);

            playChannel.liveSourceListener = new MyLiveDataSourceListener(playChannel);
            playChannel.liveChannel = new GlnkChannel(playChannel.liveSourceListener);
            int resultCode = playChannel.liveChannel.setMetaData(
                    playChannel.playUid,
                    playChannel.username,
                    playChannel.password,
                    playChannel.play_ch,
                    playChannel.mPlayStream,
                    2);
            Log.i(TAG, "setMetaData result:" + resultCode);

            resultCode = playChannel.liveChannel.start();
            Log.i(TAG, "start result:" + resultCode);

            Log.i(TAG, "live start!!" + playChannel.playUid + " " + playChannel.username);

            playChannel.mWaitStreamTask = new WaitStreamTask(playChannel);
            playChannel.mWaitStreamTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 20);
        } catch (Exception e) {
            e.printStackTrace();
        }

        updateCtrlBtnState();
    }

    /**
     * Everything one window needs: decoder, encoder and muxer handles, where -1 or 0 means none,
     * the connection and its listener, the stream format, credentials, recorder channel and UI
     * flags. _StopPlay releases the handles before calling reset.
     */
    public class PlayChannel {

        public int myIndex = 0;
        int mTryCnt = 0;
        public ZoomableTextureView mRenderView = null;
        public int mDecodeChn = -1;
        public int mAudioDecodeChn = -1;
        public int mAudioEncChn = -1;
        public int mText2VoiceEncChn = -1;
        public long mRecHandle = 0;
        public int mPreFrameTimestamp = 0;
        public long mStartRecTime = 0;
        public String mRecFilePath = "";
        public boolean mIsTalkOpen = false;
        public boolean mIsText2SpeechOpen = false;
        /**
         * 0 and 1 select the two streams passed to setMetaData; updateCtrlBtnState shows the HD
         * icon for 0 and the low icon for 1.
         */
        public int mPlayStream = 1;
        public boolean isLivePlay = false;
        public boolean isAudioPlay = false;
        /**
         * Consecutive zero-rate reports and remaining speed-overlay reports, used by the
         * SREAMRATE_UPDATE handler.
         */
        public int mNoStreamTimes = 0;
        public int mSpeedShowTimes = 0;
        public String playTitle = "";
        public String playUid = "";
        public String username = "";
        public String password = "";
        public int play_ch = 0;
        public GlnkChannel liveChannel = null;
        public MyLiveDataSourceListener liveSourceListener = null;
        public GlnkStreamFormat format = null;
        public boolean ptz_support = true;
        public boolean owner = true;
        public boolean tts_support = false;

        WaitStreamTask mWaitStreamTask = null;

        // 缩放拖拽相关
        public float scaleFactor = 1.0f;//缩放系数
        public int moveSpacingX = 0;//位移坐标
        public int moveSpacingY = 0;
        int preMoveSpacingX = 0;//位移坐标
        int preMoveSpacingY = 0;
        float beginScaleFactor = 1.0f;//缩放系数
        float beginScaleSpacing = 0.0f;
        float beginMovePosX = 0.0f;//拖拽点
        float beginMovePosY = 0.0f;
        boolean isScaleIng = false;//是否处于缩放状态
        public long FirstClickTime = 0;//第一次按下的时间
        LinearLayout mBufferingTipLayout = null;

        PlayChannel(ZoomableTextureView v, int myIndex, LinearLayout layout) {
            mRenderView = v;
            this.myIndex = myIndex;
            mBufferingTipLayout = layout;
            reset();
        }

        /**
         * Clears the format, talk flags, overlay counter, zoom and drag values and the live and
         * sound flags. Handles are left to _StopPlay; stream choice, credentials, recorder
         * channel, mTryCnt and mNoStreamTimes also survive. Runs in the constructor and at the end
         * of each _StopPlay.
         */
        public void reset() {
            format = null;
            mIsTalkOpen = false;
            mIsText2SpeechOpen = false;
            mSpeedShowTimes = 0;

            scaleFactor = 1.0f;//缩放系数
            moveSpacingX = 0;//位移坐标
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
    }
}
