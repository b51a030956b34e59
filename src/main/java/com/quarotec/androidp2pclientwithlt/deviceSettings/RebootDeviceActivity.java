/*
 * Reboots one device and shows the outcome. onCreate looks the device up from the ARG_GID extra,
 * finishes at once if it is not found, and otherwise opens an LTP2PSettingCtrl with the device's
 * credentials. The listener forwards only the init and reboot results to a private EventBus, so
 * Event handles them on the main thread. A successful init sends the reboot command. A failed
 * init, or any reboot result, swaps the spinner for a success or fail picture and turns the button
 * into a close button.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;
import com.github.ybq.android.spinkit.SpinKitView;

import deadline.statebutton.StateButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RebootDeviceActivity extends SettingBaseActivity {
    public static final String ARG_GID = "ARG_GID";

    DeviceManager.Device mDevice;

    @BindView(R.id.tip_txt)
    TextView tip_txt;
    @BindView(R.id.result_pic)
    ResizableImageView result_pic;
    @BindView(R.id.spin_view)
    SpinKitView spin_view;
    @BindView(R.id.btn_ok)
    StateButton btn_ok;

    EventBus myEventBus;
    LTP2PSettingCtrl mSettingCtrl;

    /**
     * Only OnSettingInitResult and OnRebootResult act; every other result is ignored. Both hand a
     * boolean to the bus, whose MAIN-mode subscriber updates the views on the main thread.
     */
    SettingChangeListener listener=new SettingChangeListener() {
        @Override
        public void OnSettingInitResult(boolean b) {
            myEventBus.post(EventMsg.NewMsg(EventMsg.SETTING_INIT_RESULT, b));
        }

        @Override
        public void OnSyncTimeResult(boolean b) {

        }

        @Override
        public void OnSetVideoCaptureResult(boolean b) {

        }

        @Override
        public void OnSetStreamQualityResult(boolean b) {

        }

        @Override
        public void OnSetRecordModeResult(boolean b) {

        }

        @Override
        public void OnSetMotionSensitivityResult(boolean b) {

        }

        @Override
        public void OnSetPDSensitivityResult(boolean b) {

        }

        @Override
        public void OnSetWifiConfigResult(boolean b) {

        }

        @Override
        public void OnSetAlarmLinkageResult(boolean b) {

        }

        @Override
        public void OnRebootResult(boolean b) {
            myEventBus.post(EventMsg.NewMsg(EventMsg.SETTING_REBOOT_RESULT, b));
        }

        @Override
        public void OnFormatResult(boolean b) {

        }

        @Override
        public void OnRestoreResult(boolean b) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reboot_device);
        ButterKnife.bind(this);

        // A bus private to this activity, registered before the setting control is created, so a
        // subscriber exists for any result the control reports.
        myEventBus = new EventBus();
        myEventBus.register(this);

        String uid=getIntent().getStringExtra(ARG_GID);
        mDevice = DeviceManager.getInstance().findDeviceFromUid(uid);
        if(mDevice==null){
            finish();
            return;
        }

        tip_txt.setText(R.string.tip_wait_reboot);
        btn_ok.setText(R.string.tip_waitting);

        // The connection outcome arrives later through OnSettingInitResult; the reboot is sent
        // only after a successful init.
        mSettingCtrl=new LTP2PSettingCtrl(this, uid, mDevice.username, mDevice.password, listener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The control stays null when onCreate finished early for a missing device.
        if(mSettingCtrl!=null) {
            mSettingCtrl.stop();
        }

        myEventBus.unregister(this);
    }

    /**
     * Both event types carry a boolean body. An init true sends the reboot and keeps waiting. An
     * init false shows the fail picture with the connection-timeout text; a reboot false shows
     * operation_fail, and a reboot true shows success.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg){
        switch (msg._msg_type){
            case EventMsg.SETTING_INIT_RESULT:
            case EventMsg.SETTING_REBOOT_RESULT:{
                boolean b=(boolean)msg._msg_body;
                if(b && msg._msg_type==EventMsg.SETTING_INIT_RESULT) {
                    // Connected: send the reboot command and wait for its result.
                    mSettingCtrl.rebootDevice();
                    break;
                }
                spin_view.setVisibility(View.INVISIBLE);
                result_pic.setVisibility(View.VISIBLE);
                // The success message is shown once the device reports the reboot result.
                if(b) {
                    result_pic.setImageResource(R.drawable.success);
                    tip_txt.setText(R.string.tip_reboot_success1);
                }
                else{
                    result_pic.setImageResource(R.drawable.fail);
                    tip_txt.setText(msg._msg_type==EventMsg.SETTING_INIT_RESULT ? R.string.tip_connection_timeout : R.string.operation_fail);
                }

                btn_ok.setText(R.string.ok);
                // The button closes the activity only after a result is shown; before that it has
                // no click listener here.
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                break;
            }

        }
    }


}
