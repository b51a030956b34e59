/*
 * Splits the push server's bracketed alarm body into named fields, and falls back to a plain text
 * message when the body does not fit that layout. Every message keeps the raw body and the given
 * text, so callers can always read getMessage whatever the type. Both receivers build their hook
 * argument through fromPush.
 */
package com.jaldezo.ltpushtwo.utils;

//An alarm push (alarmType 1) or a plain text push such as a share notice (alarmType 2)
public class AlarmMessage {
    private String orgAlarmInfo;
    private int alarmType;
    private String alarminfo;
    private String companyID;
    private String gid;
    private String typeCode;
    private String ptype;
    private String certificate;
    private String deviceName;
    private String channelId;
    private String typeName;
    private String alarmTime;
    private String message;

    /**
     * pushBody: "companyID[gid][?][typeCode][?][certificate][deviceName][channelId][typeName][yyyyMMddHHmmss]",
     * with "picture_alarm" before the certificate for a picture alarm; "]|[", "][" and "[" separate as "|" does.
     * A body that is not in this layout makes a plain text message of text.
     */
    public static AlarmMessage fromPush(String pushBody, String text) {
        AlarmMessage msg = new AlarmMessage();
        msg.setOrgAlarmInfo(pushBody);
        msg.setAlarminfo(text);
        msg.setMessage(text);
        // "]|[" must be collapsed before single brackets are handled, or it would become two
        // separators with an empty field between them. For example, "a[b][c][d][e][f][g][h][i][j]"
        // becomes "a|b|c|d|e|f|g|h|i|j", which is ten fields. A null body gives no fields.
        String[] s = pushBody == null ? new String[0] : pushBody
                .replace("]|[", "|")
                .replace("][", "|")
                .replace("[", "|")
                .replace("]", "")
                .split("\\|");
        // The length test guards the read of s[5]. A "picture_alarm" marker there shifts every
        // later field one place to the right, so eleven fields are then needed.
        int shift = s.length > 5 && s[5].contains("picture_alarm") ? 1 : 0;
        // String.split drops trailing empty fields. A body whose last brackets are empty can
        // therefore come up short and be treated as text.
        if (s.length < 10 + shift) {
            msg.setAlarmType(2);
            return msg;
        }
        msg.setAlarmType(1);
        msg.setCompanyID(s[0]);
        msg.setGid(s[1]);
        msg.setTypeCode(s[3]);
        // ptype is set directly, with no setter. In the ten-field example it is "", the
        // certificate is "f", the deviceName "g" and the alarmTime "j".
        msg.ptype = shift == 1 ? s[5] : "";
        msg.setCertificate(s[5 + shift]);
        msg.setDeviceName(s[6 + shift]);
        msg.setChannelId(s[7 + shift]);
        msg.setTypeName(s[8 + shift]);
        msg.setAlarmTime(s[9 + shift]);
        return msg;
    }

    public void setOrgAlarmInfo(String orgAlarmInfo) { this.orgAlarmInfo = orgAlarmInfo; }

    public int getAlarmType() { return alarmType; }

    public void setAlarmType(int alarmType) { this.alarmType = alarmType; }

    public void setAlarminfo(String alarminfo) { this.alarminfo = alarminfo; }

    public void setCompanyID(String companyID) { this.companyID = companyID; }

    public String getGid() { return gid; }

    public void setGid(String gid) { this.gid = gid; }

    public String getTypeCode() { return typeCode; }

    public void setTypeCode(String typeCode) { this.typeCode = typeCode; }

    //"picture_alarm" for a picture alarm, "" for another alarm
    public String getPtype() { return ptype; }

    public void setCertificate(String certificate) { this.certificate = certificate; }

    public String getDeviceName() { return deviceName; }

    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }

    public String getChannelId() { return channelId; }

    public void setChannelId(String channelId) { this.channelId = channelId; }

    public String getTypeName() { return typeName; }

    public void setTypeName(String typeName) { this.typeName = typeName; }

    public String getAlarmTime() { return alarmTime; }

    public void setAlarmTime(String alarmTime) { this.alarmTime = alarmTime; }

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }
}
