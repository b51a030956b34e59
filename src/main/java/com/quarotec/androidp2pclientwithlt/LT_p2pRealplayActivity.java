/*
 * Plays a live video stream from one device, named by the intent's uid extra, in a view that fills
 * the screen in landscape and the top half in portrait. Each onResume builds a renderer, a
 * GlnkDataSource with the device's credentials and a GlnkPlayer, and onPause stops and releases
 * the player. Size and layout changes travel through EventBus: the renderer's size callback and
 * changeLayout both post an EventMsg that Event handles on the main thread. That handler resizes
 * the view through the shared rect and refits the video matrix, so rect, h and the last frame size
 * are the state these steps share.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;

import glnk.media.AView;
import glnk.media.AViewRenderer;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LT_p2pRealplayActivity extends BaseActivity implements VideoRenderer.OnVideoSizeChangedListener, GlnkDataSourceListener {
    public final static String TAG = "LT_p2pRealplayActivity";

    /**
     * Intent extra key for the device uid that onResume looks up in DeviceManager.
     */
    public static final String ARG_GID = "arg_gid";

    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;

    @BindView(R.id.video_window0)
    RelativeLayout video_window0;

    /**
     * Created in onCreate and added to video_window0 with RelativeLayout params. The later layout
     * steps cast its params back to RelativeLayout.LayoutParams, which holds because of how it was
     * added.
     */
    private AView mVideoView0 = null;

    private GlnkPlayer player0 = null;

    private VideoRenderer renderer0 = null;

    GlnkDataSource mSource0 =null;

    /**
     * Video window area in pixels, filled by initVideoWindowLayout. Left and top are always 0
     * there, so right and bottom act as width and height; initMatrix fits frames into this area.
     */
    private Rect rect = new Rect();
    private int screenWidth;
    private int screenHeight;
    /**
     * Divisor applied to screen height: 1 in landscape gives the full height, 2 in portrait gives
     * half, so a 1920-pixel-tall portrait screen yields a 960-pixel window.
     */
    int h = 1;
    /**
     * Last frame size reported by the renderer. It is 0 until the first size change, which keeps a
     * layout change from refitting before any frame size is known.
     */
    private int lastVideoWidth;
    private int lastVideoHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lt_p2p_realplay);
        ButterKnife.bind(this);

        // Registered before changeLayout posts its layout event, so this activity receives that
        // event.
        EventBus.getDefault().register(this);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);

        mVideoView0 = new AView(this);
        mVideoView0.setBackgroundColor(Color.BLACK);

        RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.bottomMargin = 0;
        mVideoView0.setBackgroundResource(R.color.colorGray);
        // The view must be attached here, before changeLayout, because the layout event it posts
        // leads to setVideowindowLayoutParams reading this view's layout params.
        video_window0.addView(mVideoView0,layoutParams);

        changeLayout(getResources().getConfiguration());


        Log.e(TAG,"onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Log.w(TAG,"onDestroy");
    }

    @Override
    protected void onResume() {
        super.onResume();
        String uid = getIntent().getStringExtra(ARG_GID);

        DeviceManager.Device device = DeviceManager.getInstance().findDeviceFromUid(uid);
        // Without a matching device, no renderer, source or player is built for this resume.
        if(device == null) {
            Log.e(TAG,"Not find this device???");
            return;
        }
        // An offline state is only logged; the player is still created and started.
        if(device.loginState == -1001){
            Log.e(TAG,"This device is offline.");
        }

        // A new renderer, source and player are built on every resume, since onPause releases the
        // player. The layout handler also refits through renderer0.
        renderer0 = new AViewRenderer(this,mVideoView0);
        renderer0.setOnVideoSizeChangedListener(this);

        Log.e(TAG,uid + " " + device.username);
        mSource0 = new GlnkDataSource(DeviceManager.getInstance().getGClient());
        mSource0.setGlnkDataSourceListener(this);
        mSource0.setMetaData(uid, device.username,device.password,0,0,2);
        mSource0.setTalkVolue(1.0);

        player0 = new GlnkPlayer();
        player0.prepare();
        player0.setDataSource(mSource0);
        player0.setDisplay(renderer0);
        player0.start();

    }

    @Override
    protected void onPause() {
        super.onPause();

        // no player is created when the device was not found
        if (player0 != null) {
            player0.stop();
            player0.release();
            // Clearing the reference means a later resume that finds no device leaves nothing for
            // the next pause to release again.
            player0 = null;
        }
    }

    /**
     * All GlnkDataSourceListener callbacks are empty except onIOCtrl and onConnecting, which only
     * log.
     */
    @Override
    public void onAppVideoFrameRate(int rate) {

    }

    @Override
    public void onAuthorized(int result) {

    }

    @Override
    public void onConnected(int mode, String ip, int port) {

    }

    @Override
    public void onDataRate(int rate) {

    }

    @Override
    public void onDisconnected(int errCode) {

    }

    @Override
    public void onEndOfFileCtrl(int result) {

    }

    @Override
    public void onGetFwdAddr(int result, String ip, int port) {

    }

    @Override
    public void onIOCtrl(int type,byte[] data) {
        Log.e(TAG,"onIOCtrl:"+type);
    }

    @Override
    public void onIOCtrlByManu(byte[] data) {

    }

    @Override
    public void onConnecting() {
        Log.e(TAG,"onConnecting..");
    }

    @Override
    public void onJsonDataRsp(byte[] data) {

    }

    @Override
    public void onLocalFileEOF() {

    }

    @Override
    public void onLocalFileOpenResp(int result,int fileSize) {

    }

    @Override
    public void onLocalFilePlayingStamp(int stamp) {

    }

    @Override
    public void onModeChanged(int mode, String ip, int port) {

    }

    @Override
    public void onOpenVideoProcess(int progress) {

    }

    @Override
    public void onPermision(int permission) {

    }

    @Override
    public void onReConnecting() {

    }

    @Override
    public void onRemoteFileCtrlResp2(int result, int value) {

    }

    @Override
    public void onRemoteFileEOF() {

    }

    @Override
    public void onRemoteFileResp(int result, int value1, int value2) {

    }

    @Override
    public void onTalkingResp(int result) {

    }

    @Override
    public void onVideoFrameRate(int rate) {

    }

    @Override
    public void onVideoSizeChanged(VideoRenderer videoRenderer, int width, int height) {
        // Wraps the renderer and the new frame size in an EventMsg and posts it, so the matrix
        // work in Event runs on the main thread whichever thread this callback arrives on.
        EventMsg.VideoWinSizeChange videoWinSizeChange = new EventMsg.VideoWinSizeChange();
        videoWinSizeChange.renderer = videoRenderer;
        videoWinSizeChange.width = width;
        videoWinSizeChange.height = height;
        EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.VIDEO_WIN_SIZE_CHANGE,videoWinSizeChange));
    }

    /**
     * Receives every EventMsg posted on the default bus while registered and acts only on the two
     * types below; any other type falls through the switch unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {

        Log.e(TAG,"event come..");
        switch(msg._msg_type) {

            case EventMsg.VIDEO_WIN_SIZE_CHANGE: {
                EventMsg.VideoWinSizeChange videoWinSizeChange = (EventMsg.VideoWinSizeChange)msg._msg_body;
                // The cast holds for renderer0, which onResume creates as an AViewRenderer.
                AViewRenderer renderer = (AViewRenderer)videoWinSizeChange.renderer;
                lastVideoWidth = videoWinSizeChange.width;
                lastVideoHeight = videoWinSizeChange.height;
                Matrix matrix = renderer.getMatrix();
                initMatrix(matrix,videoWinSizeChange.width,videoWinSizeChange.height);
            }
            break;
            case EventMsg.VIDEO_LAYOUT_CHANGE:
                initVideoWindowLayout();
                // Skipped until onResume has made a renderer and a frame size has arrived; the
                // layout event posted from onCreate comes before both.
                if (renderer0 != null && lastVideoWidth > 0 && lastVideoHeight > 0) {
                    initMatrix(((AViewRenderer)renderer0).getMatrix(), lastVideoWidth, lastVideoHeight);
                }
                break;
        }
    }

    // fits the video into the window and centres it
    private void initMatrix(Matrix matrix, int videoWidth, int videoHeight) {

        // Reset first so each call starts from identity, rather than compounding earlier scales
        // and shifts.
        matrix.reset();
        Log.e(TAG,"videoWidth = "+ videoWidth + ",videoHeight = " +videoHeight);
        int winWidth,winHeight;
        winWidth = rect.right;
        winHeight = rect.bottom;

        Log.e(TAG,"winWidth = "+ winWidth + ",winHeight = " + winHeight);

        // Scaling happens only when the frame is larger than the window on some axis. A smaller
        // frame keeps its pixel size and is just centred: 640x480 in a 1080x960 window shifts by
        // 220 and 240.
        if (videoWidth > winWidth || videoHeight > winHeight) {
            // Compares aspect ratios by cross-multiplying in long so large sizes cannot overflow
            // int. For a 1920x1080 frame in a 1080x960 window, 1,843,200 beats 1,166,400, so width
            // limits: the scale is 0.5625, the height becomes 607.5, and the frame shifts down by
            // 176.25.
            if ((long) videoWidth * winHeight > (long) videoHeight * winWidth) {
                float scaleRatio = 1.0f * winWidth / videoWidth;
                matrix.postScale(scaleRatio, scaleRatio);

                matrix.postTranslate(0,(winHeight-videoHeight*scaleRatio)/2.0f);
            } else {
                // Here height limits, so the frame fills the window height and is centred
                // horizontally.
                float scaleRatio = 1.0f * winHeight/ videoHeight;
                matrix.postScale(scaleRatio, scaleRatio);
                matrix.postTranslate((winWidth-videoWidth*scaleRatio)/2.0f,0);
            }
        } else {
            matrix.postTranslate((winWidth -videoWidth)/2.0f,(winHeight-videoHeight)/2.0f);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the toolbar, status bar and window size for the new orientation.
        changeLayout(newConfig);
    }

    private void changeLayout(Configuration newConfig) {

        // Orientations other than landscape and portrait leave h and the toolbar as they are, but
        // still post the layout event.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e(TAG, "横屏");
            h = 1;
            hideStatusBar(true);
            toolbar_normal.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            h = 2;
            Log.e(TAG, "竖屏");
            hideStatusBar(false);
            toolbar_normal.setVisibility(View.VISIBLE);
        }

        // Handled in Event, which resizes the window from h and refits the current frame.
        EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.VIDEO_LAYOUT_CHANGE,null));
    }

    private void hideStatusBar(boolean isFull) {
        if(isFull) {
            WindowManager.LayoutParams attr =  getWindow().getAttributes();
            attr.flags = attr.flags |  WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attr);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr =  getWindow().getAttributes();
            attr.flags = attr.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attr);
        }
    }

    private void initVideoWindowLayout() {
        // Sizes the window from the display metrics at full width and height divided by h; a
        // 1080x1920 portrait screen gives rect 0,0,1080,960.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        rect.left = 0;
        rect.top = 0;
        rect.right = screenWidth;
        int realplay_window_height = screenHeight;
        rect.bottom = realplay_window_height/h;
        setVideowindowLayoutParams(rect);
    }

    private void setVideowindowLayoutParams(Rect rect) {

        RelativeLayout.LayoutParams layoutParams0 = (RelativeLayout.LayoutParams)mVideoView0.getLayoutParams();
        layoutParams0.leftMargin = rect.left;
        layoutParams0.topMargin = rect.top;
        layoutParams0.width = rect.right;
        layoutParams0.height = rect.bottom;

        mVideoView0.setLayoutParams(layoutParams0);

        // After the rect is copied into the params, this sets zero margins with the same width and
        // height, so the view sits at the window's top-left.
        videoviewLocateTo(rect.right,rect.bottom);
    }

    private void videoviewLocateTo(int winWidth, int winHeight) {

        RelativeLayout.LayoutParams layoutParams0 = (RelativeLayout.LayoutParams)mVideoView0.getLayoutParams();
        layoutParams0.leftMargin = 0;
        layoutParams0.topMargin = 0;
        layoutParams0.width = winWidth;
        layoutParams0.height = winHeight;

        mVideoView0.setLayoutParams(layoutParams0);
    }
}
