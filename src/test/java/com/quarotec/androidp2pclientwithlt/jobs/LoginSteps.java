package com.quarotec.androidp2pclientwithlt.jobs;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.quarotec.androidp2pclientwithlt.AppTest;
import com.quarotec.androidp2pclientwithlt.HomeActivity;
import com.quarotec.androidp2pclientwithlt.LoginActivity;
import com.quarotec.androidp2pclientwithlt.P2PApplication;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.SplashScreenActivity;
import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the start and account job tests share: launching, typing, logging in, reading the dialog shown. */
abstract class LoginSteps extends AppTest {

    /** The launcher as the system starts it; it hands over to LoginActivity. */
    static LoginActivity launch() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
        return next(splash, LoginActivity.class);
    }

    static void type(SjLineEdit field, String text) {
        field.getInputEdit().setText(text);
    }

    /** Types the account, ticks the agreement and taps "Login". */
    static void login(LoginActivity login, String user, String pwd) {
        type(login.findViewById(R.id.et_username), user);
        type(login.findViewById(R.id.et_password), pwd);
        CheckBox agreement = login.findViewById(R.id.cb_agreement_privacy);
        if (!agreement.isChecked()) agreement.performClick();
        login.findViewById(R.id.btn_login).performClick();
    }

    /** LoginActivity opens HomeActivity two seconds after a successful login and finishes. */
    static HomeActivity home(LoginActivity login) {
        waitFor("LoginActivity to open HomeActivity", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return login.isFinishing();
        });
        return next(login, HomeActivity.class);
    }

    /** Waits for an alert dialog with this message. */
    static void dialogShows(int textRes) {
        dialogShows(P2PApplication.getInstance().getString(textRes));
    }

    static void dialogShows(String text) {
        waitFor("dialog \"" + text + "\"", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).equals(text);
        });
    }

    /** Taps OK on the alert dialog shown last. */
    static void ok() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(d);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The text of the toast shown last (blankj's ToastUtils puts it in a view of its own). */
    static String toast() {
        ShadowLooper.idleMainLooper();
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : text(t.getView().findViewById(android.R.id.message));
    }

    /** Whether a push message reaches the phone (the push channel is on). */
    static boolean pushReachesThePhone() {
        return PushServiceFactory.getCloudPushService().pushMessage("probe", "t", "c");
    }

    static String text(TextView v) {
        return v.getText().toString();
    }

    /** An account with a bound camera, logged in from the launcher: the HomeActivity reached. */
    HomeActivity loggedIn(String user, String pwd) {
        agreedEarlier();
        cloud.createAccount(user, pwd, "pet", "cat");
        cloud.bindDevice(user, "CAM1", "Hall-Home", "admin", "123456");
        LoginActivity login = launch();
        login(login, user, pwd);
        return home(login);
    }
}
