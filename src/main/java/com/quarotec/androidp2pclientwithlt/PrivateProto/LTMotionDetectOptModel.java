package com.quarotec.androidp2pclientwithlt.PrivateProto;

import java.util.List;

/**
 * Motion and human detection options: the JSON of the 1023 reply, written back whole with 1020.
 * It carries every key the camera sends, so nothing is lost on that round trip.
 */
public class LTMotionDetectOptModel {
    public CMotionDetectOpt MotionDetectOpt;

    public static class CMotionDetectOpt {
        public boolean MDetectClose = false;
        public List<CMotionDetectItem> MotionDetectList;
        public CHumanDetectOpt HumanDetectOpt;

        public static class CMotionDetectItem {
            public int Channel = 0;
            public boolean ReSuc = false;
            public boolean ChannelOpen = false;
            public boolean EnablePush = false;
            /** 1 (most sensitive) to 5. */
            public int Sensitivity = 2;
            public int PhotoNum = 0;
            public int PhotoItvMs = 0;
            public int PreRecVideoSec = 0;
            public int RecVideoDurSec = 0;
            public boolean AudioAlarm = false;
            public boolean LocalPhoto = false;
            public boolean LocalVideo = false;
            public boolean CloudPhoto = false;
            public boolean CloudVideo = false;
            public boolean IsAllTheTime = false;
            public List<ArmTime> ArmTime;
        }

        public static class CHumanDetectOpt {
            /** 0 off; 1 day, 2 night, 3 day and night. */
            public int dayNight = 0;
        }
    }
}
