/*
 * Wraps a global motion-detect close flag together with a list of per-channel MotionDetectList
 * entries, with accessors, two constructors and a toString.
 */
package com.quarotec.androidp2pclientwithlt.PrivateProto;

import java.util.List;

public class MotionDetectOpt  {
	boolean MDetectClose;
	List<MotionDetectList> motionDetectList;

	public boolean isMDetectClose() {
		return MDetectClose;
	}

	public void setMDetectClose(boolean MDetectClose) {
		this.MDetectClose = MDetectClose;
	}


	public List<MotionDetectList> getMotionDetectList() {
		return motionDetectList;
	}

	public void setMotionDetectList(List<MotionDetectList> motionDetectList) {
		this.motionDetectList = motionDetectList;
	}

	/**
	 * The list is stored as given, so later changes to it show through; the no-argument form
	 * leaves the flag false and the list null.
	 */
	public MotionDetectOpt(boolean mDetectClose, List<MotionDetectList> motionDetectList) {
		super();
		MDetectClose = mDetectClose;
		this.motionDetectList = motionDetectList;
	}

	public MotionDetectOpt() {
		super();
	}

	@Override
	public String toString() {
		return "MotionDetectOpt [MDetectClose=" + MDetectClose + ", motionDetectList=" + motionDetectList + "]";
	}

}
