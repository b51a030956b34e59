/*
 * Searches the local network with two engines at once and lists devices seen by both: the P2P LAN
 * searcher reports a device ID and server IP, while SearchIPCEngine reports a NetSDK_IPC_ENTRY
 * with accounts and LAN settings. Each callback stores its result in its own raw list under
 * locker. Whichever callback completes a matching pair puts the LanDevice at the front of
 * mP2PDevBindableList and posts LT_LAN_DEVICE_ADD on a private EventBus. Its main-thread handler
 * copies that list into the adapter's mirror, sorts it and vibrates. Searching runs from onResume
 * to onPause, and the LAN searcher is restarted after every finish until paused.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.quarotec.androidp2pclientwithlt.BindDevice.BindDevFinalActivity;
import com.quarotec.androidp2pclientwithlt.adapters.LanDeviceListAdapter;
import com.blankj.utilcode.util.ActivityUtils;

import glnk.client.OnLanSearchListener;
import glnk.client.indep.LanSearchIndep;

import ipc.android.sdk.com.NetSDK_IPC_ENTRY;
import ipc.android.sdk.impl.SearchIPCEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class P2pLanSearchFragment extends Fragment {
    public static final String TAG = "P2pLanSearchFragment";
    View mView;
    ListView lan_device_listview;
    RelativeLayout empty_view;

    /**
     * Devices found by both engines, newest at index 0; written from the search callbacks while
     * holding locker.
     */
    List<LanDevice> mP2PDevBindableList = new ArrayList<LanDevice>();
    /**
     * The adapter reads only this copy, which is refilled from mP2PDevBindableList in Event on the
     * main thread, so callback changes reach the list view only through that step.
     */
    List<LanDevice> mP2PDevBindableListMirror = new ArrayList<LanDevice>();
    /**
     * Every device ID reported by the LAN searcher, whether paired or not; used to drop repeat
     * reports and to pair later IPC entries.
     */
    List<LanDevice> mP2PDevList = new ArrayList<LanDevice>();
    /**
     * Every IPC entry reported by SearchIPCEngine, de-duplicated by serial number; kept so later
     * LAN reports can pair with it.
     */
    List<NetSDK_IPC_ENTRY> mPrivDevList = new ArrayList<NetSDK_IPC_ENTRY>();

    final Object locker = new Object();

    /**
     * A private bus: events posted on it reach only subscribers registered on this instance, here
     * the fragment itself.
     */
    EventBus eventBus;

    private SearchIPCEngine searchIPCEngine;
    private LanSearchIndep lanSearcher= null;

    /**
     * True between onPause and onResume; Event checks it so a finished search is not restarted
     * while paused.
     */
    boolean mSearchStop = false;

    LanDeviceListAdapter mAdapter;
    /**
     * Wall-clock ms of the last vibration, used to throttle vibrations to one per two seconds.
     */
    long lastVibratorTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Paired with the unregister in onDestroyView; registering the same subscriber twice on a
        // greenrobot EventBus throws, so the two must stay balanced across view re-creation.
        EventBus.getDefault().register(this);
        mView = inflater.inflate(R.layout.fragment_p2p_lan_search, container, false);

        lan_device_listview = (ListView)mView.findViewById(R.id.id_lan_device_listview);
        empty_view = (RelativeLayout)mView.findViewById(R.id.empty_view);
        // The adapter is bound to the mirror list, not to the list the callbacks modify.
        mAdapter = new LanDeviceListAdapter(getActivity(), mP2PDevBindableListMirror, listener1);
        lan_device_listview.setAdapter(mAdapter);
        lan_device_listview.setEmptyView(empty_view);

        // Created here but only started in onResume through restartSearch.
        lanSearcher = new LanSearchIndep(getContext(),onLanSearchListener);

        searchIPCEngine = SearchIPCEngine.newInstance(getContext());
        searchIPCEngine.setListener(OnSearchedListener);

        // Event is registered on both this bus and the default bus, so matching messages from
        // either are handled.
        eventBus = new EventBus();
        eventBus.register(this);

        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        searchIPCEngine.stopSearch();
        searchIPCEngine.release();

        // Kept in its own try so a failure in the LAN searcher still lets the lists be cleared and
        // both buses unregistered.
        try {
            lanSearcher.stop();
            lanSearcher.release();
            lanSearcher = null;
        }catch (Exception e) {
            e.printStackTrace();
        }



        synchronized (locker) {
            mP2PDevBindableList.clear();
        }

        mP2PDevList.clear();
        mPrivDevList.clear();
        eventBus.unregister(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before restarting so finish events keep the restart loop going.
        mSearchStop = false;
        restartSearch();

        searchIPCEngine.startSearch();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set before stopping so a finish event handled after the pause does not start the
        // searcher again.
        mSearchStop = true;
        try {
            lanSearcher.stop();
        }catch (Exception e) {
            e.printStackTrace();
        }
        searchIPCEngine.stopSearch();
    }

    OnLanSearchListener onLanSearchListener = new OnLanSearchListener() {
        @Override
        public void onSearched(String deviceid, String ser_ip) {

            Log.d(TAG,"Searched Device " + deviceid + " from " + ser_ip);
            synchronized (locker) {
                // A device ID already in mP2PDevList ends the callback at once, so each ID is
                // processed only once.
                Iterator<LanDevice> iter = mP2PDevList.iterator();
                while (iter.hasNext()) {
                    LanDevice item = iter.next();
                    if (item.mGid.equals(deviceid)){
                        return;
                    }
                }
            }

            boolean IsAddedByUserBFourther = false;
            // Whether the user already owns this device is looked up outside the lock.
            DeviceManager.Device  tempDev = DeviceManager.getInstance().findDeviceFromUid(deviceid);
            if (tempDev != null) {
                IsAddedByUserBFourther = true;
            }

            boolean IsFoundNewDevice = false;
            synchronized (locker) {
                LanDevice lanDevice = new LanDevice();
                lanDevice.isAddedByUserBefore = IsAddedByUserBFourther;
                lanDevice.mGid = deviceid;
                // The display name is the cloud_camera string, a space and the last four
                // characters of the ID; "ABCD12345678" gives "… 5678", so the ID must be at least
                // four characters long.
                lanDevice.mDevName = getResources().getString(R.string.cloud_camera) + " " + deviceid.substring(deviceid.length()-4,deviceid.length());
                // Recorded even when no IPC entry matches yet, so OnIPCSearched can pair it later.
                mP2PDevList.add(lanDevice);

                // Pairs with the first stored IPC entry whose P2P ID equals this device ID,
                // copying the first account's name and password when the entry lists any accounts.
                Iterator<NetSDK_IPC_ENTRY> iter2 = mPrivDevList.iterator();
                while (iter2.hasNext()) {
                    NetSDK_IPC_ENTRY item = iter2.next();
                    if (item.getP2PID().equals(deviceid)){
                        lanDevice.isPrivExist = true;
                        if (item.getUserCfg().getCount() > 0) {
                            lanDevice.username = item.getUserCfg().getAccounts()[0].getUserName();
                            lanDevice.password = item.getUserCfg().getAccounts()[0].getPassword();
                        }

                        lanDevice.devTypeName = item.getDeviceType();
                        lanDevice.mIp = item.getLanCfg().getIPAddress();

                        // Inserting at index 0 keeps the most recently paired device first.
                        mP2PDevBindableList.add(0, lanDevice);
                        Log.d(TAG,String.format("add id:%s %s",lanDevice.mGid,lanDevice.username));
                        IsFoundNewDevice = true;
                        break;
                    }
                }
            }

            // Posting happens after leaving the lock.
            if (IsFoundNewDevice) {
                // refresh the LAN device list
                eventBus.post(EventMsg.NewMsg(EventMsg.LT_LAN_DEVICE_ADD,null));

                // Only devices not already owned trigger the default-bus message, but its count is
                // the whole bindable list size, owned devices included.
                if (!IsAddedByUserBFourther) {
                    // report a newly found LAN device
                    EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LT_LAN_DEVICE_BINDABLE_CHANGE, mP2PDevBindableList.size()));
                }
            }
        }

        @Override
        public void onSearched2(String deviceid, String ser_ip) {
        }

        @Override
        public void onSearchFinish() {
            // restart the LAN search
            eventBus.post(EventMsg.NewMsg(EventMsg.LT_LAN_DEVICE_SEARCH_FINISH,null));
        }
    };


    LanDeviceListAdapter.OnItemClick1Listener listener1 = new LanDeviceListAdapter.OnItemClick1Listener() {
        @Override
        public void OnItemClick1(int position) {
            // The position indexes the mirror, which is what the adapter shows; any exception,
            // such as a stale position, is swallowed and the click does nothing.
            synchronized (locker) {
                try {
                    LanDevice lanDevice = mP2PDevBindableListMirror.get(position);
                    // Only devices not already owned open the bind screen, which receives the ID
                    // and the credentials taken from the IPC entry.
                    if (!lanDevice.isAddedByUserBefore) {
                        Intent intent = new Intent(getActivity(), BindDevFinalActivity.class);
                        intent.putExtra(BindDevFinalActivity.ARG_BIND_GID, lanDevice.mGid);
                        intent.putExtra(BindDevFinalActivity.ARG_BIND_DEV_USERNAME, lanDevice.username);
                        intent.putExtra(BindDevFinalActivity.ARG_BIND_DEV_PWD, lanDevice.password);
                        ActivityUtils.startActivity(intent);
                    }
                }catch (Exception e) {}

            }
        }
    };

    /**
     * Runs on the main thread for messages from both buses, so adapter updates happen where the
     * list view expects them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg)
    {
        switch (msg._msg_type)
        {
            case EventMsg.LT_LAN_DEVICE_ADD: // refresh the LAN device list
                synchronized (locker) {
                    // Rebuilt in full each time instead of patched, so it always mirrors the
                    // bindable list exactly.
                    mP2PDevBindableListMirror.clear();
                    mP2PDevBindableListMirror.addAll(mP2PDevBindableList);

                    // Returns 1 when both devices are owned, -1 when only o2 is owned, otherwise
                    // 0; the -1 case places a device not yet owned ahead of an owned one.
                    Collections.sort(mP2PDevBindableListMirror, new Comparator<LanDevice>() {
                        @Override
                        public int compare(LanDevice o1, LanDevice o2) {

                            if (o1.isAddedByUserBefore && o2.isAddedByUserBefore) {
                                return 1;
                            }

                            if (o2.isAddedByUserBefore) {
                                return -1;
                            }

                            return 0;
                        }
                    });

                    mAdapter.notifyDataSetChanged();
                }

                long nowVibrator = System.currentTimeMillis();
                // With adds at 0 s, 1.5 s and 2.5 s, the first vibrates, the second is skipped and
                // the third vibrates, since 2500 - 0 > 2000.
                if (nowVibrator - lastVibratorTime > 2000) {
                    lastVibratorTime = nowVibrator;
                    try {
                        // 获得系统震动服务
                        Vibrator vibrator = (Vibrator) P2PApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
                        // The pattern waits 100 ms then vibrates 800 ms; repeat index -1 plays it
                        // once.
                        vibrator.vibrate(new long[]{100, 800}, -1);// 震动效果
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case EventMsg.LT_LAN_DEVICE_SEARCH_FINISH: // restart the LAN search
                // The finish event restarts the LAN searcher only while resumed.
                if (!mSearchStop) restartSearch();
                break;
        }
    }

    /**
     * Shared by onResume and the finish handler; only the LAN searcher is restarted, since
     * SearchIPCEngine is started in onResume alone.
     */
    void restartSearch() {

        lanSearcher.start();
    }

    /**
     * Stores each new IPC entry and, if the LAN searcher has already reported its P2P ID,
     * completes the pair; otherwise the entry waits in mPrivDevList for onSearched.
     */
    SearchIPCEngine.OnIPCSearchedListener OnSearchedListener = new SearchIPCEngine.OnIPCSearchedListener() {
        @Override
        public void OnIPCSearched(NetSDK_IPC_ENTRY entry) {
            boolean IsAddedByUserBFourther = false;
            boolean IsFoundNewDevice = false;
            synchronized (locker) {
                try {
                    Iterator<NetSDK_IPC_ENTRY> iter = mPrivDevList.iterator();
                    while (iter.hasNext()) {
                        NetSDK_IPC_ENTRY item = iter.next();
                        // Entries are de-duplicated by serial number, not by P2P ID.
                        if (item.getIpc_sn().equals(entry.getIpc_sn())){
                            return;
                        }
                    }

                    mPrivDevList.add(entry);

                    Iterator<LanDevice> iter2 = mP2PDevList.iterator();
                    while (iter2.hasNext())
                    {
                        LanDevice item = iter2.next();
                        if (item.mGid.equals(entry.getP2PID())){
                            // The isPrivExist check keeps a second entry with the same P2P ID from
                            // adding the device to the bindable list again.
                            if (!item.isPrivExist) {
                                item.isPrivExist = true;
                                if (entry.getUserCfg().getCount() > 0) {
                                    item.username = entry.getUserCfg().getAccounts()[0].getUserName();
                                    item.password = entry.getUserCfg().getAccounts()[0].getPassword();
                                }

                                // This lookup only decides whether the bindable-change message is
                                // posted.
                                DeviceManager.Device  tempDev = DeviceManager.getInstance().findDeviceFromUid(item.mGid);
                                if (tempDev != null) {
                                    IsAddedByUserBFourther = true;
                                }

                                mP2PDevBindableList.add(0, item);
                                Log.d(TAG,String.format("add id:%s %s",item.mGid,item.username));
                                IsFoundNewDevice = true;
                            }
                            break;
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (IsFoundNewDevice) {
                // refresh the LAN device list
                eventBus.post(EventMsg.NewMsg(EventMsg.LT_LAN_DEVICE_ADD,null));
                if (!IsAddedByUserBFourther) {
                    // report a newly found LAN device
                    EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LT_LAN_DEVICE_BINDABLE_CHANGE, mP2PDevBindableList.size()));
                }
            }
        }
    };

    /**
     * Merged record: mGid and mDevName come from the LAN searcher, the rest from the matching IPC
     * entry; username and password keep their defaults when that entry lists no accounts.
     */
    public static class LanDevice{
        public String mGid;
        public String mDevName;
        public String mIp;
        /**
         * Set once an IPC entry with the same P2P ID has been paired with this device.
         */
        public boolean isPrivExist = false;
        public String username = "";
        public String password = "";
        /**
         * Set from DeviceManager when the LAN searcher first reports the ID; controls sorting and
         * whether a click opens the bind screen.
         */
        public boolean isAddedByUserBefore;
        public String devTypeName = "";
    }
}
