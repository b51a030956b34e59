/*
 * Lists every device known to DeviceManager and lets the user toggle whether each one belongs to
 * the room named in the launching intent. onStart rebuilds the rows and marks a device as in the
 * room when its areaName equals that name. A tap builds an edit request, updates the local Device
 * fields, sends the request through LTUserClient and shows a wait dialog, while mChangePosition
 * remembers the row. The LT_EDIT_DEV_INFO_RESULT event then flips that row's membership when the
 * reply is "1", sets the reload flag and hides the dialog a second later.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.adapters.DeviceInRoomAdapter;
import com.quarotec.androidp2pclientwithlt.model.LTEditDeviceInfoModel;
import com.quarotec.androidp2pclientwithlt.model.LTSimpleResultResponseModel;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManageDeviceInRoomActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.lv_deviceList)
    ListView lv_deviceList;
    @BindView(R.id.tip_empty_list)
    RelativeLayout tip_empty_list;

    /**
     * Both extras are read with getStringExtra, so callers must pass the icon index as a String.
     */
    public static final String ARG_ROOM_NAME = "ARG_ROOM_NAME";
    public static final String ARG_ROOM_ICON_INDEX = "ARG_ROOM_ICON_INDEX";

    Typeface mIconfont;
    public final  String TAG = "ManageDeviceInRoom";

    DeviceInRoomAdapter mAdapter;
    /**
     * Row data shared with the adapter; onStart clears and refills it, so a position always refers
     * to the latest rebuild.
     */
    List<DeviceInfo> allDeviceInfos = new ArrayList<>();

    ProgressDialog wait_dialog = null;
    /**
     * Row of the pending edit, which the result handler reads back; -1 until a row is tapped, and
     * only the latest tap is kept.
     */
    int mChangePosition = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_device_in_room);
        ButterKnife.bind(this);
        StatusBarUtil.setColor(ManageDeviceInRoomActivity.this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(ManageDeviceInRoomActivity.this);
        EventBus.getDefault().register(this);
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);

        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        wait_dialog = new ProgressDialog(ManageDeviceInRoomActivity.this);
        wait_dialog.setMessage(getString(R.string.tip_waitting));
        main_toolbar_iv_left.setText(R.string.icon_back);
        main_toolbar_iv_left.setOnClickListener(this);
        mAdapter = new DeviceInRoomAdapter(ManageDeviceInRoomActivity.this,allDeviceInfos);
        // The empty-state layout takes the list's place while there are no rows.
        lv_deviceList.setEmptyView(tip_empty_list);
        lv_deviceList.setAdapter(mAdapter);
        lv_deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent data = getIntent();
                String room_name = data.getStringExtra(ARG_ROOM_NAME);
                String room_icon = data.getStringExtra(ARG_ROOM_ICON_INDEX);
                // A missing icon extra falls back to "-1", the same icon value used when a device
                // leaves a room.
                if(room_icon == null){
                    room_icon = "-1";
                }
                DeviceInfo clicked_device = allDeviceInfos.get(position);
                mChangePosition = position;
                try {
                    DeviceManager.Device mDevice = DeviceManager.getInstance().findDeviceFromUid(clicked_device.gid);
                    // The request starts from the device's server record and then gets the
                    // logged-in user and the device's did.
                    LTEditDeviceInfoModel item = LTEditDeviceInfoModel.fromLTItem(mDevice.thisDevServerInfo);
                    item.setUa(GlobalData.loginUserName);
                    item.setDid(mDevice.thisDevServerInfo.did);

                    // A device already in the room is taken out: its name is rebuilt with an empty
                    // room and icon -1, while its openkey keeps the room name with icon -1.
                    if(clicked_device.isInRoom)
                    {
                        item.setDname(DeviceManager.DeviceName.fromChangeRoom(mDevice,"","-1"));
                        item.setOpenkey(DeviceManager.OpenKeyStrName.fromChangeRoom(mDevice,room_name,"-1"));
                        // Local fields change before the server answers, and in this branch only
                        // devname is written back, not openkey.
                        mDevice.areaName = "";
                        mDevice.areaIconIndex = -1;
                        mDevice.thisDevServerInfo.devname = item.getDname();
                    }
                    else
                    {
                        item.setDname(DeviceManager.DeviceName.fromChangeRoom(mDevice,room_name,room_icon));
                        item.setOpenkey(DeviceManager.OpenKeyStrName.fromChangeRoom(mDevice,room_name,room_icon));

                        mDevice.areaName = room_name;
                        // A non-numeric icon string such as "abc" falls back to -1, while "3"
                        // gives 3.
                        try
                        {
                            mDevice.areaIconIndex = Integer.valueOf(room_icon);
                        }
                        catch (Exception ex)
                        {
                            mDevice.areaIconIndex = -1;
                        }
                        mDevice.thisDevServerInfo.devname = item.getDname();
                        mDevice.thisDevServerInfo.openkey = item.getOpenkey();
                    }

                    LTUserClient.getInstance().EditDeviceInfo(item);

                    // The dialog appears only once the request has been handed off; an exception
                    // thrown earlier in this block skips both the send and the dialog.
                    wait_dialog.show();

                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        try
        {
            wait_dialog.dismiss();
            wait_dialog = null;
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilt on every start, so room changes made in other screens show when the user comes
        // back.
        allDeviceInfos.clear();
        Intent data = getIntent();
        String room_name = data.getStringExtra(ARG_ROOM_NAME);
        toolbar_title.setText(getString(R.string.devices_in_group) + room_name);
        // Reads devicesList under DeviceManager's lt_locker while the rows are built.
        synchronized (DeviceManager.getInstance().lt_locker)
        {
            for(DeviceManager.Device mDevice : DeviceManager.getInstance().devicesList)
            {
                try {
                    DeviceInfo item = new DeviceInfo();
                    item.gid = mDevice.uid;
                    item.device_name = mDevice.titleName;
                    item.room_name = mDevice.areaName;
                    item.icon_path = "res:///" + DeviceIconProvider.getInstance().getIconResId(mDevice.devTypeIndex);
                    Log.d(TAG,mDevice.areaName + "=?=" + room_name);
                    // Exact, case-sensitive match; a device with a null areaName throws here, and
                    // the catch skips it.
                    if(mDevice.areaName.equals(room_name))
                    {
                        item.isInRoom = true;
                    }
                    allDeviceInfos.add(item);
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        }


        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.main_toolbar_iv_left){
            finish();
        }
    }

    /**
     * Row model for one device: its uid, display name, icon path, current room name and whether it
     * is in this screen's room.
     */
    public static class DeviceInfo
    {
        public String gid;
        public String device_name;
        public String icon_path;
        public String room_name;
        public boolean isInRoom = false;
    }
    /**
     * Runs on the main thread, so it can update the adapter and the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg)
    {
        if(msg._msg_type == EventMsg.LT_EDIT_DEV_INFO_RESULT)
        {
            try {
                LTSimpleResultResponseModel respModel = (LTSimpleResultResponseModel)msg._msg_body;
                // Only a reply of "1" applies the change; any other value is just logged.
                if(respModel.getRe().equals("1"))
                {
                    Intent data = getIntent();
                    String room_name = data.getStringExtra(ARG_ROOM_NAME);
                    // Uses the remembered row, not anything in the reply, so the result is taken
                    // to belong to the latest tap.
                    DeviceInfo clicked_device = allDeviceInfos.get(mChangePosition);
                    DeviceManager.Device mDevice = DeviceManager.getInstance().findDeviceFromUid(clicked_device.gid);

                    // Membership is toggled locally rather than read back, matching the direction
                    // chosen on tap.
                    clicked_device.isInRoom = !clicked_device.isInRoom;
                    if(clicked_device.isInRoom)
                    {
                        clicked_device.room_name = room_name;
                    }
                    else
                    {
                        clicked_device.room_name = "";
                    }
                    // Writes the room name back to the shared Device so that other screens reading
                    // DeviceManager see it.
                    mDevice.areaName = clicked_device.room_name;
                    mAdapter.notifyDataSetChanged();
                }
                else
                {
                    Log.e(TAG,"Change device info fail.");
                }
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // Set whether or not the edit succeeded, and the dialog is hidden in both cases.
            GlobalData.reload_device_list_mark = true;
            delayHideWaitDialog();
        }
    }

    /**
     * Waits one second on a new thread and then dismisses the dialog; if onDestroy has already
     * cleared wait_dialog, the resulting exception is caught and printed.
     */
    void delayHideWaitDialog()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    wait_dialog.dismiss();
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }).start();
    }
}
