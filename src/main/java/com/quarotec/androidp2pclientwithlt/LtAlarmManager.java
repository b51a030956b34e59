/*
 * Keeps the list of alarm push registrations for the app's non-LAN devices and keeps it in step
 * with the LT push service. initDevices rebuilds the list and registers all of it.
 * addDeviceToAlarmList and removeDeviceFromAlarmList send modify requests instead, and
 * stopAllAlarm switches every entry off and registers again. A registration that cannot run yet,
 * or that fails with code "-100", is retried through a private EventBus whose async handler waits
 * three seconds and tries again under the list lock. tryInitTime caps the "-100" retries, and
 * isServiceReady holds the outcome of the last registration.
 */
package com.quarotec.androidp2pclientwithlt;

import android.util.Log;

import com.jaldezo.ltpushtwo.configure.LTAliPushConfigure;
import com.jaldezo.ltpushtwo.main.LTAliPushServices;
import com.jaldezo.ltpushtwo.main.LTCallbackAliPushServicesDelegate;
import com.jaldezo.ltpushtwo.net.BeanCollections.DeviceBean;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LtAlarmManager {
    private static final String TAG = "LtAlarmManager";
    private static final LtAlarmManager ourInstance = new LtAlarmManager();
    public static LtAlarmManager getInstance() {
        return ourInstance;
    }
    /**
     * Remaining retries after a "-100" registration failure; each retry decrements it, and
     * initDevices and stopAllAlarm reset it before they register.
     */
    private int tryInitTime = 10;
    /**
     * The shared registration list; every change goes through alarmListLocker, and this same list
     * object becomes the body of retry events.
     */
    private ArrayList<DeviceBean> alarmList = new ArrayList<>();
    private final Object alarmListLocker = new Object();
    /**
     * Set true when a registration succeeds and false when one fails; the push callbacks write it
     * without taking alarmListLocker.
     */
    public boolean isServiceReady = false;
    /**
     * A private bus rather than the default one, so the LT_REINIT_ALARM_SERVER events posted here
     * reach only this manager.
     */
    private EventBus mEventBus = new EventBus();
    private LtAlarmManager()
    {
        // Registering in the constructor makes the retry handler live as soon as the eager
        // singleton exists.
        mEventBus.register(LtAlarmManager.this);
    }

    public void initDevices(ArrayList<DeviceManager.Device> lt_devices)
    {
        Log.i(TAG,"Alarm init!");
        // Takes alarmListLocker before DeviceManager's lt_locker and holds both while the list is
        // rebuilt from lt_devices.
        synchronized (alarmListLocker)
        {
            alarmList.clear();
            synchronized (DeviceManager.getInstance().lt_locker)
            {
                for (DeviceManager.Device device : lt_devices)
                {
                    // LAN devices get no alarm entry; only the other devices are registered for
                    // push.
                    if(device.isLanDevice)
                    {
                        continue;
                    }
                    DeviceBean alarmBean = new DeviceBean();
                    // Each entry gets the fixed company_id, alarm_type "0" and switch_state "1";
                    // stopAllAlarm and removeDeviceFromAlarmList use "0" to switch an entry off.
                    alarmBean.company_id = "anjia2018";
                    alarmBean.gid = device.uid;
                    alarmBean.gid_name = device.titleName;
                    alarmBean.switch_state = "1";
                    alarmBean.alarm_type = "0";

                    alarmList.add(alarmBean);
                    Log.i(TAG,"Alarm init:" + alarmBean.gid);
                }
            }//lt_locker
            // Allows 30000 retries on code "-100"; at about three seconds each, that is roughly 25
            // hours of attempts.
            tryInitTime = 30*1000;
            // Passes the live alarmList rather than a copy, so later edits to it also reach any
            // pending retry.
            initDevicesInternal(alarmList);
        }//alarmListLocker
    }

    /**
     * Appends an entry for uid, using the uid as its name too, and sends the whole list as a
     * modify request. It does not check for an existing entry with the same gid, so calling it
     * twice for one uid leaves two entries.
     */
    public void addDeviceToAlarmList(String uid)
    {
        synchronized (alarmListLocker)
        {
            DeviceBean new_alarmDevice = new DeviceBean();
            new_alarmDevice.company_id = "anjia2018";
            new_alarmDevice.gid = uid;
            new_alarmDevice.gid_name = uid;
            new_alarmDevice.alarm_type = "0";
            new_alarmDevice.switch_state = "1";

            alarmList.add(new_alarmDevice);

            //a newly added device is only modified, not registered
            LTAliPushServices.getSingleton().modifyDevicesPushService(alarmList, new LTCallbackAliPushServicesDelegate() {
                @Override
                public void callbackExcute_failed(String s, String s1)
                {
                    Log.i(TAG,"onFailure code:" +s + "    msg:" + s1 );
                }

                @Override
                public void callbackExcute_succeed(String s, String s1) {
                    Log.i(TAG,"onSucceed code:" +s + "    result:" + s1 );
                }
            });
        }
    }

    /**
     * Switches off the first entry whose gid equals uid and sends only that entry. An unknown uid
     * returns without a request. The entry stays in alarmList with switch_state "0", so a later
     * add or stopAllAlarm sends it again, still off, until initDevices rebuilds the list.
     */
    public void removeDeviceFromAlarmList(String uid)
    {
        synchronized (alarmListLocker)
        {
            DeviceBean delete_alarmDevice = null;
            for (DeviceBean alarmDevice : alarmList)
            {
                if(alarmDevice.gid.equals(uid))
                {
                    delete_alarmDevice = alarmDevice;
                    break;
                }
            }
            if(delete_alarmDevice == null)
            {
                return;
            }

            //remove device: just modify the device and set it closed
            delete_alarmDevice.switch_state = "0";

            // A one-element list keeps the request to this one device, unlike
            // addDeviceToAlarmList, which sends every entry.
            ArrayList<DeviceBean> reset_list = new ArrayList<>();
            reset_list.add(delete_alarmDevice);
            LTAliPushServices.getSingleton().modifyDevicesPushService(reset_list, new LTCallbackAliPushServicesDelegate()
            {
                @Override
                public void callbackExcute_failed(String s, String s1)
                {
                    Log.i(TAG,"onFailure code:" +s + "    msg:" + s1 );
                }

                @Override
                public void callbackExcute_succeed(String s, String s1) {
                    Log.i(TAG,"onSucceed code:" +s + "    result:" + s1 );
                }
            });
        }
    }
    public void stopAllAlarm()
    {
        synchronized (alarmListLocker)
        {
            for(DeviceBean bean : alarmList)
            {
                bean.switch_state = "0";
            }
            // A budget of one retry: the post-decrement test 1 > 0 passes once and leaves 0, so a
            // second "-100" failure ends the retries.
            tryInitTime = 1;
            initDevicesInternal(alarmList);
        }
    }
    /**
     * Registers device_list with the push service, or defers it while the push configuration is
     * not initialised. The deferral posts a retry without touching tryInitTime, so it repeats
     * every three seconds with no limit until initialisation succeeds.
     */
    private void initDevicesInternal(final ArrayList<DeviceBean> device_list)
    {
        Log.i(TAG,"try registerDevicesPushService..");
        if(!LTAliPushConfigure.IS_INIT_SUCCESS)
        {
            mEventBus.post(EventMsg.NewMsg(EventMsg.LT_REINIT_ALARM_SERVER,device_list));
            Log.i(TAG,"Push not init, delay try again.");
            return;
        }
        LTAliPushConfigure.DEBUG_MODE = false;
        LTAliPushServices.getSingleton().registerDevicesPushService(device_list, new LTCallbackAliPushServicesDelegate()
        {
            @Override
            public void callbackExcute_failed(String s, String s1)
            {
                // Every failure clears the ready flag, but only code "-100" leads to a retry; any
                // other code ends the attempt.
                isServiceReady = false;
                Log.i(TAG,"registerDevicesPushService onFailure code:" +s + "    msg:" + s1 );
                if("-100".equalsIgnoreCase(s))
                {
                    // Post-decrement tests the old value, so a budget of n allows exactly n
                    // retries.
                    if(tryInitTime-- > 0)
                    {
                        mEventBus.post(EventMsg.NewMsg(EventMsg.LT_REINIT_ALARM_SERVER,device_list));
                    }
                }
            }

            @Override
            public void callbackExcute_succeed(String s, String s1) {
                Log.i(TAG,"registerDevicesPushService onSucceed code:" +s + "    result:" + s1 );
                isServiceReady = true;
            }
        });
    }

    /**
     * ASYNC runs this on a background thread, so the three-second sleep blocks neither the poster
     * nor the main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void Event(EventMsg msg)
    {
        if(msg._msg_type == EventMsg.LT_REINIT_ALARM_SERVER)
        {
            try
            {
                Thread.sleep(3000);
                ArrayList<DeviceBean> device_list = (ArrayList<DeviceBean>) msg._msg_body;
                // Holding the lock stops initDevices, add, remove and stop from changing the list
                // while this registration runs.
                synchronized (alarmListLocker)
                {
                    initDevicesInternal(device_list);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
}
