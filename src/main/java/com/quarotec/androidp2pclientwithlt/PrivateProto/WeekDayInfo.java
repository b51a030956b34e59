package com.quarotec.androidp2pclientwithlt.PrivateProto;

import java.util.List;

/**
 * A week day ("Mon".."Sun") and its armed time spans.
 */
public class WeekDayInfo {
    public String WeekDay;
    public List<ArmTime> ArmTime;
}
