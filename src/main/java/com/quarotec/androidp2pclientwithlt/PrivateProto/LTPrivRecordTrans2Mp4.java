/*
 * Converts a recorded byte-stream file into an MP4 on a background thread and reports the outcome
 * through EventBus as MP4_TRANSFORM_RESULT: -1 when setup fails, 0 once the muxer is closed. The
 * worker decodes the 36-byte media header at offset 20 to open an Emp4Muxer handle. It then reads
 * frames, each a 16-byte header plus payload, and feeds video and audio to the muxer until a read
 * or check fails.
 */
package com.quarotec.androidp2pclientwithlt.PrivateProto;

import android.util.Log;

import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.libemp4.Emp4Muxer;

import java.io.File;
import java.io.FileInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.greenrobot.eventbus.EventBus;

public class LTPrivRecordTrans2Mp4 {
    private static final String TAG = "LTPrivRecordTrans2Mp4";
    EventBus mEventBus;
    public LTPrivRecordTrans2Mp4(EventBus eventBus){
        mEventBus = eventBus;

    }

    /**
     * Returns at once; each call starts its own thread, and even bad arguments are reported only
     * through the posted event.
     */
    public void startTranform(String bsPath, String mp4SavePath){
        Thread myThread=new Thread(new Runnable() {
            @Override
            public void run() {
                if(bsPath==null || mp4SavePath==null){
                    Log.e(TAG,"Params err.");
                    mEventBus.post(EventMsg.NewMsg(EventMsg.MP4_TRANSFORM_RESULT, -1));
                    return;
                }

                File bs=new File(bsPath);
                if(!bs.exists()){
                    Log.e(TAG,"byte stream file not exit.");
                    mEventBus.post(EventMsg.NewMsg(EventMsg.MP4_TRANSFORM_RESULT, -1));
                    return;
                }

                FileInputStream fInptStm=null;
                try {
                    fInptStm=new FileInputStream(bs);

                    // One 1 MiB buffer holds first the file header and then each frame payload;
                    // its size is the limit enforced on frame lengths.
                    ByteBuffer buffer= ByteBuffer.allocate(1024*1024);
                    int needRdLen=56; //文件开始index(20)+文件头住结构大小(36)

                    // A single read must return all 56 bytes, otherwise the conversion fails with
                    // -1.
                    if(fInptStm.read(buffer.array(),0, needRdLen) != needRdLen){
                        Log.e(TAG,"read header bytes fail.");
                        fInptStm.close();
                        mEventBus.post(EventMsg.NewMsg(EventMsg.MP4_TRANSFORM_RESULT, -1));
                        return;
                    }
                    int mp4headerstart =20;
                    buffer.order(ByteOrder.nativeOrder());
                    // The view covers bytes 20 to 55 in native byte order, so the file must be
                    // written in that order; the reads below consume exactly 36 bytes.
                    ByteBuffer headerParseByteBuffer=ByteBuffer.wrap(buffer.array(), mp4headerstart, 36);
                    headerParseByteBuffer.order(ByteOrder.nativeOrder());

                    int VideoFormatTag=headerParseByteBuffer.getInt();
                    int AudioFormatTag=headerParseByteBuffer.getInt();
                    short sWidth = headerParseByteBuffer.getShort();
                    short sHeight = headerParseByteBuffer.getShort();
                    byte byFPS = headerParseByteBuffer.get();
                    byte byVQuality = headerParseByteBuffer.get();
                    byte byGOP = headerParseByteBuffer.get();
                    byte byEncodeType = headerParseByteBuffer.get();
                    int dwSampleRate = headerParseByteBuffer.getInt();
                    int dwResverd = headerParseByteBuffer.getInt();
                    short wBitsPerSample = headerParseByteBuffer.getShort();
                    short wChannels = headerParseByteBuffer.getShort();
                    short wBlockAlign = headerParseByteBuffer.getShort();
                    short wBitRate = headerParseByteBuffer.getShort();
                    short wPTZMode = headerParseByteBuffer.getShort();
                    short wOSDStyle = headerParseByteBuffer.getShort();


                    // H.265 video selects mux mode 2; every other video tag falls back to mode 1.
                    int muxMode = 1;
                    if ( VideoFormatTag == P2PDefines.GLNK_CODEC_H265) {
                        muxMode = 2;
                    }
                    int audioStreamFmt;
                    int audioFrameLen;
                    int hasAudio;
                    // Audio is chosen by comparing wBitsPerSample with the audio format constants:
                    // G.711 gets frame length 320, AAC 1024, and anything else disables audio with
                    // format -1.
                    if(wBitsPerSample==P2PDefines.GLNK_WAVE_FORMAT_G711U) {
                        hasAudio=1;
                        audioStreamFmt = 11;
                        audioFrameLen=320;
                    }else if(wBitsPerSample==P2PDefines.GLNK_WAVE_FORMAT_G711A){
                        hasAudio=1;
                        audioStreamFmt = 12;
                        audioFrameLen=320;
                    }else if(wBitsPerSample==P2PDefines.WAVE_FORMAT_AAC){
                        hasAudio=1;
                        audioStreamFmt = 10;
                        audioFrameLen=1024;
                    }else{
                        hasAudio=0;
                        audioStreamFmt = -1;
                        audioFrameLen=1024;
                        Log.w(TAG, "Audio format disable "+wBitsPerSample);
                    }
                    // Channel counts other than 0 or 1 disable audio, though wChannels and the
                    // chosen format are still passed to the muxer.
                    if(wChannels!=0 && wChannels!=1){
                        hasAudio=0;
                        Log.w(TAG, "Audio channelNumber disable "+wChannels);
                    }

                    // byFPS fills both frame-rate arguments; a zero handle means the output could
                    // not be opened.
                    long muxerHandle=Emp4Muxer.Emp4MuxerOpen(mp4SavePath, muxMode,
                            sWidth, sHeight, byFPS, byFPS, hasAudio, audioStreamFmt,
                            dwSampleRate, wChannels, audioFrameLen, 600);
                    if(muxerHandle==0){
                        Log.e(TAG,"Open record fail..");
                        fInptStm.close();
                        mEventBus.post(EventMsg.NewMsg(EventMsg.MP4_TRANSFORM_RESULT, -1));
                        return;
                    }

                    int streamFrmHeaderSize=4*4; //type,len,ts,key flg
                    ByteBuffer streamFrmHeaderBuf=ByteBuffer.allocate(32);
                    streamFrmHeaderBuf.order(ByteOrder.nativeOrder());

                    int readLen, dataLen, timestamp;
                    boolean bIsVideo;
                    boolean bIsKey;
                    // Starts at -1 so that a first video frame with a timestamp of 0 or more is
                    // kept unchanged.
                    int lastVideoTs=-1;

                    // Any short read or invalid frame ends the conversion
                    while(true) {
                        // Each pass rewinds the header buffer before parsing; without it the
                        // second header would be read from bytes 16 to 31 and the third would
                        // underflow.
                        try {
                            ((Buffer) streamFrmHeaderBuf).rewind();
                            readLen=fInptStm.read(streamFrmHeaderBuf.array(), 0, streamFrmHeaderSize);
                            if(readLen!=16) {
                                Log.e(TAG,"invalid read len:"+readLen);
                                break;
                            }

                            int streamType=streamFrmHeaderBuf.getInt();
                            dataLen=streamFrmHeaderBuf.getInt();
                            timestamp=streamFrmHeaderBuf.getInt();
                            bIsKey=streamFrmHeaderBuf.getInt()==1;

                            // A length above 1 MiB would not fit the payload buffer, and zero or
                            // negative lengths cannot be read, so either ends the loop.
                            if(dataLen<=0 || dataLen>1024*1024) {
                                Log.e(TAG,"invalid frame len:"+dataLen);
                                break;
                            }

                            readLen=fInptStm.read(buffer.array(), 0, dataLen);
                            if(readLen!=dataLen) {
                                Log.e(TAG,"invalid read len:"+readLen);
                                break;
                            }

                            // Type 1 is video and type 2 audio; other types are logged and
                            // skipped, and since their payload was already read the next header
                            // stays aligned.
                            bIsVideo=streamType==1;
                            Log.d(TAG,"frame  isVideo:"+bIsVideo+" datalen:"+dataLen+" timestamp:"+timestamp);
                            if(bIsVideo) {
                                // Video timestamps must rise by at least 10: inputs 100, 100, 90
                                // reach the muxer as 100, 110, 120, while audio timestamps pass
                                // through unchanged.
                                if(timestamp<=lastVideoTs){
                                    timestamp=lastVideoTs+10;
                                }
                                lastVideoTs=timestamp;
                                Emp4Muxer.Emp4MuxerWriteVideoNALU(muxerHandle, bIsKey?1:0, buffer.array(), dataLen, timestamp);
                            } else if(streamType==2) {
                                Emp4Muxer.Emp4MuxerWriteAudio(muxerHandle, buffer.array(), dataLen, timestamp);
                            } else {
                                Log.w(TAG,"get stream type "+streamType);
                            }

                        } catch(Exception e) {
                            // An exception inside an iteration only ends the loop, so the muxer is
                            // still closed below.
                            e.printStackTrace();
                            break;
                        }
                    }

                    // Every loop exit lands here, so a truncated or malformed stream still closes
                    // the muxer and posts 0 with the frames written so far.
                    Emp4Muxer.Emp4MuxerClose(muxerHandle);
                    fInptStm.close();
                    mEventBus.post(EventMsg.NewMsg(EventMsg.MP4_TRANSFORM_RESULT, 0));
                } catch (Exception e) {
                    Log.d(TAG,"new FileInputStream fail.");
                    mEventBus.post(EventMsg.NewMsg(EventMsg.MP4_TRANSFORM_RESULT, -1));
                    return;
                }
            }
        });

        myThread.start();

    }


}
