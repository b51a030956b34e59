/*
 * Shows the devices found on the local network in a pull-to-refresh list, and lets the user open
 * one for live view or push new network settings to a chosen group of them. reloadDeviceList
 * rebuilds mDeviceList from the shared LanDeviceManager while holding its lock. After that, Event
 * updates the list from EventBus messages on the main thread. The mMode flag switches the screen
 * between preview, where a tap opens the player, and IP editing, where taps tick devices and the
 * bottom button sends settings. IP changes run on plain threads that broadcast each device's
 * config, then post IP_SET_FINISHED back through EventBus so the main thread restores the button.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.adapters.LanDevicePreviewAdapter;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.ext.IPInputWidget;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.blankj.utilcode.util.ActivityUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.listener.InputDialogOkButtonClickListener;
import com.kongzue.dialog.listener.OnMenuItemClickListener;
import com.kongzue.dialog.v2.BottomMenu;
import com.kongzue.dialog.v2.InputDialog;

import deadline.statebutton.StateButton;

import ipc.android.sdk.com.NetSDK_LANConfig;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is the click listener for both toolbar buttons and the OK button, told apart by
 * view id in onClick, and it is also the row listener of the device list.
 */
public class LanDeviceListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    static private final String TAG = "LanDeviceListActivity";


    /**
     * ButterKnife fills these fields during ButterKnife.bind in onCreate; they are null before
     * that call.
     */
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.ptr_frame_layout)
    SwipeRefreshLayout ptr_frame_layout;
    @BindView(R.id.lv_deviceList)
    ListView lv_deviceList;
    @BindView(R.id.btn_ok)
    StateButton btn_ok;
    @BindView(R.id.wait_spin_view)
    LoadingSpinView wait_spin_view;
    @BindView(R.id.tip_empty_list)
    RelativeLayout tip_empty_list;

    /**
     * Loaded in onCreate; the toolbar buttons show icon glyphs from string resources drawn with
     * this font.
     */
    Typeface mIconfont;

    LanDevicePreviewAdapter mAdapter; // 局域网设备列表展示适配器

    /**
     * mMode only ever holds these two values, and every branch on it tests against one of them.
     */
    private final static int ModePreview   = 0; //预览模式
    private final static int ModeModifyIP = 1; //设置IP

    /**
     * Decides what a row tap does, which checked value rebuilt entries get, and what the toolbar
     * and OK buttons show.
     */
    int mMode = ModePreview; //默认

    /**
     * The adapter is built over this list and is notified after each change, so entries are
     * cleared and added in place rather than replaced.
     */
    List<LanDevice> mDeviceList = new LinkedList<>(); //局域网搜索到的设备列表

    Timer mRefreshTimer; // stops the refresh spinner after a search

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Fresco初始化
        Fresco.initialize(this);

        // Fresco must be initialized before any Drawee view is inflated, which is why that call
        // comes before this one.
        setContentView(R.layout.activity_lan_device_list);

        // Registered here and unregistered only in onDestroy, so Event keeps receiving messages
        // while the activity is stopped in the background.
        EventBus.getDefault().register(this);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);

        // Bind the annotation framewrok
        ButterKnife.bind(this);

        // ButterKnife.bind above has to follow setContentView because it looks the views up in the
        // inflated layout; from here on the bound fields can be used.
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);

        // Toolbar字体设置
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);

        toolbar_title.setText(R.string.devicelist);//设置Title

        // 设置Toolbar左侧按键图标
        main_toolbar_iv_left.setText(R.string.icon_back);
        main_toolbar_iv_left.setOnClickListener(this);
        // 设置Toolbar右侧按键图标
        main_toolbar_iv_right.setText(R.string.icon_setting);
        main_toolbar_iv_right.setOnClickListener(this);
        // 18 is the icon size; updateBtnState switches to 14 when the button shows a text label
        // and back to 18 for the icon.
        main_toolbar_iv_right.setTextSize( 18 );

        btn_ok.setOnClickListener(this);

        mAdapter = new LanDevicePreviewAdapter(this, mDeviceList);
        // When the adapter reports no rows, the list shows tip_empty_list in its place.
        lv_deviceList.setEmptyView(tip_empty_list);
        lv_deviceList.setAdapter(mAdapter);
        lv_deviceList.setOnItemClickListener(this);

        ptr_frame_layout.setColorSchemeResources(R.color.blue_0);
        // A swipe starts a fresh search; the menu handler disables the layout while IPs are being
        // edited, so this never fires in that mode.
        ptr_frame_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                searchDevices();
            }
        });

        //搜索设备
        searchDevices();
    }

    /**
     * Rebuilds the list from what the manager already holds, shows the spinner and asks the
     * manager to search again; apart from later full reloads, changes reach mDeviceList through
     * the LAN_DEVICE_STATE_CHANGE branch of Event.
     */
    void searchDevices(){
        reloadDeviceList();
        ptr_frame_layout.setRefreshing(true);
        LanDeviceManager.getInstance().startSearch();
        // A new Timer is made on each call, and the one before it is cancelled. It stops the
        // refresh spinner after 6 s whether or not
        // any device answered, and its callback is on the Timer thread, so the view change goes
        // through runOnUiThread.
        if (mRefreshTimer != null) mRefreshTimer.cancel();
        mRefreshTimer = new Timer();
        mRefreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ptr_frame_layout.setRefreshing(false);
                    }
                });
            }
        }, 6000);
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled so a pending spinner callback does not run after the activity is
        // gone, and stopSearch ends the manager search started by searchDevices.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mRefreshTimer != null) mRefreshTimer.cancel();
        LanDeviceManager.getInstance().stopSearch();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Only in edit mode does the right button become a text label; the OK button's label and
     * enabled state follow the number of ticked devices.
     */
    void updateBtnState(){
        if( mMode == ModeModifyIP ){
            int count = getDeviceCheckedCount();
            //selAll
            main_toolbar_iv_right.setTextSize(14);
            // With 3 devices and 2 ticked the label offers select-all; with all 3 ticked it offers
            // unselect. For an empty list the count 0 equals size 0, so the unselect label shows.
            if( count != mDeviceList.size() )
                main_toolbar_iv_right.setText(R.string.all_sel);
            else
                main_toolbar_iv_right.setText(R.string.no_sel); //unselAll
            //ok btn
            if( count == 0 ){
                // With nothing ticked the button stays visible but disabled, and its text prompts
                // the user to select devices first.
                btn_ok.setEnabled(false);
                btn_ok.setText(R.string.ip_select_first);
                btn_ok.setVisibility(View.VISIBLE);
            }else{
                btn_ok.setEnabled(true);
                btn_ok.setText(R.string.ip_manager);
                btn_ok.setVisibility(View.VISIBLE);
            }
        }else{
            // The preview branch leaves btn_ok alone; the back handler hides it before calling
            // this.
            main_toolbar_iv_right.setText(R.string.icon_setting);
            main_toolbar_iv_right.setTextSize( 18 );
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // In edit mode the back icon is a close icon and leaves edit mode; in preview mode it
            // closes the screen.
            case R.id.main_toolbar_iv_left: {//左侧返回
                if( mMode == ModeModifyIP ){
                    mMode = ModePreview;
                    // mMode is already preview when reloadDeviceList runs, so the rebuilt entries
                    // get checked = -1 (not shown).
                    mDeviceList.clear();
                    reloadDeviceList();
                    btn_ok.setVisibility(View.GONE);
                    main_toolbar_iv_left.setText(R.string.icon_back);
                    // Pull refresh was disabled on entering edit mode and is turned back on here.
                    ptr_frame_layout.setEnabled(true);
                    updateBtnState();
                }else{
                    finish();
                }
            }
            break;
            case R.id.main_toolbar_iv_right:{
                if( mMode == ModeModifyIP ){
                    // Acts as a toggle: if every device is ticked, all are unticked; otherwise
                    // every unticked device is ticked. Entries at -1 are left as they are in both
                    // branches.
                    if( getDeviceCheckedCount() == mDeviceList.size() ){
                        for( LanDevice lanDevice : mDeviceList ){
                            if( lanDevice.checked == 1 )
                                lanDevice.checked = 0;
                        }
                    }else{
                        for( LanDevice lanDevice : mDeviceList ){
                            if( lanDevice.checked == 0 )
                                lanDevice.checked = 1;
                        }
                    }
                    updateBtnState();
                    mAdapter.notifyDataSetChanged();
                }else /*ModePreview*/{
                    PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
                    Menu menuStyle = popupMenu.getMenu(); //获得PopupMenu中的Menu
                    // These ids are local to this popup and are matched against item.getItemId()
                    // in the listener below.
                    int manager_item_id = 0;
                    int default_pwd_item_id = 1;
                    menuStyle.add(0, manager_item_id, 0, R.string.ip_manager);
                    menuStyle.add(0, default_pwd_item_id, 0, R.string.default_pwd);
                    popupMenu.show();//显示菜单
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if( item.getItemId() == manager_item_id ){//设置ip
                                //内网设备IP设置模式
                                mMode = ModeModifyIP;
                                // mMode is set first so reloadDeviceList gives every rebuilt entry
                                // checked = 0, which makes its tick box visible and unticked.
                                reloadDeviceList();
                                main_toolbar_iv_left.setText(R.string.icon_close);//主页面返回按钮为右上角关闭按钮
                                updateBtnState();//更新右上角按钮"全选", 更新"确定"按钮字样
                                ptr_frame_layout.setEnabled(false);//ptr下拉刷新失效
                            }else if( item.getItemId() == default_pwd_item_id ){//设置默认登录帐号
                                // The stored default account pre-fills the two inputs of the
                                // custom view.
                                final PreferencesStore.CLanUserDefaultConfig cfg = PreferencesStore.GetLanUserDefaultConfig(LanDeviceListActivity.this);
                                View dlg_view  = LayoutInflater.from(LanDeviceListActivity.this).inflate( R.layout.double_input_ios_dialog_layout, null );
                                EditText txt_input0 = (EditText)dlg_view.findViewById(R.id.txt_input0);
                                EditText txt_input1 = (EditText)dlg_view.findViewById(R.id.txt_input1);
                                txt_input0.setHint(R.string.username_hint);
                                txt_input1.setHint(R.string.password_hint);
                                txt_input0.setText(cfg.username);
                                txt_input1.setText(cfg.password);
                                // The dialog's own inputText is ignored; username and password are
                                // read from the two EditTexts of the custom view attached with
                                // setCustomView.
                                InputDialog.show(LanDeviceListActivity.this, getString(R.string.set_default_account),
                                        getString(R.string.tip_account_not_support),
                                        getString(R.string.ok), new InputDialogOkButtonClickListener(){
                                    @Override
                                    public void onClick(Dialog dialog, String inputText) {
                                        // A fresh config object shadows the one loaded above; only
                                        // the edited values are saved.
                                        PreferencesStore.CLanUserDefaultConfig cfg = new PreferencesStore.CLanUserDefaultConfig();
                                        cfg.username = txt_input0.getText().toString();
                                        cfg.password = txt_input1.getText().toString();
                                        PreferencesStore.SetLanUserDefaultConfig(LanDeviceListActivity.this, cfg);

                                        dialog.dismiss();

                                        //重登离线设备
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Re-login runs on a new thread with the saved
                                                // credentials, so the work stays off the main
                                                // thread.
                                                LanDeviceManager.getInstance().reLoginOfflineDevices(cfg.username, cfg.password);
                                            }
                                        }).start();
                                    }
                                },
                                        getString(R.string.cancel), new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).setCustomView(dlg_view);
                            }

                            return true;
                        }
                    });
                }
            }
            break;
            case R.id.btn_ok:{
                //IP设置按钮
                ArrayList<String> arrainit = new ArrayList<>();
                // The order of these entries sets the index passed to onClick: 0 means manual
                // entry and 1 means automatic setting.
                arrainit.add(getString(R.string.ip_modify_manual));
                arrainit.add(getString(R.string.ip_auto_set));
                BottomMenu.show(this, arrainit, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        // Restarts the manager search before the settings are sent.
                        LanDeviceManager.getInstance().startSearch();

                        // The ticked devices are copied into their own list here, so the worker
                        // thread iterates this list rather than mDeviceList, which Event keeps
                        // changing on the main thread.
                        final LinkedList<LanDevice> toSetDevice = new LinkedList<>();
                        for( LanDevice device : mDeviceList ){
                            if( device.checked == 1 )
                                toSetDevice.add(device);
                        }

                        //get current ip
                        //IP地址
                        WifiManager wifiManager = (WifiManager) getApplicationContext()
                                .getSystemService(WIFI_SERVICE);
                        // DhcpInfo gives the phone's address, mask, gateway and DNS as ints, which
                        // intToIp turns into dotted strings.
                        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                        wifiManager.getConnectionInfo();
                        final String ip = intToIp(dhcpInfo.ipAddress);//本地IP地址
                        final String mask = intToIp(dhcpInfo.netmask);
                        final String gateway = intToIp(dhcpInfo.gateway);//网关
                        final String dns1 = intToIp(dhcpInfo.dns1);//DNS主机
                        final String dns2 = intToIp(dhcpInfo.dns2);//DNS备机

                        final String strBaseIp = ip.substring(0, ip.lastIndexOf("."));
                        final String strLocalIp = strBaseIp + "." + 50;
                        final String strLocalMask = mask;
                        final String strLocalGateway = gateway;
                        final String strLocalDNS1 = dns1;
                        final String strLocalDNS2 = dns2;

                        // Automatic mode: the button is locked and the spinner shown until Event
                        // handles IP_SET_FINISHED.
                        if( index == 1 ){//自动设置
                            btn_ok.setText(R.string.tip_waitting);
                            btn_ok.setEnabled(false);
                            wait_spin_view.show();
                            //异步设置IP
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Three rounds over every ticked device, 100 ms apart, with 1
                                    // s after each round; for 4 devices that takes about 3 × (0.4
                                    // + 1) = 4.2 s.
                                    for( int i = 0; i < 3; ++i ){//3次
                                        for( LanDevice device : toSetDevice ){
                                            //构造设备IP配置
                                            NetSDK_LANConfig netSDK_LANConfig = new NetSDK_LANConfig();
                                            netSDK_LANConfig.setMACAddress(device.mac_addr);
                                            // Each device gets DhcpEnable 1 together with the
                                            // mask, gateway and DNS values read from the phone's
                                            // DHCP info, and is addressed by its MAC.
                                            netSDK_LANConfig.setDhcpEnable(1);
                                            netSDK_LANConfig.setIPAddress(ip);
                                            netSDK_LANConfig.setNetMask(strLocalMask);
                                            netSDK_LANConfig.setGateWay(strLocalGateway);
                                            netSDK_LANConfig.setDNS1(strLocalDNS1);
                                            netSDK_LANConfig.setDNS2(strLocalDNS2);

                                            Log.i(TAG, " sn " + device.sn_str + " netmask:" + strLocalMask + " gateway:" + strLocalGateway + " dns1:" + strLocalDNS1);
                                            // Sent by serial through the manager; the 100 ms sleep
                                            // spaces out the broadcasts between devices.
                                            LanDeviceManager.getInstance().setIPByBroadcast(device.sn_str, netSDK_LANConfig);
                                            try {
                                                Thread.sleep(100);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        try {
                                            Thread.sleep(1000);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Posted from the worker thread; because Event subscribes with
                                    // ThreadMode.MAIN, the button and spinner are restored on the
                                    // main thread.
                                    EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.IP_SET_FINISHED, ""));
                                }
                            }).start();
                        }else{//手动设置, 提示用户填入IP, MASK, Gataway, DNS1, DNS2
                            // Manual mode: five address inputs are pre-filled with the start
                            // address and the phone's DHCP mask, gateway and DNS, and the user can
                            // edit them.
                            View dlg_view  = LayoutInflater.from(LanDeviceListActivity.this).inflate( R.layout.modify_ip_dialog_layout, null );
                            final IPInputWidget start_ip_addr_input = (IPInputWidget)dlg_view.findViewById(R.id.start_ip_addr_input);
                            final IPInputWidget mask_input = (IPInputWidget)dlg_view.findViewById(R.id.mask_input);
                            final IPInputWidget gateway_input = (IPInputWidget)dlg_view.findViewById(R.id.gateway_input);
                            final IPInputWidget dns1_input = (IPInputWidget)dlg_view.findViewById(R.id.dns1_input);
                            final IPInputWidget dns2_input = (IPInputWidget)dlg_view.findViewById(R.id.dns2_input);
                            start_ip_addr_input.setIP(strLocalIp);
                            mask_input.setIP(strLocalMask);
                            gateway_input.setIP(strLocalGateway);
                            dns1_input.setIP(strLocalDNS1);
                            dns2_input.setIP(strLocalDNS2);
                            InputDialog.show(LanDeviceListActivity.this, "", "",
                                    getString(R.string.ok), new InputDialogOkButtonClickListener(){
                                @Override
                                public void onClick(Dialog dialog, String inputText) {
                                    final String strClientIp = start_ip_addr_input.getIP();
                                    int start = strClientIp.lastIndexOf(".") + 1;
                                    final String strIpPrefix = strClientIp.substring(0, start);
                                    final String strIpSuffix = strClientIp.substring(start);
                                    // These locals shadow the DHCP-derived values of the enclosing
                                    // callback, so the values sent are the ones the user entered.
                                    final String strLocalMask = mask_input.getIP();
                                    final String strLocalGateway = gateway_input.getIP();
                                    final String strLocalDNS1 = dns1_input.getIP();
                                    final String strLocalDNS2 = dns2_input.getIP();
                                    //异步设置IP
                                    btn_ok.setText(R.string.tip_waitting);
                                    btn_ok.setEnabled(false);
                                    wait_spin_view.show();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // idx restarts from the suffix at the start of each
                                                // of the three rounds, so every round gives each
                                                // device the same address.
                                                for( int i = 0; i < 3; ++i ){//3次
                                                    // A suffix that is not a number throws
                                                    // NumberFormatException here. The outer catch takes
                                                    // it, no config is sent, and the finish event is
                                                    // still posted.
                                                    int idx = Integer.parseInt(strIpSuffix);
                                                    for (LanDevice device : toSetDevice) {
                                                        String strIP = strIpPrefix + idx;

                                                        //构造设备IP配置
                                                        NetSDK_LANConfig netSDK_LANConfig = new NetSDK_LANConfig();
                                                        netSDK_LANConfig.setMACAddress(device.mac_addr);
                                                        // Unlike automatic mode, DhcpEnable is 0 here, and
                                                        // each device gets its own address from the
                                                        // sequence.
                                                        netSDK_LANConfig.setDhcpEnable(0);
                                                        netSDK_LANConfig.setIPAddress(strIP);
                                                        netSDK_LANConfig.setNetMask(strLocalMask);
                                                        netSDK_LANConfig.setGateWay(strLocalGateway);
                                                        netSDK_LANConfig.setDNS1(strLocalDNS1);
                                                        netSDK_LANConfig.setDNS2(strLocalDNS2);

                                                        Log.i(TAG, " sn " + device.sn_str + " set ip:" + strIP + " netmask:" + strLocalMask + " gateway:" + strLocalGateway + " dns1:" + strLocalDNS1);
                                                        LanDeviceManager.getInstance().setIPByBroadcast(device.sn_str, netSDK_LANConfig);
                                                        try {
                                                            Thread.sleep(100);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        ++idx;
                                                    }
                                                    try {
                                                        Thread.sleep(1000);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }catch(Exception e){
                                                e.printStackTrace();
                                            }

                                            EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.IP_SET_FINISHED, ""));
                                        }
                                    }).start();
                                    // The dialog is dismissed right after the thread starts;
                                    // progress is shown only by the spinner and the locked button.
                                    dialog.dismiss();
                                }
                            },
                                    getString(R.string.cancel), new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setCustomView(dlg_view);
                        }
                    }
                }, true, getString(R.string.cancel));
            }
            break;
            default:
                break;
        }

    }

    /**
     * DhcpInfo stores the first octet in the lowest byte, so each byte is shifted out low to high.
     * For example, 0x0101A8C0 gives 192.168.1.1. The & 0xFF also strips the sign bits that >>
     * carries in for negative values.
     */
    private String intToIp(int i) { //IP地址int 转 字符串
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * A per-screen copy of the manager's device data. Its checked field doubles as the flag for
     * whether a tick box is shown, so the list needs no other per-mode state.
     */
    public static class LanDevice {
        /**
         * The serial is the key that matches incoming device events, is passed to the player, and
         * is used when sending IP settings.
         */
        public String sn_str = "";
        public String mac_addr = "";
        public String osd = "";
        public String uid = "";
        public String ipaddr = "";
        public boolean isOnline = false;
        public int checked = -1; //0为未选中，1为选中, -1不显示
    }

    //获取当前的选中的设备数量
    int getDeviceCheckedCount(){
        // Only checked == 1 is counted; both -1 and 0 are skipped, so in preview mode the count is
        // always 0.
        int count = 0;
        for( LanDevice device : mDeviceList ){
            if( device.checked == 1 ) ++count;
        }
        return count;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row position is used directly as an index into mDeviceList.
        LanDevice lanDev = mDeviceList.get(i);

        if( mMode == ModeModifyIP ){
            // Toggles the tick: 0 becomes 1, and any other value becomes 0.
            if( lanDev.checked == 0 ){
                lanDev.checked = 1;
            }else{
                lanDev.checked = 0;
            }
            mAdapter.notifyDataSetChanged();
            updateBtnState();
        }else /*ModePreview*/{
            long current = System.currentTimeMillis();
            // Taps less than 1 s after the last accepted one are dropped: taps at 0 ms and 600 ms
            // open one player, and a tap at 1200 ms opens another.
            if( (current - lastItemClickTime) < 1000 ) return; //1seconds
            lastItemClickTime = current;

            Intent intent = new Intent(this, LanDeviceRealplayerActivity.class);
            intent.putExtra("ARG_PLAY_UID", lanDev.sn_str);
            ActivityUtils.startActivity(intent);
        }
    }

    /**
     * Time of the last tap that opened the player; only preview-mode taps read or update it.
     */
    long lastItemClickTime = 0;
    /**
     * Delivered on the main thread, so the list, adapter and button can be changed here directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(final EventMsg event) {
        //事件处理
        if( event._msg_type == EventMsg.LAN_DEVICE_STATE_CHANGE ){
            Log.d(TAG, "device state changed.");
            //设备状态修改
            DeviceManager.Device device = (DeviceManager.Device) event._msg_body;
            // Devices are matched by serial; an existing entry only gets its address text and
            // online flag refreshed, and its MAC, OSD name, uid and tick state stay as they were.
            boolean isFound = false;
            for( LanDevice lanDevice : mDeviceList ){
                if( lanDevice.sn_str.equals( device.SerialID ) ){
                    lanDevice.ipaddr = device.titleName; //ip地址
                    // isOnline is true only when loginState equals -1000.
                    lanDevice.isOnline = ( device.loginState == -1000 );
                    isFound = true;
                    break;
                }
            }
            // A serial not yet in the list is appended. A new LanDevice always starts at -1, so in
            // edit mode it always becomes 0 and shows an unticked box.
            if( !isFound ){
                LanDevice lanDevice = new LanDevice();
                lanDevice.sn_str = device.SerialID;
                lanDevice.mac_addr = device.MacAddr;
                lanDevice.osd = device.osdTitleName;
                lanDevice.isOnline = ( device.loginState == -1000 );
                lanDevice.ipaddr = device.titleName;
                if( mMode == ModePreview ){
                    lanDevice.checked = -1;
                }else{
                    if( lanDevice.checked == -1 )
                        lanDevice.checked = 0;
                }
                lanDevice.uid = device.uid;
                // uids longer than 16 characters are cut to their first 16, which matches what
                // reloadDeviceList does.
                if( lanDevice.uid.length() > 16 ) lanDevice.uid = lanDevice.uid.substring(0,16);
                mDeviceList.add(lanDevice);
            }
            mAdapter.notifyDataSetChanged();
        }else if( event._msg_type == EventMsg.IP_SET_FINISHED ){
            // Ends the wait started by either IP-setting mode: the spinner is hidden and the OK
            // button gets its normal label back and is enabled again.
            wait_spin_view.hide();
            btn_ok.setText(R.string.ip_manager);
            btn_ok.setEnabled(true);
        }
    }

    /**
     * Throws away all local entries, including any ticks, and rebuilds them from the manager's
     * current device list.
     */
    void reloadDeviceList() {
        // The manager's list is read only while holding lanDevLocker, and the adapter is notified
        // before the lock is released.
        synchronized (LanDeviceManager.getInstance().lanDevLocker) {
            mDeviceList.clear();
            for (DeviceManager.Device device : LanDeviceManager.getInstance().lanDeviceList) {
                LanDevice lanDevice = new LanDevice();
                lanDevice.sn_str = device.SerialID;
                lanDevice.mac_addr = device.MacAddr;
                lanDevice.osd = device.osdTitleName;
                lanDevice.isOnline = (device.loginState == -1000);
                lanDevice.ipaddr = device.titleName;
                if (mMode == ModePreview) {
                    lanDevice.checked = -1;
                } else {
                    // A freshly built LanDevice is always at -1 here, so in edit mode every
                    // rebuilt entry starts unticked at 0.
                    if (lanDevice.checked == -1)
                        lanDevice.checked = 0;
                }
                lanDevice.uid = device.uid;
                // Entries are added in the manager's order, which sets the row order and, in
                // manual mode, the order in which addresses are handed out.
                if (lanDevice.uid.length() > 16) lanDevice.uid = lanDevice.uid.substring(0, 16);
                mDeviceList.add(lanDevice);
            }

            mAdapter.notifyDataSetChanged();
        }
    }
}
