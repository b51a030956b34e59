/*
 * Shows the devices held by DeviceManager as a pull-to-refresh list, and turns taps on rows,
 * channel buttons and row menus into playback, alarm, sharing, settings, rename, move-to-top and
 * delete actions. The rows are mDeviceInfoList, which loadDeviceInfo rebuilds from DeviceManager's
 * shared devicesList, so a row position is also used as an index into devicesList. Server round
 * trips are asynchronous. A request stores what it asked for in last_action_name and
 * last_action_param(1) and shows wait_dialog. The matching EventBus case in Event then reads that
 * state, updates DeviceManager, rebuilds the rows and dismisses the dialog. A FileObserver on the
 * thumbnail directory refreshes Fresco's caches when a jpg is written and posts an event that
 * redraws the rows.
 */
package com.quarotec.androidp2pclientwithlt.MainFragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.andexert.expandablelayout.library.ExpandableLayoutListView;
import com.quarotec.androidp2pclientwithlt.AlarmListActivity;
import com.quarotec.androidp2pclientwithlt.BindDevice.BindDevNavActivity;
import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.HelpPageWebViewActivity;
import com.quarotec.androidp2pclientwithlt.LTModifyDevicePwdActivity;
import com.quarotec.androidp2pclientwithlt.LTP2pNVRRealplayActivity;
import com.quarotec.androidp2pclientwithlt.LTP2pRealplayActivity2;
import com.quarotec.androidp2pclientwithlt.LTPush.TestLTAliMessageReceiver;
import com.quarotec.androidp2pclientwithlt.LTUserClient;
import com.quarotec.androidp2pclientwithlt.LoginActivity;
import com.quarotec.androidp2pclientwithlt.LtAlarmManager;
import com.quarotec.androidp2pclientwithlt.P2PApplication;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.TipDialogs;
import com.quarotec.androidp2pclientwithlt.adapters.HomeDeviceListAdapter2;
import com.quarotec.androidp2pclientwithlt.dataStore.DBService;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.deviceSettings.DeviceSettingsActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.DeviceSharingManageActivity;
import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;
import com.quarotec.androidp2pclientwithlt.model.LTEditDeviceInfoModel;
import com.quarotec.androidp2pclientwithlt.model.LTGetCloudInfoResponseParser;
import com.quarotec.androidp2pclientwithlt.model.LTLoginAndDeviceListModel;
import com.quarotec.androidp2pclientwithlt.model.LTSimpleResultResponseModel;
import com.quarotec.androidp2pclientwithlt.utils.LittleScaleAnimation;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kongzue.dialog.listener.InputDialogOkButtonClickListener;
import com.kongzue.dialog.v2.InputDialog;
import com.kongzue.dialog.v2.SelectDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.PopupMenuView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Whole-row taps come through the ListView listener set in onCreateView. Per-row buttons come
 * through the adapter's OnClickListener, which onItemClick below implements. Both paths share
 * lastItemClickTime for their double-tap guards.
 */
public class DeviceListFragment2 extends Fragment implements HomeDeviceListAdapter2.OnClickListener {

    public final static String TAG = "DeviceListFragment2";

    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.main_toolbar_iv_left)
    ResizableImageView main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    ResizableImageView main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;


    @BindView(R.id.lv_deviceList)
    ExpandableLayoutListView lv_deviceList;
    /**
     * Built in onCreateView over mDeviceInfoList itself, not a copy, so changes to that list are
     * followed by notifyDataSetChanged on the main thread.
     */
    HomeDeviceListAdapter2 mAdapter;

    @BindView(R.id.ptr_frame_layout)
    SwipeRefreshLayout ptr_frame_layout;
    @BindView(R.id.tip_empty_list)
    RelativeLayout mEmptyView;

    Unbinder unbinder;

    private View mView = null;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * Modal progress shown while a server request is pending. It is created in onCreate, recreated
     * in onCreateView when onDestroyView has nulled it, and dismissed by the result cases in
     * Event.
     */
    ProgressDialog wait_dialog = null;
    /**
     * With the two fields below, records the pending request between a menu action and its
     * EventBus result. The name is compared against string resources (rename, move_to_top, delete,
     * unbind_dev_check_cloud), the param holds a row position, and param1 holds the new name or
     * open key. Only one set is kept, so a second request issued before the first result arrives
     * overwrites it.
     */
    String last_action_name = "";
    Object last_action_param = -1;//通用参数
    Object last_action_param1 = null;//另外一个参数 可以需要

    private String mParam1;
    private String mParam2;

    /**
     * Row models in the order loadDeviceInfo read devicesList. A position taken from this list
     * therefore also indexes devicesList in the edit-result case, but only until devicesList
     * changes again.
     */
    List<DeviceInfo> mDeviceInfoList = new ArrayList<>();

    /**
     * True between onResume and onStop; SHARE_DEV_CHANGE triggers a refresh only while it is set,
     * and the change is not queued for later.
     */
    boolean inFront = false;

    /**
     * Time in milliseconds of the last accepted tap, shared by the row listener (600 ms window)
     * and onItemClick (1000 ms window). A tap accepted on one path counts against the other path's
     * window: a row tap at t=0 blocks a channel button tap at t=800, because 800 is below 1000.
     */
    long lastItemClickTime = 0L;

    public DeviceListFragment2() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DeviceListFragment2.
     */
    public static DeviceListFragment2 newInstance(String param1, String param2) {
        DeviceListFragment2 fragment = new DeviceListFragment2();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the alarm bus for the whole fragment lifetime and unregistered in
        // onDestroy. The default bus, by contrast, is tied to the view through onCreateView and
        // onDestroyView.
        TestLTAliMessageReceiver.alarmEventBus.register(this);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }


        // When storage_dir0 is null, directory setup and the thumbnail watcher are skipped and
        // mRecObserver stays null. The later uses either null-check it or sit inside a try block.
        if (GlobalData.storage_dir0 != null) {
            // createOrExistsDir returns false only if the directory can't be made; the failure is
            // logged and setup carries on with the next directory.
            if (!FileUtils.createOrExistsDir(GlobalData.storage_dir0 + P2PDefines.APP_DIR)) {
                Log.e(TAG, "Create dir fail " + GlobalData.storage_dir0 + P2PDefines.APP_DIR);
            }
            if (!FileUtils.createOrExistsDir(GlobalData.storage_dir0 + P2PDefines.APP_THUMB_TMP_DIR)) {
                Log.e(TAG, "Create dir fail " + GlobalData.storage_dir0 + P2PDefines.APP_THUMB_TMP_DIR);
            }
            if (!FileUtils.createOrExistsDir(GlobalData.storage_dir0 + P2PDefines.APP_TTS_TMP_DIR)) {
                Log.e(TAG, "Create dir fail " + GlobalData.storage_dir0 + P2PDefines.APP_TTS_TMP_DIR);
            }
            // Watches the thumbnail temp directory for completed writes; each event reaches Event
            // as DEVICE_THUMB_CHANGED.
            mRecObserver = new MFileObserver(GlobalData.storage_dir0 + P2PDefines.APP_THUMB_TMP_DIR);
            mRecObserver.startWatching();
        }


        // Created here and again in onCreateView, but only if onDestroyView has dismissed and
        // nulled it.
        wait_dialog = new ProgressDialog(getActivity());
        wait_dialog.setMessage(getString(R.string.tip_waitting));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        EventBus.getDefault().register(this);
        // Also runs for the first view, right after onCreate started the watcher. What matters is
        // restarting it when a view is recreated after onDestroyView stopped it.
        if (mRecObserver != null) {
            mRecObserver.startWatching();
        }
        if (wait_dialog == null) {
            wait_dialog = new ProgressDialog(getActivity());
            wait_dialog.setMessage(getString(R.string.tip_waitting));
        }
        mView = inflater.inflate(R.layout.fragment_device_list_fragment2, container, false);
        unbinder = ButterKnife.bind(this, mView);

        //设备列表加载
        PreferencesStore.CAppConfig appConfig = PreferencesStore.GetAppConfig(P2PApplication.getInstance());
        // The icon mode stored in the app config picks the row layout here; the toolbar popup
        // changes it later through setItemType.
        mAdapter = new HomeDeviceListAdapter2(P2PApplication.getInstance(), appConfig.homePageIconMode, mDeviceInfoList, this);
        lv_deviceList.setAdapter(mAdapter);
        // The ListView shows the empty-tip layout whenever the adapter reports no rows.
        lv_deviceList.setEmptyView(mEmptyView);


        //check if login info has recycled
        if ((GlobalData.last_login_type != -1) && (GlobalData.loginUserName.equals(""))) {
            // Reached when a login type is recorded but the user name is blank. The credentials
            // and type are reloaded from the stored auto-login info, and refresh_device_list_mark
            // is set so onResume, which follows onCreateView, logs in again through
            // refreshDeviceList.
            Log.i(TAG, "enter without user info?? may recycle by system! recovery");
            PreferencesStore.CAutoLoginInfo autoLoginInfo = PreferencesStore.GetAutoLoginInfo(P2PApplication.getInstance());
            GlobalData.last_login_type = autoLoginInfo.logType;
            GlobalData.loginUserName = autoLoginInfo.username;
            GlobalData.loginPassword = autoLoginInfo.password;
            GlobalData.loginExtraInfo = autoLoginInfo.password;
            GlobalData.refresh_device_list_mark = true;//refresh东西
        }

        // For any login type other than -1, the device list comes from the server; for -1 it is
        // read from the lt_device_local table.
        if (GlobalData.last_login_type != -1) {
            DeviceManager.getInstance().reInitCloudInfo();

            // If no login request has been sent yet, the login is left to onResume through the
            // refresh mark; otherwise only the cloud info is fetched now.
            if (!LTUserClient.loginReqSend) {
                GlobalData.refresh_device_list_mark = true;
            } else {
                LTUserClient.getInstance().GetCloudDevicesInfo(null);
            }
        } else {
            Log.d(TAG, "load remote device from database");
            DBService db = new DBService(getContext());
            final ArrayList<HashMap<String, Object>> device_list = new ArrayList<>();
            db.queryDevice(device_list, "select * from lt_device_local", null);
            // Every row must hold non-null _gid, _name, _username, _passwd and _type values, since
            // toString() is called on each directly. Each device is added with an empty DListItem
            // and a suffixed name: "Cam1" becomes "Cam1-" plus the remote_device text.
            for (int i = 0; i < device_list.size(); i++) {
                String gid = device_list.get(i).get("_gid").toString();
                String name = device_list.get(i).get("_name").toString();
                String username = device_list.get(i).get("_username").toString();
                String password = device_list.get(i).get("_passwd").toString();
                String devTypeName = device_list.get(i).get("_type").toString();
                name = name + "-" + getString(R.string.remote_device);
                DeviceManager.getInstance().addDevice(gid, name, username, password, devTypeName, new LTLoginAndDeviceListModel.DListItem());
                Log.d(TAG, "remote device:" + gid);
            }
            db.close();

            DeviceManager.getInstance().loadAbilityFromDB();
        }


        ptr_frame_layout.setColorSchemeResources(R.color.blue_0);


        // Pull-to-refresh resets the SDK and repeats the login for the recorded type. The
        // LT_LOGIN_RESULT case in Event stops the spinner. When last_login_type is neither 0 nor 1
        // no login is sent, so a timer stops the spinner after 2000 ms instead.
        ptr_frame_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only logs which thread runs the callback; the refresh steps below are the same
                // either way.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Log.d(TAG, "Refresh in main thread");
                } else {
                    Log.d(TAG, "Refresh not in main thread");
                }
                DeviceManager.getInstance().reInitLT_SDK();

                if (GlobalData.last_login_type == 0) {
                    LTUserClient.getInstance().LoginAccount(GlobalData.loginUserName, GlobalData.loginPassword, false, 2);
                } else if (GlobalData.last_login_type == 1) {
                    LTUserClient.getInstance().LoginAccountWithWeixin(GlobalData.loginUserName, GlobalData.loginExtraInfo, false, 2);
                } else {
                    //No Login
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            ptr_frame_layout.setRefreshing(false);

                        }
                    }, 2000);
                }
            }
        });
        // Alarm tracking is seeded with DeviceManager's current list only for logged-in types; the
        // LT_LOGIN_RESULT case seeds it again after each login.
        if (GlobalData.last_login_type != -1) {
            LtAlarmManager.getInstance().initDevices(DeviceManager.getInstance().devicesList);
        }


        // Opens the icon-size menu with the stored mode checked: mode 1 checks the little-icon
        // item, and any other value checks the large-icon item.
        main_toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesStore.CAppConfig appConfig = PreferencesStore.GetAppConfig(P2PApplication.getInstance());
                PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
                popupMenu.getMenuInflater().inflate(R.menu.home_pop_type_select_menu, popupMenu.getMenu());
                if (appConfig.homePageIconMode == 1) {
                    popupMenu.getMenu().findItem(R.id.menu_little_icon_show).setChecked(true);
                } else {
                    popupMenu.getMenu().findItem(R.id.menu_large_icon_show).setChecked(true);
                }
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            // Each choice reloads the config, sets the mode (0 for the large item,
                            // 1 for the little one), switches the adapter's item type and saves
                            // the config, so the next onCreateView starts in that mode.
                            case R.id.menu_large_icon_show:
                                PreferencesStore.CAppConfig appConfig = PreferencesStore.GetAppConfig(P2PApplication.getInstance());
                                appConfig.homePageIconMode = 0;
                                loadDeviceInfo();
                                mAdapter.setItemType(0);
                                PreferencesStore.SetAppConfig(P2PApplication.getInstance(), appConfig);
                                break;
                            case R.id.menu_little_icon_show:
                                appConfig = PreferencesStore.GetAppConfig(P2PApplication.getInstance());
                                appConfig.homePageIconMode = 1;
                                loadDeviceInfo();
                                mAdapter.setItemType(1);
                                PreferencesStore.SetAppConfig(P2PApplication.getInstance(), appConfig);
                                break;
                        }
                        return true;
                    }
                });
            }
        });
        main_toolbar_iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // BindDevNavActivity opens only after the 300 ms scale animation ends, not on the
                // tap itself.
                LittleScaleAnimation.animate(view, 300, 1.14f, new LittleScaleAnimation.LittleScaleInterface() {
                    @Override
                    public void onAnimationEnd(View view) {
                        ActivityUtils.startActivity(new Intent(getActivity(), BindDevNavActivity.class));
                    }
                });
            }
        });
        lv_deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps closer than 600 ms to the last accepted one are dropped: accepted at 10000
                // ms, ignored at 10400 ms, accepted again at 10700 ms.
                long now = System.currentTimeMillis();
                if (now - lastItemClickTime < 600) {
                    return;
                }
                lastItemClickTime = now;
                DeviceInfo device = mDeviceInfoList.get(position);
                //判断设备是否离线
                if (!device.isOnline) {
                    // Offline rows only show a toast. A row is offline when loginState is anything
                    // but -1000 (see loadDeviceInfo).
                    Toast.makeText(getContext(), R.string.offline_tip, Toast.LENGTH_SHORT).show();
                    return;
                }


                // Devices with zero or one channel open the single-stream player. Devices with
                // more channels open the NVR player at channel 0 with the channel count, the same
                // extras onItemClick sends for a chosen channel.
                if (device.channelNum <= 1) {
                    Intent videoPlayIntent = new Intent(getActivity(), LTP2pRealplayActivity2.class);
                    videoPlayIntent.putExtra("ARG_PLAY_TITLE", device.title);
                    videoPlayIntent.putExtra("ARG_SERIAL_ID", device.uid);
                    videoPlayIntent.putExtra("ARG_PLAY_USERNAME", device.username);
                    videoPlayIntent.putExtra("ARG_PLAY_PASSWORD", device.password);
                    ActivityUtils.startActivity(videoPlayIntent);
                } else {
                    Intent videoPlayIntent = new Intent(getActivity(), LTP2pNVRRealplayActivity.class);
                    videoPlayIntent.putExtra("ARG_PLAY_TITLE", device.title);
                    videoPlayIntent.putExtra("ARG_SERIAL_ID", device.uid);
                    videoPlayIntent.putExtra("ARG_PLAY_USERNAME", device.username);
                    videoPlayIntent.putExtra("ARG_PLAY_PASSWORD", device.password);
                    videoPlayIntent.putExtra("ARG_PLAY_CHANNEL", 0);
                    videoPlayIntent.putExtra("ARG_TOTAL_CHANNEL", device.channelNum);
                    ActivityUtils.startActivity(videoPlayIntent);
                }
            }
        });
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "HistoryFileFragment onViewCreated");
        // Fills the list once the view exists; onCreateView only built the adapter over the list
        // as it stood then.
        toolbar_title.setText(getString(R.string.app_name));
        loadDeviceInfo();
        mAdapter.notifyDataSetChanged();

        PreferencesStore.CAppConfig appConfig = PreferencesStore.GetAppConfig(P2PApplication.getInstance());
        // On first use with no devices, a hint popup anchored on the add button appears after 1000
        // ms. Any exception while building or showing it is logged and dropped.
        if (appConfig.isFirstUsage) {
            if (mDeviceInfoList.size() == 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PopupMenuView menuView = new PopupMenuView(view.getContext());
                            menuView.setMenuItems(Arrays.asList(new OptionMenu(getString(R.string.click_here_add_tip)))); // 设置数据
                            menuView.setSites(3);

                            menuView.show(main_toolbar_iv_right);
                            Log.i(TAG, "show guide tip.");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }

            // The flag is cleared and saved whether or not the hint was shown, so the check runs
            // once per stored config. A user who already has devices on first use never sees the
            // hint.
            appConfig.isFirstUsage = false;
            PreferencesStore.SetAppConfig(P2PApplication.getInstance(), appConfig);
        }
    }


    /**
     * Starts a login for the recorded type and shows the spinner, which the LT_LOGIN_RESULT case
     * stops. For last_login_type -1, or any value other than 0 or 1, nothing happens.
     */
    void refreshDeviceList() {
        if (GlobalData.last_login_type == 0) {
            LTUserClient.getInstance().LoginAccount(GlobalData.loginUserName, GlobalData.loginPassword, false, 2);
            ptr_frame_layout.setRefreshing(true);
        } else if (GlobalData.last_login_type == 1) {
            LTUserClient.getInstance().LoginAccountWithWeixin(GlobalData.loginUserName, GlobalData.loginExtraInfo, false, 2);
            ptr_frame_layout.setRefreshing(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        inFront = true;


        if (GlobalData.reload_device_list_mark) {
            Log.d(TAG, "reload device list onResume.");
            GlobalData.reload_device_list_mark = false;
        }


        // Consumes the mark set in onCreateView or by other code sharing GlobalData, so a pending
        // refresh runs once each time the mark is set.
        if (GlobalData.refresh_device_list_mark) {
            refreshDeviceList();
            GlobalData.refresh_device_list_mark = false;
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        inFront = false;
    }

    MFileObserver mRecObserver;


    @Override
    public void onDestroyView() {
        // Undoes what onCreateView set up. It stops the watcher, ignoring errors including a null
        // watcher when storage_dir0 was null. It then unbinds the views, drops wait_dialog so the
        // next view builds a new one, and leaves the default bus so no result reaches a fragment
        // without views.
        super.onDestroyView();
        try {
            mRecObserver.stopWatching();
        } catch (Exception e) {
            ;
        }
        unbinder.unbind();
        unbinder = null;
        try {
            wait_dialog.dismiss();
            wait_dialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the alarm-bus registration in onCreate.
        TestLTAliMessageReceiver.alarmEventBus.unregister(this);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Receives each EventMsg from both buses on the main thread and dispatches on _msg_type. The
     * type of _msg_body depends on the case: an int row position for user actions, or a response
     * model for server results.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg oMsg) {
        switch (oMsg._msg_type) {
            case EventMsg.ACTION_CHANGE_DEV_NAME:
                // rename request
                showChangeDevNameDialog((int) oMsg._msg_body);
                break;

            case EventMsg.ACTION_DELETE_DEVICE:
                // delete request
                showDeleteDeviceDialog((int) oMsg._msg_body);
                break;

            case EventMsg.LT_LOGIN_RESULT: {
                // device list result
                EventMsg.SuccessOrNot succOrNot = (EventMsg.SuccessOrNot) oMsg._msg_body;
                // Every login result stops the pull spinner and reseeds alarm tracking with the
                // current devicesList before any tip is shown.
                ptr_frame_layout.setRefreshing(false);


                LtAlarmManager.getInstance().initDevices(DeviceManager.getInstance().devicesList);


                try {
                    // A false result with reason -999 shows the fetch-failed tip. A false result
                    // with reason 2 shows a tip whose OK clears the auto-login info and replaces
                    // this activity with LoginActivity. Any other outcome shows nothing.
                    if ((succOrNot.result == false) && (succOrNot.reason == -999)) {
                        TipDialogs.showNormalInfoDialog(getActivity(), getString(R.string.tip), getString(R.string.tip_get_device_list_fail));
                    } else if ((succOrNot.result == false) && (succOrNot.reason == 2)) {
                        TipDialogs.showNormalInfoDialog(getActivity(), getString(R.string.tip), getString(R.string.tip_user_or_pwd_err),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            PreferencesStore.SetAutoLoginInfo(getContext(), false, 0, "", "");
                                            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                                            loginIntent.putExtra("ARG_FROM", getActivity().getClass().getName());
                                            ActivityUtils.startActivity(loginIntent);
                                            getActivity().finish();
                                        } catch (Exception e) {
                                            ;
                                        }
                                    }
                                });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.w(TAG, "loadAbilityFromDB called");

                // The list is rebuilt whatever the result, and logged-in types then request cloud
                // info.
                loadDeviceInfo();
                mAdapter.notifyDataSetChanged();

                if (GlobalData.last_login_type != -1) {
                    LTUserClient.getInstance().GetCloudDevicesInfo(null);
                }
            }

            break;

            // A state change and a cloud-list update both just rebuild the rows from
            // DeviceManager.
            case EventMsg.LT_DEVICE_STATE_CHANGE:
                loadDeviceInfo();
                mAdapter.notifyDataSetChanged();
                break;

            case EventMsg.LT_UPDATE_CLOUD_LIST:
                loadDeviceInfo();
                mAdapter.notifyDataSetChanged();
                break;

            case EventMsg.LT_EDIT_DEV_INFO_RESULT: {
                // edit device result
                try {
                    LTSimpleResultResponseModel result = (LTSimpleResultResponseModel) oMsg._msg_body;
                    // "1" from getRe() is the success value checked here; any other value, or any
                    // exception while handling it, shows the fail toast.
                    if (result.getRe().equals("1")) {
                        Log.d(TAG, "last_action_name:" + last_action_name);
                        // Rename updates the devicesList entry at the saved position under
                        // lt_locker. This relies on mDeviceInfoList and devicesList sharing order
                        // since the last loadDeviceInfo. A negative position returns from Event at
                        // once.
                        if (last_action_name.equals(getString(R.string.rename))) {
                            int dev_pos = (int) last_action_param;
                            if (dev_pos < 0) return;
                            String new_title = (String) last_action_param1;
                            synchronized (DeviceManager.getInstance().lt_locker) {
                                DeviceManager.getInstance().devicesList.get(dev_pos).titleName = DeviceManager.DeviceName.getTitleName(new_title);
                                DeviceManager.getInstance().devicesList.get(dev_pos).thisDevServerInfo.devname = new_title;
                            }
                        } else if (last_action_name.equals(getString(R.string.move_to_top))) {
                            // Move-to-top decodes the open key sent with the request back into
                            // commonlyUsed and inAreaIndex. The rebuild below sorts by
                            // inAreaIndex, and that sort decides the row's new place.
                            int dev_pos = (int) last_action_param;
                            String openkey = (String) last_action_param1;
                            int commuseIndex = DeviceManager.OpenKeyStrName.getCommUsedIndex(openkey);
                            int inAreaIndex = DeviceManager.OpenKeyStrName.getInAreaIndex(openkey);
                            DeviceManager.Device sharedDevice = DeviceManager.getInstance().devicesList.get(dev_pos);
                            sharedDevice.commonlyUsed = commuseIndex;
                            sharedDevice.inAreaIndex = inAreaIndex;
                        }
                        loadDeviceInfo();
                        mAdapter.notifyDataSetChanged();
                        Toast.makeText(getActivity(), getString(R.string.operation_success), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.operation_fail), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getString(R.string.operation_fail), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

                // Runs after both success and failure: the wait dialog is dismissed and the
                // pending name and position are reset.
                try {
                    wait_dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                last_action_name = "";
                last_action_param = -1;
            }
            break;

            case EventMsg.LT_DEL_DEVICE_RESULT: {
                // delete device result
                try {
                    LTSimpleResultResponseModel result = (LTSimpleResultResponseModel) oMsg._msg_body;

                    // On success, the device at the saved position is removed from DeviceManager
                    // by uid and the list is rebuilt. REQUEST_CLOUD_LIST_UPDATE is then posted on
                    // the default bus.
                    if (result.getRe().equals("1")) {
                        Toast.makeText(getActivity(), getString(R.string.operation_success), Toast.LENGTH_SHORT).show();
                        int dev_pos = (int) last_action_param;
                        DeviceInfo device = mDeviceInfoList.get(dev_pos);
                        DeviceManager.getInstance().removeDevice(device.uid);
                        loadDeviceInfo();
                        mAdapter.notifyDataSetChanged();

                        EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.REQUEST_CLOUD_LIST_UPDATE, ""));
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.operation_fail), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getString(R.string.operation_fail), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

                try {
                    wait_dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;

            case EventMsg.ACTION_MODIFY_P2P_PWD:
                // modify device password request
                try {
                    // Posted from the row menu with the row position. It opens the password screen
                    // with the device gid and username; a bad position is only logged.
                    DeviceInfo device = mDeviceInfoList.get((int) oMsg._msg_body);

                    Log.d(TAG, "modify pwd of " + device.uid + " " + device.title);

                    Intent pwdIntent = new Intent(getActivity(), LTModifyDevicePwdActivity.class);
                    pwdIntent.putExtra("ARG_GID", device.uid);
                    pwdIntent.putExtra("ARG_INIT_USERNAME", device.username);
                    ActivityUtils.startActivity(pwdIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case EventMsg.LT_GET_SINGLE_CLOUD_DEVICE_INFO_RESULT: {
                // cloud storage check result before unbinding
                if (last_action_name.equals(getString(R.string.unbind_dev_check_cloud))) {
                    // Acts only while the check started by showDeleteDeviceDialog is pending, so
                    // other deliveries of this event leave the UI alone. The name is cleared
                    // first, so a repeated delivery doesn't open a second dialog.
                    final int dev_pos = (int) last_action_param;
                    last_action_name = "";
                    Log.i(TAG, "ready to unbind " + mDeviceInfoList.get(dev_pos).uid);


                    // Closes the wait dialog shown by showDeleteDeviceDialog before the confirm
                    // dialog appears; it is shown again once the delete is sent.
                    wait_dialog.dismiss();

                    LTGetCloudInfoResponseParser resp = (LTGetCloudInfoResponseParser) oMsg._msg_body;

                    // When the response lists at least one entry, the first entry's exptime picks
                    // the warning text and the user must type a code. With no entries, a plain
                    // confirm dialog is used instead.
                    if (resp.devicesList.size() > 0) {
                        Log.d(TAG, "resp.devicesList.get(0).exptime:" + resp.devicesList.get(0).exptime);

                        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        boolean has_buy = false;
                        try {
                            // exptime is parsed as yyyy-MM-dd HH:mm:ss. has_buy becomes true when
                            // now is after that time. If parsing fails it stays false, which
                            // selects the unbind_with_cloud text.
                            Date expTime = sDateFormat.parse(resp.devicesList.get(0).exptime);
                            has_buy = (new Date()).after(expTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        String warnTip;
                        if (has_buy) {
                            warnTip = getString(R.string.unbind_with_cloud_expired);
                        } else {
                            warnTip = getString(R.string.unbind_with_cloud);
                        }

                        Random random = new Random();
                        String code = "";
                        // Builds a four-letter lowercase code. Each step maps Math.random() in
                        // [0,1) to 0..25 and adds 'a', so 0.5 gives 13, which is 'n'. The code is
                        // appended to the warning and must be typed exactly.
                        for (int i = 0; i < 4; i++) {
                            code += (char) (Math.random() * 26 + 'a');
                        }
                        final String code_f = code;
                        InputDialog.show(getContext(), getString(R.string.warn), warnTip + code_f, getString(R.string.ok),
                                new InputDialogOkButtonClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog, String inputText) {
                                        // A wrong code only toasts and leaves the dialog open. The
                                        // right one starts the server delete, and the
                                        // LT_DEL_DEVICE_RESULT case reads the position stored
                                        // here.
                                        if (inputText.equals(code_f)) {
                                            dialog.dismiss();
                                            //云端删除
                                            last_action_name = getString(R.string.delete);
                                            last_action_param = dev_pos;
                                            DeviceInfo deviceItem = mDeviceInfoList.get(dev_pos);
                                            DeviceManager.Device sharedDevice = DeviceManager.getInstance().findDeviceFromUid(deviceItem.uid);
                                            // The server call uses devno from the device's server
                                            // info. The device is dropped from alarm tracking at
                                            // once, before the result is known.
                                            LTUserClient.getInstance().DeleteDevice(sharedDevice.thisDevServerInfo.devno, "1");
                                            LtAlarmManager.getInstance().removeDeviceFromAlarmList(sharedDevice.uid);
                                            wait_dialog.show();
                                        } else {
                                            Toast.makeText(getContext(), R.string.code_is_err, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveWarnColor(getResources().getColor(R.color.warn_color));
                    } else {
                        // Same delete as in the branch above, but confirmed with a single OK
                        // instead of a typed code.
                        SelectDialog.show(getActivity(), getString(R.string.warn), getString(R.string.delete_warn_msg), getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        try {
                                            last_action_name = getString(R.string.delete);
                                            last_action_param = dev_pos;
                                            DeviceInfo deviceItem = mDeviceInfoList.get(dev_pos);
                                            DeviceManager.Device sharedDevice = DeviceManager.getInstance().findDeviceFromUid(deviceItem.uid);
                                            LTUserClient.getInstance().DeleteDevice(sharedDevice.thisDevServerInfo.devno, "1");
                                            LtAlarmManager.getInstance().removeDeviceFromAlarmList(sharedDevice.uid);
                                            wait_dialog.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveWarnColor(getResources().getColor(R.color.warn_color));
                    }
                }
            }
            break;

            case EventMsg.DEVICE_THUMB_CHANGED: {
                // thumbnail file changed
                String fileName = (String) oMsg._msg_body;
                Log.d(TAG, fileName + " changed.");
                // The rows are redrawn at once. 3000 ms later, the Fresco bitmap cache is checked
                // for the thumbnail's file Uri, built exactly as MFileObserver builds it, and the
                // answer is logged.
                mAdapter.notifyDataSetChanged();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Uri preUri = Uri.parse("file://" + GlobalData.storage_dir0 + P2PDefines.APP_THUMB_TMP_DIR + "/" + fileName);

                        Log.i(TAG, fileName + " are you in cache? " + Fresco.getImagePipeline().isInBitmapMemoryCache(preUri));
                        Fresco.getImagePipeline().isInBitmapMemoryCache(preUri);
                    }
                }, 3000);
            }
            break;

            case EventMsg.LT_ALARM_COMMING:
                // alarm pushed for a device
                if (GlobalData.last_login_type != -1) {
                    // Alarm pushes badge a row only for logged-in types; the badge is cleared when
                    // the user opens that device's alarm list (clickIndex 100).
                    try {
                        updateDeviceAlarmInfo((TestLTAliMessageReceiver.DeviceAlarm) oMsg._msg_body);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case EventMsg.SHARE_DEV_CHANGE:
                if (inFront) {
                    refreshDeviceList();
                }
                break;
        }
    }


    /**
     * Handles the adapter's per-row buttons after a 1000 ms double-tap guard. clickIndex 0 to 63
     * is a channel number, 100 the alarm list, 101 the sharing screen and 102 the row menu. Any
     * other value does nothing but still counts as a tap for the guard.
     */
    @Override
    public void onItemClick(View v, int position, int clickIndex) {
        long now = System.currentTimeMillis();
        if (now - lastItemClickTime < 1000) {
            return;
        }
        lastItemClickTime = now;

        // clickIndex 3, for example, opens the NVR player on channel 3 along with the device's
        // total channel count.
        if ((clickIndex >= 0) && (clickIndex < 64)) {
            int idx = clickIndex;
            DeviceInfo device = mDeviceInfoList.get(position);
            Intent videoPlayIntent = new Intent(getActivity(), LTP2pNVRRealplayActivity.class);
            videoPlayIntent.putExtra("ARG_PLAY_TITLE", device.title);
            videoPlayIntent.putExtra("ARG_SERIAL_ID", device.uid);
            videoPlayIntent.putExtra("ARG_PLAY_USERNAME", device.username);
            videoPlayIntent.putExtra("ARG_PLAY_PASSWORD", device.password);
            videoPlayIntent.putExtra("ARG_PLAY_CHANNEL", idx);
            videoPlayIntent.putExtra("ARG_TOTAL_CHANNEL", device.channelNum);
            ActivityUtils.startActivity(videoPlayIntent);
        } else if (clickIndex == 100) {
            DeviceInfo deviceInfo = mDeviceInfoList.get(position);
            Intent alarmListIntent = new Intent(getContext(), AlarmListActivity.class);
            alarmListIntent.putExtra("ARG_GID", deviceInfo.uid);
            alarmListIntent.putExtra("ARG_CHN_NUM", deviceInfo.channelNum);
            alarmListIntent.putExtra("ARG_USERNAME", deviceInfo.username);
            alarmListIntent.putExtra("ARG_PWD", deviceInfo.password);
            alarmListIntent.putExtra("ARG_TITLE", deviceInfo.title);
            alarmListIntent.putExtra("ARG_IS_BUY_CLOUD", deviceInfo.isBuyCloudStorage);
            alarmListIntent.putExtra("ARG_IS_SHARED_BY_OTHER", deviceInfo.sharedByOther);
            ActivityUtils.startActivity(alarmListIntent);
            // The alarm badge is cleared as the alarm list opens, and the row is redrawn.
            deviceInfo.alarmNotifyShow = false;
            mAdapter.notifyDataSetChanged();
        } else if (clickIndex == 101) {
            DeviceInfo deviceInfo = mDeviceInfoList.get(position);
            Intent sharingIntent = new Intent(getContext(), DeviceSharingManageActivity.class);
            sharingIntent.putExtra("ARG_GID", deviceInfo.uid);
            ActivityUtils.startActivity(sharingIntent);
        } else if (clickIndex == 102) {
            // The menu is built on each tap with plain titles. The click listener below matches on
            // the same getString texts, so the titles and the comparisons must stay in step.
            Context wrapper = new ContextThemeWrapper(v.getContext(), R.style.popupMenuStyle);
            PopupMenu popupMenu = new PopupMenu(wrapper, v);
            Menu menu = popupMenu.getMenu();

            if (GlobalData.last_login_type == -1) {//local account
                DeviceInfo deviceItem = mDeviceInfoList.get(position);
                // For last_login_type -1, Setting appears only for online rows. Rename goes
                // through the event bus, while delete edits the local database directly.
                menu.add(getString(R.string.rename));

                if (deviceItem.isOnline) {
                    menu.add(getString(R.string.setting));
                }

                menu.add(getString(R.string.delete));

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        String selection = item.getTitle().toString();

                        Log.d(TAG, "selection:" + selection);
                        if (selection.equals(getString(R.string.rename))) {
                            // Posting from a new thread makes EventBus deliver this MAIN-mode
                            // event through the main looper later, so the rename dialog opens
                            // after this menu callback returns.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.ACTION_CHANGE_DEV_NAME, position));
                                }
                            }).start();
                        } else if (selection.equals(getString(R.string.delete))) {
                            final DeviceInfo deviceItem = mDeviceInfoList.get(position);
                            Log.d(TAG, "Delete device:" + deviceItem.uid);
                            SelectDialog.show(getActivity(), getString(R.string.warn), getString(R.string.del_gid_local), getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Deletes the device from the local table and from
                                            // DeviceManager by uid, then rebuilds the list; no
                                            // server call is made in this mode.
                                            DBService db = new DBService(getContext());
                                            db.deleteDeviceOfGid(deviceItem.uid);
                                            db.close();
                                            DeviceManager.getInstance().removeDevice(deviceItem.uid);
                                            loadDeviceInfo();
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setPositiveWarnColor(getResources().getColor(R.color.warn_color));
                        } else if (selection.equals(getString(R.string.setting))) {
                            DeviceInfo deviceInfo = mDeviceInfoList.get(position);
                            Intent settingsIntent = new Intent(getActivity(), DeviceSettingsActivity.class);
                            // Settings gets ARG_LAN_OR_P2P 0 plus the same title, id and
                            // credentials that the players receive.
                            settingsIntent.putExtra("ARG_LAN_OR_P2P", 0);
                            settingsIntent.putExtra("ARG_PLAY_TITLE", deviceInfo.title);
                            settingsIntent.putExtra("ARG_SERIAL_ID", deviceInfo.uid);
                            settingsIntent.putExtra("ARG_PLAY_USERNAME", deviceInfo.username);
                            settingsIntent.putExtra("ARG_PLAY_PASSWORD", deviceInfo.password);
                            ActivityUtils.startActivity(settingsIntent);
                        } else if (selection.equals(getString(R.string.g4_recharge))) {
                            Intent webIntent = new Intent(getActivity(), HelpPageWebViewActivity.class);
                            webIntent.putExtra("ARG_URL", "http://recharge.example");
                            webIntent.putExtra("ARG_TITLE", "");
                            webIntent.putExtra("ARG_STARTUP_TIP", getString(R.string.tip_recharge_iccid));
                            ActivityUtils.startActivity(webIntent);
                        }
                        return true;
                    }
                });
            } else {//weixin or account
                // Logged-in menu. Move to top is offered from position 1 onward. Password change
                // and Setting appear only for online devices not shared by another user, and
                // Setting further only for devices with one channel or fewer.
                DeviceInfo deviceItem = mDeviceInfoList.get(position);
                menu.add(getString(R.string.rename));

                if (position > 0) {
                    menu.add(getString(R.string.move_to_top));
                }

                if (deviceItem.isOnline && !deviceItem.sharedByOther) {
                    menu.add(getString(R.string.modify_device_pwd));

                    if (deviceItem.channelNum <= 1) {
                        menu.add(getString(R.string.setting));
                    }
                }

                menu.add(getString(R.string.delete));

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        String selection = item.getTitle().toString();

                        Log.d(TAG, "selection:" + selection);
                        if (selection.equals(getString(R.string.rename))) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.ACTION_CHANGE_DEV_NAME, position));
                                }
                            }).start();
                        } else if (selection.equals(getString(R.string.move_to_top))) {
                            try {
                                DeviceInfo deviceItem = mDeviceInfoList.get(position);
                                DeviceManager.Device sharedDevice = DeviceManager.getInstance().findDeviceFromUid(deviceItem.uid);
                                LTEditDeviceInfoModel editDeviceInfoModel = LTEditDeviceInfoModel.fromLTItem(sharedDevice.thisDevServerInfo);
                                editDeviceInfoModel.setUa(GlobalData.loginUserName);
                                editDeviceInfoModel.setDid(sharedDevice.thisDevServerInfo.did);
                                // The new open key is built after GlobalData.max_in_area_index is
                                // incremented: 5 becomes 6, and 6 is used. The key is also written
                                // into the local server info before the server confirms.
                                editDeviceInfoModel.setOpenkey(DeviceManager.OpenKeyStrName.fromChangeAreaIndex(sharedDevice, ++GlobalData.max_in_area_index));
                                sharedDevice.thisDevServerInfo.openkey = editDeviceInfoModel.getOpenkey();
                                // The name, position and key stored here are what the
                                // LT_EDIT_DEV_INFO_RESULT case reads to apply the move locally.
                                last_action_name = getString(R.string.move_to_top);
                                last_action_param = position;
                                last_action_param1 = editDeviceInfoModel.getOpenkey();
                                LTUserClient.getInstance().EditDeviceInfo(editDeviceInfoModel);
                                wait_dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (selection.equals(getString(R.string.delete))) {
                            try {
                                // Delete is routed through ACTION_DELETE_DEVICE, which calls
                                // showDeleteDeviceDialog on the main thread after this callback
                                // returns.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.ACTION_DELETE_DEVICE, position));
                                    }
                                }).start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (selection.equals(getString(R.string.setting))) {
                            DeviceInfo deviceInfo = mDeviceInfoList.get(position);
                            Intent settingsIntent = new Intent(getActivity(), DeviceSettingsActivity.class);
                            settingsIntent.putExtra("ARG_LAN_OR_P2P", 0);
                            settingsIntent.putExtra("ARG_PLAY_TITLE", deviceInfo.title);
                            settingsIntent.putExtra("ARG_SERIAL_ID", deviceInfo.uid);
                            settingsIntent.putExtra("ARG_PLAY_USERNAME", deviceInfo.username);
                            settingsIntent.putExtra("ARG_PLAY_PASSWORD", deviceInfo.password);
                            ActivityUtils.startActivity(settingsIntent);
                        } else if (selection.equals(getString(R.string.modify_device_pwd))) {
                            // The pending name is set, but the password screen is opened by the
                            // ACTION_MODIFY_P2P_PWD case, not by a server result.
                            last_action_name = getString(R.string.modify_device_pwd);
                            last_action_param = position;

                            try {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.ACTION_MODIFY_P2P_PWD, position));
                                    }
                                }).start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (selection.equals(getString(R.string.g4_recharge))) {
                            Intent webIntent = new Intent(getActivity(), HelpPageWebViewActivity.class);
                            webIntent.putExtra("ARG_URL", "http://recharge.example");
                            webIntent.putExtra("ARG_TITLE", "");
                            webIntent.putExtra("ARG_STARTUP_TIP", getString(R.string.tip_recharge_iccid));
                            ActivityUtils.startActivity(webIntent);
                        }
                        return true;
                    }
                });
            }
            // Shown for clickIndex 102 after whichever branch filled the menu.
            popupMenu.show();
        }
    }

    /**
     * Per-row view model filled by loadDeviceInfo. Until a rebuild copies DeviceManager's values,
     * loginState is -999 and isOnline is false.
     */
    public static class DeviceInfo {
        public String uid = "";
        public boolean isOnline = false;
        public int loginState = -999;
        public String thumbnailPath = "";
        public String title = "";
        public String username = "";
        public String password = "";
        public boolean alarm_support = false;
        public boolean share_support = false;
        public boolean sharedByOther = false;
        public boolean isBuyCloudStorage = false;
        public boolean isYuga4gSupport = false;
        public boolean alarmNotifyShow = false;
        public int channelNum = 1;
        public String ch_status = "";

        /**
         * loadDeviceInfo never sets this, so it keeps its value when an entry is reused for the
         * same uid.
         */
        public boolean isExpand = false;
    }

    // Rebuilds the display list from DeviceManager, reusing existing entries with the same uid
    void loadDeviceInfo() {
        // The old entries are set aside before clearing so they can be matched by uid. Entries
        // whose uid is gone are dropped. Reused entries keep the fields this method never writes,
        // such as alarmNotifyShow and isExpand, so a badged row stays badged across a state-change
        // rebuild.
        List<DeviceInfo> tmpDeviceInfoList = new ArrayList<>();
        tmpDeviceInfoList.addAll(mDeviceInfoList);
        mDeviceInfoList.clear();

        // Sorting and reading happen under lt_locker. Rows are added one per device in
        // devicesList's order right after the sort, so position i here is devicesList index i
        // until devicesList changes again.
        synchronized (DeviceManager.getInstance().lt_locker) {
            DeviceManager.sortDeviceListByInAreaIndex(DeviceManager.getInstance().devicesList);

            for (int i = 0; i < 1; i++) {
                for (DeviceManager.Device item : DeviceManager.getInstance().devicesList) {
                    DeviceInfo prepare_item = null;

                    // A linear search for each device, so a rebuild costs O(n²) in the device
                    // count; the first entry with a matching uid wins.
                    for (int j = 0; j < tmpDeviceInfoList.size(); j++) {
                        if (tmpDeviceInfoList.get(j).uid.equals(item.uid)) {
                            prepare_item = tmpDeviceInfoList.get(j);
                            break;
                        }
                    }

                    if (prepare_item == null) {
                        prepare_item = new DeviceInfo();
                    }

                    prepare_item.uid = item.uid;
                    // Online means loginState is exactly -1000; any other state, including the
                    // default -999, counts as offline.
                    prepare_item.isOnline = item.loginState == -1000;
                    prepare_item.loginState = item.loginState;
                    prepare_item.thumbnailPath = item.picUrl;
                    prepare_item.title = item.titleName;
                    prepare_item.username = item.username;
                    prepare_item.password = item.password;
                    // Alarm and sharing support follow the login type, not the device: both are
                    // true for every type except -1.
                    prepare_item.alarm_support = GlobalData.last_login_type != -1;
                    prepare_item.share_support = GlobalData.last_login_type != -1;
                    prepare_item.sharedByOther = item.sharedByOther;
                    // Cloud storage counts as bought only when it is opened and cloudStatus is 1;
                    // opened with status 0 gives false.
                    if (item.isCloudOpened && (item.cloudStatus == 1)) {
                        prepare_item.isBuyCloudStorage = true;
                    } else {
                        prepare_item.isBuyCloudStorage = false;
                    }
                    prepare_item.isYuga4gSupport = item.isYuga4gSupport;


                    prepare_item.channelNum = item.channel_num;
                    prepare_item.ch_status = item.channel_status;
                    mDeviceInfoList.add(prepare_item);
                }
            }
        }
    }

    //报警信息
    void updateDeviceAlarmInfo(TestLTAliMessageReceiver.DeviceAlarm alarmInfo) {
        // Badges the first row whose uid matches the alarm's gid and isn't already badged; a row
        // that already shows the badge is skipped. The adapter is redrawn only when a flag
        // actually changed, so repeated alarms for one device cause no redraw.
        boolean hasSet = false;
        for (DeviceInfo item : mDeviceInfoList) {
            if (item.uid.equals(alarmInfo.gid)) {
                if (item.alarmNotifyShow == true) {
                    continue;
                }
                item.alarmNotifyShow = true;
                hasSet = true;
                break;
            }
        }

        if (hasSet) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * For logged-in types, starts the two-step unbind. It stores the position under
     * unbind_dev_check_cloud and, after 1000 ms, asks for that device's cloud info; the result
     * case in Event shows the actual confirm. For -1, it confirms at once and sends the server
     * delete.
     */
    void showDeleteDeviceDialog(int dev_pos) {
        final DeviceInfo deviceItem = mDeviceInfoList.get(dev_pos);
        // The device is looked up by uid now, so the delayed request targets it even if the list
        // is rebuilt during the delay.
        final DeviceManager.Device mDevice = DeviceManager.getInstance().findDeviceFromUid(deviceItem.uid);
        if (GlobalData.last_login_type != -1) {
            wait_dialog.show();
            last_action_name = getString(R.string.unbind_dev_check_cloud);
            last_action_param = dev_pos;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LTUserClient.getInstance().GetCloudDevicesInfo(mDevice.uid);
                }
            }, 1000);
        } else {
            SelectDialog.show(getActivity(), getString(R.string.warn), getString(R.string.delete_warn_msg), getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                last_action_name = getString(R.string.delete);
                                last_action_param = dev_pos;
                                DeviceInfo deviceItem = mDeviceInfoList.get(dev_pos);
                                DeviceManager.Device sharedDevice = DeviceManager.getInstance().findDeviceFromUid(deviceItem.uid);
                                LTUserClient.getInstance().DeleteDevice(sharedDevice.thisDevServerInfo.devno, "1");
                                LtAlarmManager.getInstance().removeDeviceFromAlarmList(sharedDevice.uid);
                                wait_dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveWarnColor(getResources().getColor(R.color.warn_color));
        }
    }

    /**
     * Validates the name and keeps the dialog open on any rejection: empty, containing a space, or
     * longer than 48 characters (49 is refused, 48 accepted). Logged-in types send an edit that
     * LT_EDIT_DEV_INFO_RESULT applies. Type -1 renames in DeviceManager and the local table at
     * once.
     */
    void showChangeDevNameDialog(final int dev_pos) {
        InputDialog.show(getActivity(), getString(R.string.tip), getString(R.string.tip_input_device_name),
                getString(R.string.ok), new InputDialogOkButtonClickListener() {
                    @Override
                    public void onClick(Dialog dialog, String inputText) {
                        if (inputText.equals("")) {
                            Toast.makeText(getActivity(), getString(R.string.tip_input_name_first), Toast.LENGTH_SHORT).show();
                        } else if (inputText.contains(" ")) {
                            Toast.makeText(getActivity(), getString(R.string.tip_empty_space), Toast.LENGTH_SHORT).show();
                        } else if (inputText.length() > 48) {
                            Toast.makeText(getActivity(), getString(R.string.tip_device_name_too_long), Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                DeviceInfo deviceItem = mDeviceInfoList.get(dev_pos);
                                DeviceManager.Device sharedDevice = DeviceManager.getInstance().findDeviceFromUid(deviceItem.uid);
                                if (GlobalData.last_login_type != -1) {
                                    LTEditDeviceInfoModel editDeviceInfoModel = LTEditDeviceInfoModel.fromLTItem(sharedDevice.thisDevServerInfo);
                                    editDeviceInfoModel.setUa(GlobalData.loginUserName);
                                    editDeviceInfoModel.setDid(sharedDevice.thisDevServerInfo.did);
                                    editDeviceInfoModel.setDname(inputText);
                                    last_action_name = getString(R.string.rename);
                                    last_action_param = dev_pos;
                                    last_action_param1 = editDeviceInfoModel.getDname();
                                    LTUserClient.getInstance().EditDeviceInfo(editDeviceInfoModel);
                                    wait_dialog.show();
                                } else {
                                    // Logs the old name, because titleName is replaced on the next
                                    // line; insertIntoDevice then stores the device with the new
                                    // name.
                                    Log.d(TAG, "rename remote device " + sharedDevice.uid + " to " + sharedDevice.titleName);
                                    sharedDevice.titleName = inputText;
                                    DBService db = new DBService(getContext());
                                    db.insertIntoDevice(sharedDevice.uid, sharedDevice.titleName,
                                            sharedDevice.username, sharedDevice.password, sharedDevice.devTypeName);
                                    db.close();
                                    loadDeviceInfo();
                                    mAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Dismissed for any name that passed validation, even if the edit
                            // threw; the exception is only logged.
                            dialog.dismiss();
                        }
                    }
                }, getString(R.string.cancel));
    }


    /**
     * Watches one directory for CLOSE_WRITE only, so events fire when a writer closes a file
     * rather than during partial writes. onEvent runs on FileObserver's own thread, not the main
     * thread.
     */
    private class MFileObserver extends FileObserver {

        String mWatchDir;

        public MFileObserver(String path) {
            super(path, FileObserver.CLOSE_WRITE);

            mWatchDir = path;
        }

        @Override
        public void onEvent(int event, String path) {
            try {
                // For jpg files, the stale Fresco entry is evicted and the new image prefetched
                // into the disk and bitmap caches under the same file Uri. Every event, jpg or
                // not, is then posted as DEVICE_THUMB_CHANGED so Event redraws on the main thread.
                // A null path throws here and is caught, so nothing is posted for it.
                if (path.endsWith("jpg")) {
                    Uri preUri = Uri.parse("file://" + GlobalData.storage_dir0 + P2PDefines.APP_THUMB_TMP_DIR + "/" + path);
                    Fresco.getImagePipeline().evictFromCache(preUri);
                    Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(preUri), null);
                    Fresco.getImagePipeline().prefetchToBitmapCache(ImageRequest.fromUri(preUri), null);
                    Log.i(TAG, path + " had be preloaded");
                }
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.DEVICE_THUMB_CHANGED, path));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
