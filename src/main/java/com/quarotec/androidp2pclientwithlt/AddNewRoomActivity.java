/*
 * Lets the user enter a group name and choose an icon. It then either returns both to
 * BindDeviceLastStepActivity as an activity result or opens ManageDeviceInRoomActivity with them.
 * onCreate builds a SettingsItem row for the name and a grid of icon indexes. A grid tap sets
 * mRoomIconIndex and the row's icon, and a tap on the row opens an input dialog that sets
 * mRoomName. onStart rebuilds roomNameList from DeviceManager's devices while holding its lock,
 * and the dialog uses that list to reject names that already exist. The toolbar OK button only
 * proceeds once mRoomName is non-empty.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.adapters.RoomIconGridAdapter;
import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;
import com.blankj.utilcode.util.ActivityUtils;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.listener.InputDialogOkButtonClickListener;
import com.kongzue.dialog.v2.InputDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddNewRoomActivity extends BaseActivity implements View.OnClickListener,
        SettingsItem.OnRootClickListener {
    /**
     * The caller's class name is expected under this key; onClick compares it with
     * BindDeviceLastStepActivity's name to pick where the result goes.
     */
    public static final String ARG_FROM = "ARG_FROM";
    public final String TAG = "AddNewRoomActivity";
    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.room_name_container)
    LinearLayout room_name_container;
    @BindView(R.id.icon_list_grid)
    GridView icon_list_grid;
    RoomIconGridAdapter mAdpater;
    SettingsItem roomNameItem;

    List<Integer> icon_index_list = new ArrayList<Integer>();
    List<String>  roomNameList = new ArrayList<>();

    Typeface mIconfont;
    /**
     * Stays empty until the dialog accepts a name; while empty, the OK button only shows a toast.
     */
    String mRoomName = "";
    /**
     * -1 means no icon has been picked. If the user confirms without picking one, it is sent on as
     * the string "-1".
     */
    int mRoomIconIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_room);
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 0x01);
        StatusBarUtil.setLightMode(this);
        // Registered here and unregistered in onDestroy. The Event method below provides the
        // @Subscribe method that EventBus registration requires.
        EventBus.getDefault().register(this);
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(getString(R.string.add_group));
        main_toolbar_iv_right.setText(getString(R.string.ok));
        main_toolbar_iv_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        main_toolbar_iv_left.setOnClickListener(this);
        main_toolbar_iv_right.setOnClickListener(this);
        //init top
        roomNameItem = new SettingsItem(this).initMine(
                AreaIconProvider.getInstance().getAreaIconSelected(-1), getString(R.string.group_name), "", true)
                .setRootPaddingTopBottom(10, 10)
                .setLeftIconSize(48, 48)
                .setTextContentSize(16)
                .setOnRootClickListener(this, 1);

        // The row starts with the icon for index -1, and onRootClick handles key 1 as this name
        // row.
        room_name_container.addView(roomNameItem);
        //init
        for (int i = 0; i < AreaIconProvider.getInstance().getAreaIconCount(); i++){
            // The list holds 0 up to count-1 in order; with 12 icons it is 0..11, so a grid
            // position always equals its icon index.
            icon_index_list.add(i);
        }
        mAdpater = new RoomIconGridAdapter(AddNewRoomActivity.this, icon_index_list);
        //add the view into gridview
        icon_list_grid.setAdapter(mAdpater);
        icon_list_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick:" + position);

                // Because the list is in identity order, index equals position; the chosen icon
                // immediately replaces the row's left icon.
                int index = icon_index_list.get(position);
                mRoomIconIndex = index;
                roomNameItem.setLeftIcon(AreaIconProvider.getInstance().getAreaIconSelected(index));
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list is cleared before it is rebuilt, so returning to this screen does not repeat
        // names, and the lock is held while devicesList is walked.
        roomNameList.clear();
        synchronized (DeviceManager.getInstance().lt_locker){
            for (DeviceManager.Device _device : DeviceManager.getInstance().devicesList){
                // Errors are caught per device, for example a null areaName throwing on equals, so
                // one bad device does not stop the rest being read.
                try {
                    String area = _device.areaName;
                    // Empty names and repeated names are skipped; devices with areas "Kitchen",
                    // "Kitchen" and "" give the list ["Kitchen"].
                    if ((area.equals("") == false) && (roomNameList.contains(area) == false)){
                        roomNameList.add(area);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.main_toolbar_iv_left:
                finish();
                break;
            case R.id.main_toolbar_iv_right:{
                if (mRoomName.equals("")){
                    Toast.makeText(this, getString(R.string.input_group_name), Toast.LENGTH_SHORT).show();
                }else {
                    String fromActivityName = getIntent().getStringExtra(ARG_FROM);
                    Log.d(TAG, "add new room from page:"+fromActivityName);
                    // Coming from BindDeviceLastStepActivity, the name and icon index go back with
                    // result code 1; from any other caller, ManageDeviceInRoomActivity is started
                    // instead. Both paths then finish this screen.
                    if (BindDeviceLastStepActivity.class.getName().equals(fromActivityName)) {
                        Intent data = new Intent();
                        data.putExtra("ARG_ROOM_NAME", mRoomName);
                        // The index is sent as a String, so the receiving side gets text such as
                        // "-1" or "3", not an int.
                        data.putExtra("ARG_ROOM_ICON_INDEX", String.valueOf(mRoomIconIndex));

                        setResult(1, data);
                    }else{
                        Intent intent = new Intent(AddNewRoomActivity.this, ManageDeviceInRoomActivity.class);
                        intent.putExtra("ARG_ROOM_NAME", mRoomName);
                        intent.putExtra("ARG_ROOM_ICON_INDEX", String.valueOf(mRoomIconIndex));
                        ActivityUtils.startActivity(intent);
                    }

                    finish();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * No message type is handled; this method exists so that the register call in onCreate has a
     * subscriber.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg event){
        int msgtype = event._msg_type;
        switch (msgtype){
            default:
                break;
        }
    }

    /**
     * 根节点点击事件
     */
    @Override
    public void onRootClick(View view) {
        // The clicked row's tag is unboxed into the int case key; key 1 is the group-name row.
        Object index = view.getTag();
        int i = (int) index;
        switch (i) {
            case 1: { //分组名称
                InputDialog.show(this,
                        getString(R.string.tip),
                        getString(R.string.input_group_name_req),
                        getString(R.string.ok),
                        new InputDialogOkButtonClickListener() {

                            @Override
                            public void onClick(Dialog dialog, String inputText) {
                                // Checks run in order: empty, then longer than 48 characters (48
                                // passes, 49 fails), then an exact, case-sensitive match in
                                // roomNameList. Each failure shows a toast and returns before
                                // dismiss is called.
                                if (inputText.equals("")) {
                                    Toast.makeText(AddNewRoomActivity.this, getString(R.string.input_group_name), Toast.LENGTH_LONG).show();
                                    return;
                                }

                                if (inputText.length() > 48) {
                                    Toast.makeText(AddNewRoomActivity.this, getString(R.string.tip_group_name_too_long), Toast.LENGTH_LONG).show();
                                    return;
                                }

                                //need check if this room name already exist.
                                for(String item : roomNameList){
                                    Log.d(TAG, "roomName:"+item);
                                    if (item.equals(inputText)){
                                        Log.d(TAG, "this room exist.");
                                        Toast.makeText(AddNewRoomActivity.this, getString(R.string.group_exist_warn), Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }

                                // The name is only stored after every check passes, so mRoomName
                                // is never left holding a rejected entry.
                                roomNameItem.setRightText(inputText);
                                mRoomName = inputText;
                                dialog.dismiss();
                            }
                        },
                        getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }break;
            default:
                break;
        }
    }
}
