/*
 * Turns device push alarms into local alerts. A notification is dropped unless alarms are enabled,
 * a user has logged in, it is not a share message, its device is known and its type code is a
 * handled kind. An accepted alarm gets a text built from the device title, a channel tag and a
 * localized type string. It is stored through DBService and posted as a DeviceAlarm on
 * alarmEventBus; only then does the alarmDuration throttle decide on popup, sound and vibration.
 * The static flags are process-wide settings read on every alarm.
 */
package com.quarotec.androidp2pclientwithlt.LTPush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.LTUserClient;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.dataStore.DBService;
import com.quarotec.androidp2pclientwithlt.utils.CTelephoneInfo;
import com.blankj.utilcode.util.ActivityUtils;
import com.kongzue.dialog.v2.NotificationMsg;
import com.jaldezo.ltpushtwo.main.LTAliMessageReceiver;
import com.jaldezo.ltpushtwo.utils.AlarmMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class TestLTAliMessageReceiver extends LTAliMessageReceiver {
    private  final static String TAG = "LTAliMessage";
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat dFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    private MediaPlayer mAudioPlayer;

    /**
     * Event payload posted on alarmEventBus for each accepted alarm; the copy constructor copies
     * all seven fields. Defaults are an empty gid, channel -1 and a count of 1.
     */
    public static class DeviceAlarm {
        public String gid="";
        public int ch=-1;
        public int times = 1;
        public int alarmType;
        public long startAlarmTime;
        public long alarmTime;
        public String deviceName;
        public DeviceAlarm() {}
        public DeviceAlarm(DeviceAlarm src) {
            this.gid = src.gid;
            this.ch = src.ch;
            this.alarmType = src.alarmType;
            this.startAlarmTime = src.startAlarmTime;
            this.alarmTime = src.alarmTime;
            this.deviceName = src.deviceName;
            this.times = src.times;
        }
    }

    //////////////////security alarm//////////////////////////////
    public static EventBus alarmEventBus = new EventBus();
    /**
     * alarmEventBus above is its own EventBus instance rather than the default bus, so subscribers
     * must register on it to receive LT_ALARM_COMMING events.
     */
    public static boolean isAlarmEnable = false;        //布防开关
    public static boolean isAlarmSound = false;         //声音开关
    public static boolean isAlarmVibrator = false;      //震动开关
    public static boolean isAlarmPopup = false;           //弹窗开关
    /**
     * Given in seconds: it is multiplied by 1000 before being compared with millisecond
     * timestamps.
     */
    public static int alarmDuration = 30;               //最小报警间隔
    public static boolean isAuxChnEnable = false;       //副码流开关

    /**
     * Time in ms of the last alarm that raised an alert; being static it is shared by all
     * instances, and its start value of 0 lets the first alarm after launch always alert.
     */
    private static long mLastAlarmTime =0;

    @Override
    public void onLTAliNotification(Context context, AlarmMessage lTAliNotification) {
        Log.i(TAG, "onLTAliNotification gid:" + lTAliNotification.getGid() + " getChannelId:" + lTAliNotification.getChannelId()
                + " getAlarmType:" + lTAliNotification.getAlarmType() + " getTypeCode:" + lTAliNotification.getTypeCode()
                + " getTypeName:" + lTAliNotification.getTypeName() + " getPtype:" + lTAliNotification.getPtype());
        // Each rejection here returns before anything is stored, posted or played.
        if(!isAlarmEnable) {
            Log.d(TAG, "Device alarm msg received, but alarmEnable not open.");
            return;
        }
        if(GlobalData.last_login_type < 0) {    //还没有用户登录
            Log.d(TAG, "no user login, ignore alarm msg");
            return;
        }

        //type=2 share msg
        if(2 == lTAliNotification.getAlarmType()) {
            Log.i(TAG, "Get a share msg "+lTAliNotification.getMessage());
            return;
        }

        // One timestamp feeds the database entry, both DeviceAlarm times and the throttle check,
        // so they always agree.
        long millis = System.currentTimeMillis();
        int type=-1;
        // Starts as the name from the push and is replaced by the device's local title; if an
        // exception occurs before that replacement, the push name stays.
        String message = lTAliNotification.getDeviceName();
        String devChl="";
        try {
            DeviceManager.Device deviceTmp = DeviceManager.getInstance().findDeviceFromUid(lTAliNotification.getGid());
            if(null == deviceTmp){
                Log.i(TAG, "Device not found");
                return;
            }
            message =  deviceTmp.titleName;

            Log.d(TAG, "device.channel_num :"+deviceTmp.channel_num);
            // Channel ids arrive zero-based, so channel "1" becomes [CH2]; single-channel devices
            // get no tag. A non-numeric id throws, is caught, and leaves the tag empty while the
            // title is kept.
            if(deviceTmp.channel_num > 1)
                devChl = "[CH"+(1+Integer.parseInt(lTAliNotification.getChannelId()))+"]";
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Kept without the channel tag and type text for the DeviceAlarm event, while message goes
        // on to become the full alert text.
        String deviceName = message;
        message+=devChl+" ";

        try {
            // An unparsable code leaves type at -1, which falls into the default branch and drops
            // the alarm.
            type = Integer.valueOf(lTAliNotification.getTypeCode());
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }

        String alarmTypeStr="";
        switch (type) {
            case 0://ip冲突
                message += context.getString(R.string.tip_alarm_ipconflict);
                alarmTypeStr="ip_conflict";
                break;
            case 2://运动检测
                message += context.getString(R.string.tip_motion_happen);
                alarmTypeStr="motion_detect";
                break;
            case 16: //sd卡拔出
                message += context.getString(R.string.tip_alarm_sdplugout);
                alarmTypeStr="sd_unplug";
                break;
            case 22: //外部输入报警
                message += context.getString(R.string.tip_alarm_io);
                alarmTypeStr="io_alarm";
                break;
            case 32: //人型检测
                message += context.getString(R.string.human_detect);
                alarmTypeStr="human_detect";
                break;
            case 11: //温度报警
                message += context.getString(R.string.tip_alarm_temperature);
                alarmTypeStr="temperature";
                break;
            case 12: //湿度报警
                message += context.getString(R.string.tip_alarm_humility);
                alarmTypeStr="humility";
                break;
            default://其他的，不处理
                Log.d(TAG, "Not support alarm type:" + lTAliNotification.getTypeCode());
                return;
        }

        // The stored description joins the channel tag and the type key, e.g. [CH2]motion_detect
        // for motion on the second channel, or just io_alarm on a single-channel device.
        DBService.getDefault().insertNewAlarm(new Date(millis), lTAliNotification.getGid(), devChl+alarmTypeStr);

        DeviceAlarm alarm = new DeviceAlarm();
        alarm.gid = lTAliNotification.getGid();
        alarm.alarmType = type;
        alarm.startAlarmTime = millis;
        alarm.alarmTime = millis;
        alarm.deviceName = deviceName;
        // Posted for every accepted alarm, even when the throttle below suppresses the alert.
        alarmEventBus.post(EventMsg.NewMsg(EventMsg.LT_ALARM_COMMING, alarm));

        // With the default 30 s and a last alert at 80000 ms, an alarm at 100000 ms stays silent
        // (20000 < 30000) while one at 111000 ms alerts. The reference moves only when an alert
        // fires, so a steady stream of alarms alerts once per interval.
        if((millis - mLastAlarmTime) > (alarmDuration*1000)) {
            Log.d(TAG, " alarmTime:"+millis +" mLastAlarmTime:"+mLastAlarmTime +" alarmDuration:"+alarmDuration);
            mLastAlarmTime = millis;

            // The popup is shown even during a phone call, whereas sound and vibration below are
            // skipped while a call is in progress.
            if(isAlarmPopup) {
                NotificationMsg  notifyMsg = NotificationMsg.show(context, 12345, context.getResources().getDrawable(R.drawable.logo_color), context.getString(R.string.app_name), message, 1, 0);
                notifyMsg.setOnNotificationClickListener(new NotificationMsg.OnNotificationClickListener() {
                    @Override
                    public void OnClick(int i) {
                        ActivityUtils.getTopActivity();
                    }
                });
            }

            //播放声音
            if(!CTelephoneInfo.isTelephonyCalling(context)) {
                if(isAlarmSound) {
                    try {
                        // The sound file is chosen only when the player is created: alarm_sound
                        // when GetPlang() returns 1, alarm_sound_en otherwise.
                        if (mAudioPlayer == null) {
                            if (LTUserClient.GetPlang() == 1)
                                mAudioPlayer = MediaPlayer.create(context, R.raw.alarm_sound);
                            else
                                mAudioPlayer = MediaPlayer.create(context, R.raw.alarm_sound_en);
                            mAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mAudioPlayer.setLooping(false);
                            Log.i(TAG, "new alarm sound player.");
                        } else {
                            mAudioPlayer.stop();
                            mAudioPlayer.reset();
                        }

                        mAudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                mediaPlayer.release();
                            }
                        });

                        mAudioPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //震动
                Log.d(TAG,"isAlarmVibrator:"+isAlarmVibrator);
                if(isAlarmVibrator) {
                    try{
                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        // Android reads this as wait 400 ms, vibrate 500 ms, pause 400 ms, vibrate
                        // 500 ms; -1 plays it once without repeating.
                        long[] pattern = {400, 500, 400, 500};
                        vibrator.vibrate(pattern, -1);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                Log.i(TAG, "telephone is in calling state.");
            }
        }
    }

    @Override
    protected void onLTAliMessage(Context context, AlarmMessage lTAliMessage) {
        // Push messages, unlike notifications, are only logged and raise no alert.
        Log.i(TAG, "onLTAliMessage:"+lTAliMessage.getTypeCode());
    }

    @Override
    protected void onLTAliNotificationOpened(Context context, AlarmMessage lTAliNotification) {

    }

    @Override
    protected void onLTAliNotificationRemoved(Context context, AlarmMessage lTAliNotification) {

    }

    @Override
    protected void onLTAliNotificationClickedWithNoAction(Context context, AlarmMessage lTAliNotification) {

    }
    @Override
    protected void onLTAliNotificationReceivedInApp(Context context, AlarmMessage lTAliNotification) {

    }
}
