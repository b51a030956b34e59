/*
 * Drives the account screens end to end under Robolectric: password and WeChat login, registration
 * by phone and by e-mail, password recovery, password and security-question changes, the avatar,
 * pull-to-refresh on the Mine tab, and logout. Each test seeds accounts and bindings through
 * cloud, then types and clicks through real activities. It follows each screen to the next with
 * the next(...) helper inherited from LoginSteps. Results are read from GlobalData,
 * PreferencesStore, the dialogs and toasts shown, the events list and the JSON from cloud.state().
 * GlobalData and the singletons are static, so some tests set or clear the GlobalData fields they
 * depend on before starting.
 */
package com.quarotec.androidp2pclientwithlt.jobs;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import cn.smssdk.SMSSDK;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.hbb20.CountryCodePicker;
import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.HomeActivity;
import com.quarotec.androidp2pclientwithlt.LTFindBackPwdActivity;
import com.quarotec.androidp2pclientwithlt.LTFindBackPwdPostActivity;
import com.quarotec.androidp2pclientwithlt.LTPhoneAuthCodeInputActivity;
import com.quarotec.androidp2pclientwithlt.LTPush.TestLTAliMessageReceiver;
import com.quarotec.androidp2pclientwithlt.LTRegisterPageActivity;
import com.quarotec.androidp2pclientwithlt.LTRegisterTypeSelectActivity;
import com.quarotec.androidp2pclientwithlt.LTUserClient;
import com.quarotec.androidp2pclientwithlt.LoginActivity;
import com.quarotec.androidp2pclientwithlt.ModifyPasswordActivity;
import com.quarotec.androidp2pclientwithlt.ModifySecurityQuestionActivity;
import com.quarotec.androidp2pclientwithlt.ModifyUserHeaderImgActivity;
import com.quarotec.androidp2pclientwithlt.P2PApplication;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.UserSettingsListActivity;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
import com.quarotec.p2pclientwithlt.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs from the login screen and the "Mine" tab, against the cloud server stand-in. */
public class AccountJobsTest extends LoginSteps {

    /**
     * Looks the resource up through the application instance, so assertions compare against the
     * same text the screens show.
     */
    private static String str(int res) {
        return P2PApplication.getInstance().getString(res);
    }

    /** Account and password with "auto login" ticked: HomeActivity with the account's devices; the login is kept. */
    @Test
    public void accountLoginWithAutoLoginReachesHomeWithTheDevices() {
        agreedEarlier();
        // The account gets password abc12, security question pet and answer cat. The recovery and
        // security-question tests rely on the same triple.
        cloud.createAccount("alice", "abc12", "pet", "cat");
        // The binding name Hall-Home is split at the hyphen. The assertion below expects areaName
        // Home for CAM1.
        cloud.bindDevice("alice", "CAM1", "Hall-Home", "admin", "123456");
        LoginActivity login = launch();
        // Ticking auto login before logging in is what makes the stored CAutoLoginInfo report
        // isAutoLog true afterwards.
        login.findViewById(R.id.chb_auto_login).performClick();

        login(login, "alice", "abc12");
        HomeActivity home = home(login);

        assertEquals("Home", DeviceManager.getInstance().findDeviceFromUid("CAM1").areaName);
        PreferencesStore.CAutoLoginInfo kept = PreferencesStore.GetAutoLoginInfo(home);
        assertTrue(kept.isAutoLog);
        // A password login stores logType 0; the WeChat test expects 1 for its login.
        assertEquals(0, kept.logType);
        assertEquals("alice", kept.username);
        assertEquals("abc12", kept.password);
        assertEquals("alice", PreferencesStore.GetLastLoginName(home));
    }

    /** Empty fields, a malformed password or an unticked agreement send nothing; a wrong password shows the error. */
    @Test
    public void loginChecksItsFieldsTheAgreementAndThePassword() {
        agreedEarlier();
        cloud.createAccount("alice", "abc12", "pet", "cat");
        LoginActivity login = launch();
        // Two attempts, each with one field empty. loginReqSend is checked only after both, so
        // neither may have sent a request.
        login(login, "", "abc12");
        login(login, "alice", "");
        assertFalse(LTUserClient.loginReqSend);
        // a_b is refused on the phone with the tip_password_len_err dialog, and ok() dismisses it
        // before the next step.
        login(login, "alice", "a_b");
        dialogShows(R.string.tip_password_len_err);
        ok();
        type(login.findViewById(R.id.et_password), "abc12");
        login.findViewById(R.id.cb_agreement_privacy).performClick();   // untick
        // With the agreement off, the tap only shows the login_agree_user_privacy toast, and
        // loginReqSend stays false.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(str(R.string.login_agree_user_privacy), toast());
        assertFalse(LTUserClient.loginReqSend);

        // A well-formed but wrong password goes to the server. The error dialog appears and the
        // login screen must not finish.
        login(login, "alice", "wrong1");
        dialogShows(R.string.tip_user_or_pwd_err);
        assertFalse(login.isFinishing());
    }

    /** A name typed before opening the user agreement is still there when the login screen is back. */
    @Test
    public void typedNameStaysAfterTheAgreementPage() {
        agreedEarlier();
        LoginActivity login = launch();
        type(login.findViewById(R.id.et_username), "bob");
        // Opens the user agreement. The stop, restart and start calls below replay coming back to
        // the login screen without real navigation.
        login.findViewById(R.id.tv_user_agreement).performClick();
        Instrumentation back = InstrumentationRegistry.getInstrumentation();
        back.callActivityOnStop(login);
        back.callActivityOnRestart(login);
        back.callActivityOnStart(login);
        // The name is read from SjLineEdit's inner EditText, so it has to survive the onStop,
        // onRestart and onStart sequence.
        assertEquals("bob", login.<SjLineEdit>findViewById(R.id.et_username).getInputEdit().getText().toString());
    }

    /** WeChat login: WeChat is absent; the run hands WXEntryActivity WeChat's SendAuth answer; the code logs in the WeChat user. */
    @Test
    public void weChatLoginWithTheCodeWeChatReturns() {
        agreedEarlier();
        LoginActivity login = launch();
        login.findViewById(R.id.cb_agreement_privacy).performClick();
        login.findViewById(R.id.log_with_weixin).performClick();
        // No WeChat app exists in the Robolectric environment, so the button only shows
        // tip_no_weixin. The SendAuth answer is then delivered by hand.
        assertEquals(str(R.string.tip_no_weixin), toast());

        // WeChat's answer as it reaches an app: the SDK's message intent with WeChat's token, the response in its extras
        SendAuth.Resp resp = new SendAuth.Resp();
        // cloud issues the auth code tied to openid oWX2. After login, GlobalData.loginUserName
        // and the cloud state must both carry that openid.
        resp.code = cloud.wxAuthCode("oWX2", "Wei");
        resp.state = "wx_login";
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The message is addressed to WXEntryActivity in this app's package. The next activity
        // after login must be that one, and it must already be finishing once it has handled the
        // answer.
        args.targetPkgName = login.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=WX_APP_ID_PLACEHOLDER";
        args.bundle = answer;
        assertTrue(MMessageActV2.send(P2PApplication.getInstance(), args));
        assertTrue(next(login, WXEntryActivity.class).isFinishing());

        home(login);
        // last_login_type 1 marks this WeChat login, where the password login leaves logType 0.
        assertEquals(1, GlobalData.last_login_type);
        assertEquals("oWX2", GlobalData.loginUserName);
        assertTrue(cloud.state().contains("\"openid\":\"oWX2\""));
        assertEquals(1, PreferencesStore.GetAutoLoginInfo(login).logType);
    }

    /** Register step 1 from the login screen: types the phone number or e-mail and taps "Next". */
    private static LTRegisterTypeSelectActivity registerWith(LoginActivity login, String phoneOrMail) {
        // The id_reg_tip link on the login screen opens the register type selection.
        login.findViewById(R.id.id_reg_tip).performClick();
        LTRegisterTypeSelectActivity select = next(login, LTRegisterTypeSelectActivity.class);
        // The country picker must start on code 86. The phone test passes the same prefix to
        // SMSSDK.inbox.
        assertEquals("86", ((CountryCodePicker) select.findViewById(R.id.id_country_code_picker)).getSelectedCountryCode());
        ((EditText) select.findViewById(R.id.id_et_phone_or_mail)).setText(phoneOrMail);
        select.findViewById(R.id.btn_next).performClick();
        return select;
    }

    /** The last register step: password, security question and answer, "Next". */
    private static void fillIn(LTRegisterPageActivity page, String pwd, String question, String answer) {
        ((EditText) page.findViewById(R.id.tv_password)).setText(pwd);
        ((EditText) page.findViewById(R.id.tv_question)).setText(question);
        ((EditText) page.findViewById(R.id.tv_answer)).setText(answer);
        page.findViewById(R.id.btn_next).performClick();
    }

    /** The SMS code from the phone's inbox (a wrong one refused first), the account's details, then its login. */
    @Test
    public void registerByPhoneWithTheSmsCodeThenLogIn() {
        agreedEarlier();
        LoginActivity login = launch();
        LTRegisterTypeSelectActivity select = registerWith(login, "13800138000");
        LTPhoneAuthCodeInputActivity auth = next(select, LTPhoneAuthCodeInputActivity.class);
        // Polls SMSSDK.inbox until a code for +86 13800138000 has arrived, because sending the
        // code does not finish on the click.
        waitFor("the SMS", () -> SMSSDK.inbox("86", "13800138000") != null);
        String code = SMSSDK.inbox("86", "13800138000");
        EditText codeField = auth.findViewById(R.id.id_et_auth_code);

        // Picks a code certain to differ from the real one: 1111, unless the real code is 1111, in
        // which case 2222.
        codeField.setText(code.equals("1111") ? "2222" : "1111");
        auth.findViewById(R.id.btn_next).performClick();
        dialogShows(R.string.tip_wrong_auth_code);
        ok();
        codeField.setText(code);
        auth.findViewById(R.id.btn_next).performClick();
        // The correct code makes the auth screen finish on its own, and the register page is only
        // looked up after that.
        waitFor("the register page", auth::isFinishing);
        LTRegisterPageActivity page = next(auth, LTRegisterPageActivity.class);
        // The register page shows the verified phone number as its user name.
        assertEquals("13800138000", text(page.findViewById(R.id.tv_username)));
        fillIn(page, "pass12", "pet", "cat");
        dialogShows(R.string.tip_enter_login_page);
        ok();

        home(next(page, LoginActivity.class));   // the new account logs in by itself
        assertEquals("13800138000", GlobalData.loginUserName);
    }

    /** An e-mail goes straight to the last step; the account is registered and logs in by itself. */
    @Test
    public void registerByMail() {
        agreedEarlier();
        // Unlike the phone path, no code screen comes between the select screen and the register
        // page.
        LTRegisterTypeSelectActivity select = registerWith(launch(), "bob@example.com");
        LTRegisterPageActivity page = next(select, LTRegisterPageActivity.class);
        fillIn(page, "pass12", "pet", "cat");
        dialogShows(R.string.tip_enter_login_page);
        ok();

        home(next(page, LoginActivity.class));
        assertEquals("bob@example.com", GlobalData.loginUserName);
        // The cloud's JSON must list the e-mail as a userid, so the account exists on the server
        // side.
        assertTrue(cloud.state().contains("\"userid\":\"bob@example.com\""));
    }

    /** Registration errors: a malformed number or mail, a bad password, an empty question or answer, an existing user. */
    @Test
    public void registerRefusesBadInputAndAnExistingUser() {
        agreedEarlier();
        cloud.createAccount("bob@example.com", "abc12", "pet", "cat");
        LoginActivity login = launch();
        LTRegisterTypeSelectActivity bad = registerWith(login, "bob@example");
        dialogShows(R.string.wrong_number_or_email);
        assertFalse(bad.isFinishing());
        ok();
        LTRegisterPageActivity page = next(registerWith(login, "bob@example.com"), LTRegisterPageActivity.class);
        // The two-character password ab gets the same tip_password_len_err dialog as on the login
        // screen.
        fillIn(page, "ab", "pet", "cat");
        dialogShows(R.string.tip_password_len_err);
        ok();
        // An empty question, then an empty answer. The events list must still be empty after both,
        // so neither was sent.
        fillIn(page, "pass12", "", "cat");
        fillIn(page, "pass12", "pet", "");
        assertEquals(0, events.size());

        // Valid input reaches the server, which refuses it because the account was created above.
        // The stored password stays abc12.
        fillIn(page, "pass12", "pet", "cat");
        dialogShows(R.string.reg_user_exit_err);
        assertTrue(cloud.state().contains("\"userpwd\":\"abc12\""));
    }

    /** The old, new and repeated password rows ModifyPasswordActivity adds to its container. */
    private static void changePassword(ModifyPasswordActivity screen, String old, String pwd, String repeat) {
        // Rows are taken by position: 0 is the old password, 1 the new one, 2 the repeat. A null
        // old password leaves row 0 untouched, which is how the recovery path calls it.
        LinearLayout rows = screen.findViewById(R.id.id_container);
        if (old != null) type((SjLineEdit) rows.getChildAt(0), old);
        type((SjLineEdit) rows.getChildAt(1), pwd);
        type((SjLineEdit) rows.getChildAt(2), repeat);
        screen.findViewById(R.id.btn_ok).performClick();
    }

    /** LTFindBackPwdActivity reached from the login screen: types the account, "Next"; the question is shown. */
    private LTFindBackPwdPostActivity recover(LoginActivity login, String user) {
        // The id_forgetpwd link on the login screen opens LTFindBackPwdActivity.
        login.findViewById(R.id.id_forgetpwd).performClick();
        LTFindBackPwdActivity find = next(login, LTFindBackPwdActivity.class);
        type(find.findViewById(R.id.id_user_account), user);
        find.findViewById(R.id.btn_next).performClick();
        // The post screen is returned even for an unknown account. The unknown-account test then
        // sees it finish after the dialog.
        return next(find, LTFindBackPwdPostActivity.class);
    }

    /** The answer to the security question gives the password; a new one is set and logs in. */
    @Test
    public void recoverThePasswordWithTheSecurityQuestion() {
        agreedEarlier();
        // Cleared so that the wait further down only ends once ModifyPasswordActivity has filled
        // loginUserInfo again.
        GlobalData.loginUserInfo = null;
        cloud.createAccount("carol", "old12", "pet", "cat");
        LTFindBackPwdPostActivity post = recover(launch(), "carol");
        // The question stored as pet is shown with a trailing question mark. The wait ends once it
        // is on screen.
        waitFor("the question", () -> text(post.findViewById(R.id.id_show_security_question)).equals("pet?"));
        type(post.findViewById(R.id.id_input_security_answer), "cat");
        post.findViewById(R.id.btn_next).performClick();
        waitFor("the password screen", post::isFinishing);

        ModifyPasswordActivity modify = next(post, ModifyPasswordActivity.class);
        // The new password is submitted only after GlobalData.loginUserInfo is set again.
        waitFor("the account info", () -> GlobalData.loginUserInfo != null);
        changePassword(modify, null, "new34", "new34");
        dialogShows(R.string.modify_success);
        ok();
        LoginActivity login = next(modify, LoginActivity.class);
        // After recovery, the login screen comes back with new34 already in the password field.
        assertEquals("new34", ((SjLineEdit) login.findViewById(R.id.et_password)).getInputString());
        login(login, "carol", "new34");
        home(login);
        assertEquals("carol", GlobalData.loginUserName);
    }

    /** Password recovery errors: an unknown account, a wrong answer. */
    @Test
    public void recoveryRefusesAnUnknownAccountAndAWrongAnswer() {
        agreedEarlier();
        cloud.createAccount("carol", "old12", "pet", "cat");
        LoginActivity login = launch();
        // nobody has no account. tip_account_not_exist appears, and after ok() the post screen is
        // finishing.
        LTFindBackPwdPostActivity unknown = recover(login, "nobody");
        dialogShows(R.string.tip_account_not_exist);
        ok();
        assertTrue(unknown.isFinishing());

        LTFindBackPwdPostActivity post = recover(login, "carol");
        // dog does not match the stored answer cat. The dialog appears and the screen stays open.
        type(post.findViewById(R.id.id_input_security_answer), "dog");
        post.findViewById(R.id.btn_next).performClick();
        dialogShows(R.string.tip_security_answer_wrong);
        assertFalse(post.isFinishing());
    }

    /** HomeActivity's "Mine" tab, once it shows the account's info. */
    private static View mine(HomeActivity home, String shows) {
        ((BottomNavigationBar) home.findViewById(R.id.bottom_navigation_bar)).selectTab(3);
        // Tab index 3 is Mine. The wait ends when user_id_show reads the expected account, so the
        // page holds loaded data.
        waitFor("the account on the Mine tab", () -> text(home.findViewById(R.id.user_id_show)).equals(shows));
        // Returns the swipe_refresh view; its callers use it as a SwipeRefreshLayout.
        return home.findViewById(R.id.swipe_refresh);
    }

    /** Drags the page down past the refresh distance and lets go; frames are drawn while the spinner moves into place. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // Real view animations are switched on only for this drag so the spinner's animation runs,
        // and switched off again at the end.
        ShadowView.setUseRealViewAnimations(true);
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // The touch starts at y 10, moves in ten 100 px steps 10 ms apart to y 1010, and lifts at
        // 120 ms: a 1000 px pull.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 100, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 1010, 0));
        // An offscreen ARGB_8888 bitmap the size of the layout, used only as a target to draw
        // into.
        Canvas frame = new Canvas(Bitmap.createBitmap(swipe.getWidth(), swipe.getHeight(), Bitmap.Config.ARGB_8888));
        // drawChild is protected in ViewGroup, so it is reached by reflection. Passing the current
        // uptime advances each child's animation to that time.
        Method drawChild = ViewGroup.class.getDeclaredMethod("drawChild", Canvas.class, View.class, long.class);
        drawChild.setAccessible(true);
        // Ten rounds of advancing the main looper 50 ms and drawing every child give 500 ms of
        // simulated frames.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            for (int c = 0; c < swipe.getChildCount(); c++) drawChild.invoke(swipe, frame, swipe.getChildAt(c), SystemClock.uptimeMillis());
        }
        ShadowView.setUseRealViewAnimations(false);
    }

    /** The Mine tab shows the account; pulling it down asks the cloud again and stops spinning on the answer. */
    @Test
    public void mineShowsTheAccountAndPullRefreshesIt() throws Exception {
        HomeActivity home = loggedIn("alice", "abc12");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) mine(home, "alice");
        assertEquals("alice", GlobalData.loginUserInfo.getUserid());
        // Cleared so the await below only matches messages the pull causes.
        events.clear();

        pull(swipe);
        // Waits for a message with code 8198 after the pull. The avatar test uses the same wait
        // after its pull.
        await(8198);
        waitFor("the spinner to stop", () -> !swipe.isRefreshing());
    }

    /** The Mine tab's header opens the account settings; a row there opens its screen. */
    private static <T extends Activity> T accountSetting(HomeActivity home, int row, Class<T> screen) {
        mine(home, "alice");
        home.findViewById(R.id.user_header_layout).performClick();
        UserSettingsListActivity settings = next(home, UserSettingsListActivity.class);
        // Rows in id_add_item_root are found by tag. The callers use 1 for the password, 2 for the
        // avatar and 3 for the security question.
        settings.findViewById(R.id.id_add_item_root).findViewWithTag(row).performClick();
        return next(settings, screen);
    }

    /** Mine, account settings, new password: the old password then fails and the new one logs in. */
    @Test
    public void changeThePasswordThenOnlyTheNewOneLogsIn() {
        ModifyPasswordActivity modify = accountSetting(loggedIn("alice", "abc12"), 1, ModifyPasswordActivity.class);
        changePassword(modify, "abc12", "new34", "new34");
        dialogShows(R.string.modify_success);
        ok();

        LoginActivity login = next(modify, LoginActivity.class);
        // The old password abc12 now fails with tip_user_or_pwd_err.
        login(login, "alice", "abc12");
        dialogShows(R.string.tip_user_or_pwd_err);
        ok();
        login(login, "alice", "new34");
        home(login);
    }

    /** Password change errors: an empty field, a repeat that differs, a wrong old password; the password stays. */
    @Test
    public void passwordChangeRefusesEmptyMismatchedAndWrongOld() {
        agreedEarlier();
        cloud.createAccount("alice", "abc12", "pet", "cat");
        // Sets the logged-in user directly and clears loginUserInfo. The screen opens without a
        // login, and the wait below sees the info being fetched.
        GlobalData.loginUserName = "alice";
        GlobalData.loginUserInfo = null;
        ModifyPasswordActivity modify = start(ModifyPasswordActivity.class, new Intent());
        waitFor("the account info", () -> GlobalData.loginUserInfo != null);
        // An empty old password. The final check that userpwd is still abc12 covers all three
        // attempts.
        changePassword(modify, "", "new34", "new34");
        // new35 differs from new34, so the latest toast must be new_repeat_pwd_not_same.
        changePassword(modify, "abc12", "new34", "new35");
        assertEquals(str(R.string.new_repeat_pwd_not_same), ShadowToast.getTextOfLatestToast());
        changePassword(modify, "wrong1", "new34", "new34");
        dialogShows(R.string.tip_old_pwd_err);
        assertTrue(cloud.state().contains("\"userpwd\":\"abc12\""));
    }

    /** A picked and cropped picture becomes the avatar; the account info then gives its URL. */
    @Test
    @Config(shadows = ShadowFileImageDecoder.class)
    public void changeTheAvatar() throws Exception {
        HomeActivity home = loggedIn("alice", "abc12");
        ModifyUserHeaderImgActivity screen = accountSetting(home, 2, ModifyUserHeaderImgActivity.class);
        screen.findViewById(R.id.select_image).performClick();
        CropImageActivity crop = next(screen, CropImageActivity.class);
        // CropImageActivity asks for a picture with ACTION_GET_CONTENT, and the test answers that
        // intent itself.
        Intent pick = shadowOf(crop).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(crop.getCacheDir(), "picked.png");
        // Writes a 200x150 black PNG into the crop screen's cache directory and returns its file
        // Uri as the picked picture.
        ImageIO.write(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ((ViewGroup) crop.findViewById(android.R.id.content)).findViewsWithText(buttons, str(R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        // buttons holds the views whose text matches the ok string; the first of them confirms the
        // crop.
        buttons.get(0).performClick();
        assertTrue(crop.isFinishing());
        // The crop result is handed back to the avatar screen by hand, under the intent that
        // started the crop.
        shadowOf(screen).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        screen.findViewById(R.id.btn_change_confirm).performClick();
        waitFor("the avatar set", screen::isFinishing);

        String url = GlobalData.user_header_img_url;
        // The uploaded avatar's URL must lie under the cloud's img/ path.
        assertTrue(url.startsWith(cloud.url() + "img/"));
        events.clear();
        // A pull refresh reloads the account info, which must then report the same URL.
        pull(home.findViewById(R.id.swipe_refresh));
        await(8198);
        assertEquals(url, GlobalData.loginUserInfo.getHeadimgurl());
    }

    /**
     * findViewsWithText fills this list in changeTheAvatar. JUnit creates a new instance per test,
     * so it starts empty in each one.
     */
    private final ArrayList<View> buttons = new ArrayList<>();

    /** The login password, a new question and answer: the cloud keeps them. */
    @Test
    public void changeTheSecurityQuestion() {
        ModifySecurityQuestionActivity screen = accountSetting(loggedIn("alice", "abc12"), 3, ModifySecurityQuestionActivity.class);
        // oldAnswerEdit takes the login password abc12 here, not the old answer.
        type(screen.findViewById(R.id.oldAnswerEdit), "abc12");
        type(screen.findViewById(R.id.newQuestionEdit), "city");
        type(screen.findViewById(R.id.newAnswerEdit), "paris");
        screen.findViewById(R.id.btn_change_confirm).performClick();
        dialogShows(R.string.modify_success);
        ok();
        assertTrue(screen.isFinishing());
        // The qu and an entries in the cloud state must now hold the new question and answer.
        assertTrue(cloud.state().contains("\"qu\":\"city\""));
        assertTrue(cloud.state().contains("\"an\":\"paris\""));
    }

    /** Security question change errors: an empty field sends nothing; a wrong password is refused on the phone. */
    @Test
    public void securityChangeRefusesEmptyFieldsAndAWrongPassword() {
        // Neither agreedEarlier nor a login runs here. The screen starts directly, with
        // loginUserName and loginPassword set in GlobalData.
        cloud.createAccount("alice", "abc12", "pet", "cat");
        GlobalData.loginUserName = "alice";
        GlobalData.loginPassword = "abc12";
        ModifySecurityQuestionActivity screen = start(ModifySecurityQuestionActivity.class, new Intent());
        type(screen.findViewById(R.id.oldAnswerEdit), "abc12");
        type(screen.findViewById(R.id.newQuestionEdit), "city");
        // The answer field is still empty, so this tap must not change anything.
        screen.findViewById(R.id.btn_change_confirm).performClick();
        type(screen.findViewById(R.id.oldAnswerEdit), "wrong1");
        type(screen.findViewById(R.id.newAnswerEdit), "paris");
        screen.findViewById(R.id.btn_change_confirm).performClick();
        // The refusal is shown with this literal text, not a string resource, and the cloud still
        // holds the question pet.
        dialogShows("password not correct.");
        assertTrue(cloud.state().contains("\"qu\":\"pet\""));
    }

    /** Logging out clears the devices and the auto-login, turns the push channel off and returns to the login screen. */
    @Test
    public void logOut() {
        // Alarm push is switched on for the receiver before login, so the push channel is expected
        // to come up.
        TestLTAliMessageReceiver.isAlarmEnable = true;
        HomeActivity home = loggedIn("alice", "abc12");
        // pushReachesThePhone is polled until true. At the end, the same check must turn false
        // after logout.
        waitFor("the push channel on", LoginSteps::pushReachesThePhone);
        mine(home, "alice");

        home.findViewById(R.id.btn_logout).performClick();

        assertTrue(home.isFinishing());
        LoginActivity login = next(home, LoginActivity.class);
        // The device list, the auto-login flag and the push channel are each checked once the
        // login screen is back.
        assertTrue(DeviceManager.getInstance().devicesList.isEmpty());
        assertFalse(PreferencesStore.GetAutoLoginInfo(login).isAutoLog);
        waitFor("the push channel off", () -> !pushReachesThePhone());
    }
}
