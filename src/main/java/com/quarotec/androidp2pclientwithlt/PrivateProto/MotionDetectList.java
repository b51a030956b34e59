/*
 * Holds one channel's motion-detection settings, an audio alarm flag, a reSuc flag and a list of
 * ArmTime schedule entries, with accessors, a full constructor, a no-argument constructor and a
 * toString that prints every field. Fields are package-private, so classes in this package can
 * read or write them without the accessors; MotionDetectOpt groups these objects in a list.
 */
package com.quarotec.androidp2pclientwithlt.PrivateProto;

import java.util.List;

public class MotionDetectList {

	int channel;
	boolean reSuc;
	boolean ChannelOpen;
	boolean enablePush;
	int sensitivity;
	int photoNum;
	int photoItvMs;
	int preRecVideoSec;
	int recVideoDurSec;
	boolean audioAlarm;
	boolean localPhoto;
	boolean localVideo;
	boolean cloudPhoto;
	boolean cloudVideo;
	boolean isAllTheTime;
	/**
	 * Null after the no-argument constructor; the full constructor and setArmtime store the
	 * caller's list itself rather than a copy.
	 */
	List<ArmTime> armtime;

	/**
	 * Prints all sixteen fields in declaration order; armtime goes through string concatenation,
	 * so a null list prints as "null".
	 */
	@Override
	public String toString() {
		return "MotionDetectList [channel=" + channel + ", reSuc=" + reSuc+ ", ChannelOpen=" + ChannelOpen + ", enablePush="
				+ enablePush + ", sensitivity=" + sensitivity + ", photoNum=" + photoNum + ", photoItvMs=" + photoItvMs
				+ ", preRecVideoSec=" + preRecVideoSec + ", recVideoDurSec=" + recVideoDurSec + ", audioAlarm="
				+ audioAlarm + ", localPhoto=" + localPhoto + ", localVideo=" + localVideo + ", cloudPhoto=" + cloudPhoto
				+ ", cloudVideo=" + cloudVideo + ", isAllTheTime=" + isAllTheTime
				+ ", armtime=" + armtime + "]";
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public boolean isReSuc() {
		return reSuc;
	}

	public void setReSuc(boolean reSuc) {
		this.reSuc = reSuc;
	}

	public boolean isChannelOpen() {
		return ChannelOpen;
	}

	public void setChannelOpen(boolean channelOpen) {
		ChannelOpen = channelOpen;
	}

	public boolean isEnablePush() {
		return enablePush;
	}

	public void setEnablePush(boolean enablePush) {
		this.enablePush = enablePush;
	}

	public int getSensitivity() {
		return sensitivity;
	}

	public void setSensitivity(int sensitivity) {
		this.sensitivity = sensitivity;
	}

	public int getPhotoNum() {
		return photoNum;
	}

	public void setPhotoNum(int photoNum) {
		this.photoNum = photoNum;
	}

	public int getPhotoItvMs() {
		return photoItvMs;
	}

	public void setPhotoItvMs(int photoItvMs) {
		this.photoItvMs = photoItvMs;
	}

	public int getPreRecVideoSec() {
		return preRecVideoSec;
	}

	public void setPreRecVideoSec(int preRecVideoSec) {
		this.preRecVideoSec = preRecVideoSec;
	}

	public int getRecVideoDurSec() {
		return recVideoDurSec;
	}

	public void setRecVideoDurSec(int recVideoDurSec) {
		this.recVideoDurSec = recVideoDurSec;
	}

	public boolean isAudioAlarm() {
		return audioAlarm;
	}

	public void setAudioAlarm(boolean audioAlarm) {
		this.audioAlarm = audioAlarm;
	}

	public boolean isLocalPhoto() {
		return localPhoto;
	}

	public void setLocalPhoto(boolean localPhoto) {
		this.localPhoto = localPhoto;
	}

	public boolean isLocalVideo() {
		return localVideo;
	}

	public void setLocalVideo(boolean localVideo) {
		this.localVideo = localVideo;
	}

	public boolean isCloudPhoto() {
		return cloudPhoto;
	}

	public void setCloudPhoto(boolean cloudPhoto) {
		this.cloudPhoto = cloudPhoto;
	}

	public boolean isCloudVideo() {
		return cloudVideo;
	}

	public void setCloudVideo(boolean cloudVideo) {
		this.cloudVideo = cloudVideo;
	}

	/**
	 * For the field isAllTheTime the accessors are isAllTheTime and setAllTheTime, so the
	 * JavaBeans property name is allTheTime rather than isAllTheTime.
	 */
	public boolean isAllTheTime() {
		return isAllTheTime;
	}

	public void setAllTheTime(boolean isAllTheTime) {
		this.isAllTheTime = isAllTheTime;
	}

	public List<ArmTime> getArmtime() {
		return armtime;
	}

	public void setArmtime(List<ArmTime> armtime) {
		this.armtime = armtime;
	}

	/**
	 * Arguments follow the field declaration order, sixteen in all; with this many adjacent
	 * booleans, swapping two still compiles, so callers must match positions exactly.
	 */
	public MotionDetectList(int channel, boolean reSuc, boolean channelOpen, boolean enablePush, int sensitivity,
							int photoNum, int photoItvMs, int preRecVideoSec, int recVideoDurSec, boolean audioAlarm, boolean localPhoto,
							boolean localVideo, boolean cloudPhoto, boolean cloudVideo, boolean isAllTheTime,
							List<ArmTime> armtime) {
		super();
		this.channel = channel;
		this.reSuc = reSuc;
		ChannelOpen =channelOpen;
		this.enablePush = enablePush;
		this.sensitivity = sensitivity;
		this.photoNum = photoNum;
		this.photoItvMs = photoItvMs;
		this.preRecVideoSec = preRecVideoSec;
		this.recVideoDurSec = recVideoDurSec;
		this.audioAlarm = audioAlarm;
		this.localPhoto = localPhoto;
		this.localVideo = localVideo;
		this.cloudPhoto = cloudPhoto;
		this.cloudVideo = cloudVideo;
		this.isAllTheTime = isAllTheTime;
		this.armtime = armtime;
	}

	/**
	 * Leaves every number at 0, every flag false and armtime null until setters run.
	 */
	public MotionDetectList() {
		super();
	}



}
