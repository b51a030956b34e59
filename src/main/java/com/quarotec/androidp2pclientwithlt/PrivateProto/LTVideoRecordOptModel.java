/*
 * Plain data holders for a video recording configuration: one CVideoRecordOpt with a global close
 * flag that starts true, and per-channel items, each with a stream level, an all-the-time flag and
 * a list of CArmTime schedule entries.
 */
package com.quarotec.androidp2pclientwithlt.PrivateProto;

import java.util.List;

public class LTVideoRecordOptModel {
    public CVideoRecordOpt VideoRecordOpt;
    public static class CVideoRecordOpt{
        public boolean VideoRecClose=true;
        public List<CVideoRecordItem> VideoRecordList;
        public static class CVideoRecordItem{
            public int Channel = 0;
            public boolean ChannelOpen = true;
            public int StreamLvl = 0;
            public boolean IsAllTheTime = false;
            public List<CArmTime> ArmTime;
            public static class CArmTime{
                /**
                 * Values meant for WeekDay; entries start disabled, and StartTime and EndTime are
                 * free strings with no format checked here.
                 */
                public static final String Mon = "Mon";
                public static final String Tue = "Tue";
                public static final String Wed = "Wed";
                public static final String Thu = "Thu";
                public static final String Fri = "Fri";
                public static final String Sat = "Sat";
                public static final String Sun = "Sun";

                public String WeekDay;
                public String StartTime;
                public String EndTime;
                public boolean IsEnable = false;

            }
        }

    }

}
