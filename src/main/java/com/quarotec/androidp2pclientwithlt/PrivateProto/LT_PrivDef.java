package com.quarotec.androidp2pclientwithlt.PrivateProto;

public class LT_PrivDef {
    /**
     * TLV type codes. Each response code is its request code plus one.
     */
    public static final int TLV_T_WIFISEARCH_REQ = 0x01B1;
    public static final int TLV_T_WIFISEARCH_RSP = 0x01B2;
    public static final int TLV_T_WIFICONFIG_REQ = 0x01B3;//Clients send wifi set req to Ex equipment.
    public static final int TLV_T_WIFICONFIG_RSP = 0x01B4;
}
