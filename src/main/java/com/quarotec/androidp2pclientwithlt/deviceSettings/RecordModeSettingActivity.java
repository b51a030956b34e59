/*
 * Lets the user pick the record mode of the device held by CurrentCtrl from a list whose rows
 * carry the mode number as their content string. onCreate builds the rows from getRecordMode and
 * marks the row of the current mode. A tap sends the new mode and stores it in mPendingMode, the
 * one piece of state shared by the click handler, the EventBus handler and the timeout listener.
 * Only one request is in flight at a time, and either an answer or the timeout clears the pending
 * mode.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quarotec.androidp2pclientwithlt.DialogTimeoutChecker;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.TipDialogs;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Record mode of the current device (CurrentCtrl): no recording, recording on motion, or recording
 * by schedule (all day). A schedule of the user's own times (mode 4) is shown while it is set. A
 * tap sends the mode with setRecordMode; the device's answer comes back through
 * DeviceSettingsActivity's SettingChangeListener as 12295 (set) or 12294 (failed), and only then
 * the row is marked.
 */
public class RecordModeSettingActivity extends SettingBaseActivity implements View.OnClickListener {

    LoadingSpinView wait_spin_view;
    DialogTimeoutChecker timeoutChecker;
    SelectListAdapter mAdapter;
    List<SelectListActivity.SelectItem> itemList = new ArrayList<>();
    /** Mode sent and not yet answered; -1 when none. */
    int mPendingMode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_mode_setting);
        EventBus.getDefault().register(this);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.hideFakeStatusBarView(this);

        Button main_toolbar_iv_left = findViewById(R.id.main_toolbar_iv_left);
        main_toolbar_iv_left.setTypeface(Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH));
        main_toolbar_iv_left.setText(R.string.icon_back);
        main_toolbar_iv_left.setOnClickListener(this);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.record_mode);
        wait_spin_view = findViewById(R.id.wait_spin_view);

        // Declared final so that the click listener can use it; a null value closes the page
        // before the list is built.
        final LanSettingCtrl ctrl = CurrentCtrl.getInstance().getCurrentCtrl();
        if (ctrl == null) {
            finish();
            return;
        }
        int mode = ctrl.getRecordMode();
        // Rows are listed as modes 0, 2, 1, so a list position is not a mode number; the click
        // handler reads the mode from the row's content.
        addItem(R.string.no_record, 0, mode);
        addItem(R.string.motion_record, 2, mode);
        addItem(R.string.schedule_record, 1, mode);
        // The row for mode 4 exists only when the device reports mode 4. After another mode is set
        // successfully, that row stays in the list but is no longer marked.
        if (mode == 4) {
            addItem(R.string.user_def_time_record, 4, mode);
        }

        mAdapter = new SelectListAdapter(this, itemList);
        ListView lv_settingItemList = findViewById(R.id.lv_settingItemList);
        lv_settingItemList.setAdapter(mAdapter);
        lv_settingItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectListActivity.SelectItem item = itemList.get(position);
                // The marked row is the mode in force; mode 4 is only shown, its times are set
                // elsewhere.
                if (item.isSelect || item.content.equals("4") || mPendingMode >= 0) {
                    return;
                }
                // Parses the content string back into the mode, for example "2" gives motion
                // recording.
                int newMode = Integer.parseInt(item.content);
                if (ctrl.setRecordMode(newMode)) {
                    // The pending mode is stored only after the request was sent; a false result
                    // leaves nothing waiting and shows a toast instead.
                    mPendingMode = newMode;
                    wait_spin_view.show();
                    timeoutChecker.start(6000);
                } else {
                    ToastUtils.showShort(R.string.setting_change_fail);
                }
            }
        });

        timeoutChecker = DialogTimeoutChecker.createChecker(this, wait_spin_view, new DialogTimeoutChecker.OnTimeOutListener() {
            @Override
            public void onTimeOut(Object tag) {
                // Clearing the pending mode allows new taps, and an answer that arrives after this
                // point is ignored by Event.
                mPendingMode = -1;
                wait_spin_view.hide();
                TipDialogs.showNormalInfoDialog(RecordModeSettingActivity.this, getString(R.string.error),
                        getString(R.string.tip_set_timeout));
            }
        });
    }

    /**
     * Adds a row whose content is the mode as a string, marked when it matches the current mode:
     * with currMode 2, only the motion record row is marked.
     */
    void addItem(int titleRes, int mode, int currMode) {
        SelectListActivity.SelectItem item = new SelectListActivity.SelectItem();
        item.itemTitle = getString(titleRes);
        item.content = String.valueOf(mode);
        item.isSelect = mode == currMode;
        itemList.add(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The checker is null when the page closed early because there was no controller.
        if (timeoutChecker != null) {
            timeoutChecker.stop();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        // Set results that arrive while nothing is pending are ignored, so they leave the marks
        // unchanged.
        if (mPendingMode < 0 || (msg._msg_type != EventMsg.SETTING_SET_SUCCESS && msg._msg_type != EventMsg.SETTING_SET_FAIL)) {
            return;
        }
        timeoutChecker.stop();
        wait_spin_view.hide();
        if (msg._msg_type == EventMsg.SETTING_SET_SUCCESS) {
            for (SelectListActivity.SelectItem item : itemList) {
                // Re-marks the rows from the confirmed mode: with mPendingMode 2, only the row "2"
                // is selected and every other row, "4" included, is cleared.
                item.isSelect = item.content.equals(String.valueOf(mPendingMode));
            }
            mAdapter.notifyDataSetChanged();
            ToastUtils.showShort(R.string.set_success);
        } else {
            TipDialogs.showNormalInfoDialog(this, getString(R.string.error), getString(R.string.setting_change_fail));
        }
        // Reset after either success or failure so the list accepts taps again.
        mPendingMode = -1;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_toolbar_iv_left) {
            finish();
        }
    }

    /** Seconds since midnight of a time of day "H:m:s": "08:00:00" gives 28800. */
    public static long getTimeFromString(String time) {
        // Splits on colons after trimming and trims each part; fewer than three parts throws
        // ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException. The long
        // constants make the arithmetic long, so "1:2:3" gives 3723.
        String[] hms = time.trim().split(":");
        return Integer.parseInt(hms[0].trim()) * 3600L + Integer.parseInt(hms[1].trim()) * 60L
                + Integer.parseInt(hms[2].trim());
    }
}
