/*
 * Groups a stream's video and audio descriptions under one immutable holder: every field is final
 * and set only by a constructor, and no setters exist, so a built instance never changes. The
 * holder keeps the references it is given, including nulls, without copying or checking them.
 */
package com.quarotec.androidp2pclientwithlt.other;

/**
 * Format of a LAN stream as the camera describes it: video codec ("H264"/"H265"), size and frame
 * rate; audio codec (SDP names: "PCMU", "PCMA", "MPEG4-GENERIC"), sample rate, channels and bit
 * rate; and whether the stream carries audio at all (1) or not (0).
 */
public class ADecoderParam {
    private final VideoParam mVideoParam;
    private final AudioParam mAudioParam;
    /**
     * An int flag, not a boolean; nothing here limits it to 0 or 1, so callers test its value.
     */
    private final int mHaveAudio;

    public ADecoderParam(VideoParam videoParam, AudioParam audioParam, int bHaveAudio) {
        mVideoParam = videoParam;
        mAudioParam = audioParam;
        mHaveAudio = bHaveAudio;
    }

    public VideoParam getVideoParam() {
        return mVideoParam;
    }

    public AudioParam getAudioParam() {
        return mAudioParam;
    }

    /**
     * Returns the flag exactly as passed to the constructor.
     */
    public int getbHaveAudio() {
        return mHaveAudio;
    }

    /**
     * Width, height and frame rate are stored unchecked, so zero or negative values pass through
     * as given.
     */
    public static class VideoParam {
        private final String mCodec;
        private final int mWidth;
        private final int mHeight;
        private final int mFramerate;

        public VideoParam(String codec, int width, int height, int framerate) {
            mCodec = codec;
            mWidth = width;
            mHeight = height;
            mFramerate = framerate;
        }

        public String getCodec() {
            return mCodec;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        public int getFramerate() {
            return mFramerate;
        }
    }

    /**
     * Same pattern for audio: four final values from the constructor, with no validation.
     */
    public static class AudioParam {
        private final String mCodec;
        private final int mSamplerate;
        private final int mChannels;
        private final int mBitrate;

        public AudioParam(String codec, int samplerate, int channels, int bitrate) {
            mCodec = codec;
            mSamplerate = samplerate;
            mChannels = channels;
            mBitrate = bitrate;
        }

        public String getCodec() {
            return mCodec;
        }

        public int getSamplerate() {
            return mSamplerate;
        }

        public int getChannels() {
            return mChannels;
        }

        public int getBitrate() {
            return mBitrate;
        }
    }
}
