/*
 * Collects a password, security question and answer for an account whose phone number or email
 * comes in the launching intent, then submits them through LTUserClient. The next button checks
 * the fields in order and shows a waiting dialog. The outcome comes back later as an
 * LT_REGISTER_RESULT EventMsg on the main thread; that closes the dialog and shows a result
 * dialog. On success, the result dialog's button opens LoginActivity with the entered credentials
 * for automatic login. Both the back key and the toolbar back button ask for confirmation before
 * leaving.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.smssdk.SMSSDK;

import com.quarotec.androidp2pclientwithlt.ext.RegexpEditText;
import com.blankj.utilcode.util.ActivityUtils;
import com.jaeger.library.StatusBarUtil;

import deadline.statebutton.StateButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LTRegisterPageActivity extends BaseActivity implements View.OnClickListener{
    public static final String TAG = "LTRegisterPageActivity";
    /**
     * Keys for the intent extras read in onStart; the registration type takes one of the two
     * constants below.
     */
    public static final String ARG_REG_TYPE = "arg_reg_type";
    public static final String ARG_REG_PHONE_OR_EMAIL = "arg_phone_or_email";
    public static final int REG_TYPE_PHONE = 0;
    public static final int REG_TYPE_EMAIL = 1;


    @BindView(R.id.tv_username)
    EditText tv_username;
    @BindView(R.id.tv_password)
    RegexpEditText tv_password;
    @BindView(R.id.tv_question)
    RegexpEditText tv_question;
    @BindView(R.id.tv_answer)
    RegexpEditText tv_answer;

    @BindView(R.id.icon_username)
    TextView icon_username;
    @BindView(R.id.icon_password)
    TextView icon_password;
    @BindView(R.id.icon_question)
    TextView icon_question;
    @BindView(R.id.icon_answer)
    TextView icon_answer;

    @BindView(R.id.id_quest_help)
    TextView quest_help;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.btn_next)
    StateButton btn_next;

    Typeface mIconfont;
    /**
     * Stays null until the first valid submit. The result handler wraps dismiss in a catch, so a
     * result that arrives with no dialog shown still reaches the result dialog.
     */
    ProgressDialog register_wait_dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ltregister_page);
        EventBus.getDefault().register(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);//字体颜色变深色

        // The fields must be bound before the typeface and listeners below are applied to them.
        ButterKnife.bind(this);
        // The icon font makes the icon TextViews and toolbar buttons draw their text as glyphs
        // from that font.
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        icon_username.setTypeface(mIconfont);
        icon_password.setTypeface(mIconfont);
        icon_question.setTypeface(mIconfont);
        icon_answer.setTypeface(mIconfont);

        quest_help.setTypeface(mIconfont);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(R.string.tip_fill_userinfo);

        main_toolbar_iv_left.setOnClickListener(this);
        quest_help.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        // The username comes from the intent and cannot be edited on this page.
        tv_username.setEnabled(false);
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Reads the intent on every start, so the username field is refilled each time the page
        // comes back to the foreground.
        Intent intent = getIntent();
        int reg_type = intent.getIntExtra(ARG_REG_TYPE, 0);
        String phone_or_email = intent.getStringExtra(ARG_REG_PHONE_OR_EMAIL);
        tv_username.setText(phone_or_email);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears the SMSSDK event handlers along with the EventBus registration.
        SMSSDK.unregisterAllEventHandler();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and replaced by the confirmation dialog; returning true stops the
        // default finish.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            showCancelRegisterDialog();
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.main_toolbar_iv_left:{
                showCancelRegisterDialog();
            } break;
            case R.id.id_quest_help:{
                showSetAuthQuestionHelpDialog();
            } break;
            case R.id.btn_next:{
                //for password .
                String regexp = "^[a-zA-Z\\d]{5,20}$";
                Pattern r = Pattern.compile(regexp);
                Matcher m = r.matcher(tv_password.getText().toString());
                // Checks run in the order password, question, answer. The first field that fails
                // shakes and the click stops there, so at most one field is flagged per press.
                if(!m.matches()){
                    tv_password.shake();
                    TipDialogs.showNormalInfoDialog(this, getString(R.string.tip), getString(R.string.tip_password_len_err));
                    break;
                }
                //check user question
                if(tv_question.getText().length()==0){
                    tv_question.shake();
                    break;
                }
                //and answer
                if(tv_answer.getText().length()==0){
                    tv_answer.shake();
                    break;
                }
                // Sends the request, then shows a progress dialog that is kept in
                // register_wait_dialog until the result event dismisses it.
                LTUserClient.getInstance().RegisterNewAccount(
                        tv_username.getText().toString(), tv_password.getText().toString(),
                        tv_question.getText().toString(), tv_answer.getText().toString());
                register_wait_dialog = ProgressDialog.show(LTRegisterPageActivity.this, null, getString(R.string.tip_waitting));
            } break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        switch (msg._msg_type){
            //register result event
            case EventMsg.LT_REGISTER_RESULT:{
                try{
                    register_wait_dialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }

                EventMsg.SuccessOrNot body = (EventMsg.SuccessOrNot)msg._msg_body;
                if(body.result){
                    Log.d(TAG, "Register success.");
                }else{
                    Log.d(TAG, "Register fail.");
                }

                ShowRegisterResultDialog(body.result, body.reason);
            }
            break;

        }
    }


    /**
     * Only the yes button gets a listener; it dismisses the dialog and finishes the page,
     * abandoning the registration.
     */
    void showCancelRegisterDialog(){
        TipDialogs.showQuestionDialog(LTRegisterPageActivity.this,  getString(R.string.tip), getString(R.string.tip_stop_register),
                getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }, getString(R.string.no));
    }

    void showSetAuthQuestionHelpDialog(){
        TipDialogs.showNormalInfoDialog(LTRegisterPageActivity.this, getString(R.string.tip), getString(R.string.help_question_set));
    }

    /**
     * On success, the dialog button starts LoginActivity with this class name as ARG_FROM, an
     * auto-login flag, and the username and password read from the fields at click time, then
     * finishes this page.
     */
    void ShowRegisterResultDialog(boolean success, int reason){
        if(success){
            TipDialogs.showNormalInfoDialog(LTRegisterPageActivity.this,
                    getResources().getString(R.string.reg_success),
                    getResources().getString(R.string.tip_enter_login_page),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(LTRegisterPageActivity.this, LoginActivity.class);
                    intent.putExtra("ARG_FROM", LTRegisterPageActivity.class.getName());
                    intent.putExtra("ARG_AUTO_LOGIN", true);
                    intent.putExtra("ARG_USERNAME", tv_username.getText().toString());
                    intent.putExtra("ARG_PASSWORD", tv_password.getText().toString());
                    ActivityUtils.startActivity(intent);
                    finish();
                }
            });
        }else{
            String reason_string;
            // Reason 3 maps to the parameter error text and 4 to the user-exists text; every other
            // code, including 0, shows the timeout text.
            if(reason == 3){
                reason_string = getResources().getString(R.string.reg_param_err);
            }else if(reason == 4){
                reason_string = getResources().getString(R.string.reg_user_exit_err);
            }else{
                reason_string = getResources().getString(R.string.reg_timeout);
            }

            TipDialogs.showNormalInfoDialog(LTRegisterPageActivity.this,
                    getResources().getString(R.string.reg_fail),
                    reason_string,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }
}
