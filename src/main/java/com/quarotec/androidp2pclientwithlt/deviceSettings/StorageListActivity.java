/*
 * Lists the storage devices reported by the current settings controller and lets the user format
 * one. loadStorageList rebuilds one row per entry of getStorageInfo and hands each row its list
 * position, which the row-click handler reads back from the view tag to pick the entry. Tapping a
 * row offers a format menu; an accepted request shows the spinner and arms a 30-second timeout.
 * The outcome arrives as EventBus messages handled in Event on the main thread, where success or
 * failure stops the timeout and shows a dialog whose button closes the screen; the timeout path
 * does the same with a warning. settingChangeListener turns controller callbacks into those same
 * messages.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.DialogTimeoutChecker;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.TipDialogs;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.listener.OnMenuItemClickListener;
import com.kongzue.dialog.v2.BottomMenu;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StorageListActivity extends SettingBaseActivity implements View.OnClickListener{
    private static final String TAG = "StorageListActivity";

    public static final String ARG_LAN_OR_P2P = "ARG_LAN_OR_P2P";
    public static final String ARG_SERIAL_ID = "ARG_SERIAL_ID";

    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;

    @BindView(R.id.id_storage_list_container)
    LinearLayout storage_list_container;
    @BindView(R.id.wait_spin_view)
    LoadingSpinView wait_spin_view;
    @BindView(R.id.empty_view)
    RelativeLayout empty_view;

    /**
     * Controller taken from CurrentCtrl in onCreate; every list rebuild and format request goes
     * through it, so it must be set before loadStorageList runs.
     */
    SettingCtrl mSettingCtrl = null;

    /**
     * Created in onCreate and armed only when a format request is accepted; both format result
     * events stop it so its warning cannot follow a real reply.
     */
    DialogTimeoutChecker timeoutChecker = null;

    Typeface mIconfont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_list);
        ButterKnife.bind(this);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        // Registered here and unregistered in onDestroy, so Event receives results only while the
        // activity exists.
        EventBus.getDefault().register(this);

        //设置字体
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);

        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(getString(R.string.storage_list));

        main_toolbar_iv_left.setOnClickListener(this);

        // On timeout the spinner is hidden, rows are rebuilt from whatever the controller now
        // holds, and a warning is shown whose button closes the screen.
        timeoutChecker = DialogTimeoutChecker.createChecker(this, wait_spin_view, new DialogTimeoutChecker.OnTimeOutListener() {
            @Override
            public void onTimeOut(Object param) {
                wait_spin_view.hide();
                //超时了重新加载一下
                loadStorageList();
                TipDialogs.showNormalInfoDialog(StorageListActivity.this, getString(R.string.warn), getString(R.string.format_storage_timeout), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

            }
        });

        Intent intent = getIntent();
        // -1 is the fallback when the extra is absent, so a missing extra or any negative value
        // ends the activity.
        int lan_or_p2p = intent.getIntExtra(ARG_LAN_OR_P2P, -1);
        if(lan_or_p2p < 0){
            finish();
        }

        // Must be assigned before loadStorageList, which dereferences it.
        mSettingCtrl = CurrentCtrl.getInstance().getCurrentCtrl();
        loadStorageList();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy.");
        EventBus.getDefault().unregister(this);
        try{
            // Wrapped in try so a failure while stopping the checker cannot break teardown.
            timeoutChecker.stop();
            timeoutChecker = null;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.main_toolbar_iv_left) {
            finish();
        }
    }

    //同步数据的返回
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg){
        // Message types other than these three are ignored.
        switch (msg._msg_type)
        {
            // The body is unboxed as a boolean, so the sender must post a Boolean here, as
            // OnSettingInitResult does; failure closes the screen after the dialog, success
            // rebuilds the rows. The timeout checker is not stopped in this branch.
            case EventMsg.SETTING_INIT_RESULT:
                //同步设置回来
                boolean result = (boolean) msg._msg_body;
                wait_spin_view.hide();

                if(!result){
                    TipDialogs.showNormalInfoDialog(this, getString(R.string.error), getString(R.string.get_storage_list_fail), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                }else {
                    loadStorageList();
                }
                break;
            // Stopping the timeout before the dialog keeps the timeout warning from appearing over
            // the success message; rows are rebuilt first so the list shows the controller's
            // current data, then the dialog button closes the screen.
            case EventMsg.SETTING_FORMAT_RESULT:
                //格式化
                wait_spin_view.hide();
                timeoutChecker.stop();

                loadStorageList();
                TipDialogs.showNormalInfoDialog(this, getString(R.string.tip), getString(R.string.format_success), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

                break;
            // Posted by OnFormatResult when formatting fails; handled like success except that the
            // rows are not reloaded and a failure text is shown.
            case EventMsg.SETTING_SET_FAIL:
                wait_spin_view.hide();
                timeoutChecker.stop();
                TipDialogs.showNormalInfoDialog(this, getString(R.string.tip), getString(R.string.format_fail), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                break;
        }
    }

    //加载存储列表
    void loadStorageList(){
        // Old rows are cleared first so repeated calls after init, format or timeout do not
        // duplicate entries.
        storage_list_container.removeAllViews();
        List<StorageInfo> list = mSettingCtrl.getStorageInfo();
        for(int i = 0; i < list.size(); i++){
            StorageInfo info = list.get(i);

            // A failing entry is logged and skipped so the remaining rows still appear.
            try {
                // The Total == 0 guard avoids division by zero; integer math truncates, e.g. Free
                // 750 and Total 1000 give 75.
                int percentage = info.Total == 0 ? 0 : info.Free * 100 / info.Total;
                Log.d(TAG, "info.Free:" + info.Free);
                Log.i(TAG, "info.Total:" + info.Total);
                String str_capacity = "";
                // Unmounted storage shows a label instead of a size.
                if(!info.Mounted){
                    str_capacity = getString(R.string.not_mounted);
                }else {
                    // Total is divided by 1024 for the G figure: Total 30720 gives 30.0, shown as
                    // "30.0 G"; String.format uses the default locale, so the decimal mark can
                    // differ.
                    float capacity_gb = info.Total / 1024.0f;
                    str_capacity = String.format("%.1f G", capacity_gb);
                }

                SettingsItem item = null;
                String str_dev_name = getString(R.string.storage_l) + " " + info.DevName;
                // The position i given to setOnRootClickListener is what onArrowClickListener
                // reads back from view.getTag() to pick the entry, so rows must be added in list
                // order.
                item = new SettingsItem(this).initMine(R.drawable.tfcard, str_dev_name, str_capacity, true)
                        .setRootPaddingTopBottom(18,18)
                        .setLeftIconSize(24,24)
                        .setTextContentSize(16)
                        .setDividerBottomColor(R.color.splitter_line1)
                        .setOnRootClickListener(onArrowClickListener, i);
                storage_list_container.addView(item);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        // The empty placeholder shows only when the controller returned no entries.
        if(list.size() > 0){
            empty_view.setVisibility(View.GONE);
        }else {
            //空视图
            empty_view.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Forwards the init and format callbacks to EventBus so their results are handled in Event on
     * the main thread; the other callbacks do nothing here.
     */
    SettingChangeListener settingChangeListener = new SettingChangeListener() {
        @Override
        public void OnSyncTimeResult(boolean success) {

        }

        @Override
        public void OnSetWifiConfigResult(boolean success) {

        }

        @Override
        public void OnSettingInitResult(boolean success) {
            EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SETTING_INIT_RESULT, success));
        }

        @Override
        public void OnRebootResult(boolean success) {

        }

        @Override
        public void OnRestoreResult(boolean success) {

        }

        @Override
        public void OnFormatResult(boolean success) {
            // Success and failure become different message types; Event does not read the "1" body
            // for either.
            if(success){
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SETTING_FORMAT_RESULT, "1"));
            }else {
                EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.SETTING_SET_FAIL, "1"));
            }
        }

        @Override
        public void OnSetMotionSensitivityResult(boolean success) {

        }

        @Override
        public void OnSetPDSensitivityResult(boolean success) {

        }

        @Override
        public void OnSetRecordModeResult(boolean success) {

        }

        @Override
        public void OnSetVideoCaptureResult(boolean success) {

        }

        @Override
        public void OnSetStreamQualityResult(boolean success) {

        }

        @Override
        public void OnSetAlarmLinkageResult(boolean success) {

        }
    };

    SettingsItem.OnRootClickListener onArrowClickListener = new SettingsItem.OnRootClickListener() {
        @Override
        public void onRootClick(View view) {
            // The tag is cast to Integer; it holds the position passed in loadStorageList.
            int index = (Integer) view.getTag();
            // The list is fetched again rather than kept, so its order must not have changed since
            // the rows were built, or index picks the wrong entry.
            List<StorageInfo> storage_list = mSettingCtrl.getStorageInfo();

            Log.d(TAG, "onRootClick" + index);

            final StorageInfo storageInfo = storage_list.get(index);

            String option_title = getString(R.string.storage_l) + " " + storageInfo.DevName;
            ArrayList<String> options = new ArrayList<String>();
            options.add(getString(R.string.format));

            BottomMenu.show(StorageListActivity.this, options, new OnMenuItemClickListener() {
                @Override
                public void onClick(String text, int index) {
                    // The chosen option is matched by its label text, so this must be the same
                    // string that was added to options.
                    if(text.equals(getString(R.string.format))){
                        // If formatStorage returns false the screen closes; if it returns true the
                        // entry is marked fully free, the spinner shows and 30000 ms, i.e. 30 s,
                        // are allowed for a result event before the timeout path runs.
                        if(mSettingCtrl.formatStorage(storageInfo.DevName)){
                            storageInfo.Free = storageInfo.Total;
                            wait_spin_view.show();
                            timeoutChecker.start(30000);
                        }else {
                            finish();
                        }
                    }
                }
            },true,  getString(R.string.cancel)).setTitle(option_title + ":");
        }
    };
}
