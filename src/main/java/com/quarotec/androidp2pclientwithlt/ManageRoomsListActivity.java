/*
 * Shows one row for each distinct room found among DeviceManager's devices and opens that room's
 * device screen on tap. initRoomsList runs on every onStart: it skips devices with an empty
 * areaName, takes each room's icon index from the first device seen with that name, and tags each
 * room with its position. onRootClick reads the tag from the clicked row, finds the matching
 * RoomInfo and passes its name and icon index to ManageDeviceInRoomActivity. The right toolbar
 * button opens AddNewRoomActivity.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;
import com.blankj.utilcode.util.ActivityUtils;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManageRoomsListActivity extends BaseActivity implements View.OnClickListener, SettingsItem.OnRootClickListener {

    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;

    @BindView(R.id.empty_view)
    RelativeLayout empty_view;
    @BindView(R.id.id_rooms_list_container)
    LinearLayout rooms_list_container;

    Typeface mIconfont;
    private final  String TAG = "ManageRoomsList";
    /**
     * Rooms in the order first seen; rebuilt together with the row views on every start.
     */
    List<RoomInfo> roomsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_rooms_list);
        ButterKnife.bind(this);
        StatusBarUtil.setColor(ManageRoomsListActivity.this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(ManageRoomsListActivity.this);
        EventBus.getDefault().register(this);
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);

        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(getString(R.string.manage_groups));
        main_toolbar_iv_right.setText(getString(R.string.add));
        // The right button shows the word "add" at 14sp instead of an icon glyph.
        main_toolbar_iv_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        main_toolbar_iv_left.setOnClickListener(this);
        main_toolbar_iv_right.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();


        // Rebuilding on each start picks up rooms that were added or changed in the screens this
        // one opens.
        initRoomsList();

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.main_toolbar_iv_left:
                finish();
                break;
            case R.id.main_toolbar_iv_right:
                ActivityUtils.startActivity(new Intent(this,AddNewRoomActivity.class));
                break;
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg)
    {
        switch (msg._msg_type)
        {

        }
    }

    void initRoomsList()
    {
        // Old rows and room entries are cleared first, so a rebuild never repeats a room.
        rooms_list_container.removeAllViews();
        roomsList.clear();
        List<String> key_list = new ArrayList<>();
        synchronized (DeviceManager.getInstance().lt_locker)
        {
            // Next tag to hand out; it grows only when a room is added, so the tags run 0, 1, 2
            // with no gaps.
            int pos1 = 0;
            for(DeviceManager.Device mDevice : DeviceManager.getInstance().devicesList)
            {
                try {
                    // Devices with rooms "Kitchen", "", "Kitchen", "Bed" give Kitchen with tag 0,
                    // then Bed with tag 1, and Kitchen's icon comes from the first Kitchen device.
                    // A null areaName throws here, and the catch skips that device.
                    if(mDevice.areaName.equals(""))
                    {
                        continue;
                    }
                    if(key_list.contains(mDevice.areaName))
                    {
                        continue;
                    }
                    key_list.add(mDevice.areaName);
                    RoomInfo roomInfo = new RoomInfo();
                    roomInfo.roomName = mDevice.areaName;
                    roomInfo.roomIconIndex = mDevice.areaIconIndex;
                    roomInfo.tag = pos1++;
                    roomsList.add(roomInfo);
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        }

        // The empty view is shown only when no device has a room.
        if(roomsList.size() == 0)
        {
            empty_view.setVisibility(View.VISIBLE);
        }
        else
        {
            empty_view.setVisibility(View.GONE);
        }
        for (RoomInfo roomInfo : roomsList)
        {
            SettingsItem _item = new SettingsItem(ManageRoomsListActivity.this);
            // The tag given to setOnRootClickListener is the value onRootClick later matches
            // against RoomInfo.tag.
            _item.initMine(AreaIconProvider.getInstance().getAreaIconNormal(roomInfo.roomIconIndex),roomInfo.roomName,"",true).setRootPaddingTopBottom(10,10).setLeftIconSize(48,48).setTextContentSize(16).setOnRootClickListener(ManageRoomsListActivity.this,roomInfo.tag);
            rooms_list_container.addView(_item);

        }
    }

    /**
     * One room row: its name, its icon index (-1 when unset) and the tag that links the row view
     * to this entry.
     */
    public static class RoomInfo
    {
        public String roomName;
        public int roomIconIndex = -1;
        int tag = 0;
    }
    @Override
    public void onRootClick(View v)
    {
        // The cast expects an Integer tag on the view; a linear search then finds the room whose
        // tag matches.
        int pos = (int)v.getTag();
        for (RoomInfo roomInfo : roomsList)
        {
            if(roomInfo.tag != pos)
            {
                continue;
            }
            else
            {
                Log.d(TAG,"tag" + pos);
                Intent i = new Intent(ManageRoomsListActivity.this,ManageDeviceInRoomActivity.class);
                i.putExtra(ManageDeviceInRoomActivity.ARG_ROOM_NAME,roomInfo.roomName);
                // Sent as a String because the target reads it with getStringExtra; an int extra
                // would read back as null there and fall back to "-1".
                i.putExtra(ManageDeviceInRoomActivity.ARG_ROOM_ICON_INDEX,String.valueOf(roomInfo.roomIconIndex));
                ActivityUtils.startActivity(i);
                break;
            }
        }
    }
}
