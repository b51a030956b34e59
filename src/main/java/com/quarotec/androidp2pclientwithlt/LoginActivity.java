/*
 * Runs the login screen: a first-launch consent dialog, an account/password form, WeChat sign-in,
 * and a path that enters the home screen without logging in. onCreate wires the views and may show
 * the consent dialog, and onStart then reads the launching intent once to prefill or auto-submit
 * the form. Login requests go out through LTUserClient, and their outcome comes back as EventBus
 * messages handled in Event. A success opens HomeActivity after a delay, and a failure restores
 * the form and shows a tip. Auto-login choices are saved in PreferencesStore with a login type: -1
 * for no login, 0 for account, 1 for WeChat.
 */
package com.quarotec.androidp2pclientwithlt;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.dialog.LoginPermissionDialog;
import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
import com.quarotec.androidp2pclientwithlt.model.LTGetUserInfoResponseModel;
import com.quarotec.androidp2pclientwithlt.protocol.UserPrivacyProtocolActivity;
import com.quarotec.androidp2pclientwithlt.protocol.UserProtocolActivity;
import com.quarotec.androidp2pclientwithlt.utils.AgreementDialog;
import com.quarotec.androidp2pclientwithlt.utils.MyAppFirstLoginPreferences;
import com.quarotec.androidp2pclientwithlt.utils.PermissionsUtil;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.mob.MobSDK;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import deadline.statebutton.StateButton;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as the click listener for every tappable view, so all taps pass through the
 * single onClick switch below.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    public final static String TAG = "LoginActivity";

    /**
     * Intent extra keys. Other screens set ARG_FROM to their class name, and onStart reads the
     * username, password and auto-login flag only when the sender is the register or
     * modify-password screen.
     */
    public final static String ARG_FROM = "ARG_FROM";
    public final static String ARG_AUTO_LOGIN = "ARG_AUTO_LOGIN";
    public final static String ARG_USERNAME = "ARG_USERNAME";
    public final static String ARG_PASSWORD = "ARG_PASSWORD";

    @BindView(R.id.id_reg_tip)
    TextView reg_tip;
    @BindView(R.id.et_username)
    SjLineEdit et_username;
    @BindView(R.id.et_password)
    SjLineEdit et_password;
    /**
     * Found by findViewById in onCreate rather than by ButterKnife, so it is non-null only after
     * onCreate has run.
     */
    StateButton btn_login;
    Typeface iconfont;
    /**
     * Progress dialog shown while a login is pending; the result handlers dismiss it and set it
     * back to null.
     */
    ProgressDialog login_wait_dialog = null;
    @BindView(R.id.chb_auto_login)
    CheckBox chb_auto_login;
    @BindView(R.id.id_view_help_tip)
    TextView view_help_tip;
    @BindView(R.id.log_with_weixin)
    ImageView log_with_weixin;
    @BindView(R.id.enter_without_login)
    ImageView enter_without_login;
    @BindView(R.id.id_forgetpwd)
    TextView forgetpwd;

    @BindView(R.id.root_view)
    ScrollView root_view;

    @BindView(R.id.cb_agreement_privacy)
    CheckBox cb_agreement_privacy;

    @BindView(R.id.rl_agreement)
    RelativeLayout rl_agreement;

    @BindView(R.id.tv_user_agreement)
    TextView tv_user_agreement;

    @BindView(R.id.tv_privacy)
    TextView tv_privacy;

    /**
     * Tracks whether the storage permission was requested before, under the key used in onClick.
     */
    PermissionsUtil mPermissionsUtil = null;

    /**
     * Mirrors the agreement checkbox; login and WeChat sign-in proceed only while this is true.
     */
    private boolean mSelectAgreement = false;

    /**
     * Makes onStart run its intent handling once per activity instance, so returning from a child
     * screen does not resubmit the login.
     */
    private boolean mStartHandled = false;

    private AgreementDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content view and ButterKnife.bind must come before any use of the bound fields below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Registered here and unregistered in onDestroy, so login results are delivered only while
        // this activity exists.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        iconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);

        et_username.initTextInput(R.string.icon_username);
        et_username.setContentHint(R.string.phone_number, -1);
        et_username.getLeftTextView().setTypeface(iconfont);
        et_username.getLeftTextView().setTextSize(26);
        et_username.getLeftTextView().setTextColor(getResources().getColor(R.color.login_username_icon));
        et_username.setBottomLineColor(getResources().getColor(R.color.splitter_line3));

        et_password.initPasswordInput(R.string.icon_password, R.drawable.hide_pwd_1, R.drawable.show_pwd_1);
        et_password.setContentHint(R.string.your_password, -1);
        et_password.getLeftTextView().setTypeface(iconfont);
        et_password.getLeftTextView().setTextSize(26);
        et_password.getLeftTextView().setTextColor(getResources().getColor(R.color.login_username_icon));
        et_password.setBottomLineColor(getResources().getColor(R.color.splitter_line3));

        btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);

        reg_tip.setOnClickListener(this);
        view_help_tip.setOnClickListener(this);
        // The help link is shown only when GetPlang() returns 1, the same value that picks the
        // non-English agreement pages in onClick.
        if (LTUserClient.GetPlang() != 1) {
            view_help_tip.setVisibility(View.GONE);
        }

        log_with_weixin.setOnClickListener(this);
        enter_without_login.setOnClickListener(this);
        forgetpwd.setOnClickListener(this);

        cb_agreement_privacy.setOnClickListener(this);

        tv_user_agreement.setOnClickListener(this);

        tv_privacy.setOnClickListener(this);

        // The agreement always starts unticked; only the auto-login paths in onStart tick it for
        // the user.
        cb_agreement_privacy.setChecked(false);

        mPermissionsUtil = new PermissionsUtil(this);

        Log.d(TAG, "onCreate");

        // The consent dialog is created here, before onStart handles any auto-login.
        judgeAppFirstLogin();

    }

    /**
     * 判断是否为初次登录
     */
    private void judgeAppFirstLogin() {
        // Reads the "is_first_start" flag, which defaults to false when nothing has been saved
        // yet.
        MyAppFirstLoginPreferences.SharedPreferencesUtil isFirstInstance = MyAppFirstLoginPreferences.SharedPreferencesUtil.getInstance(this);
        boolean is_allow = (boolean) isFirstInstance.getData("is_first_start", false);
        // The dialog keeps appearing until the user agrees once; choosing "disagree" saves false
        // and closes the activity, so the next launch asks again.
        if (!is_allow) {
            differentAppDialog("AC18", isFirstInstance);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resets the label that onClick changes to "Logging" while a request is pending.
        btn_login.setText(R.string.Login);

        if (mStartHandled) {
            return;
        }
        mStartHandled = true;

        Intent i = getIntent();
        String from = i.getStringExtra(ARG_FROM);
        Log.d(TAG, "login from:" + from + " " + SplashScreenActivity.class.getName());

        // With no sender, only the last saved username is prefilled; any stored password or
        // auto-login is ignored.
        if (TextUtils.isEmpty(from)) {
            try {
                //从配置文件里加载默认登录信息.
                et_username.setContent(PreferencesStore.GetLastLoginName(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Coming back from registration or a password change, the credentials arrive in the
            // intent, so the stored auto-login is first overwritten with type 0, auto-login off
            // and an empty password.
            if (from.equals(LTRegisterPageActivity.class.getName()) || from.equals(ModifyPasswordActivity.class.getName())) {
                boolean autoLogin = i.getBooleanExtra(ARG_AUTO_LOGIN, false);
                String username = i.getStringExtra(ARG_USERNAME);
                String password = i.getStringExtra(ARG_PASSWORD);
                //0登录还是1登录，都可以应对.
                PreferencesStore.SetAutoLoginInfo(this, false, 0, username, "");
                et_username.setContent(username);
                et_password.setContent(password);
                chb_auto_login.setChecked(autoLogin);
                // Ticks the agreement and calls onClick directly, so the form goes through the
                // same checks as a manual tap and the auto-login checkbox then decides what gets
                // stored.
                if (autoLogin) {
                    cb_agreement_privacy.setChecked(true);
                    mSelectAgreement = true;
                    onClick(btn_login);
                }
            } else if (from.equals(SplashScreenActivity.class.getName())) {
                Log.d(TAG, "Login from splash page.");

                PreferencesStore.CAutoLoginInfo autoLogin = PreferencesStore.GetAutoLoginInfo(this);
                // logType -1 means the user chose "enter without login" earlier; with auto-login
                // on, this skips straight to the home screen.
                if (autoLogin.logType == -1) {
                    if (autoLogin.isAutoLog) {
                        enterWithoutLogin();
                    }
                } else if (autoLogin.logType == 0) {
                    et_username.setContent(autoLogin.username);
                    et_password.setContent(autoLogin.password);
                    chb_auto_login.setChecked(autoLogin.isAutoLog);
                    if (autoLogin.isAutoLog) {
                        // An auto-login is stored only while the agreement is ticked (btn_login).
                        cb_agreement_privacy.setChecked(true);
                        mSelectAgreement = true;
                        onClick(btn_login);
                    } else {
                        try {
                            // With auto-login off the saved password is empty, so an empty stored
                            // username falls back to the last login name instead.
                            if (autoLogin.username.length() == 0) {
                                et_username.setContent(PreferencesStore.GetLastLoginName(this));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (autoLogin.logType == 1) {
                    if (autoLogin.isAutoLog) {
                        login_wait_dialog = ProgressDialog.show(this, null, getString(R.string.weixin_logging_tip));

                        this.loginWeixin(autoLogin.username, autoLogin.password);
                    }
                }
            } else {
                try {
                    //从配置文件里加载默认登录信息.
                    et_username.setContent(PreferencesStore.GetLastLoginName(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 不同型号APP显示隐私政策合规弹出框
     */
    public void differentAppDialog(String title, MyAppFirstLoginPreferences.SharedPreferencesUtil sharedPreferencesUtil) {
        // Builds the consent dialog with the two bracketed titles made clickable by generateSp;
        // the dialog title is passed as the second argument.
        dialog = new AgreementDialog(this, generateSp("    欢迎使用" + title + "应用,请您务必仔细阅读并充分理解“用户协议”和“隐私政策”的所有内容,包括但不限于:" +
                "\n为了更好的向您提供设备配网、视频查看、告警消息推送以及截图,录制视频等服务,我们需要申请设备的相机、麦克风、照片及文件等相关权限。" +
                "您可以通过阅读《用户协议》和《隐私政策》了解详细信息,如果您同意,请点击“同意”开始接收我们的服务。"), null, "用户协议和隐私政策").setBtName("同意", "不同意")
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            // "Agree" marks the app initialized, enables the announcement,
                            // initializes the SDKs, saves the first-start flag and reports consent
                            // to MobSDK. SDK setup waits for this tap.
                            case R.id.tv_dialog_ok:
                                PreferencesStore.setInitApp(LoginActivity.this, true);

                                // Initializes the utility library with the application instance
                                // before initSDK, which runs next.
                                Utils.init(P2PApplication.getInstance());

                                PreferencesStore.CAppConfig appConfig = PreferencesStore.GetAppConfig(LoginActivity.this);
                                appConfig.isAnouncementWillShow = true;
                                PreferencesStore.SetAppConfig(LoginActivity.this, appConfig);
                                //初始化sdk
                                P2PApplication.getInstance().initSDK();

                                // Saved only after the steps above, so judgeAppFirstLogin will not
                                // show the dialog again once they have run.
                                sharedPreferencesUtil.saveData("is_first_start", true);

                                //保存Mob用户隐私同意状态
                                MobSDK.submitPolicyGrantResult(true, null);

                                break;
                            // Disagreeing saves false and closes the screen, so the app cannot be
                            // used until the user agrees.
                            case R.id.tv_dialog_no:
                                sharedPreferencesUtil.saveData("is_first_start", false);
                                finish();
                                break;
                        }
                    }
                });
        // Show the dialog before reading its window attributes; the size change below relies on
        // that window.
        dialog.show();
        //禁止点击外部空白区域，禁止返回键
        dialog.setCancelable(false);
        // Sizes the dialog from the default display. For example, a 1080×1920 display gives height
        // (int)(1920×0.6)=1152 and width (int)(1080×0.9)=972.
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.height = (int) (d.getHeight() * 0.6);   // 高度设置为屏幕的0.6
        p.width = (int) (d.getWidth() * 0.9);    // 宽度设置为屏幕的0.9
        dialog.getWindow().setAttributes(p);
    }

    /**
     * Attaches a clickable span to every occurrence of the two bracketed titles in the given text
     * and returns the styled copy.
     */
    private SpannableString generateSp(String words) {
        SpannableString sp = new SpannableString(words);
        int index1 = 0;
        // indexOf returns -1 when no match is left, which ends the loop. Text with no bracketed
        // title gets no span.
        while ((index1 = words.indexOf("《用户协议》", index1)) > -1) {
            // The end argument also moves index1 past the match, so the next search starts after
            // it. A match at 10 spans 10 to 16 (six characters), and the next search starts at 16.
            sp.setSpan(new QMUITouchableSpan(getResources().getColor(R.color.blue_0), getResources().getColor(R.color.btn_red2_pressed), getResources().getColor(R.color.colorWhite), getResources().getColor(R.color.colorWhite)) {
                @Override
                public void onSpanClick(View widget) {
                    Intent i = new Intent(LoginActivity.this, UserProtocolActivity.class);
                    i.putExtra("ARG_URL", "https://h5.vendor.example/h5mall/protocol/userProtocol/APP_ID_PLACEHOLDER.html");
                    i.putExtra("ARG_TITLE", "用户协议");
                    ActivityUtils.startActivity(i);
                }
            }, index1, (index1 = index1 + "《用户协议》".length()), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        int index2 = 0;
        // Same scan for the privacy title, with its own index, so both titles can appear in any
        // order.
        while ((index2 = words.indexOf("《隐私政策》", index2)) > -1) {
            sp.setSpan(new QMUITouchableSpan(getResources().getColor(R.color.blue_0), getResources().getColor(R.color.btn_red2_pressed), getResources().getColor(R.color.colorWhite), getResources().getColor(R.color.colorWhite)) {
                @Override
                public void onSpanClick(View widget) {
                    Log.d(TAG, "onSpanClick:" + "隐私协议：" + "https://h5.vendor.example/h5mall/protocol/userPrivacy/APP_ID_PLACEHOLDER.html");

                    Intent i = new Intent(LoginActivity.this, UserPrivacyProtocolActivity.class);
                    i.putExtra("ARG_URL", "https://h5.vendor.example/h5mall/protocol/userPrivacy/APP_ID_PLACEHOLDER.html");
                    i.putExtra("ARG_TITLE", "隐私政策");
                    ActivityUtils.startActivity(i);
                }
            }, index2, (index2 = index2 + "《隐私政策》".length()), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        }
        return sp;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so the bus does not keep delivering to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posted events are handled on the main thread, so handlers can touch views even when the
     * sender is a background thread, as in the WeChat code case below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg m) {
        switch (m._msg_type) {
            case EventMsg.LT_LOGIN_RESULT: // 登录结果
                // The body is cast to SuccessOrNot without a check, so this message type must
                // always carry that body.
                EventMsg.SuccessOrNot success = (EventMsg.SuccessOrNot) m._msg_body;
                if (success.result) {
                    Log.d(TAG, "login success.");
                    //延迟2秒进入主页.
                    new Handler().postDelayed(new Runnable() {
                        // Runs 2000 ms after the success event; it opens home, dismisses the wait
                        // dialog, then finishes this screen.
                        public void run() {
                            Intent i = new Intent(LoginActivity.this, HomeActivity.class);
                            i.putExtra(ARG_FROM, LoginActivity.class.getName());

                            ActivityUtils.startActivity(i);
                            // The try covers a null dialog, for example on a path that did not
                            // open one, so finish() still runs.
                            try {
                                login_wait_dialog.dismiss();
                                login_wait_dialog = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            finish();
                        }
                    }, 2000);
                } else {
                    // On failure the button is enabled again and the dialog closed; the try covers
                    // a dialog that is already null.
                    try {
                        btn_login.setEnabled(true);
                        login_wait_dialog.dismiss();
                        login_wait_dialog = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG, "login fail.");

                    // Reason 2 shows the wrong-credentials tip; every other reason shows the
                    // timeout tip.
                    if (success.reason == 2) {
                        //error user-name or password.
                        String msg = getResources().getString(R.string.tip_user_or_pwd_err);
                        TipDialogs.showNormalInfoDialog(LoginActivity.this, getString(R.string.tip), msg);
                    } else {
                        String msg = getResources().getString(R.string.tip_loging_err_timeout);
                        TipDialogs.showNormalInfoDialog(LoginActivity.this, getString(R.string.tip), msg);
                    }
                    btn_login.setText(R.string.Login);
                }
                break;

            case EventMsg.LTP2P_LOGIN_WITH_WEIXIN: // 微信授权信息获取完成
                try {
                    // Each listed key must be present; a missing one makes toString throw, which
                    // the catch below handles by closing the wait dialog without logging in.
                    HashMap<String, Object> results = (HashMap<String, Object>) m._msg_body;

                    LTGetUserInfoResponseModel.UserInfo user_info_data = new LTGetUserInfoResponseModel.UserInfo();

                    user_info_data.setOpenid(results.get("openid").toString());
                    user_info_data.setNickname(results.get("nickname").toString());
                    user_info_data.setSex(results.get("sex").toString());
                    user_info_data.setProvince(results.get("province").toString());
                    user_info_data.setCity(results.get("city").toString());
                    user_info_data.setCountry(results.get("country").toString());
                    user_info_data.setHeadimgurl(results.get("headimgurl").toString());

                    // The openid is the first argument, and the user info serialized to JSON text
                    // is the second, which loginWeixin stores as the auto-login password.
                    loginWeixin(results.get("openid").toString(), JSON.toJSON(user_info_data).toString());
                } catch (Exception exception) {
                    exception.printStackTrace();
                    if (login_wait_dialog != null) {
                        login_wait_dialog.dismiss();
                        login_wait_dialog = null;
                    }
                }

                break;

            case EventMsg.LTP2P_LOGIN_WITH_WEIXIN_CODE: // 收到微信授权code
                // Shown before the network thread starts; it stays open until a login result or a
                // failure in the handler above dismisses it.
                this.login_wait_dialog = ProgressDialog.show(this, null, getString(R.string.weixin_logging_tip));
                try {
                    final String code = (String) m._msg_body;
                    // getWxAuthInfo runs on a new thread to keep the network call off the main
                    // thread. Its result is posted back as LTP2P_LOGIN_WITH_WEIXIN and lands in
                    // the case above.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //根据获取的code请求微信授权信息
                            HashMap<String, Object> results = LTUserClient.getWxAuthInfo(code);
                            EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.LTP2P_LOGIN_WITH_WEIXIN, results));
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

        DeviceManager.getInstance().devicesList.clear();
        DeviceManager.getInstance().cloudList.clear();
        LanDeviceManager.getInstance().lanDeviceList.clear();

        DeviceManager.getInstance().init(P2PApplication.getInstance());

        String username;
        String password;
        switch (v.getId()) {
            case R.id.id_reg_tip:
                ActivityUtils.startActivity(new Intent(this, LTRegisterTypeSelectActivity.class));
                break;
            case R.id.enter_without_login:
                // Saves auto-login type -1 with auto-login on, so the next launch from the splash
                // screen skips this screen.
                PreferencesStore.SetAutoLoginInfo(LoginActivity.this, true, -1, "", "");
                this.enterWithoutLogin();
                break;
            case R.id.log_with_weixin:

                // Unlike the guest path, WeChat sign-in needs the agreement; without it the
                // agreement row shakes and a toast asks for consent.
                if (mSelectAgreement) {
                    // Returns early when WeChat is not installed, so no auth request is sent.
                    if (!P2PApplication.mWxApi.isWXAppInstalled()) {
                        ToastUtils.showShort(R.string.tip_no_weixin);
                        return;
                    }
                    // Sends the auth request; the resulting code comes back as
                    // LTP2P_LOGIN_WITH_WEIXIN_CODE and is handled in Event.
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wx_login";
                    P2PApplication.mWxApi.sendReq(req);
                } else {
                    Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake);

                    rl_agreement.startAnimation(anim);
                    ToastUtils.showShort(getString(R.string.login_agree_user_privacy));
                }

                break;
            case R.id.id_view_help_tip:
                ActivityUtils.startActivity(new Intent(this, HelpPageWebViewActivity.class));
                break;
            case R.id.id_forgetpwd:
                ActivityUtils.startActivity(new Intent(this, LTFindBackPwdActivity.class));

                break;
            case R.id.btn_login:

                username = et_username.getInputString();
                password = et_password.getInputString();
                // Every space is removed, not just those at the ends, so "ab 12" becomes "ab12"
                // before the checks.
                username = username.replace(" ", "");
                password = password.replace(" ", "");
                if (username.length() == 0) {
                    et_username.shake();
                    return;
                }
                if (password.length() == 0) {
                    et_password.shake();
                    return;
                }

                // 匹配密码
                Pattern pattern = Pattern.compile("^[a-zA-Z\\d]{5,20}$");
                // The password must be 5 to 20 ASCII letters or digits. "abc12" passes, "ab12" (4
                // characters) fails, and "abc_12" fails on the underscore.
                Matcher matcher = pattern.matcher(password);
                if (!matcher.matches()) {
                    et_password.shake();
                    TipDialogs.showNormalInfoDialog(LoginActivity.this, getString(R.string.tip), getString(R.string.tip_password_len_err));
                    return;
                }

                // Validation runs before the agreement check, so a bad password is reported even
                // while the agreement is unticked.
                if (mSelectAgreement) {
                    // Only a ticked auto-login stores the password; otherwise type 0 is saved with
                    // an empty password, which onStart reads as "prefill username only".
                    if (chb_auto_login.isChecked()) {
                        PreferencesStore.SetAutoLoginInfo(LoginActivity.this, true, 0, username, password);
                    } else {
                        PreferencesStore.SetAutoLoginInfo(LoginActivity.this, false, 0, username, "");
                    }
                    String lastName = username;

                    PreferencesStore.SetLastLoginInfo(LoginActivity.this, lastName);

                    btn_login.setText(R.string.Logging);
                    // Starts the account login; the result comes back as LT_LOGIN_RESULT in Event,
                    // which closes the dialog opened next.
                    LTUserClient.getInstance().LoginAccount(username, password, false, -1);
                    login_wait_dialog = ProgressDialog.show(this, null, getString(R.string.tip_waitting));
                } else {
                    Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake);

                    rl_agreement.startAnimation(anim);
                    ToastUtils.showShort(getString(R.string.login_agree_user_privacy));
                }
                break;
            case R.id.cb_agreement_privacy:
                // The flag follows the checkbox after each tap, and ticking it may also lead to a
                // storage permission request.
                if (cb_agreement_privacy.isChecked()) {
                    mSelectAgreement = true;

                    //这里只关注存储空间权限，但首先判断申请牌照是否申请过
                    if (!mPermissionsUtil.isPermissionsRequestBefore("LoginActivity1001", Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Shown only if the permission was not requested before under this key;
                        // the key is saved on confirm, so the explanation appears at most once.
                        LoginPermissionDialog dialog = new LoginPermissionDialog(LoginActivity.this);
                        dialog.setOnCertainButtonClickListener(new LoginPermissionDialog.OnCertainButtonClickListener() {
                            @Override
                            public void onCertainButtonClick() {
                                // The token is saved before the request, so the dialog will not
                                // show again even if the user refuses the permission.
                                mPermissionsUtil.setPermissionsRequestToken("LoginActivity1001", Manifest.permission.WRITE_EXTERNAL_STORAGE);

                                mPermissionsUtil.requestPermissions(new PermissionsUtil.PermissionsGrantedListener() {
                                    @Override
                                    public void onPermissionsAllGranted() {
                                    }

                                    @Override
                                    public void onPermissionsRefused() {
                                    }
                                }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                        });
                        dialog.show();
                    }

                } else {
                    mSelectAgreement = false;
                }
                break;

            case R.id.tv_user_agreement:
                String url;
                // The same GetPlang() value chooses between the bundled language versions of the
                // agreement page.
                if (LTUserClient.GetPlang() == 1) {
                    url = "file:///android_asset/HelpHtml/user_protocol.html";
                } else {
                    url = "file:///android_asset/HelpHtml/user_protocol_en.html";
                }

                Intent i = new Intent(LoginActivity.this, HelpPageWebViewActivity.class);
                i.putExtra("ARG_URL", url);
                i.putExtra("ARG_TITLE", "");

                ActivityUtils.startActivity(i);

                break;
            case R.id.tv_privacy:
                String url1;
                if (LTUserClient.GetPlang() == 1) {
                    url1 = "file:///android_asset/HelpHtml/user_privacy_protocol.html";
                } else {
                    url1 = "file:///android_asset/HelpHtml/user_privacy_protocol_en.html";
                }

                Intent i1 = new Intent(LoginActivity.this, HelpPageWebViewActivity.class);
                i1.putExtra("ARG_URL", url1);
                i1.putExtra("ARG_TITLE", "");

                ActivityUtils.startActivity(i1);
                break;
        }
    }

    /**
     * Clickable span that draws its own text and background colours from a pressed flag, and
     * passes clicks to onSpanClick only while the widget is attached to a window.
     */
    public abstract class QMUITouchableSpan extends ClickableSpan {
        private int mNormalTextColor;
        private int mPressedTextColor;
        private int mNormalBackgroundColor;
        private int mPressedBackgroundColor;
        private boolean mIsPressed;
        private boolean mIsNeedUnderline = false;

        public QMUITouchableSpan(int normalTextColor, int pressedTextColor, int normalBackgroundColor, int pressedBackgroundColor) {
            mNormalTextColor = normalTextColor;
            mPressedTextColor = pressedTextColor;
            mNormalBackgroundColor = normalBackgroundColor;
            mPressedBackgroundColor = pressedBackgroundColor;
        }

        @Override
        public final void onClick(View widget) {
            // A click on a detached widget is dropped, so onSpanClick never starts an activity
            // from a view that is no longer shown.
            if (ViewCompat.isAttachedToWindow(widget)) {
                onSpanClick(widget);
            }
        }

        public abstract void onSpanClick(View widget);

        public int getNormalBackgroundColor() {
            return mNormalBackgroundColor;
        }

        public void setNormalTextColor(int normalTextColor) {
            this.mNormalTextColor = normalTextColor;
        }

        public void setPressedTextColor(int pressedTextColor) {
            this.mPressedTextColor = pressedTextColor;
        }

        public int getNormalTextColor() {
            return mNormalTextColor;
        }

        public int getPressedBackgroundColor() {
            return mPressedBackgroundColor;
        }

        public int getPressedTextColor() {
            return mPressedTextColor;
        }

        public void setPressed(boolean isSelected) {
            mIsPressed = isSelected;
        }

        public boolean isPressed() {
            return mIsPressed;
        }

        public void setIsNeedUnderline(boolean mIsNeedUnderline) {
            this.mIsNeedUnderline = mIsNeedUnderline;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Picks the pressed or normal colours from mIsPressed at draw time; the underline
            // stays off unless setIsNeedUnderline is called.
            ds.setColor(mIsPressed ? mPressedTextColor : mNormalTextColor);
            ds.bgColor = mIsPressed ? mPressedBackgroundColor : mNormalBackgroundColor;
            ds.setUnderlineText(mIsNeedUnderline);
        }
    }

    /**
     * Stores a WeChat auto-login (type 1, auto-login on) before the request is sent, so a later
     * splash launch replays it. The first argument is saved as the username and the second as the
     * password.
     */
    void loginWeixin(String openid, String unionid) {
        //0登录还是1登录，都可以应对.
        PreferencesStore.SetAutoLoginInfo(this, true, 1, openid, unionid);
        // The result comes back through the same LT_LOGIN_RESULT handling as the account login.
        LTUserClient.getInstance().LoginAccountWithWeixin(openid, unionid, false, -1);
    }

    /**
     * Marks the session as not logged in with type -1, opens home and closes this screen; no
     * request is sent.
     */
    void enterWithoutLogin() {
        //show tips to user.
        GlobalData.last_login_type = -1;
        ToastUtils.showShort(R.string.tip_no_login);
        Intent i = new Intent(LoginActivity.this, HomeActivity.class);
        i.putExtra(ARG_FROM, LoginActivity.class.getName());
        ActivityUtils.startActivity(i);
        finish();
    }

    /**
     * 跳转到后台管理的界面
     *
     * @param ctx :上下文
     */
    private void goAppDetailSettingIntent(Context ctx) {
        //vivo点击后台管理的按钮跳转
        Intent vivoIntent = ctx.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
        // Tries two vendor security-manager apps by package name first, and falls back to the
        // system app-details screen when neither launch intent exists.
        if (vivoIntent != null) {
            ctx.startActivity(vivoIntent);
            return;
        }
        //oppo点击后台管理的按钮跳转
        Intent oppoIntent = ctx.getPackageManager().getLaunchIntentForPackage("com.oppo.safe");
        if (oppoIntent != null) {
            ctx.startActivity(oppoIntent);
            return;
        }
        //其它手机点击后台管理的按钮跳转
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 9 the standard app-details action with a package URI is used; at 8 and below,
        // the settings component is named directly.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        ActivityUtils.startActivity(intent);
    }

    /**
     * 请求忽略电池优化的弹窗
     *
     * @param ctx :上下文
     */
    private void forbidInternetRequestDialog(Context ctx) {
        Log.d(TAG, "test forbidInternetRequestDialog");
        // The battery-optimization check and request exist only from API 23 (M), so older devices
        // skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            // The system prompt is raised only when the app is not already exempt, so an exempt
            // app sees nothing.
            boolean isIgnoring = powerManager.isIgnoringBatteryOptimizations(ctx.getPackageName());
            if (!isIgnoring) {
                Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).setData(Uri.parse("package:" + ctx.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
    }

}
