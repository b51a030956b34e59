/*
 * Mutable bean holding one channel's motion-detection and recording settings: photo counts and
 * intervals, pre-record and record durations, local and cloud capture flags, a weekday schedule
 * list, and the motion-detect and video-record close flags. Fields are private and reached only
 * through getter and setter pairs, none of which validates or converts values.
 */
package com.quarotec.androidp2pclientwithlt.PrivateProto;

import java.util.List;

public class MotionDetectInfo {
    private int Channel;
    private boolean ChannelOpen;
    private boolean EnablePush;
    /**
     * Sensitivity and the photo and duration values have no range check here; each stays 0 until
     * its setter runs.
     */
    private int Sensitivity;
    private int PhotoNum;
    private int PhotoItvMs;
    private int PreRecVideoSec;
    private int RecVideoDurSe;
    private boolean LocalPhoto;
    private boolean LocalVideo;
    private boolean CloudPhoto;
    private boolean CloudVideo;
    private boolean IsAllTheTime;
    /**
     * Null until setList is called; getList returns this same reference, so changes made through
     * it are visible to every other holder of the list.
     */
    private List<WeekDayInfo> list;
    /**
     * MDetectClose and VideoRecClose both default to false here, whereas LTVideoRecordOptModel
     * starts VideoRecClose as true.
     */
    private boolean MDetectClose;
    private boolean VideoRecClose;
    private int StreamLvl;

    public int getStreamLvl() {
        return StreamLvl;
    }

    public void setStreamLvl(int streamLvl) {
        StreamLvl = streamLvl;
    }

    public boolean isVideoRecClose() {
        return VideoRecClose;
    }

    public void setVideoRecClose(boolean videoRecClose) {
        VideoRecClose = videoRecClose;
    }

    public List<WeekDayInfo> getList() {
        return list;
    }

    public void setList(List<WeekDayInfo> list) {
        this.list = list;
    }

    public boolean isMDetectClose() {
        return MDetectClose;
    }

    public void setMDetectClose(boolean MDetectClose) {
        this.MDetectClose = MDetectClose;
    }

    public int getChannel() {
        return Channel;
    }

    public void setChannel(int channel) {
        Channel = channel;
    }

    public boolean isChannelOpen() {
        return ChannelOpen;
    }

    public void setChannelOpen(boolean channelOpen) {
        ChannelOpen = channelOpen;
    }

    public boolean isEnablePush() {
        return EnablePush;
    }

    public void setEnablePush(boolean enablePush) {
        EnablePush = enablePush;
    }

    public int getSensitivity() {
        return Sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        Sensitivity = sensitivity;
    }

    public int getPhotoNum() {
        return PhotoNum;
    }

    public void setPhotoNum(int photoNum) {
        PhotoNum = photoNum;
    }

    public int getPhotoItvMs() {
        return PhotoItvMs;
    }

    public void setPhotoItvMs(int photoItvMs) {
        PhotoItvMs = photoItvMs;
    }

    public int getPreRecVideoSec() {
        return PreRecVideoSec;
    }

    public void setPreRecVideoSec(int preRecVideoSec) {
        PreRecVideoSec = preRecVideoSec;
    }

    public int getRecVideoDurSe() {
        return RecVideoDurSe;
    }

    public void setRecVideoDurSe(int recVideoDurSe) {
        RecVideoDurSe = recVideoDurSe;
    }

    public boolean isLocalPhoto() {
        return LocalPhoto;
    }

    public void setLocalPhoto(boolean localPhoto) {
        LocalPhoto = localPhoto;
    }

    public boolean isLocalVideo() {
        return LocalVideo;
    }

    public void setLocalVideo(boolean localVideo) {
        LocalVideo = localVideo;
    }

    public boolean isCloudPhoto() {
        return CloudPhoto;
    }

    public void setCloudPhoto(boolean cloudPhoto) {
        CloudPhoto = cloudPhoto;
    }

    public boolean isCloudVideo() {
        return CloudVideo;
    }

    public void setCloudVideo(boolean cloudVideo) {
        CloudVideo = cloudVideo;
    }

    /**
     * The getter keeps the field's Is prefix, so JavaBeans introspection maps isIsAllTheTime to a
     * property named isAllTheTime.
     */
    public boolean isIsAllTheTime() {
        return IsAllTheTime;
    }

    public void setIsAllTheTime(boolean isAllTheTime) {
        IsAllTheTime = isAllTheTime;
    }


}
