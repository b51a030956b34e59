/*
 * Second step of password recovery. On creation it stores the account from ARG_ACCOUNT in
 * GlobalData, asks LTUserClient for the security question and shows a wait dialog. LTUserClient
 * results arrive as EventMsg on the main thread through EventBus: one result shows the question,
 * and another, sent after the user submits an answer, carries the recovered password. On success
 * the screen opens ModifyPasswordActivity with that password and closes. Registration in onCreate
 * is paired with unregistration in onDestroy.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
import com.quarotec.androidp2pclientwithlt.model.LTGetPwdBySecurityQuRespModel;
import com.quarotec.androidp2pclientwithlt.model.LTGetSecurityQuestionRespModel;
import com.blankj.utilcode.util.ActivityUtils;
import com.jaeger.library.StatusBarUtil;

import deadline.statebutton.StateButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LTFindBackPwdPostActivity extends BaseActivity implements View.OnClickListener {


    private final String TAG = "LTFindBackPwdPostActivity";
    public static final String ARG_ACCOUNT = "ARG_ACCOUNT";
    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.btn_next)
    StateButton btn_next;
    @BindView(R.id.id_show_security_question)
    TextView show_security_question;
    @BindView(R.id.id_input_security_answer)
    SjLineEdit input_security_answer;
    /**
     * One dialog covers both server requests. It is shown after each request and dismissed first
     * in the matching result handler.
     */
    ProgressDialog wait_dialog = null;


    Typeface mIconfont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ltfind_back_pwd_post);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);
        ButterKnife.bind(this);
        // Registration happens before the request below is sent, so the subscriber is in place
        // when the result event is posted.
        EventBus.getDefault().register(this);
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        wait_dialog = new ProgressDialog(this);
        wait_dialog.setMessage(getString(R.string.tip_waitting));
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);

        main_toolbar_iv_left.setText(R.string.icon_back);
        main_toolbar_iv_left.setOnClickListener(this);
        input_security_answer.initTextInput(R.string.security_pwd);
        btn_next.setOnClickListener(this);
        // The shared GlobalData.loginUserName is set before GetSecurityQuestion, which takes no
        // arguments. Any earlier value is replaced.
        GlobalData.loginUserName = getIntent().getStringExtra(ARG_ACCOUNT);
        LTUserClient.getInstance().GetSecurityQuestion();
        wait_dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.main_toolbar_iv_left:
                finish();
                break;
            // The answer must not be empty. The account is read again from the intent extra and
            // sent with the answer.
            case R.id.btn_next: {
                if (input_security_answer.getInputString().equals("")) {
                    input_security_answer.shake();
                    return;
                }
                LTUserClient.getInstance().GetPwdBySecurity(getIntent().getStringExtra(ARG_ACCOUNT), input_security_answer.getInputString());
                wait_dialog.show();
            }
            break;

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg event_msg)
    {
        // Event types not listed here are ignored.
        switch (event_msg._msg_type)
        {
            // 获取密保问题的回调
            case EventMsg.LT_GET_SECURITY_QUESTION_RESULT:
            {
                // Any exception, such as a body of another type or a null model or code, ends up
                // in the catch below. That path shows the timeout message and closes the screen.
                try {
                    wait_dialog.dismiss();
                    LTGetSecurityQuestionRespModel model = (LTGetSecurityQuestionRespModel)event_msg._msg_body;
                    // Code "1" means success and "4" means the account does not exist. Any other
                    // code is added to the end of the failure message.
                    if (model.getRe().equals("1")) {

                        // The question is shown ending in an ASCII question mark: "Pet name"
                        // becomes "Pet name?", while "Pet name?" stays as it is.
                        if (model.getInfo().getSecurityQu().endsWith("?")) {
                            show_security_question.setText(model.getInfo().getSecurityQu());
                        } else {
                            show_security_question.setText(model.getInfo().getSecurityQu() + "?");
                        }
                    }
                    else if(model.getRe().equals("4"))
                    {
                        // Both error dialogs close the activity when dismissed, because without a
                        // question the user has nothing to answer.
                        TipDialogs.showNormalInfoDialog(this, getString(R.string.error), getString(R.string.tip_account_not_exist), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                    }
                    else {
                        TipDialogs.showNormalInfoDialog(this, getString(R.string.error), getString(R.string.tip_get_security_fail) + model.getRe(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                    TipDialogs.showNormalInfoDialog(this, getString(R.string.error), getString(R.string.tip_loging_err_timeout), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                }
            }
            break;
            // 通过密保答案找回密码的回调
            case EventMsg.LT_GET_PWD_BY_SECURITY_RESULT:
            {
                try {
                    wait_dialog.dismiss();
                    LTGetPwdBySecurityQuRespModel model = (LTGetPwdBySecurityQuRespModel)event_msg._msg_body;
                    // Any code other than "1" counts as a wrong answer. That dialog only dismisses
                    // itself, so the user stays here and can try again.
                    if (model.getRe().equals("1"))
                    {
                        //更新本地的账户密码全局变量
                        GlobalData.loginPassword = model.getUp();
                        //进入修改密码界面，以服务端返回的密码作为旧密码
                        Intent intent = new Intent(this,ModifyPasswordActivity.class);
                        // The extra key is the literal "ARG_INIT_OLD_PWD", so it must match the
                        // key ModifyPasswordActivity reads.
                        intent.putExtra("ARG_INIT_OLD_PWD",model.getUp());
                        ActivityUtils.startActivity(intent);
                        // Closing this screen means Back from the password change does not return
                        // to the security question.
                        finish();
                    }else
                    {
                        TipDialogs.showNormalInfoDialog(this,getString(R.string.error),getString(R.string.tip_security_answer_wrong),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    TipDialogs.showNormalInfoDialog(this, getString(R.string.error), getString(R.string.tip_loging_err_timeout), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                }
            }
            break;
        }
    }
}
