/*
 * Lets the user edit the device's FTP and SMTP upload settings. onCreate copies the shared
 * LanSettingCtrl's server config into mServerConfig through an XML round trip and fills the text
 * fields from that copy. Pressing save writes the fields back into the copy, serialises it and
 * sends it with P2PSetDevConfig, while a spinner shows and a five-second timeout runs. Event
 * handles the reply: on success the edited copy replaces the shared config and the screen closes,
 * and on failure an error dialog appears. If no reply arrives in time, the timeout listener
 * restores the button and shows a timeout message.
 */
package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.DialogTimeoutChecker;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.TipDialogs;
import com.quarotec.androidp2pclientwithlt.ext.LoadingSpinView;
import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.v2.MessageDialog;

import deadline.statebutton.StateButton;

import ipc.android.sdk.com.NetSDK_ServerConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlarmLinkageTransChnActivity extends SettingBaseActivity implements View.OnClickListener {

    @BindView(R.id.et_ftp_ServerIP)
    SjLineEdit et_ftp_ServerIP;
    @BindView(R.id.et_ftp_ServerPort)
    SjLineEdit et_ftp_ServerPort;
    @BindView(R.id.et_ftp_Username)
    SjLineEdit et_ftp_Username;
    @BindView(R.id.et_ftp_Password)
    SjLineEdit et_ftp_Password;
    @BindView(R.id.et_ftp_FilePath)
    SjLineEdit et_ftp_FilePath;
    @BindView(R.id.et_smtp_ServerIP)
    SjLineEdit et_smtp_ServerIP;
    @BindView(R.id.et_smtp_ServerPort)
    SjLineEdit et_smtp_ServerPort;
    @BindView(R.id.et_smtp_Username)
    SjLineEdit et_smtp_Username;
    @BindView(R.id.et_smtp_Password)
    SjLineEdit et_smtp_Password;
    @BindView(R.id.et_smtp_FromEmail)
    SjLineEdit et_smtp_FromEmail;
    @BindView(R.id.et_smtp_ToEmail)
    SjLineEdit et_smtp_ToEmail;
    @BindView(R.id.et_smtp_CcEmail)
    SjLineEdit et_smtp_CcEmail;
    @BindView(R.id.et_smtp_Subject)
    SjLineEdit et_smtp_Subject;

    @BindView(R.id.btn_save)
    StateButton btn_save;
    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.wait_spin_view)
    LoadingSpinView wait_spin_view;
    /**
     * Created once at the end of onCreate and reused for every save; it is stopped on either reply
     * and again in onDestroy.
     */
    DialogTimeoutChecker timeoutChecker=null;

    Typeface mIconfont;
    /**
     * Working copy of the device's server config; it is written back to the shared LanSettingCtrl
     * only after the device reports success, so leaving the screen early keeps the shared config
     * unchanged.
     */
    NetSDK_ServerConfig mServerConfig = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_linkage_trans_chn);
        ButterKnife.bind(this);

        // Event receives replies to the save request only while registered; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.hideFakeStatusBarView(this);

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);

        main_toolbar_iv_left.setText(R.string.icon_back);
        main_toolbar_iv_left.setOnClickListener(this);

        toolbar_title.setText(R.string.linkage_settings);

        // Font size for the label on the left of every input row.
        int textsize = 14;

        // Each row gets a label and an input length limit; the ports are capped at 16 characters
        // and the FTP path at 256.
        et_ftp_ServerIP.initTextInput(R.string.server_ip).setMaxInputLen(64)
                .getLeftTextView().setTextSize(textsize);
        et_ftp_ServerPort.initTextInput(R.string.server_port).setMaxInputLen(16)
                .getLeftTextView().setTextSize(textsize);
        et_ftp_Username.initTextInput(R.string.user_name).setMaxInputLen(128)
                .getLeftTextView().setTextSize(textsize);
        et_ftp_Password.initTextInput(R.string.password).setMaxInputLen(128)
                .getLeftTextView().setTextSize(textsize);
        et_ftp_FilePath.initTextInput(R.string.ftp_path).setMaxInputLen(256)
                .getLeftTextView().setTextSize(textsize);

        et_smtp_ServerIP.initTextInput(R.string.server_ip).setMaxInputLen(64)
                .getLeftTextView().setTextSize(textsize);
        et_smtp_ServerPort.initTextInput(R.string.server_port).setMaxInputLen(16)
                .getLeftTextView().setTextSize(textsize);
        et_smtp_Username.initTextInput(R.string.user_name).setMaxInputLen(128)
                .getLeftTextView().setTextSize(textsize);
        et_smtp_Password.initTextInput(R.string.password).setMaxInputLen(128)
                .getLeftTextView().setTextSize(textsize);
        et_smtp_FromEmail.initTextInput(R.string.show_email_accout).setMaxInputLen(128)
                .getLeftTextView().setTextSize(textsize);
        et_smtp_ToEmail.initTextInput(R.string.recv_email_addr).setMaxInputLen(128)
                .getLeftTextView().setTextSize(textsize);
        et_smtp_CcEmail.initTextInput(R.string.copy).setMaxInputLen(128)
                .getLeftTextView().setTextSize(textsize);
        et_smtp_Subject.initTextInput(R.string.subject).setMaxInputLen(128)
                .getLeftTextView().setTextSize(textsize);

        btn_save.setOnClickListener(this);

        try {
            // Serialising and parsing again gives a separate object, so edits on this screen do
            // not reach the shared config until a save succeeds.
            String xml = CurrentCtrl.getInstance().getCurrentCtrl().mServerCfg.toXMLString();

            mServerConfig = (NetSDK_ServerConfig) NetSDK_ServerConfig.fromXML(xml);

            // Only the first FTP entry is shown and edited; with an empty list the FTP fields stay
            // blank, and save also leaves the list alone.
            if (mServerConfig.FTPList.size() > 0) {
                NetSDK_ServerConfig.CFTPConfig config = mServerConfig.FTPList.get(0);
                et_ftp_ServerIP.setContent(config.ServerIP);
                et_ftp_ServerPort.setContent(config.ServerPort);
                et_ftp_Username.setContent(config.Username);
                et_ftp_Password.setContent(config.Password);
                et_ftp_FilePath.setContent(config.FilePath);
            }

            // The SMTP server, login and sender are kept directly on the config, while the
            // recipients and subject are kept in the first SMTPList entry.
            et_smtp_ServerIP.setContent(mServerConfig.smtp_ServerIP);
            et_smtp_ServerPort.setContent(mServerConfig.smtp_ServerPort);
            et_smtp_Username.setContent(mServerConfig.smtp_Username);
            et_smtp_Password.setContent(mServerConfig.smtp_Password);
            et_smtp_FromEmail.setContent(mServerConfig.smtp_FromEmail);

            if (mServerConfig.SMTPList.size() > 0){
                NetSDK_ServerConfig.CSMTPConfig config = mServerConfig.SMTPList.get(0);
                et_smtp_ToEmail.setContent(config.ToEmail);
                et_smtp_CcEmail.setContent(config.CcEmail);
                et_smtp_Subject.setContent(config.Subject);
            }
        }catch (Exception ex){
            // If the controller, its config or the parse fails, the screen is asked to close;
            // finish does not return early, so the timeout checker below is still created.
            ex.printStackTrace();
            finish();
        }


        // Runs when no reply arrives within the time passed to start; it clears the waiting state
        // but keeps the screen and the entered values open, so the user can try again.
        timeoutChecker = DialogTimeoutChecker.createChecker(this, wait_spin_view, new DialogTimeoutChecker.OnTimeOutListener() {
            @Override
            public void onTimeOut(Object tag) {
                wait_spin_view.hide();
                btn_save.setText(R.string.save);
                TipDialogs.showNormalInfoDialog(AlarmLinkageTransChnActivity.this,
                        getString(R.string.error),getString(R.string.tip_set_timeout),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops replies from reaching an activity that is already destroyed.
        EventBus.getDefault().unregister(this);

        try {
            // The catch also covers a checker that is null or fails to stop.
            timeoutChecker.stop();
            timeoutChecker = null;
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Runs on the main thread, so views can be updated directly; messages of any other type are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg)
    {
        if (msg._msg_type == EventMsg.SETTING_SET_SUCCESS)
        {
            // Stopping the checker first keeps the timeout dialog from appearing after a reply has
            // already come in.
            timeoutChecker.stop();
            wait_spin_view.hide();
            btn_save.setText(R.string.save);

            Toast.makeText(this, getString(R.string.modify_success),Toast.LENGTH_SHORT).show();

            // The shared controller now holds the very object that was sent, so later screens read
            // the saved values.
            CurrentCtrl.getInstance().getCurrentCtrl().mServerCfg = mServerConfig;
            finish();
        }
        else if (msg._msg_type == EventMsg.SETTING_SET_FAIL)
        {
            // On failure mServerConfig keeps the edited values and the screen stays open, so
            // pressing save again sends them again.
            timeoutChecker.stop();
            wait_spin_view.hide();
            btn_save.setText(R.string.save);
            MessageDialog.show(this, getString(R.string.error),
                    getString(R.string.setting_change_fail),
                    getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The back icon closes the screen without saving.
            case R.id.main_toolbar_iv_left:{ finish(); }break;

            case R.id.btn_save:{
                wait_spin_view.show();
                // Gives the device 5000 ms to answer; the button shows a waiting label until a
                // reply or the timeout puts the save text back.
                timeoutChecker.start(5000);
                btn_save.setText(R.string.wait);

                // Values go back into the same places they were loaded from and follow the same
                // first-entry rule as onCreate.
                if (mServerConfig.FTPList.size() > 0) {
                    mServerConfig.FTPList.get(0).ServerIP = et_ftp_ServerIP.getInputString();
                    mServerConfig.FTPList.get(0).ServerPort = et_ftp_ServerPort.getInputString();
                    mServerConfig.FTPList.get(0).Username =et_ftp_Username.getInputString() ;
                    mServerConfig.FTPList.get(0).Password = et_ftp_Password.getInputString();
                    mServerConfig.FTPList.get(0).FilePath = et_ftp_FilePath.getInputString();
                }

                mServerConfig.smtp_ServerIP = et_smtp_ServerIP.getInputString();
                mServerConfig.smtp_ServerPort = et_smtp_ServerPort.getInputString();
                mServerConfig.smtp_Username = et_smtp_Username.getInputString();
                mServerConfig.smtp_Password = et_smtp_Password.getInputString();
                mServerConfig.smtp_FromEmail = et_smtp_FromEmail.getInputString();

                if (mServerConfig.SMTPList.size() > 0) {
                    mServerConfig.SMTPList.get(0).ToEmail = et_smtp_ToEmail.getInputString();
                    mServerConfig.SMTPList.get(0).CcEmail = et_smtp_CcEmail.getInputString();
                    mServerConfig.SMTPList.get(0).Subject = et_smtp_Subject.getInputString();
                }

                // addHead is called with false before toXMLString builds the request body.
                mServerConfig.addHead(false);
                String xml = mServerConfig.toXMLString();

                // Command 420 carries the whole server config, and its outcome comes back later
                // through Event rather than as a return value.
                CurrentCtrl.getInstance().getCurrentCtrl().P2PSetDevConfig(420, xml);
            }break;

            default:break;
        }
    }
}
