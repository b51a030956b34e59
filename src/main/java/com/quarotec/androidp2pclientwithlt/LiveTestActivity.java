/*
 * Opens a P2P live stream from a device and feeds its video frames to a SJPlayController play
 * channel. Each of the two buttons checks the audio-record permission and then calls play with
 * channel 0 or 1. play tears down any previous GlnkChannel and play channel through stop, then
 * starts a new channel with a fresh MyLiveDataSource. That source's onAVStreamFormat creates the
 * play channel from the reported format, and onVideoData forwards frames to it, dropping frames
 * after a gap until a key frame arrives. The activity registers itself as the controller's data
 * listener in onStart, clears it in onPause when finishing, and calls stop in onDestroy.
 */
package com.quarotec.androidp2pclientwithlt;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sjplaycontroller.SJPlayController;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkStreamFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LiveTestActivity  extends BaseActivity implements SJPlayController.DataCBListener {
    public static final String TAG = "LiveTestActivity";

    public static final int GLNK_WAVE_FORMAT_G726  = 0x7A20;
    public static final int GLNK_WAVE_FORMAT_G711  = 0x7A19;
    public static final int GLNK_WAVE_FORMAT_G711U = 0x7A25;
    public static final int GLNK_WAVE_FORMAT_AMR_CBR = 0x7A21;
    public static final int GLNK_WAVE_FORMAT_AMR_VBR = 0x7A22;
    public static final int WAVE_FORMAT_AAC = 0x7A26;

    /**
     * GLNK_CODEC_H265 is what onAVStreamFormat compares the reported video format against when
     * choosing the play channel kind.
     */
    public static final int CODEC_MJPEG       = 1162233688;  //mjpeg
    public static final int GLNK_CODEC_H264                 = 875967048;  //h.264
    public static final int GLNK_CODEC_H265                 = 1448497768; //h.265

    /**
     * Current stream channel and its listener; play replaces them on each call and stop releases
     * the channel.
     */
    private GlnkChannel liveChannel = null;
    private MyLiveDataSource liveSource = null;

    SurfaceView mView0,mView1;

    int renderChnIndex0 = -1;
    int decHandle0 = -1;
    int renderChnIndex1 = -1;

    /**
     * Handle of the play channel created in onAVStreamFormat, -1 meaning none; it is written from
     * the stream callbacks and from stop, and checked before any frame is fed.
     */
    int playchn = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_test);

        findViewById(R.id.ID_PLAY_BTN).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without RECORD_AUDIO the click only requests it with request code 1 and does not
                // play; the result goes to onRequestPermissionsResult, which shows a toast, so
                // playback starts on a later click.
                if(ContextCompat.checkSelfPermission(LiveTestActivity.this,
                        Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED){
                    //请求权限
                    ActivityCompat.requestPermissions(LiveTestActivity.this,
                            new String[]{Manifest.permission.RECORD_AUDIO},1);

                }else{
                    // Channel number 0 here and 1 on the second button is the only argument that
                    // differs between the two buttons.
                    play("DEVICE_ID", "admin", "DEVICE_PASSWORD",0);
                }
            }
        });

        findViewById(R.id.ID_PLAY_BTN1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(ContextCompat.checkSelfPermission(LiveTestActivity.this,
                        Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED){
                    //请求权限
                    ActivityCompat.requestPermissions(LiveTestActivity.this,
                            new String[]{Manifest.permission.RECORD_AUDIO},1);

                }else{
                    play("DEVICE_ID", "admin", "DEVICE_PASSWORD",1);
                }
            }
        });

        mView0 = (SurfaceView) findViewById(R.id.surfaceView0);
        mView1 = (SurfaceView) findViewById(R.id.surfaceView1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared when leaving for good: here, before the screen below sets its own listener in
        // its onStart, which runs before this screen's onStop and onDestroy.
        if (isFinishing()) SJPlayController.getInstance().SetDataCbListener(null);
    }

    @Override
    protected void onDestroy() {
        // Releases the stream channel and destroys the play channel before the activity's own
        // teardown.
        stop();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back to this screen makes it the listener again after
        // another screen set its own.
        SJPlayController.getInstance().SetDataCbListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Success needs request code 1 and a first result of granted; an empty grantResults, as
        // from a cancelled request, takes the denied branch.
        if(requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            Toast.makeText(this,"音频权限获取成功",Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(this,"用户拒绝了权限",Toast.LENGTH_SHORT).show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void play(String deviceName,String username, String password, int channelNo) {
        System.out.println("connect: " + deviceName);

        // Each call stops any previous channel first, then creates a new source and channel.
        stop();
        liveSource = new MyLiveDataSource();
        liveChannel = new GlnkChannel(liveSource);
        // channelNo is passed through from the button; the other trailing arguments are fixed at
        // 0.
        liveChannel.setMetaData(deviceName,username,password,0,channelNo,0);
        liveChannel.start();
    }

    private void stop() {
        if (liveChannel != null) {
            // Both parts are guarded by their null and -1 checks, so calling stop with nothing
            // open changes nothing.
            liveChannel.stop();
            liveChannel.release();
            liveChannel = null;
        }

        if (playchn >= 0) {
            SJPlayController.getInstance().DestroyPlayChn(playchn);
            playchn = -1;
        }
    }

    /**
     * The frame arrives as a long value, not an array; it is written into a 16-byte buffer in
     * native byte order.
     */
    @Override
    public void OnYuvDataCB(int iHandle, int length, long yuvData, int w, int h, int bits, int frameFlag) {
        ByteBuffer byteBuf = ByteBuffer.allocate(16); // 一个Long是8个字节
        byteBuf.order(ByteOrder.nativeOrder()); // 默认是BigEndian。如果需要转成LittleEndian， 此行必须写
        byteBuf.putLong(yuvData);
    }

    @Override
    public void OnPcmDataCB(int iHandle, int length, byte[] pcmData, int sampleRate, int bits,  int frameFlag ,int chnNum) {
    }

    @Override
    public void OnAudioEncDataCB(int iHandle, byte[] audioData, int dataLen) {
    }


    class MyLiveDataSource extends DataSourceListener2 {

        /**
         * waitkey starts true, so the first frames of a stream are dropped until a key frame;
         * pre_frameIndex holds the index of the last accepted frame for gap checks.
         */
        boolean waitkey = true;
        int pre_frameIndex = 0;
        @Override
        public void onModeChanged(int mode, String clientName, int ip) {
            Log.d(TAG,"onModeChanged:"+mode);
        }

        @Override
        protected void onOpenVideoProcess(int step) {
            super.onOpenVideoProcess(step);
            String sProStateStr = "";
            // Maps connection progress steps to log text; any step not listed, including 12, maps
            // to empty and is not logged.
            if (step == 1) {
                sProStateStr = ("启动 p2p udp");
            } else if (step == 2) {
                sProStateStr = ("启动 p2p tcp");
            } else if (step == 3) {
                sProStateStr = ("启动conn fwdsvr流程");
            } else if (step == 4) {
                sProStateStr = ("开始连接goosvr获取fwdsvr地址");
            } else if (step == 5) {
                sProStateStr = ("开始连接fwdsvr");
            } else if (step == 6) {
                sProStateStr = ("未从lbs获取到 goosvr addr");
            } else if (step == 7) {
                sProStateStr = ("已连接到goosvr,开始请求fwd地址");
            } else if (step == 8) {
                sProStateStr = ("连接goosvr 失败");
            } else if (step == 9) {
                sProStateStr = ("已连接到goosvr,等待数据返回失败，重新连接goosvr");
            } else if (step == 10) {
                sProStateStr = ("断开fwd连接");
            } else if (step == 11) {
                sProStateStr = ("fwd已连接，开始发送登录设备请求");
            } else if (step == 13) {
                sProStateStr = ("请求fwd连接失败");
            } else {
                sProStateStr = ("");
            }
            if (sProStateStr != "") {
                Log.e(TAG,"sProStateStr:" + sProStateStr);
            }
        }

        @Override
        public void onAuthorized(int authCode) {
        }

        @Override
        public void onDisconnected(int p2pErrCode) {
        }

        @Override
        public void onConnected(int iP2PNetType, String sRomoteDomainId, int iRomoteLanIp) {
        }

        @Override
        public void onConnecting() {
        }

        @Override
        public void onReConnecting() {
            Log.e(TAG,"onReConnecting");
        }

        @Override
        public void onDataRate(int rate) {
            // Integer division: a rate of 3000 logs 2.
            Log.d(TAG,rate/1024 +" Byte/s");

        }

        @Override
        public void onAVStreamFormat(byte[] format_info) {
            GlnkStreamFormat f = GlnkStreamFormat.getGlnkStreamFormat(format_info);
            Log.d(TAG, String.format("\nonAVStreamFormat:%d, \nframerate:%d, width:%d, height:%d, frameInterval:%d, autioFmt:%d, channels:%d, samplerate:%d",
                    f.getVideofmt(),
                    f.getVideoFramerate(),
                    f.getVideoWidth(),
                    f.getVideoHeight(),
                    f.getVideoIFrameInterval(),
                    f.getAudiofmt(),
                    f.getAudioChannels(),
                    f.getAudioSampleRate()
            ));
            // only data type 1 is not fed to the play channel
            boolean videoDataFmt = true;
            // Only data type 1 turns video off; type 0 and any other value keep videoDataFmt true.
            switch (f.getDataType())
            {
                case 0: {
                    videoDataFmt = true;
                }break;
                case 1: {
                    videoDataFmt = false;
                }break;
            }
            if (videoDataFmt) {
                // A new format report replaces any existing play channel, so the channel always
                // matches the latest codec, frame rate and size.
                if (playchn >= 0) {
                    SJPlayController.getInstance().DestroyPlayChn(playchn);
                    playchn = -1;
                }
                // Kind 1 when the video format equals GLNK_CODEC_H265, otherwise 0; on failure
                // playchn stays negative and onVideoData feeds nothing.
                playchn = SJPlayController.getInstance().CreateVideoPlayChn(f.getVideofmt()==GLNK_CODEC_H265?1:0,f.getVideoFramerate(),f.getVideoWidth(),f.getVideoHeight());
                if (playchn < 0) {
                    Log.e(TAG, "CreateVideoPlayChn fail...");
                }
            }
        }

        @Override
        public void onIOCtrlByManu(byte[] data) {
        }

        @Override
        public void onPermision(int currentMode) {
        }

        @Override
        public void onAudioData(byte[] bytes, int timeStamp) {
        }

        @Override
        public void onVideoData(byte[] bytes,int frameIndex,int timeStamp, boolean isKey) {
            long tmp = System.currentTimeMillis();
            // A frame passes only if it is a key frame or directly follows the last passed one.
            // Example: after frame 10, a non-key frame 12 logs a loss of 2, sets waitkey and is
            // dropped; every later frame is then dropped until the next key frame, which clears
            // waitkey and is fed.
            if (waitkey) {
                if (!isKey) {
                    Log.e(TAG,"wait keyframe..");
                    return;
                }else {
                    waitkey = false;
                }
            }
            else {
                if (!isKey && frameIndex!=(pre_frameIndex+1) ) {
                    waitkey = true;
                    Log.e(TAG,"Lost frame num:" + (frameIndex-pre_frameIndex));
                    return;
                }
            }
            // Updated even when no play channel exists, so gap checks stay in step with the stream
            // before the channel is ready.
            pre_frameIndex = frameIndex;
            if (playchn >=0 ) {
                // The key flag becomes 1 or 0, and the whole array length is passed as the data
                // size.
                SJPlayController.getInstance().AddCodecData(playchn,isKey?1:0,bytes,bytes.length,timeStamp);
            }

            long tmp2 = System.currentTimeMillis();
            // Logs when handling one frame takes more than 50 ms.
            if ( (tmp2 - tmp) >50) {
                Log.e(TAG,"onVideoData too long:" + (tmp2 - tmp));
            }
        }

        @Override
        protected void onVideoDataByManu(byte[] pInData, byte[] pOutData, int len, int tmp, int isDecoded) {
            super.onVideoDataByManu(pInData, pOutData, len, tmp,isDecoded);
        }

    }

}
