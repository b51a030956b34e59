/*
 * Plays a live video stream either over a P2P link or from a LAN device, showing a waiting text
 * until the first decoded frame arrives. startPlayP2p opens a GlnkChannel whose listener creates a
 * decoder channel when the stream format arrives and feeds it frames. After any gap in the frame
 * sequence, the listener drops frames until the next key frame. startPlayLan hands the render view
 * to LanDeviceManager instead. Decoded frames come back through OnYuvDataCB, which renders them
 * and posts a stream-come event. Both start methods need onCreateView to have run first, because
 * they use the text view, the render view and the private event bus; a timeout event stops
 * playback and turns the waiting text into a retry button.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quarotec.androidp2pclientwithlt.DialogTimeoutChecker;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.LanDeviceManager;
import com.quarotec.androidp2pclientwithlt.LanDeviceRealplayerActivity;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.sjplaycontroller.SJPlayController;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkStreamFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ua.polohalo.zoomabletextureview.ZoomableTextureView;

public class RealStreamPlayerFragment extends Fragment implements SJPlayController.DataCBListener, View.OnClickListener {
    public static final String TAG = "RealStreamPlayer";

    ZoomableTextureView render_view0;
    TextView tv_wait_stream;
    View mView;
    EventBus mEvBus;

    /**
     * Holds the device id for P2P or the IP address for LAN, and is reused by onClick to restart
     * the same stream.
     */
    String mGid;
    long lUser;
    /**
     * Selects which transport stopPlay tears down and which start method onClick retries.
     */
    boolean isP2p=false;
    int mChannel = 0;
    String mUsername;
    String mPassword;

    DialogTimeoutChecker timeoutChecker = null;
    MyLiveDataSourceListener mLiveSourceListener = null;
    GlnkChannel mLiveChannel=null;
    LanDeviceRealplayerActivity.LanPlayChannel mLanChn;
    /**
     * A value of -1 means no decoder channel exists; OnYuvDataCB compares incoming channels
     * against this to pick this fragment's frames.
     */
    private int mDecodeChn=-1;

    /**
     * Stores the arguments so onClick can restart with the same values, clamping a negative
     * channel to 0 (for example -1 becomes 0). Creating and starting the channel happens under
     * GlobalData.ltApiLocker, the same lock that stopPlay's release thread takes. Always returns
     * 0.
     */
    public int startPlayP2p(String gid, int chn, String user, String pwd){
        isP2p=true;
        mGid = gid;
        mChannel = chn < 0 ? 0 : chn;
        mUsername = user;
        mPassword = pwd;
        startPlayTimeCheck();
        mLiveSourceListener = new MyLiveDataSourceListener();
        synchronized (GlobalData.ltApiLocker) {
            mLiveChannel = new GlnkChannel(mLiveSourceListener);
            mLiveChannel.setMetaData(mGid, mUsername, mPassword, mChannel, 1, 2);
            mLiveChannel.start();
        }
        Log.d(TAG, "p2p stream start");

        return 0;
    }

    /**
     * The LanPlayChannel wraps the render view, and its mDecodeChn is later matched in
     * OnYuvDataCB. Always returns 0.
     */
    public int startPlayLan(String ip, long user){
        isP2p = false;
        mGid = ip;
        lUser = user;

        startPlayTimeCheck();

        mLanChn = new LanDeviceRealplayerActivity.LanPlayChannel(render_view0, null);
        LanDeviceManager.getInstance().startPlay(mGid, 1, mLanChn);

        Log.d(TAG, "Lan stream start");

        return 0;
    }

    /**
     * Setting mIsWaitingStream makes the first decoded frame get reported exactly once. Clearing
     * the click listener stops the waiting text from triggering a retry during the wait. The
     * timeout callback posts to the private bus rather than touching views, so Event handles it on
     * the main thread.
     */
    void startPlayTimeCheck(){
        mIsWaitingStream = true;
        tv_wait_stream.setOnClickListener(null);
        tv_wait_stream.setText(R.string.pd_wait_stream);

        timeoutChecker = DialogTimeoutChecker.createChecker(getActivity(), tv_wait_stream, new DialogTimeoutChecker.OnTimeOutListener() {
            @Override
            public void onTimeOut(Object context) {
                mEvBus.post(EventMsg.NewMsg(EventMsg.SIMPLAY_PLAY_TIMEOUT, ""));
            }
        });
        // The checker is started with a limit of 10000; if no frame clears it first,
        // SIMPLAY_PLAY_TIMEOUT is posted.
        timeoutChecker.start(10000);
    }

    /**
     * Cleared by the first OnYuvDataCB after a start, so the stream-come events fire once per
     * start.
     */
    boolean mIsWaitingStream = false;
    /**
     * Stops the timeout checker so a late timeout cannot fire, destroys the decoder channel, then
     * tears down only the transport selected by isP2p. Each step checks for null or -1, so it can
     * run when nothing is playing. Always returns true.
     */
    public boolean stopPlay(){
        Log.i(TAG, "Stop play");

        try {
            if(timeoutChecker!=null){
                timeoutChecker.stop();
            }
            timeoutChecker=null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i(TAG, "mDecodeChn:" + mDecodeChn);
        if (mDecodeChn >= 0) {
            if (SJPlayController.getInstance().DestroyPlayChn(mDecodeChn) != 0)
                Log.e(TAG, "DestroyPlayChn fail!");
            Log.i(TAG, "DestroyPlayChn mDecodeChn");
            mDecodeChn = -1;
        }
        if(isP2p) {
            // Copying the channel into a final local lets the field be cleared at once, while the
            // new thread still releases that instance. stop runs on the caller's thread; release
            // runs holding ltApiLocker, so it cannot overlap a channel being created in
            // startPlayP2p.
            final GlnkChannel tmpChn = mLiveChannel;
            if (tmpChn != null) {
                tmpChn.stop();
                mLiveChannel = null;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (GlobalData.ltApiLocker) {
                            tmpChn.release();
                        }
                    }
                }).start();
            }
        }
        else{
            if(mLanChn!=null){
                LanDeviceManager.getInstance().stopPlay(mLanChn);
                mLanChn = null;
            }

        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_real_stream_player, container, false);

        render_view0 = (ZoomableTextureView)mView.findViewById(R.id.render_view0);
        tv_wait_stream=(TextView)mView.findViewById(R.id.tv_wait_stream);

        // A bus built per view, so timeout and stream-come events reach only this fragment; it
        // must be registered before any start call posts to it.
        mEvBus = EventBus.builder().build();
        mEvBus.register(this);

        render_view0.setViewMode(1);
        // Decoded frames reach OnYuvDataCB only while this listener is set; it is cleared in
        // onDestroyView.
        SJPlayController.getInstance().SetDataCbListener(this);

        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        SJPlayController.getInstance().SetDataCbListener(null);

        mEvBus.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mEvBus.unregister(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Receives P2P stream callbacks. waitkey starts true, so decoding begins at a key frame;
     * pre_frameIndex holds the frameType of the last accepted frame.
     */
    class MyLiveDataSourceListener extends DataSourceListener2 {

        boolean waitkey=true;
        int pre_frameIndex=0;
        @Override
        public void onConnecting() {

        }

        @Override
        public void onConnected(int mode, String remoteIP, int localUdpPort) {

        }

        @Override
        public void onDisconnected(int i) {

        }

        @Override
        public void onReConnecting() {
            Log.e(TAG, "onReConnecting");
        }

        @Override
        public void onAuthorized(int permission) {
            Log.w(TAG, "onAuthorized result:"+permission);

        }

        @Override
        public void onModeChanged(int mode, String message, int internetBytesPerSecond) {
            Log.d(TAG, "onModeChanged:"+mode);
        }

        @Override
        public void onAVStreamFormat(byte[] data) {
            GlnkStreamFormat streamFormat = GlnkStreamFormat.getGlnkStreamFormat(data);

            Log.d(TAG, String.format("onAVStreamFormat dataType:%d \n video fmt:%d, framerate:%d, width:%d, height:%d, frameInterval:%d, autioFmt:%d, channels:%d, samplerate:%d",
                    streamFormat.getDataType(), streamFormat.getVideofmt(), streamFormat.getVideoFramerate(),
                    streamFormat.getVideoWidth(), streamFormat.getVideoHeight(), streamFormat.getVideoIFrameInterval(),
                    streamFormat.getAudiofmt(), streamFormat.getAudioChannels(), streamFormat.getAudioSampleRate()));
            // A data type of 1 is treated as non-video and ignored; any other type recreates the
            // decoder.
            boolean isVideo=streamFormat.getDataType()!=1;
            if(isVideo){
                // The previous decoder is destroyed first, so a repeated format message does not
                // leave the old channel open.
                if (mDecodeChn >= 0) {
                    if (SJPlayController.getInstance().DestroyPlayChn(mDecodeChn) != 0)
                        Log.e(TAG, "DestroyPlayChn fail!");
                    mDecodeChn = -1;
                }
                // The codec selector is 1 for H265 and 0 otherwise; frame rate and size come from
                // the reported format.
                mDecodeChn = SJPlayController.getInstance().CreateVideoPlayChn(
                        streamFormat.getVideofmt() == P2PDefines.GLNK_CODEC_H265 ? 1 : 0,
                        streamFormat.getVideoFramerate(),
                        streamFormat.getVideoWidth(),
                        streamFormat.getVideoHeight());
                if (mDecodeChn < 0) {
                    Log.e(TAG, "CreateVideoPlayChn fail...debug here");
                }
                Log.i(TAG, "create mDecodeChn:" + mDecodeChn);
            }

        }

        @Override
        protected void onVideoDataByManu(byte[] data, byte[] data1, int i, int i1, int i2) {
            super.onVideoDataByManu(data, data1, i, i1, i2);
        }

        @Override
        public void onAudioData(byte[] data, int i) {
        }

        /**
         * Frames are accepted only when they continue the sequence. For example, after accepting
         * frameType 5, a frame with 6 passes, while a non-key frame with 8 logs "Lost frame num:3"
         * and sets waitkey. Every frame is then dropped until a key frame arrives, and a key frame
         * always passes and restarts the sequence.
         */
        @Override
        public void onVideoData(byte[] data, int frameType, int frameSeq, boolean iKey) {
            if(waitkey) {
                if(iKey) {
                    waitkey = false;
                }
                else{
                    Log.e(TAG, "wait keyframe..");
                    return;
                }
            }
            else{
                if(iKey || frameType==pre_frameIndex+1) {
                }
                else{
                    //lost frame.. need wait key
                    waitkey=true;

                    Log.e(TAG, "Lost frame num:"+(frameType-pre_frameIndex));
                    return;
                }
            }

            pre_frameIndex = frameType;

            // Frames accepted before a decoder exists are discarded, although pre_frameIndex still
            // advances.
            if(mDecodeChn>=0)
                SJPlayController.getInstance().AddCodecData(mDecodeChn,iKey?1:0, data, data.length, frameSeq);
        }

        @Override
        public void onDataRate(int bytesPerSecond) {

        }

        @Override
        public void onIOCtrlByManu(byte[] bytes) {

        }

        @Override
        public void onPermision(int i) {

        }

        /**
         * Maps state codes 1 to 11 and 13 to log text; any other code, including 12, leaves the
         * string empty and logs nothing.
         */
        @Override
        protected void onOpenVideoProcess(int state) {
            super.onOpenVideoProcess(state);
            String sProStateStr = "";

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
            } else if (state ==13){
                sProStateStr = "请求fwd连接失败";
            }


            if (sProStateStr != "") {
                Log.e(TAG, "sProStateStr:" + sProStateStr);
            }

        }
    };

    /**
     * The first callback after a start posts stream-come on the private bus, which clears the
     * waiting UI, and PD_STREAM_COME on the default bus. The timestamp is written into the first 8
     * bytes of a 16-byte buffer in native byte order and passed to Render. Only frames from this
     * fragment's P2P decoder or the LAN channel's decoder are drawn; other channels are ignored.
     * Render exceptions are caught and printed.
     */
    @Override
    public void OnYuvDataCB(int dec_chn, int bOnline, long timestamp, int width,
                            int devNo, int height, int channel) {
        Log.d(TAG, "OnYuvDataCB");
        if(mIsWaitingStream) {
            mIsWaitingStream = false;
            mEvBus.post(EventMsg.NewMsg(EventMsg.SIMPLAY_PLAY_STREAM_COM, ""));
            EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.PD_STREAM_COME, ""));
        }
        ByteBuffer buff = ByteBuffer.allocate(16);
        buff.order(ByteOrder.nativeOrder());
        buff.putLong(timestamp);
        try {
            if(mDecodeChn==dec_chn || (mLanChn!=null && mLanChn.mDecodeChn == dec_chn))
                render_view0.Render(buff.array(), 1, width, height, channel);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void OnPcmDataCB(int dec_chn, int bits, byte[] samples, int len,
                            int bOnline, int devNo, int channel) {

    }

    @Override
    public void OnAudioEncDataCB(int enc_chn, byte[] samples, int len) {

    }

    /**
     * Only the waiting text carries this listener, and only after a timeout. A click tears down
     * playback and restarts the same mode with the stored parameters.
     */
    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.tv_wait_stream){
            stopPlay();
            if(isP2p) {
                startPlayP2p(mGid, mChannel, mUsername, mPassword);
            }
            else{
                startPlayLan(mGid, lUser);
            }

        }

    }

    /**
     * Runs on the main thread. A timeout stops playback and turns the waiting text into a retry
     * button; stream-come cancels the checker and clears the text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg){
        switch (msg._msg_type){
            case EventMsg.SIMPLAY_PLAY_TIMEOUT:{
                stopPlay();

                tv_wait_stream.setText(R.string.tip_get_stream_timeout);
                tv_wait_stream.setOnClickListener(this);
                break;
            }
            case EventMsg.SIMPLAY_PLAY_STREAM_COM:{
                Log.i(TAG, "stream come");
                try {
                    timeoutChecker.stop();
                    timeoutChecker=null;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                tv_wait_stream.setText("");
                tv_wait_stream.setOnClickListener(null);
                break;
            }
        }
    }

}
