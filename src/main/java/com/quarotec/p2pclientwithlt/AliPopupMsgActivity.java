/*
 * Shows the details of a device alarm taken from a push notification. onSysNoticeOpened stores the
 * "pushBody" extra in mMsgDetail and calls loadAlarmData, which onStart also calls. loadAlarmData
 * parses the body with showDeviceNotification and checks the device's capacity in the local
 * database to decide whether to show a channel number. It then fills the three text views. The OK
 * button moves to HomeActivity and closes this screen.
 */
package com.quarotec.p2pclientwithlt;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.quarotec.androidp2pclientwithlt.HomeActivity;
import com.quarotec.androidp2pclientwithlt.P2PApplication;
import com.quarotec.androidp2pclientwithlt.dataStore.DBService;
import com.blankj.utilcode.util.ActivityUtils;
import com.jaeger.library.StatusBarUtil;
import com.jaldezo.ltpushtwo.utils.AlarmMessage;

import deadline.statebutton.StateButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AliPopupMsgActivity extends AndroidPopupActivity implements View.OnClickListener {

    private static final String TAG = "AliPopupMsgActivity";

    @BindView(R.id.btn_ok)
    StateButton btn_ok;

    @BindView(R.id.tv_alarm_dev_name)
    TextView tv_alarm_dev_name;

    @BindView(R.id.tv_alarm_type)
    TextView tv_alarm_type;

    @BindView(R.id.tv_alarm_time)
    TextView tv_alarm_time;

    /**
     * Empty until a notification has been opened, and splitting an empty body yields a single
     * element. The first indexed read in showDeviceNotification then throws, and the outer catch
     * in loadAlarmData leaves the views unchanged.
     */
    String mMsgDetail = "";

    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat dFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, this.getResources().getColor(R.color.white), 1);
        StatusBarUtil.setLightMode(this);

        setContentView(R.layout.activity_alipopup_msg);
        ButterKnife.bind(this);

        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        loadAlarmData();
    }

    @SuppressLint("SetTextI18n")
    void loadAlarmData(){
        try {
            AlarmMessage message = showDeviceNotification(mMsgDetail);
            Log.i(TAG, "onSysNoticeOpened gid:" + message.getGid() +
                    " getChannelId:"+    message.getChannelId()+
                    " getAlarmType:"+    message.getAlarmType()+
                    " getTypeCode:"+    message.getTypeCode()+
                    " getTypeName:"+    message.getTypeName()+
                    " getDeviceName:"+    message.getDeviceName());

            // A message without a device name closes the screen instead of showing blanks.
            if (TextUtils.isEmpty(message.getDeviceName())) {
                finish();
                return;
            }

            // Stays at 1 unless the capacity record marks an AJ_NVR device, and a value of 1
            // suppresses the channel suffix below.
            int max_channel = 1;
            int channelId = 1;
            DBService service = null;
            try {
                service = new DBService(P2PApplication.getInstance());
                ArrayList arrayList = new ArrayList();
                service.queryCapacity(arrayList, "select * from lt_device_capacity where _gid=?", new String[]{message.getGid()});
                if (arrayList.size() > 0) {
                    HashMap hashMap = (HashMap) arrayList.get(0);
                    String capacity_str = hashMap.get("_capacity").toString();
                    if (capacity_str.contains("AJ_NVR")){
                        // Picks the smallest n from 1 to 64 whose "NVR"+n+"+" appears in the
                        // capacity text. For example "AJ_NVR,NVR16+" gives 16, since "NVR1+" is
                        // not a substring of "NVR16+". If nothing matches, the loop exits with 65.
                        for (max_channel = 1; max_channel <= 64; max_channel++) {
                            if (capacity_str.contains("NVR" + max_channel + "+")) {
                                break;
                            }
                        }

                        // Catches the 65 left by an unmatched loop and treats the device as
                        // single-channel.
                        if (max_channel <1||max_channel>64){
                            Log.w(TAG, "Got invalid channel num:"+max_channel);
                            max_channel = 1;
                        }
                    }
                }
                // The message carries a zero-based channel, so "0" is shown as CH1. A non-numeric
                // value throws, is caught below, and leaves channelId at 1.
                channelId = Integer.parseInt(message.getChannelId())+1;
            }catch (Exception e){
                e.printStackTrace();
            } finally {
                // Closed in finally so the database is released whether the query succeeded or
                // threw.
                if (service != null) {
                    service.close();
                }
            }

            if (max_channel > 1){
                tv_alarm_dev_name.setText(message.getDeviceName()+"[CH"+channelId+"]");
            }else{
                tv_alarm_dev_name.setText(message.getDeviceName());
            }

            tv_alarm_type.setText(message.getTypeName());
            try {
                Calendar calOut = Calendar.getInstance();
                calOut.setTime(dFormat.parse(message.getAlarmTime()));
                // Re-formats the time with the locale's pattern from R.string.format_alarm_time;
                // if parsing fails, the raw time string is shown instead.
                SimpleDateFormat dStr = new SimpleDateFormat(getString(R.string.format_alarm_time), Locale.getDefault());
                String alarmTimeStr  = dStr.format(calOut.getTime());
                tv_alarm_time.setText(alarmTimeStr);
            } catch (Exception e) {
                e.printStackTrace();
                tv_alarm_time.setText(message.getAlarmTime());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 消息接收回调通知
     * @param title 收到的消息标题
     * @param summary 收到的消息文本
     * @param extraMap 处理消息额外字段，map.get("key")获取对应的value
     */
    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
        Log.i(TAG, "Receive notification, title: " + title + ", content: " + summary + ", extraMap: " + extraMap);
        try {
            mMsgDetail = extraMap.get("pushBody");
            loadAlarmData();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_ok:
                // Opens the home screen, tagged through ARG_FROM with this class name, and then
                // closes the popup.
                Intent intent = new Intent(AliPopupMsgActivity.this, HomeActivity.class);
                intent.putExtra("ARG_FROM",AliPopupMsgActivity.class.getName());
                ActivityUtils.startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Splits the bracketed push body into fields by turning "]|[", "][" and "[" into "|" and
     * dropping "]"; for example "A[B][C]" becomes "A|B|C" and splits into A, B, C. Index 0 is the
     * company ID, 1 the gid and 3 the type code, while 2 and 4 are not read. When field 5 contains
     * "picture_alarm", the certificate, device name, channel, type name and time sit at 6 to 10;
     * otherwise they sit at 5 to 9. Too few fields throw ArrayIndexOutOfBoundsException.
     */
    private AlarmMessage showDeviceNotification(String title) {
        Log.d(TAG,"Alarm msg:"+title);
        String[] strings = title
                .replace("]|[", "|")
                .replace("][", "|")
                .replace("[", "|")
                .replace("]", "")
                .split("\\|");

        StringBuilder result1 = new StringBuilder();
        AlarmMessage alarmMessage = new AlarmMessage();
        alarmMessage.setOrgAlarmInfo(title);
        alarmMessage.setAlarmType(1);
        // result1 is never appended to, so the alarm info is always an empty string.
        alarmMessage.setAlarminfo(result1.toString());
        alarmMessage.setCompanyID(strings[0]);
        alarmMessage.setGid(strings[1]);
        alarmMessage.setTypeCode(strings[3]);

        if (strings[5].contains("picture_alarm")) {
            //图片报警，跳过picture_alarm这个字段
            alarmMessage.setCertificate(strings[6]);
            alarmMessage.setDeviceName(strings[7]);
            alarmMessage.setChannelId(strings[8]);
            alarmMessage.setTypeName(strings[9]);
            alarmMessage.setAlarmTime(strings[10]);
        } else {
            alarmMessage.setCertificate(strings[5]);
            alarmMessage.setDeviceName(strings[6]);
            alarmMessage.setChannelId(strings[7]);
            alarmMessage.setTypeName(strings[8]);
            alarmMessage.setAlarmTime(strings[9]);
        }
        return alarmMessage;
    }
}
