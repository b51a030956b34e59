/*
 * Keeps the app's single in-memory list of devices in step with the Glnk client and the account's
 * device list. init registers for EventBus messages and starts the client through reInitLT_SDK,
 * which resets every known device to the init state and registers each uid again. addDevice and
 * checkAndRemoveNonExist mirror the account list into devicesList, with lt_locker guarding that
 * list. The status callback onChanged sets each device's login state, updates PreLinkedP2pChannel
 * and posts LT_DEVICE_STATE_CHANGE so listeners can refresh. Capability strings, from device info
 * callbacks or the database, become per-device feature flags in parseCapFuns, while the name and
 * openkey fields carry layout data such as area, frequent-use rank and type index.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Application;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.quarotec.androidp2pclientwithlt.PrivateProto.LTDeviceInfoModel;
import com.quarotec.androidp2pclientwithlt.dataStore.DBService;
import com.quarotec.androidp2pclientwithlt.deviceSettings.PreLinkedP2pChannel;
import com.quarotec.androidp2pclientwithlt.model.LTLoginAndDeviceListModel;
import com.quarotec.txt2voicesynthesizer.OnlineText2Voice;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SDCardUtils;

import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.io.OnDeviceStatusChangedListener;

import ipc.android.sdk.com.NetSDK_SysControlString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Eagerly created singleton whose private constructor only picks a storage directory, so init must
 * run before anything that touches gClientLT, because the client is built with mAppContext.
 */
public class DeviceManager implements OnDeviceStatusChangedListener {
    public static final String TAG = "DeviceManager";
    private static DeviceManager ourInstance = new DeviceManager();
    Application mAppContext;
    DBService dbService = null;
    boolean mIsInit = false;



    /**
     * Guards devicesList and client setup; lookups, inserts, removals, the prune in
     * checkAndRemoveNonExist and reInitLT_SDK all hold it.
     */
    final public Object lt_locker = new Object();

    public ArrayList<Device> devicesList = new ArrayList<Device>();

    public List<CloudDevice> cloudList = new ArrayList<>();

    GlnkClient gClientLT = null;
    /**
     * Overwritten with the app key on every reInitLT_SDK run that gets past the ten-second
     * throttle.
     */
    public static String GLnkLicenseKey = new String("");
    /**
     * Set true in onChanged whenever a device reports an online status; nothing in this class sets
     * it back to false.
     */
    boolean mSdkOkMarker = false;
    /**
     * Wall-clock milliseconds of the last reInitLT_SDK run that was not throttled; the initial 0
     * lets the first call through.
     */
    long lastReinitTime = 0;

    public static DeviceManager getInstance() {
        return ourInstance;
    }

    /**
     * Lazily builds the client through reInitLT_SDK when none exists yet.
     */
    public GlnkClient getGClient() {
        if (gClientLT == null) {
            reInitLT_SDK();
        }
        return gClientLT;
    }

    /**
     * Chooses GlobalData.storage_dir0 as the first storage path where the record directory exists
     * or can be created. Example: mounted paths /a and /b with /a as the external storage
     * directory; if /a plus RECORD_DIR cannot be created but /b plus RECORD_DIR can, /b is used,
     * and if neither works the fallback below picks /a.
     */
    private DeviceManager() {


        try {
            List<String> storages = SDCardUtils.getMountedSDCardPath();
            Log.e(TAG, "All store device: " + storages);

            try {
                String internalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                // Inserting at index 0 makes the primary external storage the first candidate
                // tried; a path already in the list is not added twice.
                if (!storages.contains(internalPath)) {
                    storages.add(0, internalPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (String path : storages) {
                boolean isCreateOK = FileUtils.createOrExistsDir(path + P2PDefines.RECORD_DIR);
                if (isCreateOK) {
                    GlobalData.storage_dir0 = path;
                    Log.i(TAG, "All files will store at " + path);
                    break;
                }
                Log.i(TAG, "Create dir fail " + path + P2PDefines.RECORD_DIR);
            }

            // The fallback applies only while storage_dir0 is still null, so a directory chosen
            // above, or one set earlier, is kept.
            if (GlobalData.storage_dir0 == null) {
                if (storages.size() > 0) {
                    GlobalData.storage_dir0 = storages.get(0);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only once; later calls log a warning and return 0. The context is stored before
     * reInitLT_SDK because the client's init receives mAppContext, and dbService is created after
     * the client is started.
     */
    public int init(Application appContext) {
        if (mIsInit) {
            Log.w(TAG, "DeviceManager init before.");
            return 0;
        }

        //注册事件订阅
        EventBus.getDefault().register(this);

        this.mAppContext = appContext;
        Log.i(TAG, "DeviceManager init.");

        reInitLT_SDK();

        dbService = new DBService(appContext);

        mIsInit = true;

        return 0;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        if (msg._msg_type == EventMsg.NETWORK_AVAILABLE_CHANGE) {
            boolean isNetworkOK = (Boolean)msg._msg_body;
        }
    }

    /**
     * 按登录方式向云服务设置账号信息
     * @return
     */
    public int reInitCloudInfo(){
        // Login type 0 passes the user name with the stored password, type 1 passes the user name
        // with an empty password, and any other type sets no account. Exceptions, including a null
        // client, are printed and the method still returns 0.
        try {

            if (GlobalData.last_login_type == 0) {
                gClientLT.setAccountInfo("YOUR_LT_APP_ID", GlobalData.loginUserName, GlobalData.loginPassword);
                Log.d(TAG, "Cloud setAccountInfo user:" + GlobalData.loginUserName + " pwd:******");

            } else if (GlobalData.last_login_type == 1) {
                gClientLT.setAccountInfo("YOUR_LT_APP_ID", GlobalData.loginUserName, "");
                Log.d(TAG, "Cloud setAccountInfo user:" + GlobalData.loginUserName + " pwd:");

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    //---------- 联通 --------------------//

    /**
     * 重新初始化联通SDK，10秒内不重复执行
     *
     * @return
     */
    public int reInitLT_SDK() {

        // Throttle example: with the last run at 100000 ms, a call at 105000 ms sees 105000 <
        // 110000 and returns -1 without touching the client; a call at 110000 ms goes ahead.
        long now = System.currentTimeMillis();
        if (now < (lastReinitTime + 1000 * 10)) {
            Log.i(TAG, "初始化间隔小");
            return -1;
        }
        Log.w(TAG, "GlnkClient reinit() start");
        lastReinitTime = now;

        String licence = "YOUR_GLNK_APP_KEY";
        GLnkLicenseKey = licence;

        // The old client is released before a fresh instance is fetched, outside the lock, so
        // gClientLT is briefly null.
        if (gClientLT != null) {
            gClientLT.release();
            gClientLT = null;
        }

        synchronized (lt_locker) {


            // Every device drops back to STATE_DEVICE_INIT until the new client reports its status
            // through onChanged.
            for (Device device : devicesList) {
                device.loginState = Device.STATE_DEVICE_INIT;
            }

            Log.w(TAG, "GlnkClient.getInstance()");
            gClientLT = GlnkClient.getInstance();
            int honor = gClientLT.init(mAppContext, "jaldezo", "20141101", "1234567890", 1, 1);

            gClientLT.setStatusAutoUpdate(true);
            gClientLT.setAppKey(licence);

            int ret = gClientLT.start();
            Log.w(TAG, "gClient.start():" + ret);

            gClientLT.setOnDeviceStatusChangedListener(this);

            // Same mapping as setFwdType: 1 with UDP relay mode on, otherwise 0.
            gClientLT.setFwdType(GlobalData.isUDPRelayModeOpen ? 1 : 0);

            // Must come after gClientLT is assigned above, since reInitCloudInfo calls into the
            // client directly.
            reInitCloudInfo();


            // The new client knows none of the old registrations, so each listed uid is added
            // again.
            for (Device device : devicesList) {
                gClientLT.addGID(device.uid);
            }

            // Lets listeners redraw the devices that were just reset to the init state.
            EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LT_DEVICE_STATE_CHANGE, null));

        }
        return 0;
    }

    /**
     * [联通]设置以何种方式连接设备
     *
     */
    public void setFwdType(){
         // Applies the current relay setting to the running client without a reinit; it needs init
         // to have run first.
         gClientLT.setFwdType(GlobalData.isUDPRelayModeOpen ? 1 : 0);
    }

    /**
     * [联通]刷新设备在线状态消息
     */
    public void refreshDeviceStatus(){
        gClientLT.getGlnkService();
    }


    // 按区域进行排序
    public static void sortDeviceListByInAreaIndex(List<Device> devList) {
        // Sorts in place in descending inAreaIndex order, for example 0, 3, 1 becomes 3, 1, 0;
        // equal indexes compare as 0, and Collections.sort is stable, so they keep their relative
        // order.
        Collections.sort(devList, new Comparator<Device>() {
            public int compare(Device l, Device r) {
                if (l.inAreaIndex < r.inAreaIndex)
                    return 1;
                else if (l.inAreaIndex == r.inAreaIndex)
                    return 0;
                else
                    return -1;
            }
        });
    }

    // 按常用进行排序
    public static void sortDeviceByFrequently(List<Device> devList) {
        // Descending commonlyUsed order, so devices with the default -1 sink below every device
        // ranked 0 or higher; equal ranks keep their relative order.
        Collections.sort(devList, new Comparator<Device>() {
            @Override
            public int compare(Device l, Device r) {
                if (l.commonlyUsed < r.commonlyUsed) {
                    return 1;
                } else if (l.commonlyUsed == r.commonlyUsed) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }

    /**
     * Linear scan under the lock that returns the first device whose uid equals the argument, or
     * null when none matches.
     */
    public Device findDeviceFromUid(String uid) {
        synchronized (lt_locker) {
            for (Device device : devicesList) {
                if (device.uid.equals(uid)) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Registers one id with the client under the lock; any exception, such as one from a client
     * that is not yet built, is printed and 0 is still returned.
     */
    public int addGid(String gid) {
        synchronized (lt_locker) {
            try {
                gClientLT.addGID(gid);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return 0;
    }

    /**
     * Inserts a device or refreshes an existing one with the same uid, and always returns 0.
     * Example: deviceName "Cam-Kitchen" with openkey "2S0SM1S5" gives titleName "Cam", areaName
     * "Kitchen", areaIconIndex 2, commonlyUsed 0, inAreaIndex -1 and devTypeIndex 5.
     */
    public int addDevice(String uid, String deviceName, String username, String password, String desc,LTLoginAndDeviceListModel.DListItem devServerInfo) {
        Device device = findDeviceFromUid(uid);

        Log.i(TAG, "add p2p id:" + uid);

        // The channel registration happens for both new and existing devices, before the parsing
        // below.
        PreLinkedP2pChannel.getInstance().addOrUpdateLinker(uid, username, password);

        String titleName = "";
        String areaName = "";
        int areaIconIndex = 0;
        int commonlyUsed = -1;
        int inAreaIndex = 0;
        int devTypeIndex = 0;

        // If the parsing stops with an exception, for example when devServerInfo is null, the
        // fields assigned so far keep their values and the rest keep the defaults declared above.
        try {
            titleName = DeviceName.getTitleName(deviceName);
            areaName = DeviceName.getAreaName(deviceName);
            areaIconIndex = OpenKeyStrName.getAreaIconIndex(devServerInfo.openkey);
            commonlyUsed = OpenKeyStrName.getCommUsedIndex(devServerInfo.openkey);
            inAreaIndex = OpenKeyStrName.getInAreaIndex(devServerInfo.openkey);
            devTypeIndex = OpenKeyStrName.getDevTypeIndex(devServerInfo.openkey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both global maxima only ever grow here; removing a device does not lower them.
        if (inAreaIndex > GlobalData.max_in_area_index) {
            GlobalData.max_in_area_index = inAreaIndex;
        }

        if (commonlyUsed > GlobalData.max_in_frequently_index) {
            GlobalData.max_in_frequently_index = commonlyUsed;
        }


        boolean sharedByOther = false;

        // An ownerflag of 0 marks the device as shared by another account; a missing or
        // non-numeric flag leaves it as the user's own.
        try {
            int owner_flag = Integer.parseInt(devServerInfo.ownerflag);
            if (owner_flag==0){
                sharedByOther = true;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }


        // An existing device keeps its picUrl, loginState and capability flags; only the account
        // and layout fields are overwritten, and its uid is registered with the client again.
        if (device != null) {
            Log.i(TAG, "Only update " + uid + " addGID result:" + getInstance().addGid(uid));
            device.titleName = titleName;
            device.areaName = areaName;
            device.areaIconIndex = areaIconIndex;
            device.commonlyUsed = commonlyUsed;
            device.inAreaIndex = inAreaIndex;
            device.devTypeIndex = devTypeIndex;
            device.devTypeName = desc;
            device.sharedByOther = sharedByOther;
            device.username = username;
            device.password = password;
            device.thisDevServerInfo = devServerInfo;
        } else {
            device = new Device(uid);
            device.titleName = titleName;
            device.areaName = areaName;
            device.areaIconIndex = areaIconIndex;
            device.commonlyUsed = commonlyUsed;
            device.inAreaIndex = inAreaIndex;
            device.devTypeIndex = devTypeIndex;
            device.devTypeName = desc;
            device.username = username;
            device.password = password;
            // Thumbnail path derived from the uid, for example the storage root plus
            // APP_THUMB_TMP_DIR plus "/abc123.jpg" for uid abc123.
            device.picUrl = GlobalData.storage_dir0 + P2PDefines.APP_THUMB_TMP_DIR + "/" + uid + ".jpg";
            device.sharedByOther = sharedByOther;
            device.thisDevServerInfo = devServerInfo;
            synchronized (lt_locker) {
                devicesList.add(device);
            }

            // Called after the lock is released; addGid takes the same lock itself.
            getInstance().addGid(uid);
        }

        return 0;
    }

    /**
     * Drops every local device whose uid matches no devno in the given list. A null list makes the
     * inner loop throw, so isDelete stays true and every device is removed.
     */
    public void checkAndRemoveNonExist(List<LTLoginAndDeviceListModel.DListItem> devList) {

        try {
            synchronized (lt_locker) {
                for (Iterator<Device> it = devicesList.iterator(); it.hasNext(); ) {
                    boolean isDelete = true;
                    Device p2pServerDevice = it.next();
                    try {
                        for (LTLoginAndDeviceListModel.DListItem d : devList) {
                            if (p2pServerDevice.uid.equals(d.devno)) {
                                isDelete = false;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isDelete) {
                        // Removal goes through the iterator so the ongoing loop over devicesList
                        // is not broken.
                        it.remove();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns -1 when the uid is unknown, otherwise removes the device and returns 0; the lookup
     * and the removal take the lock separately.
     */
    public int removeDevice(String uid) {
        Device device = findDeviceFromUid(uid);

        if (device == null) {
            return -1;
        }

        synchronized (lt_locker) {
            devicesList.remove(device);
        }

        return 0;
    }

    /**
     * Returns -1 for an unknown uid, so capabilities can only attach to devices already in the
     * list.
     */
    public int setCapacity(String uid, String capFuncs) {
        Device device = findDeviceFromUid(uid);

        if (device == null) {
            return -1;
        }
        parseCapFuns(device, capFuncs);

        return 0;
    }

    /**
     * 解析设备能力集并保存在类中
     * @param device
     * @param capFuncs
     * @return
     */
    public static int parseCapFuns(Device device, String capFuncs) {
        // Marking isCapSet first is what stops onChanged from starting another ability fetch for
        // this device. Each flag here is a plain substring test on capFuncs and is overwritten,
        // true or false, on every call.
        device.isCapSet = true;
        device.capFuncs = capFuncs;
        device.ptzSupport = capFuncs.contains(NetSDK_SysControlString.FUNCTION_PTZ_CONTROL);
        device.audioSupport = capFuncs.contains(NetSDK_SysControlString.FUNCTION_AUDIO);
        device.wifiSupport = capFuncs.contains(NetSDK_SysControlString.FUNCTION_WIRELESS_STATION);
        device.apSupport = capFuncs.contains(NetSDK_SysControlString.FUNCTION_WIFI_AP)
                || capFuncs.contains(NetSDK_SysControlString.FUNCTION_WIFI_AP_STATION_SAMETIME);
        device.pdSuppport = capFuncs.contains(NetSDK_SysControlString.FUNCTION_ALARM_PD);
        device.pdPolygonSupport = capFuncs.contains(NetSDK_SysControlString.FUCTION_PD_POLYGON);
        device.mdSupport = capFuncs.contains(NetSDK_SysControlString.FUNCTION_MD_18X22);
        device.ftpEmailSupport = capFuncs.contains(NetSDK_SysControlString.FUNCTION_FTPEMAIL_STORAGE);
        device.emailSSLSupport = capFuncs.contains(NetSDK_SysControlString.FUNCTION_EMAIL_SSL);
        device.tempHumilitySupport = capFuncs.contains(NetSDK_SysControlString.FUNCTION_ALARM_TEMP_HUMIDITY);
        device.ioOutputSupport = capFuncs.contains(NetSDK_SysControlString.FUCTION_IO_OUTPUT_SET);
        device.isLedTypeSetSupport = capFuncs.contains(NetSDK_SysControlString.FUNCTION_LED_TYPE);
        device.isLedDelaySetSupport = capFuncs.contains(NetSDK_SysControlString.FUNCTION_IRCUT_LED_DELAY);

        device.isOtaSupport = capFuncs.contains(NetSDK_SysControlString.FUNCTION_OTA_SUPPORT);
        device.isRtmpSupport = capFuncs.contains(NetSDK_SysControlString.FUNCTION_SUPPORT_RTMP);

        // The output count is only touched when IO output is supported; the two, three and four
        // markers are tested in that order, the first match wins, and no marker means 1.
        if (device.ioOutputSupport) {
            if (capFuncs.contains(NetSDK_SysControlString.FUCTION_TWO_OUTPUT)) {
                device.ioOutputNum = 2;
            } else if (capFuncs.contains(NetSDK_SysControlString.FUCTION_THREE_OUTPUT)) {
                device.ioOutputNum = 3;
            }else if (capFuncs.contains(NetSDK_SysControlString.FUCTION_FOUR_OUTPUT)) {
                device.ioOutputNum = 4;
            }
             else {
                device.ioOutputNum = 1;
            }
        }

        device.isTranChannelSupport = capFuncs.contains(P2PDefines.FUNCTION_SUPPORT_LT_TRANS);
        device.isCloud_3_0_support = capFuncs.contains(P2PDefines.FUNCTION_SUPPORT_LT_CLOUD3_0);
        device.isMobileTTs_support = capFuncs.contains(P2PDefines.FUNCTION_SUPPORT_MOBILE_TTS);
        device.isPtzPresetSupport = capFuncs.contains(P2PDefines.FUNCTION_SUPPORT_PTZ_PRESET);

        // ptzMode and fake_2k_4k are only ever set, never cleared, so a later string without these
        // markers leaves the earlier values in place.
        if (capFuncs.contains("ptz_mode1")) {
            device.ptzMode = 1;
        }

        if (capFuncs.contains("fake_2k_4k")) {
            device.fake_2k_4k = true;
        }

        // Audio upload support is evaluated only while online text-to-voice is enabled, and uses a
        // different marker for LAN devices than for P2P devices.
        if (OnlineText2Voice.getInstance().isEnable()) {
            if (device.isLanDevice) {
                device.isAudioUploadSupport = capFuncs.contains(NetSDK_SysControlString.FUNCTION_AUDIOPLAY_ACTION);
                Log.w(TAG, device.SerialID + " isAudioUploadSupport:" + device.isAudioUploadSupport);
            } else {
                device.isAudioUploadSupport = capFuncs.contains(P2PDefines.FUNCTION_SUPPORT_AUDIO_UPLOAD);
                Log.w(TAG, device.uid + " isAudioUploadSupport:" + device.isAudioUploadSupport);
            }
        }

        device.isYuga4gSupport = capFuncs.contains("yuga4g");

        if(capFuncs.contains("AJ_NVR")){
            // 通道数取能力集中第一个出现的 "NVR<n>+"
            int i =0;
            // Example: a string with AJ_NVR and NVR4+ fails for 1 to 3 and breaks at 4, giving 4
            // channels. With no NVR marker the loop ends with i at 65, which fails the range check
            // and falls back to 1.
            for (i=1;i<=64;i++){
                String chnCapToTest = "NVR"+i+"+";
                if(capFuncs.contains(chnCapToTest)){
                    break;
                }
            }
            device.channel_num =  i;
            if(device.channel_num <1 || device.channel_num >64){
                Log.w(TAG, "Got invalid channel num:"+device.channel_num);
                device.channel_num =1;
            }
        }
        else {
            device.channel_num =1;
        }
        Log.w(TAG, "Got channel num:"+device.channel_num);

        return 0;
    }

    /**
     * 追加设备能力集
     * @param device
     * @param capFuncs
     * @return
     */
    public static int addCapFuns(Device device, String capFuncs) {

        // A string of the same length as the stored one counts as unchanged once capabilities are
        // set, and an empty string is ignored; both return 0 without parsing or saving.
        if (device.isCapSet && capFuncs.length() == device.capFuncs.length()) {
            return 0;
        }
        if (capFuncs.equals("")) {
            return 0;
        }

        parseCapFuns(device, capFuncs);

        // Each call opens its own DBService and closes it after the insert.
        DBService dbService = new DBService(P2PApplication.getInstance());
        dbService.insertCapacity(device.uid, capFuncs);
        dbService.close();

        return 0;
    }


    // 从数据库读取能力集，重新解析为设备扩展属性
    public void loadAbilityFromDB() {
        // Restores saved capability strings for devices already in devicesList, so it has to run
        // after the devices are added; rows for unknown gids are dropped by setCapacity.
        DBService dbService = new DBService(P2PApplication.getInstance());
        ArrayList result = new ArrayList<>();
        dbService.queryCapacity(result, "select * from " + "lt_device_capacity", null);
        for (int i = 0; i < result.size(); i++) {
            // Each result row is a map from column name to value; the _gid and _capacity columns
            // are required.
            String gid = ((HashMap) result.get(i)).get("_gid").toString();
            String capacity = ((HashMap) result.get(i)).get("_capacity").toString();
            getInstance().setCapacity(gid, capacity);
            Log.d(TAG, gid + " load capacity:" + capacity);
        }
        dbService.close();
    }

    @Override
    public void onDevVersion(String gid, String sVersion) {
    }

    @Override
    public void onDevStVersion(String gid, int stVersion) {
    }

    @Override
    public void onDevLbsSvrTimeStamp(String gid, int stVersion) {

    }

    @Override
    public void onDevNewLbs(String gid, int newLbs) {

    }

    @Override
    public void onDevDoorDellWebDomain(String gid, String sDomain, int port) {
    }

    @Override
    public void onPushSvrInfo(String gid, String svrIp, int timeStamp) {
        Log.i(TAG, "onPushSvrInfo " + gid + "," + svrIp + "," + timeStamp);
    }

    /**
     * Status codes: 1 and 3 mean online and reached locally (the log says LAN), 2 means online
     * through the outside network, and -1 and -2 mean offline. Any other code leaves loginState as
     * it was, but still updates lastOnlineTime, PreLinkedP2pChannel and listeners.
     */
    @Override
    public void onChanged(String gid, int stat) {
        Log.e(TAG, "onChanged" + " " + gid + " " + stat);

        DeviceManager.Device device = getInstance().findDeviceFromUid(gid);
        if (device == null) {
            Log.w(TAG, "no device found from gid");
            return;
        }
        // Stamped for every status report, offline ones included.
        device.lastOnlineTime = System.currentTimeMillis();
        if ((stat == 1) || (stat == 3)) {
            mSdkOkMarker = true;
            device.loginState = DeviceManager.Device.STATE_DEVICE_ONLINE;
            Log.i(TAG, "内网设备");
            if (!device.isCapSet) {
                // Only local online reports start an ability fetch, on a fresh thread, and only
                // while capabilities are still unset.
                new Thread(new DeviceP2PGetAbilityRunnable(device.uid, device.username, device.password)).start();
            }
        } else if (stat == 2) {
            mSdkOkMarker = true;
            device.loginState = DeviceManager.Device.STATE_DEVICE_ONLINE;
            Log.i(TAG, "外网设备");
        } else if (stat == -1) {
            device.loginState = DeviceManager.Device.STATE_DEVICE_OFFLINE;
            Log.e(TAG, "设备gid非法");

        } else if (stat == -2) {
            device.loginState = DeviceManager.Device.STATE_DEVICE_OFFLINE;
            Log.i(TAG, "设备离线");
        }

        // Online devices are marked up and their pre-linked channels forced to reconnect; any
        // other state marks them down.
        if (device.loginState == DeviceManager.Device.STATE_DEVICE_ONLINE) {
            PreLinkedP2pChannel.getInstance().setDeviceStatus(gid, true);
            //有通道断开时强制重连
            PreLinkedP2pChannel.getInstance().forceReconnect(gid);

        } else {
            PreLinkedP2pChannel.getInstance().setDeviceStatus(gid, false);
        }

        if (device.loginState == DeviceManager.Device.STATE_DEVICE_ONLINE && device.isCapSet == false) {
            Log.d(TAG, "send get p2p device capacity.");
        }
        EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LT_DEVICE_STATE_CHANGE, null));

    }

    public void onStAuthResult(String res) {
        Log.e(TAG, "onStAuthResult" + res);
    }

    /**
     * Parses the device info JSON, merges its Capability string through addCapFuns and then copies
     * channel data. Unknown gids are ignored and any exception, such as malformed JSON, is printed
     * and dropped.
     */
    public void onDevFunInfo(String gid, String sDevFunInfo) {
        Log.i(TAG, "onDevFunInfo " + gid + "," + "sDevFunInfo," + sDevFunInfo);
        try {
            Device device = getInstance().findDeviceFromUid(gid);
            if (device == null) {
                return;
            }
            LTDeviceInfoModel devInfoModel = JSON.parseObject(sDevFunInfo, LTDeviceInfoModel.class);
            DeviceManager.addCapFuns(device, devInfoModel.Capability);
            // Runs after addCapFuns, so the JSON channel count replaces whatever the capability
            // string gave.
            device.channel_num = devInfoModel.Channels;
            device.channel_status = devInfoModel.ChnStatus;
            // The OR means a nonzero PTZ field can turn PTZ support on, but a zero never turns it
            // off.
            device.ptzSupport |= devInfoModel.PTZ==0 ?false : true;
            EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LT_DEVICE_STATE_CHANGE, ""));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onStDevList(String gid, String sVas) {
        Log.e(TAG, "onStDevList" + gid + "," + "sVas," + sVas);
    }






    /**
     * Per-device state shared by the list, the status callbacks and the capability parser; the
     * state constants below are negative sentinels distinct from the status codes that onChanged
     * receives.
     */
    public static class Device implements Serializable {
        final static public int STATE_DEVICE_INIT = -999;
        final static public int STATE_DEVICE_ONLINE = -1000;
        final static public int STATE_DEVICE_OFFLINE = -1001;

        /**
         * Error codes kept in err_code; ERR_NO (0) means no error.
         */
        final static public int ERR_NO = 0;
        final static public int ERR_AUTH_TO_DEVICE_FAIL = -1005;
        final static public int ERR_AUTH_MAX_USER = -1100;
        final static public int ERR_INVALID_CHANNLE = -1101;
        final static public int ERR_PROTOCOL_ERROR = -1102;
        final static public int ERR_CONFIG_FAIL = -1103;
        final static public int ERR_TALK_NOT_SUPPORT = -1104;
        final static public int WARN_DEVICE_BUSY = -1500;


        public boolean isLanDevice = false; // 标识是否为内网设备
        public String SerialID = "";
        public String MacAddr = "";
        public int dhcpEnable = 0;

        public String titleName = "";  // 设备名（区域前部分）
        public String areaName = "";    // 区域名（设备名-后半部分）
        public int areaIconIndex = -1;   // 图标索引
        public int commonlyUsed = -1;   // 是否为常用设备,>=0为常用设备
        public int inAreaIndex = 0;         // 在所在区域的排列顺序
        public int devTypeIndex = 0;    // 设备类型 索引
        public String devTypeName = ""; // 设备类型 名称

        public boolean sharedByOther = false;   // 是否为他人的分享设备

        /**
         * Volatile so a state written by one thread, such as the one running onChanged, is visible
         * to the others.
         */
        public volatile int loginState = STATE_DEVICE_INIT;
        public int err_code = ERR_NO;
        private GlnkChannel mSettingChn;
        public long lastOnlineTime = 0;


        // 用于展示的图片及设备唯一标识
        public String uid;
        public String picUrl = null;

        public volatile long lanUserHandle = 0;
        public String osdTitleName = "";

        public String username;
        public String password;
        public LTLoginAndDeviceListModel.DListItem thisDevServerInfo;


        /**
         * Stays false until parseCapFuns runs; while false, onChanged starts an ability fetch for
         * a locally reached device.
         */
        public boolean isCapSet = false;
        public String capFuncs = "";
        public int channel_num = 1;
        public String channel_status = "";

        /**
         * Audio, wifi and motion detection default to supported until a capability string says
         * otherwise.
         */
        public boolean audioSupport = true;
        public boolean wifiSupport = true;
        public boolean apSupport = false;
        public boolean pdSuppport = false;
        public boolean pdPolygonSupport = false;
        public boolean mdSupport = true;
        public boolean ftpEmailSupport = false;
        public boolean emailSSLSupport = false;
        public boolean tempHumilitySupport = false;
        public boolean ioOutputSupport = false;
        public int ioOutputNum = 0;
        public boolean isLedTypeSetSupport = false;
        public boolean isLedDelaySetSupport = false;
        public boolean isTranChannelSupport = false;
        public boolean isCloud_3_0_support = false;
        public boolean isMobileTTs_support = false;
        public boolean isOtaSupport = false;
        public boolean isRtmpSupport = false;
        public boolean isPtzPresetSupport = false;
        public boolean ptzSupport = false;
        public int ptzMode = 0;
        public boolean fake_2k_4k = false;
        public boolean isAudioUploadSupport = false;
        public boolean isYuga4gSupport = false;

        public boolean isCloudOpened = false;
        public int cloudStatus = 0;


        /**
         * Constructor used by addDevice; the device is identified by this uid.
         */
        Device(String uid) {
            this.uid = uid;
        }

        /**
         * Sets only the LAN flag and leaves uid null.
         */
        public Device(boolean isLanDevice) {
            this.isLanDevice = isLanDevice;
        }
    }


    /**
     * Device names have the form "title-area"; these helpers build and split that form.
     */
    public static class DeviceName {

        /**
         * Example: editChanged "Door" with areaName "Hall" gives "Door-Hall"; with an empty area
         * it gives just "Door".
         */
        public static String fromChangeName(Device device, String editChanged) {

            String name = editChanged;

            if (TextUtils.isEmpty(device.areaName)) {
                name = editChanged;
            }else {
                name = editChanged + "-" + device.areaName;
            }

            return name;
        }

        /**
         * Example: titleName "Cam" with newRoom "Hall" gives "Cam-Hall"; a null or empty room
         * gives "Cam".
         */
        public static String fromChangeRoom(Device device, String newRoom, String areaIcon) {
            String name = "";

            if (!(newRoom == null || newRoom.equals(""))) {
                name = device.titleName + "-" + newRoom;
            } else {
                name = device.titleName;
            }

            return name;
        }




        /**
         * Returns the part before the first "-": "Cam-" and "Cam-Room" both give "Cam".
         */
        public static String getTitleName(String onlineName) {

            // A null name makes contains throw; the exception is swallowed and null is returned.
            try {
                if (onlineName.contains("-")) {
                    onlineName = onlineName.substring(0, onlineName.indexOf("-"));
                }
            } catch (Exception e) {

            }

            return onlineName;
        }


        /**
         * Returns only the second segment, so "Cam-Room-2" gives "Room", while "Cam" and "Cam-"
         * both give "" because split leaves no second element.
         */
        public static String getAreaName(String onlineName) {

            try {
                return onlineName.split("-")[1];
            } catch (Exception e) {
                return "";
            }
        }

    }

    /**
     * openKey 格式: 各字段以 S 分隔，负号替换为 M
     * [0]areaIconIndex , [1]commonlyUsed , [2]inAreaIndex , [3]devTypeIndex
     *
     */
    public static class OpenKeyStrName {

        /**
         * openKey的"-"关键字以及被替换的字符
         */
        public static final String minus_str = "M";
        /**
         * Example: areaIconIndex 3, commonlyUsed -1, inAreaIndex 2 and devTypeIndex 0 encode as
         * "3SM1S2S0".
         */
        public static final String spliter_str = "S";

        /**
         * Builds an openkey whose first field is the given areaIcon string and whose other three
         * fields come from the device.
         */
        public static String fromChangeRoom(Device device, String newRoom, String areaIcon) {
            String commonlyUsed = String.valueOf(device.commonlyUsed);
            String inAreaIndex = String.valueOf(device.inAreaIndex);
            String devTypeIndex = String.valueOf(device.devTypeIndex);

            try {
                areaIcon = areaIcon.replace("-", OpenKeyStrName.minus_str);
                commonlyUsed = commonlyUsed.replace("-", OpenKeyStrName.minus_str);
                inAreaIndex = inAreaIndex.replace("-", OpenKeyStrName.minus_str);
                devTypeIndex = devTypeIndex.replace("-", OpenKeyStrName.minus_str);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return areaIcon + spliter_str + commonlyUsed + spliter_str + inAreaIndex + spliter_str + devTypeIndex;
        }

        /**
         * Same encoding with commonlyUsed replaced by the given rank; a rank of -1 becomes "M1".
         */
        public static String fromChangeFrequently(Device device, int frequently) {
            String areaIconIndex = String.valueOf(device.areaIconIndex);
            String commonlyUsed = String.valueOf(frequently);
            String inAreaIndex = String.valueOf(device.inAreaIndex);
            String devTypeIndex = String.valueOf(device.devTypeIndex);

            try {
                areaIconIndex = areaIconIndex.replace("-", OpenKeyStrName.minus_str);
                commonlyUsed = commonlyUsed.replace("-", OpenKeyStrName.minus_str);
                inAreaIndex = inAreaIndex.replace("-", OpenKeyStrName.minus_str);
                devTypeIndex = devTypeIndex.replace("-", OpenKeyStrName.minus_str);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return areaIconIndex + spliter_str + commonlyUsed + spliter_str + inAreaIndex + spliter_str + devTypeIndex;
        }

        /**
         * Same encoding with the in-area position replaced by the given index.
         */
        public static String fromChangeAreaIndex(Device device, int areaIndex) {

            String areaIconIndex = String.valueOf(device.areaIconIndex);
            String commonlyUsed = String.valueOf(device.commonlyUsed);
            String inAreaIndex = String.valueOf(areaIndex);
            String devTypeIndex = String.valueOf(device.devTypeIndex);

            try {
                areaIconIndex = areaIconIndex.replace("-", OpenKeyStrName.minus_str);
                commonlyUsed = commonlyUsed.replace("-", OpenKeyStrName.minus_str);
                inAreaIndex = inAreaIndex.replace("-", OpenKeyStrName.minus_str);
                devTypeIndex = devTypeIndex.replace("-", OpenKeyStrName.minus_str);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return areaIconIndex + spliter_str + commonlyUsed + spliter_str + inAreaIndex + spliter_str + devTypeIndex;
        }

        /**
         * Same encoding with the type index replaced by the given value.
         */
        public static String fromChangeDevTypeIndex(Device device, int devTypeIndex) {
            String areaIconIndex = String.valueOf(device.areaIconIndex);
            String commonlyUsed = String.valueOf(device.commonlyUsed);
            String inAreaIndex = String.valueOf(device.inAreaIndex);
            String devTypeIndexChanged = String.valueOf(devTypeIndex);

            try {
                areaIconIndex = areaIconIndex.replace("-", OpenKeyStrName.minus_str);
                commonlyUsed = commonlyUsed.replace("-", OpenKeyStrName.minus_str);
                inAreaIndex = inAreaIndex.replace("-", OpenKeyStrName.minus_str);
                devTypeIndexChanged = devTypeIndexChanged.replace("-", OpenKeyStrName.minus_str);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return areaIconIndex + spliter_str + commonlyUsed + spliter_str + inAreaIndex + spliter_str + devTypeIndexChanged;
        }


        /**
         * Same encoding with both the type index and the frequent-use rank replaced in one string.
         */
        public static String fromChangeDevTypeAndFrequently(Device device, int devTypeIndex, int frequentlyIndex) {

            String areaIconIndex = String.valueOf(device.areaIconIndex);
            String commonlyUsed = String.valueOf(frequentlyIndex);
            String inAreaIndex = String.valueOf(device.inAreaIndex);
            String devTypeIndexChanged = String.valueOf(devTypeIndex);

            try {
                areaIconIndex = areaIconIndex.replace("-", OpenKeyStrName.minus_str);
                commonlyUsed = commonlyUsed.replace("-", OpenKeyStrName.minus_str);
                inAreaIndex = inAreaIndex.replace("-", OpenKeyStrName.minus_str);
                devTypeIndexChanged = devTypeIndexChanged.replace("-", OpenKeyStrName.minus_str);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return areaIconIndex + spliter_str + commonlyUsed + spliter_str + inAreaIndex + spliter_str + devTypeIndexChanged;
        }


        /**
         * Decodes field 0, turning M back into a minus sign; a missing or non-numeric field
         * returns -1, matching the Device default.
         */
        public static int getAreaIconIndex(String openKey) {
            try {
                String str = openKey.split(spliter_str)[0].replace(minus_str, "-");
                int index = Integer.parseInt(str);
                return index;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }

        /**
         * Decodes field 1; returns -1, the "not frequently used" default, when the field is
         * missing or not a number.
         */
        public static int getCommUsedIndex(String openKey) {
            try {
                String str = openKey.split(spliter_str)[1].replace(OpenKeyStrName.minus_str, "-");
                int index = Integer.parseInt(str);
                return index;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }

        /**
         * Decodes field 2; falls back to 0 rather than -1, matching the Device default for
         * inAreaIndex.
         */
        public static int getInAreaIndex(String openKey) {

            try {
                String str = openKey.split(spliter_str)[2].replace(OpenKeyStrName.minus_str, "-");
                int index = Integer.parseInt(str);
                return index;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * Decodes field 3; falls back to 0. Example: "2S0SM1" has no fourth field, so the index is
         * out of range and 0 is returned.
         */
        public static int getDevTypeIndex(String openKey) {
            try {
                String str = openKey.split(spliter_str)[3].replace(OpenKeyStrName.minus_str, "-");
                int index = Integer.parseInt(str);
                return index;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

    }
}
