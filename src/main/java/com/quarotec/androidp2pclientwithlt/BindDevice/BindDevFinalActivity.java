/*
 * Final step of adding a device: it collects a display name and device credentials for the gid
 * passed in by intent, then either stores the device locally or asks the account server to bind
 * it. GlobalData.last_login_type decides which, and it is read in onCreate for the labels and
 * again on click. Binding is asynchronous: onClick shows a wait dialog and calls
 * LTUserClient.BindDevice, and the outcome comes back as an LT_BIND_RESULT EventMsg to Event.
 * Event updates the shared device state, logs in again and shows the result dialog. Registering
 * with EventBus in onCreate and unregistering in onDestroy set the window in which that result can
 * be received.
 */
package com.quarotec.androidp2pclientwithlt.BindDevice;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.BaseActivity;
import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.HomeActivity;
import com.quarotec.androidp2pclientwithlt.LTUserClient;
import com.quarotec.androidp2pclientwithlt.LtAlarmManager;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.TipDialogs;
import com.quarotec.androidp2pclientwithlt.dataStore.DBService;
import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
import com.quarotec.androidp2pclientwithlt.model.LTLoginAndDeviceListModel;
import com.quarotec.androidp2pclientwithlt.utils.XWifiManager;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.v2.MessageDialog;
import com.kongzue.dialog.v2.NotificationMsg;

import deadline.statebutton.StateButton;

import java.util.ArrayList;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BindDevFinalActivity extends BaseActivity implements View.OnClickListener{
    public final String TAG = "BindDevFinalActivity";

    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;

    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    Typeface mIconfont;

    @BindView(R.id.toolbar_title)
    TextView toolbar_title;

    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;

    @BindView(R.id.btn_bind_device)
    StateButton btn_bind_device;

    @BindView(R.id.id_dev_name_tag_group)
    TagGroup dev_name_tag_group;

    @BindView(R.id.et_dev_name)
    SjLineEdit et_dev_name;
    @BindView(R.id.et_dev_user)
    SjLineEdit et_dev_user;
    @BindView(R.id.et_dev_pwd)
    SjLineEdit et_dev_pwd;

    String mDevName;
    String mDevUserName;
    String mDevPwd;
    /**
     * Gid of the device being added, read from the ARG_BIND_GID extra; it is used for the bind
     * call, for local storage, for the duplicate check and in the failure messages.
     */
    String mGid;

    /**
     * Created in onCreate, shown just before BindDevice is called and dismissed when
     * LT_BIND_RESULT arrives.
     */
    ProgressDialog wait_dialog=null;
    /**
     * Never reassigned in this class, so each local insert and addDevice call passes an empty type
     * string.
     */
    String mDevType = "";
    /**
     * Read from ARG_BIND_RESET_DEV with a default of false, and passed as the last argument of
     * BindDevice.
     */
    boolean mUnbindNeed = false;
    /**
     * Intent extra keys; BindDevNavActivity fills the gid, user name and password keys when it
     * opens this screen after a QR scan.
     */
    public static String ARG_BIND_GID = "ARG_BIND_GID";
    public static String ARG_BIND_DEV_USERNAME="ARG_BIND_DEV_USERNAME";
    public static String ARG_BIND_DEV_PWD="ARG_BIND_DEV_PWD";
    public static String ARG_BIND_RESET_DEV="ARG_BIND_RESET_DEV";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_dev_final);
        // Registered before any click can start a bind, so Event is subscribed by the time the
        // result is posted.
        EventBus.getDefault().register(this);

        StatusBarUtil.setColor(this,getResources().getColor(R.color.colorToolbarBg),1);
        StatusBarUtil.setLightMode(this);

        // Must run before any @BindView field is used below; those fields are null until this
        // call.
        ButterKnife.bind(this);
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        wait_dialog=new ProgressDialog(this);
        wait_dialog.setMessage(getString(R.string.tip_waitting));

        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        // -1: not logged in, devices are only stored locally
        if (GlobalData.last_login_type == -1)
            toolbar_title.setText(R.string.add_new_device);
        else
            toolbar_title.setText(R.string.bind_device);

        main_toolbar_iv_left.setOnClickListener(this);

        btn_bind_device.setOnClickListener(this);

        if (GlobalData.last_login_type == -1){
            btn_bind_device.setText(R.string.add);
        }else {
            btn_bind_device.setText(R.string.Bind);
        }

        // A missing string extra comes back as null, and a missing reset flag comes back as false.
        Intent it = getIntent();
        mGid = it.getStringExtra(ARG_BIND_GID);
        mUnbindNeed = it.getBooleanExtra(ARG_BIND_RESET_DEV, false);
        mDevUserName = it.getStringExtra(ARG_BIND_DEV_USERNAME);
        mDevPwd = it.getStringExtra(ARG_BIND_DEV_PWD);

        // Quick picks for the device name; tapping one replaces the name field, which starts out
        // with the living room label.
        List<String> tags  = new ArrayList<>();
        /*app语言适配*/
        tags.add(getString(R.string.kitchen));
        tags.add(getString(R.string.living_room));
        tags.add(getString(R.string.study));
        tags.add(getString(R.string.garage));
        tags.add(getString(R.string.the_gate));
        tags.add(getString(R.string.storage_room));
        tags.add(getString(R.string.flower_house));
        dev_name_tag_group.setTags(tags);

        /*add listener when tag clicked.*/
        dev_name_tag_group.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {
                et_dev_name.setContent(tag);
            }
        });

        /*invoke after view has been setup. to customize it.*/
        et_dev_name.initTextInput(R.string.device_name);
        et_dev_user.initTextInput(R.string.username);
        et_dev_pwd.initPasswordInput(R.string.password,
                R.drawable.hide_pwd,
                R.drawable.show_pwd);

        // The same limit of 48 is checked again in onClick before anything is submitted.
        et_dev_name.setMaxInputLen(48);
        et_dev_name.setContent(getString(R.string.living_room));
        et_dev_user.setContent(mDevUserName);
        et_dev_pwd.setContent(mDevPwd);

        // Configuration types 0 and 1 hide the credential fields, but their content still comes
        // from the intent extras and is still checked and sent on click.
        if (GlobalData.wifi_config_type == 0 || GlobalData.wifi_config_type == 1){
            et_dev_user.setVisibility(View.GONE);
            et_dev_pwd.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate, so a result that arrives after this screen is
        // destroyed is not delivered to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.main_toolbar_iv_left:
                finish();
                break;
            case R.id.btn_bind_device:

                // The checks run in this order, and each failure returns before any storage or
                // network call: empty name, name longer than 48, empty user name, then a name that
                // contains '-'.
                if (et_dev_name.getInputString().length() == 0) {
                    et_dev_name.shake();
                    return;
                }else if (et_dev_name.getInputString().length() > 48) {
                    et_dev_name.shake();
                    ToastUtils.showLong(R.string.tip_device_name_too_long);
                    return;
                }

                if (et_dev_user.getInputString().length() == 0) {
                    et_dev_user.shake();
                    return;
                }

                if (et_dev_name.getInputString().contains("-")){
                    ToastUtils.showLong(R.string.tip_charactor_reserve);
                    return;
                }

                String gid = mGid;
                String dev_name = et_dev_name.getInputString();
                String dev_type = mDevType;
                String user_name = et_dev_user.getInputString();
                String user_pwd = et_dev_pwd.getInputString();

                // Local-only path: the device is saved to the database and registered in
                // DeviceManager with an empty list item, the list is flagged for reload, and the
                // user returns home at once with no network call.
                if (GlobalData.last_login_type == -1){
                    DBService service = new DBService(BindDevFinalActivity.this);
                    service.insertIntoDevice(gid, dev_name, user_name, user_pwd, dev_type);
                    service.close();
                    DeviceManager.getInstance().addDevice(gid, dev_name, user_name, user_pwd, dev_type, new LTLoginAndDeviceListModel.DListItem());
                    GlobalData.reload_device_list_mark = true;
                    NotificationMsg.show(this, 1000, R.drawable.logo_color, getString(R.string.app_name),
                            getString(R.string.add_success), 0, 0)
                            .setOnNotificationClickListener(new NotificationMsg.OnNotificationClickListener() {
                                @Override
                                public void OnClick(int id) {
                                }
                            });
                    ActivityUtils.startActivity(HomeActivity.class);
                    finish();
                }else {
                    // still connected to the device's own access point
                    if (XWifiManager.getInstance().getSSID().startsWith("AC18")){
                        Log.d(TAG, "connect to network first.");
                        ToastUtils.showLong(R.string.tip_connect_to_net);
                    }else {
                        // A gid that DeviceManager already knows is not sent again; the dialog's
                        // button closes this screen and opens the home screen.
                        if (DeviceManager.getInstance().findDeviceFromUid(gid) != null) {
                            TipDialogs.showNormalInfoDialog(BindDevFinalActivity.this, getString(R.string.tip), getString(R.string.bind_before), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BindDevFinalActivity.this.finish();
                                    ActivityUtils.startActivity(HomeActivity.class);
                                }
                            });
                        } else {
                            // The dialog stays up until Event handles LT_BIND_RESULT; nothing in
                            // this class dismisses it on a timer.
                            wait_dialog.show();
                            // Passes an empty string as the third argument and the reset flag from
                            // the intent as the last.
                            LTUserClient.getInstance().BindDevice(gid, et_dev_name.getInputString(), "", user_name, user_pwd, mUnbindNeed);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Runs on the main thread, so it can update dialogs and views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg event){
        switch (event._msg_type){
            // bind result
            case EventMsg.LT_BIND_RESULT:
                try {
                    // Dismissal has its own guard so that a failure here does not stop the result
                    // from being handled.
                    wait_dialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }

                try {
                    // A body of another type throws ClassCastException, which the outer catch only
                    // prints, so in that case no result dialog appears.
                    EventMsg.SuccessOrNot body = (EventMsg.SuccessOrNot)event._msg_body;
                    if (body.result) {
                        Log.i(TAG, "Bind device success..");

                        GlobalData.refresh_cloud_list_mark = true;
                        GlobalData.refresh_device_list_mark = true;

                        String gid = mGid;
                        // addGid runs while holding DeviceManager's lt_locker object, the same
                        // lock other holders of that object must take.
                        synchronized (DeviceManager.getInstance().lt_locker){
                            DeviceManager.getInstance().addGid(gid);
                        }
                        LtAlarmManager.getInstance().addDeviceToAlarmList(gid);

                        GlobalData.refresh_device_list_mark = true;
                        // Logs in again with the stored credentials: login type 0 uses
                        // LoginAccount with the password, and any other type uses
                        // LoginAccountWithWeixin with loginExtraInfo.
                        if (GlobalData.last_login_type == 0)
                            LTUserClient.getInstance().LoginAccount(GlobalData.loginUserName, GlobalData.loginPassword, false, 2);
                        else
                            LTUserClient.getInstance().LoginAccountWithWeixin(GlobalData.loginUserName, GlobalData.loginExtraInfo, false, 2);
                    } else {
                        Log.e(TAG, "Bind device fail, err:" + body.reason);
                    }

                    // Shown for both outcomes; on failure the text is chosen from body.reason.
                    showBindResultDialog(body.result, body.reason);
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
        }

    }

    /**
     * On success, OK closes this screen and opens home. On failure, OK only closes the dialog so
     * the user can edit the fields and retry. For example, reason 7 builds bind_fail, a space,
     * err_device_binded_before, err_show_gid and then the gid. Any code other than 4, 6, 7 or 8
     * ends with bind_try_again.
     */
    void showBindResultDialog(boolean ret, int reason){
        if (ret) {
            MessageDialog.show(BindDevFinalActivity.this, getString(R.string.tip),getString(R.string.bind_success), getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    ActivityUtils.startActivity(HomeActivity.class);
                }
            });
        } else {
            String err_log = getString(R.string.bind_fail)+ " ";
            switch (reason) {
                // device does not exist
                case 4:
                    err_log += getString(R.string.err_device_not_exist);
                    err_log += getString(R.string.err_show_gid);
                    err_log += mGid;
                    break;
                // device already bound
                case 6:
                case 7:
                case 8:
                    err_log += getString(R.string.err_device_binded_before);
                    err_log += getString(R.string.err_show_gid);
                    err_log += mGid;
                    break;
                default:
                    err_log += getString(R.string.bind_try_again);
                    break;
            }
            MessageDialog.show(BindDevFinalActivity.this, getString(R.string.tip),err_log, getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
    }
}
