/*
 * Changes a device's login password in three stages and then shows the result. A click on OK
 * checks the inputs and starts a worker thread. The worker opens a glnk channel with the username
 * and old password, waits for authorization, sends a packed renew-password command and waits for
 * the device's reply. It then saves the new credentials in the device record and sends them to the
 * server through LTUserClient. The channel callbacks and the EventBus handler move the shared
 * volatile mStep forward or set it negative, while the worker polls it with timeouts and finally
 * reports the outcome on the UI thread.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import com.quarotec.androidp2pclientwithlt.PrivateProto._TLV_V_RenewUserPwdRequest;
import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
import com.quarotec.androidp2pclientwithlt.model.LTEditDeviceInfoModel;
import com.quarotec.androidp2pclientwithlt.model.LTSimpleResultResponseModel;
import com.quarotec.androidp2pclientwithlt.utils.DensityUtils;
import com.jaeger.library.StatusBarUtil;

import deadline.statebutton.StateButton;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LTModifyDevicePwdActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ModifyDevicePwdActivity";

    //此页面需要传入的参数
    public static final String ARG_GID = "ARG_GID";
    /**
     * These are intent extra keys. ARG_GID names the device to change and is looked up in
     * DeviceManager. ARG_INIT_USERNAME is optional and, when present, pre-fills the username
     * field.
     */
    public static final String ARG_INIT_USERNAME = "ARG_INIT_USERNAME";

    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;

    @BindView(R.id.id_container)
    LinearLayout container;
    @BindView(R.id.btn_ok)
    StateButton btn_ok;

    //字体图标
    Typeface mIconfont;

    /**
     * The dialog is shown on submit and dismissed by the worker's UI callback. onDestroy sets it
     * to null, and that callback checks for null, so no result is shown after the activity is
     * destroyed.
     */
    ProgressDialog wait_dialog = null;
    SjLineEdit item0;
    SjLineEdit item1;
    SjLineEdit item2;
    String mGid = "";
    Thread mProcThread = null;
    /**
     * Step codes are 1 connecting, 2 authorized, 3 command sent, 4 device accepted, 5 server
     * request sent and 6 server accepted. The codes -1, -2 and -3 mark failure at authorization,
     * device and server. The field is volatile so the polling worker sees writes made on other
     * threads.
     */
    volatile int mStep = 0;

    /**
     * Each wait polls mStep and leaves early once a callback changes it. If the step is still
     * unchanged when time runs out, that counts as a failure, and the remaining stages are
     * skipped.
     */
    Runnable proc = new Runnable() {
        @Override
        public void run() {
            mStep = 1;
            GlnkChannel channel;
            // Every call into the channel (create, start, send, stop, release) holds
            // GlobalData.ltApiLocker, so these calls are serialized with other code that uses the
            // same lock.
            synchronized (GlobalData.ltApiLocker) {
                //建立一个glnk数据源
                channel = new GlnkChannel(new GlnkCfgDataSource(mGid));

                // The channel logs in with the username and the old password. The numeric
                // arguments are passed as they stand.
                channel.setMetaData(mGid, item0.getInputString(), item1.getInputString(),
                        0,
                        3,
                        2);
                channel.start();
            }

            try {
                int time = 60;
                Log.d(TAG,"step 1:连接设备中");
                // Post-decrement from 60 runs the body at most 60 times, so a wait lasts about 6
                // seconds (60 × 100 ms).
                while (time -- > 0 && mStep == 1) {
                    Thread.sleep(100);
                }

                if(mStep != 2){
                    Log.i(TAG,"认证未通过");
                }
                else{
                    Log.d(TAG,"已连接设备并认证成功");
                    Log.d(TAG,"step 2: 正在修改设备密码");
                    mStep = 3;
                    //6s超时
                    time = 60;

                    //打包修改密码命令
                    String iocmd = _TLV_V_RenewUserPwdRequest.packetData(item0.getInputString(),
                            item1.getInputString(),
                            item2.getInputString()
                    );
                    synchronized (GlobalData.ltApiLocker) {
                        // A NUL byte is appended to the packed string before it is sent. The
                        // device's reply arrives as IO-control type 450 in onIOCtrl.
                        channel.sendData(449, (iocmd + "\0").getBytes());
                    }

                    //等待回复
                    while (time -- > 0 && mStep == 3) {
                        Thread.sleep(100);
                    }

                    if(mStep != 4){
                        Log.i(TAG,"修改设备密码失败");
                    }
                    else{
                        Log.d(TAG,"修改设备密码成功");

                        mStep = 5;
                        Log.d(TAG,"step 3: 正在修改服务器上的设备密码");
                        DeviceManager.Device device = DeviceManager.getInstance().findDeviceFromUid(mGid);
                        // The chained assignments update both the in-memory device and its server
                        // info before the request is sent. The server model below is built from
                        // that server info.
                        device.username = device.thisDevServerInfo.devuser = item0.getInputString();
                        device.password = device.thisDevServerInfo.devpwd = item2.getInputString();

                        LTEditDeviceInfoModel infoModel =
                                LTEditDeviceInfoModel.fromLTItem(device.thisDevServerInfo);
                        infoModel.setUa(GlobalData.loginUserName);
                        //提交修改
                        LTUserClient.getInstance().EditDeviceInfo(infoModel);

                        time = 60;
                        //等待回复
                        while (time -- > 0 && mStep == 5) {
                            Thread.sleep(100);
                        }

                        if(mStep != 6) {
                            Log.i(TAG,"修改服务器密码失败");
                        }
                        else{
                            Log.d(TAG,"修改服务器密码成功");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The channel is stopped and released on every path, including after an exception
            // caught above.
            synchronized (GlobalData.ltApiLocker) {
                channel.stop();
                channel.release();
            }

            LTModifyDevicePwdActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (wait_dialog == null)
                        return;
                    wait_dialog.dismiss();
                    btn_ok.setText(R.string.ok);

                    // Only step 6 counts as success. Dismissing the success dialog finishes the
                    // activity, and the dialog cannot be cancelled.
                    if(mStep == 6) {
                        TipDialogs.showNormalInfoDialog(LTModifyDevicePwdActivity.this,
                                getString(R.string.tip),
                                getString(R.string.modify_success),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }).setCanCancel(false);
                    }
                    else{
                        String errStr = getString(R.string.modify_fail);
                        // A wrong old password (-1) gets its own message. All other outcomes,
                        // including timeouts left at step 1, 3 or 5, show the generic failure
                        // text.
                        if(mStep == -1)
                            errStr = getString(R.string.tip_old_dev_pwd_wrong);

                        TipDialogs.showNormalInfoDialog(LTModifyDevicePwdActivity.this,
                                getString(R.string.error),
                                errStr,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                }
            });
        }
    };

    /**
     * Turns channel callbacks into mStep changes for the worker. Only the authorization result and
     * IO-control type 450 move the step.
     */
    class GlnkCfgDataSource extends DataSourceListener2 {
        String uid;
        public GlnkCfgDataSource(String uid) {
            this.uid = uid;
        }

        @Override
        public void onIOCtrl(int type, byte[] data) {
            Log.d(TAG, uid + " onIOCtrl type:" + type + " " + new String(data));
            switch(type){
                case 450:
                    ByteBuffer wrap1 = ByteBuffer.wrap(data);
                    wrap1.order(ByteOrder.LITTLE_ENDIAN);
                    // The reply's first two bytes are read as a little-endian short. For example,
                    // bytes 01 00 give 1, which means accepted (step 4), while 00 00 give 0, which
                    // means rejected (step -2).
                    if(wrap1.getShort() == 1){
                        mStep = 4;
                    }
                    else{
                        mStep = -2;
                    }
                    break;
            }
        }

        @Override
        public void onAuthorized(int result) {
            Log.d(TAG, uid + " onAuthorized:" + result);
            // Result 1 ends the first wait with step 2. Any other value gives -1, which the final
            // dialog reports as a wrong old password.
            if(result == 1)
                mStep = 2;
            else
                mStep = -1;
        }

        public void onRecvDevRecVersion(int ac_type, int version) {

        }

        @Override
        public void onDisconnected(int reason) {
            super.onDisconnected(reason);
            Log.d(TAG, uid + " onDisconnected:" + reason);
        }

        @Override
        public void onConnected(int connectr_type, String ip, int port) {
            super.onConnected(connectr_type, ip, port);
            Log.d(TAG, uid + " onConnected:" + connectr_type);
        }

        @Override
        public void onPermision(int permision) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ltmodify_pwd);
        ButterKnife.bind(this);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);

        // Registration lets Event receive the server result. onDestroy unregisters, so results
        // that arrive later are dropped.
        EventBus.getDefault().register(this);

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);

        wait_dialog = new ProgressDialog(this);
        wait_dialog.setMessage(getString(R.string.tip_waitting));
        // The dialog cannot be cancelled, so the user cannot use the screen while the worker runs.
        wait_dialog.setCancelable(false);
        wait_dialog.setCanceledOnTouchOutside(false);

        //返回按键
        main_toolbar_iv_left.setText(R.string.icon_back);
        main_toolbar_iv_left.setOnClickListener(this);

        btn_ok.setOnClickListener(this);

        // There are three inputs: username (item0), old password (item1) and new password (item2).
        // The margins are converted from dp to pixels.
        item0 = new SjLineEdit(this).initTextInput(R.string.username)
                                                 .setMargins(DensityUtils.dp2px(this, 22), DensityUtils.dp2px(this, 16), DensityUtils.dp2px(this, 22), DensityUtils.dp2px(this, 0));
        item1 = new SjLineEdit(this).initPasswordInput(R.string.old_pwd, R.drawable.hide_pwd, R.drawable.show_pwd)
                                                 .setMargins(DensityUtils.dp2px(this, 22), DensityUtils.dp2px(this, 12), DensityUtils.dp2px(this, 22), DensityUtils.dp2px(this, 0));
        item2 = new SjLineEdit(this).initPasswordInput(R.string.new_password, R.drawable.hide_pwd, R.drawable.show_pwd)
                                                 .setMargins(DensityUtils.dp2px(this, 22), DensityUtils.dp2px(this, 12), DensityUtils.dp2px(this, 22), DensityUtils.dp2px(this, 0));

        container.addView(item0);
        container.addView(item1);
        container.addView(item2);


        //取出需要的参数
        mGid = getIntent().getStringExtra(ARG_GID);
        String initUserName = getIntent().getStringExtra(ARG_INIT_USERNAME);
        if(initUserName != null){
            item0.setContent(initUserName);
        }

        try {
            // Any exception here, such as a device that cannot be found, finishes the activity.
            DeviceManager.Device device = DeviceManager.getInstance().findDeviceFromUid(mGid);
            if(device.thisDevServerInfo == null) {
                Log.e(TAG,"device server info not get ???");
                finish();
            }

            String subTitle = getString(R.string.modify_pwd);
            toolbar_title.setText(device.titleName + " - " + subTitle);
        }catch (Exception ex) {
            ex.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        try{
            wait_dialog.dismiss();
            wait_dialog = null;
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Focus starts in the old-password field, since the username may already be filled in.
        item1.requestFocus();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_toolbar_iv_left:
                finish();
                break;
            case R.id.btn_ok:
                if(item0.getInputString().equals("")){
                    item0.shake();
                    return;
                }
                if(item2.getInputString().equals("")){
                    item2.shake();
                    return;
                }
                // The new password must be 6 to 36 characters from letters, digits, underscore and
                // tilde. For example, "abc_12" passes, "abc12" fails because it is too short, and
                // "abc-123" fails because of the hyphen. The old password is not checked here; a
                // wrong one shows up as step -1.
                if(!Pattern.compile("^[a-zA-Z\\d_~]{6,36}$").matcher(item2.getInputString()).matches()){
                    item2.shake();
                    TipDialogs.showNormalInfoDialog(LTModifyDevicePwdActivity.this,
                            getString(R.string.tip),
                            getString(R.string.tip_device_pwd_err));
                    return;
                }

                btn_ok.setText(R.string.tip_modiying);
                wait_dialog.show();

                // Each valid submit starts a new worker thread running proc.
                mProcThread = new Thread(proc);
                mProcThread.start();
                break;
            default: break;
        }
    }
    /**
     * This handler runs on the main thread and only reacts to LT_EDIT_DEV_INFO_RESULT. A response
     * code of "1" gives step 6. Any other code, or a body that fails the cast or the check, gives
     * -3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        if(msg._msg_type == EventMsg.LT_EDIT_DEV_INFO_RESULT){
            try{
                LTSimpleResultResponseModel response =
                        (LTSimpleResultResponseModel) msg._msg_body;

                if(response.getRe().equals("1")){
                    mStep = 6;
                }
                else{
                    mStep = -3;
                }
            }catch (Exception ex){
                ex.printStackTrace();
                mStep = -3;
            }
        }
    }
}
