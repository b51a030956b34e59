package com.quarotec.androidp2pclientwithlt.PrivateProto;

/**
 * One armed time span of a week day, as in the camera's "ArmTime" lists: WeekDay "Mon".."Sun",
 * StartTime and EndTime "HH:mm:ss".
 */
public class ArmTime {
    public String WeekDay;
    public String StartTime;
    public String EndTime;
    public boolean IsEnable = false;
}
