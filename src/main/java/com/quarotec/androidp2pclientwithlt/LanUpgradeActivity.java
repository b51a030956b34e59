/*
 * Keeps a list of rows, one per camera serial, that backs a multiple-choice list view through an
 * ArrayAdapter. The adapter shows each row through its toString, so every change to a row is
 * followed by notifyDataSetChanged. Rows are refreshed from LanDeviceManager's device list under
 * its lock. Events arrive on the main thread and are matched to rows by login handle. Confirming
 * the dialog sends the command to each ticked online row and sets the row's state from the call's
 * return code, and later replies overwrite that state.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;

import ipc.android.sdk.com.NetSDK_OTA;
import ipc.android.sdk.impl.FunclibAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Firmware upgrade of the cameras on the LAN. It lists the cameras LanDeviceManager finds (search
 * running while the page is open); the ticked ones that are logged in get the upgrade command
 * (1099) through FunclibAgent. The reply to 1099 comes as 12289; the progress the camera then
 * reports, and its going offline and back when it restarts into the new firmware, come from
 * LanDeviceManager as LAN_UPGRADE_PROGRESS_CHANGE and LAN_UPGRADE_ON_LINE_CHANGE.
 */
public class LanUpgradeActivity extends BaseActivity implements View.OnClickListener {

    /** A camera of the list, by serial id; state is its upgrade state, null before any. */
    class Row {
        /**
         * lUser is the LAN login handle: it is used to send the command and to find the row again
         * when an event arrives. Once state is set, it replaces the online or offline text, and
         * reloads never clear it.
         */
        String serialId, title, ip, state;
        long lUser;
        boolean online;

        @Override
        public String toString() {
            // Gives the two lines of simple_list_item_multiple_choice: title, two spaces and ip,
            // then state, or the online or offline text while state is still null.
            return title + "  " + ip + "\n" + (state != null ? state
                    : getString(online ? R.string.online : R.string.offline));
        }
    }

    ListView lv_deviceList;
    ArrayAdapter<Row> mAdapter;
    /**
     * Shared with mAdapter as its backing list, so edits show after notifyDataSetChanged; rows are
     * only appended, never removed or reordered, which keeps the view's checked positions on the
     * same cameras.
     */
    List<Row> mRows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lan_upgrade);
        // Registering before the search starts lets device events from that search reach Event.
        EventBus.getDefault().register(this);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        setKeepScreenOn();

        Button main_toolbar_iv_left = findViewById(R.id.main_toolbar_iv_left);
        main_toolbar_iv_left.setTypeface(Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH));
        main_toolbar_iv_left.setText(R.string.icon_back);
        main_toolbar_iv_left.setOnClickListener(this);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.upgrade_firmware);
        findViewById(R.id.btn_ok).setOnClickListener(this);

        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, mRows);
        lv_deviceList = findViewById(R.id.lv_deviceList);
        lv_deviceList.setAdapter(mAdapter);

        // Fills the list from the devices LanDeviceManager already holds; the search then adds
        // more through LAN_DEVICE_STATE_CHANGE.
        reloadDeviceList();
        LanDeviceManager.getInstance().startSearch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LanDeviceManager.getInstance().stopSearch();
    }

    /** Rows keep their place (the list's ticks go by position); new cameras are added at the end. */
    void reloadDeviceList() {
        // Holding lanDevLocker while iterating keeps the device list from changing under the loop.
        synchronized (LanDeviceManager.getInstance().lanDevLocker) {
            for (DeviceManager.Device device : LanDeviceManager.getInstance().lanDeviceList) {
                Row row = null;
                // Linear search with no break, so the last row with this serial wins; a camera
                // reported again updates its row instead of adding one.
                for (Row r : mRows) {
                    if (r.serialId.equals(device.SerialID)) {
                        row = r;
                    }
                }
                if (row == null) {
                    row = new Row();
                    row.serialId = device.SerialID;
                    mRows.add(row);
                }
                row.title = TextUtils.isEmpty(device.osdTitleName) ? device.SerialID : device.osdTitleName;
                row.ip = device.titleName;
                // Only a row whose loginState equals STATE_DEVICE_ONLINE counts as online, and
                // onClick sends the command only to those rows.
                row.online = device.loginState == DeviceManager.Device.STATE_DEVICE_ONLINE;
                // The handle is rewritten on each reload, so findRow matches events against the
                // handle from the latest reload.
                row.lUser = device.lanUserHandle;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the first row with this handle, or null when none matches; callers then ignore the
     * event.
     */
    Row findRow(long lUser) {
        for (Row r : mRows) {
            if (r.lUser == lUser) {
                return r;
            }
        }
        return null;
    }

    /**
     * Runs on the main thread because it changes the rows the adapter draws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        switch (msg._msg_type) {
            case EventMsg.LAN_DEVICE_STATE_CHANGE:
            // The reload only refreshes online, title, ip and handle; a row's upgrade state stays
            // as it was.
            case EventMsg.LAN_UPGRADE_ON_LINE_CHANGE:
                reloadDeviceList();
                break;
            case EventMsg.LAN_UPGRADE_PROGRESS_CHANGE: {
                EventMsg.LanUpgradeProgressResult result = (EventMsg.LanUpgradeProgressResult) msg._msg_body;
                Row row = findRow(result.lUser);
                if (row == null) {
                    break;
                }
                // percent done: 100 finished (the camera restarts), negative failed
                if (result.progress >= 100) {
                    row.state = getString(R.string.upgrading_success);
                } else if (result.progress >= 0) {
                    row.state = getString(R.string.upgrading) + " " + result.progress + "%";
                } else {
                    row.state = getString(R.string.upgrading_fail);
                }
                mAdapter.notifyDataSetChanged();
                break;
            }
            case EventMsg.LAN_SETTING_EXCHANGE_RESULT: {
                EventMsg.LanSettingExchangeResult result = (EventMsg.LanSettingExchangeResult) msg._msg_body;
                Row row = findRow(result.lUser);
                // Only results of the upgrade command for a listed camera are handled; results of
                // other commands pass through untouched.
                if (result.cmd != 1099 || row == null) {
                    break;
                }
                // A flag of -1 leaves start null, so the row shows the start-failed text.
                // Otherwise the XML response is parsed, and only a Result of "0" shows the
                // upgrading text.
                NetSDK_OTA.NetSDK_StartUpgradeOrProgress start = result.flag == -1 ? null
                        : (NetSDK_OTA.NetSDK_StartUpgradeOrProgress) new NetSDK_OTA.NetSDK_StartUpgradeOrProgress().fromXML(result.response);
                row.state = getString(start != null && "0".equals(start.Result) ? R.string.upgrading
                        : R.string.upgrade_start_fail);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_toolbar_iv_left:
                finish();
                break;
            case R.id.btn_ok: {
                final List<Row> selected = new ArrayList<>();
                // Positions index mRows directly; this holds because rows keep their places.
                SparseBooleanArray checked = lv_deviceList.getCheckedItemPositions();
                for (int i = 0; i < mRows.size(); i++) {
                    // Ticked rows that are offline are skipped without notice. The toast appears
                    // only when no ticked row is online.
                    if (checked.get(i) && mRows.get(i).online) {
                        selected.add(mRows.get(i));
                    }
                }
                if (selected.isEmpty()) {
                    ToastUtils.showShort(R.string.lan_upgrade_select_first);
                    break;
                }
                // Nothing is sent until the user picks the begin-upgrade button; cancel leaves
                // every row as it was.
                TipDialogs.showQuestionDialog(this, getString(R.string.tip), getString(R.string.upgrade_tip),
                        getString(R.string.begin_upgrade), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                for (Row row : selected) {
                                    // A return of 0 shows the waiting text until the command's
                                    // reply arrives as LAN_SETTING_EXCHANGE_RESULT; any other
                                    // return marks the start as failed at once.
                                    row.state = getString(FunclibAgent.getInstance().SystemControl(row.lUser, 1099, "") == 0
                                            ? R.string.tip_waitting : R.string.upgrade_start_fail);
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        }, getString(R.string.cancel));
                break;
            }
        }
    }
}
