package com.quarotec.androidp2pclientwithlt.jobs;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.HomeActivity;
import com.quarotec.androidp2pclientwithlt.LTFindBackPwdActivity;
import com.quarotec.androidp2pclientwithlt.LTFindBackPwdPostActivity;
import com.quarotec.androidp2pclientwithlt.LTPhoneAuthCodeInputActivity;
import com.quarotec.androidp2pclientwithlt.LTRegisterPageActivity;
import com.quarotec.androidp2pclientwithlt.LTRegisterTypeSelectActivity;
import com.quarotec.androidp2pclientwithlt.LTUserClient;
import com.quarotec.androidp2pclientwithlt.LoginActivity;
import com.quarotec.androidp2pclientwithlt.ModifyPasswordActivity;
import com.quarotec.androidp2pclientwithlt.P2PApplication;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
import com.quarotec.p2pclientwithlt.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import cn.smssdk.SMSSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** Issue 13: the account jobs from the login screen and the "Mine" tab, against the cloud server stand-in. */
public class AccountJobsTest extends LoginSteps {

    private static String str(int res) {
        return P2PApplication.getInstance().getString(res);
    }

    /** A3: account and password with "auto login" ticked: HomeActivity with the account's devices; the login is kept. */
    @Test
    public void accountLoginWithAutoLoginReachesHomeWithTheDevices() {
        agreedEarlier();
        cloud.createAccount("alice", "abc12", "pet", "cat");
        cloud.bindDevice("alice", "CAM1", "Hall-Home", "admin", "123456");
        LoginActivity login = launch();
        ((CheckBox) login.findViewById(R.id.chb_auto_login)).setChecked(true);

        login(login, "alice", "abc12");
        HomeActivity home = home(login);

        assertEquals("Home", DeviceManager.getInstance().findDeviceFromUid("CAM1").areaName);
        PreferencesStore.CAutoLoginInfo kept = PreferencesStore.GetAutoLoginInfo(home);
        assertTrue(kept.isAutoLog);
        assertEquals(0, kept.logType);
        assertEquals("alice", kept.username);
        assertEquals("abc12", kept.password);
        assertEquals("alice", PreferencesStore.GetLastLoginName(home));
    }

    /** A3: empty fields, a malformed password or an unticked agreement send nothing; a wrong password shows the error. */
    @Test
    public void loginChecksItsFieldsTheAgreementAndThePassword() {
        agreedEarlier();
        cloud.createAccount("alice", "abc12", "pet", "cat");
        LoginActivity login = launch();
        login(login, "", "abc12");
        login(login, "alice", "");
        assertFalse(LTUserClient.loginReqSend);
        login(login, "alice", "a_b");
        dialogShows(R.string.tip_password_len_err);
        ok();
        type(login.findViewById(R.id.et_password), "abc12");
        login.findViewById(R.id.cb_agreement_privacy).performClick();   // untick
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(str(R.string.login_agree_user_privacy), toast());
        assertFalse(LTUserClient.loginReqSend);

        login(login, "alice", "wrong1");
        dialogShows(R.string.tip_user_or_pwd_err);
        assertFalse(login.isFinishing());
    }

    /** A5: WeChat is absent; the run hands WXEntryActivity WeChat's SendAuth answer; the code logs in the WeChat user. */
    @Test
    public void weChatLoginWithTheCodeWeChatReturns() {
        agreedEarlier();
        LoginActivity login = launch();
        ((CheckBox) login.findViewById(R.id.cb_agreement_privacy)).performClick();
        login.findViewById(R.id.log_with_weixin).performClick();
        assertEquals(str(R.string.tip_no_weixin), toast());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = cloud.wxAuthCode("oWX2", "Wei");
        resp.state = "wx_login";
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = login.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=WX_APP_ID_PLACEHOLDER";
        args.bundle = answer;
        assertTrue(MMessageActV2.send(P2PApplication.getInstance(), args));
        assertTrue(next(login, WXEntryActivity.class).isFinishing());

        home(login);
        assertEquals(1, GlobalData.last_login_type);
        assertEquals("oWX2", GlobalData.loginUserName);
        assertTrue(cloud.state().contains("\"openid\":\"oWX2\""));
        assertEquals(1, PreferencesStore.GetAutoLoginInfo(login).logType);
    }
}
