/*
 * Runs the step of phone sign-up where an SMS verification code is requested and checked, then
 * hands the phone number on to LTRegisterPageActivity. onCreate registers smsEventHandler with
 * SMSSDK and at once asks for a code for the country and number in the intent extras. The Next
 * button submits the typed code. Results come back only through afterEvent, which does one of
 * three things: opens the register page and finishes, shows a wrong-code or send-failure dialog,
 * or skips code entry when the get-code result carries true. The back key and the toolbar back
 * button both go through a confirm-cancel dialog.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.quarotec.androidp2pclientwithlt.ext.RegexpEditText;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.v2.MessageDialog;

import deadline.statebutton.StateButton;

/**
 * 手机注册流程的输入验证码界面
 */
public class LTPhoneAuthCodeInputActivity extends BaseActivity implements View.OnClickListener{
    public static final String TAG = "LTPhoneAuthCode";
    /**
     * Intent extra keys the caller must fill. Both values are read from getIntent() again at each
     * use rather than cached.
     */
    public static final String ARG_COUNTRY = "arg_country";
    public static final String ARG_PHONE_NUMBER = "arg_phone_number";

    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;

    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;

    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;

    @BindView(R.id.id_et_auth_code)
    RegexpEditText et_auth_code;

    @BindView(R.id.btn_next)
    StateButton btn_next;

    Typeface mIconfont;

    /**
     * Receives every SMSSDK result for this screen. event tells which request answered and result
     * whether it completed. UI work inside it is posted with runOnUiThread, so the callback is
     * treated as running off the main thread.
     */
    EventHandler smsEventHandler = new EventHandler(){
        public void afterEvent(int event, int result, Object data) {

            Log.d(TAG, "SMSSDK event:" + event + "-result:" + result);
            if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//提交验证码
                if (result == SMSSDK.RESULT_COMPLETE) {
                    // Code accepted: the register page opens with reg type 0 and the phone number
                    // as arg_phone_or_email. This screen then finishes, so going back does not
                    // return to code entry.
                    Intent intent = getIntent();
                    String country = intent.getStringExtra(ARG_COUNTRY);
                    String phone_number = intent.getStringExtra(ARG_PHONE_NUMBER);

                    Intent intent2 = new Intent(LTPhoneAuthCodeInputActivity.this, LTRegisterPageActivity.class);
                    intent2.putExtra("arg_reg_type", 0);
                    intent2.putExtra("arg_phone_or_email", phone_number);
                    ActivityUtils.startActivity(intent2);

                    finish();

                } else{
                    // On a failed submit, data is cast to Throwable for its stack trace. The guard
                    // in showWrongAuthCodeTip keeps repeated failures from stacking dialogs.
                    showWrongAuthCodeTip();
                    ((Throwable) data).printStackTrace();
                }
            }
            else if(event == SMSSDK.EVENT_GET_VERIFICATION_CODE){//获取验证码


                if (result == SMSSDK.RESULT_COMPLETE) {
                    //回调完成
                    if((boolean)data == true){
                        Log.i(TAG, "pass mob cloud auth!! not send code to phone.");

                        LTPhoneAuthCodeInputActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(getString(R.string.tip_cloud_auth_phone));
                                // The Handler is created on the main thread inside runOnUiThread,
                                // so the delayed navigation runs there 500 ms later. This leaves
                                // the toast visible before the screen finishes.
                                new Handler().postDelayed(new Runnable(){
                                    public void run() {
                                        Intent intent = getIntent();
                                        String country = intent.getStringExtra(ARG_COUNTRY);
                                        String phone_number = intent.getStringExtra(ARG_PHONE_NUMBER);

                                        Intent intent2 = new Intent(LTPhoneAuthCodeInputActivity.this, LTRegisterPageActivity.class);
                                        intent2.putExtra("arg_reg_type", 0);
                                        intent2.putExtra("arg_phone_or_email", phone_number);
                                        ActivityUtils.startActivity(intent2);

                                        finish();
                                    }
                                }, 500);
                            }
                        });
                    }
                    else{
                        // False means a code was sent. The screen just waits for the user to type
                        // it and press Next.
                        Log.w(TAG, "send code success");
                    }

                } else {
                    //如果失败
                    Log.e(TAG, "sms code send fail.");
                    // data is treated as a Throwable only when result is 0. Other failure results
                    // skip the message log and go straight to the dialog.
                    if(result == 0){
                        Throwable throwable = (Throwable)data;
                        Log.e(TAG, "err:" + throwable.getMessage());
                    }

                    LTPhoneAuthCodeInputActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // After a send failure there is nothing to verify, so dismissing this
                            // dialog also finishes the activity.
                            TipDialogs.showNormalInfoDialog(LTPhoneAuthCodeInputActivity.this,
                                    getString(R.string.tip),
                                    getString(R.string.tip_send_code_fail),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    });
                        }
                    });
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: ButterKnife.bind needs the content view set first, and the handler is
        // registered before sendCode so the result of that request has a listener.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ltphone_auth_code_input);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);

        ButterKnife.bind(this);

        // Both toolbar buttons use the icon font loaded from assets. The left one shows the back
        // glyph and, like the Next button, routes clicks to onClick.
        mIconfont = Typeface.createFromAsset(this.getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);

        main_toolbar_iv_left.setText(R.string.icon_back);

        main_toolbar_iv_left.setOnClickListener(this);
        btn_next.setOnClickListener(this);

        Intent intent = getIntent();
        String country = intent.getStringExtra(ARG_COUNTRY);
        String phone_number = intent.getStringExtra(ARG_PHONE_NUMBER);

        //设置接收result的回调
        SMSSDK.registerEventHandler(smsEventHandler); //注册短信回调

        sendCode(country, phone_number);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the SMSSDK callbacks when the screen is destroyed, so afterEvent no longer
        // reaches this activity.
        SMSSDK.unregisterAllEventHandler();//在onDestroy方法中注销
    }

    /**
     * Back is consumed (returns true) and turned into the cancel question instead of closing the
     * screen. Any other key returns false without calling the base implementation.
     */
    @Override    public boolean onKeyDown(int keyCode, KeyEvent event)    {        if  (keyCode  ==  KeyEvent.KEYCODE_BACK  )        {
            showCancleAuthQuest();
            return true;
        }        else
            return false;    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.btn_next){
            String auth_code;
            auth_code = et_auth_code.getText().toString();
            // An empty code is never submitted: the field shakes and nothing is sent. Any
            // non-empty text is passed exactly as typed, with no length check here.
            if(auth_code.length() == 0){
                et_auth_code.shake();
                return;
            }
            Intent intent = getIntent();
            String country = intent.getStringExtra(ARG_COUNTRY);
            String phone_number = intent.getStringExtra(ARG_PHONE_NUMBER);

            submitCode(country, phone_number, auth_code);
        }
        else if(id == R.id.main_toolbar_iv_left){
            showCancleAuthQuest();
        }
    }

    public void sendCode(String country, String phone) {
        // 请求向手机发送验证码
        SMSSDK.getVerificationCode(country, phone);
    }

    /**
     * The answer arrives later as EVENT_SUBMIT_VERIFICATION_CODE in smsEventHandler. This method
     * returns before the code is checked.
     */
    public void submitCode(String country, String phone, String code) {
        // 提交用户输入的验证码
        SMSSDK.submitVerificationCode(country, phone, code);
        Log.e(TAG, "submitVerificationCode one time.");
    }

    /**
     * Asks whether to abandon verification. Only the yes button gets a listener here, and it
     * dismisses the dialog and finishes the activity.
     */
    void showCancleAuthQuest(){
        TipDialogs.showQuestionDialog(this, getString(R.string.tip),
                getString(R.string.cancelAuthAsk),
                getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                },
                getString(R.string.no));
    }

    /**
     * Holds the wrong-code dialog while it is showing and is null otherwise. showWrongAuthCodeTip
     * uses it to allow one such dialog at a time.
     */
    MessageDialog builder = null;

    /**
     * Returns at once if a wrong-code dialog is already held; otherwise it shows one on the main
     * thread. That dialog's button clears builder, so a later wrong code can show a new dialog.
     */
    void showWrongAuthCodeTip(){
        if(builder != null)
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder = TipDialogs.showNormalInfoDialog(LTPhoneAuthCodeInputActivity.this,
                        getString(R.string.tip),
                        getString(R.string.tip_wrong_auth_code),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                builder = null;
                            }
                        });
            }
        });
    }
}
