package com.quarotec.androidp2pclientwithlt.PrivateProto;

/**
 * The camera's abilities, the JSON of the 1238 reply and of onDevFunInfo:
 * {"Capability":"token,token,...","Channels":1,"ChnStatus":"...","PTZ":0}.
 */
public class LTDeviceInfoModel {
    public String Capability;
    public int Channels;
    public String ChnStatus;
    public int PTZ;
}
