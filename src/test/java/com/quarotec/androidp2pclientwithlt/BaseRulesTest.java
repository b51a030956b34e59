/*
 * Checks app helpers that screens rely on, one rule per test, under Robolectric: segment crossing,
 * locale switching, dialog timeouts, network-change delivery and feedback mail. The locale test
 * and the mail test change JVM-wide state (the default locale, system properties) and undo it in
 * finally blocks. This keeps the other tests in the same run unaffected.
 */
package com.quarotec.androidp2pclientwithlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import com.quarotec.androidp2pclientwithlt.utils.ExtraFunc;
import com.quarotec.androidp2pclientwithlt.utils.LanguageUtil;
import com.quarotec.androidp2pclientwithlt.utils.OhMyEmail;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import standin.SmtpServer;

/** Rules of the app's helpers that jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {

    /** A human-detection area whose edges cross is refused (HumanDetectSettingActivity). */
    @Test
    public void segmentIntersection() {
        // Two segments, given as the first four and the last four coordinates. The cases pin down
        // the rules: a shared endpoint counts as crossing, collinear segments cross only if they
        // overlap, and the parallel lines y=x and y=x+1 never meet.
        assertTrue(ExtraFunc.test_intersection(0, 0, 10, 10, 0, 10, 10, 0));   // crossing
        assertTrue(ExtraFunc.test_intersection(0, 0, 10, 0, 10, 0, 10, 10));   // touching at an end
        assertTrue(ExtraFunc.test_intersection(0, 0, 10, 0, 5, 0, 15, 0));     // overlapping on one line
        assertFalse(ExtraFunc.test_intersection(0, 0, 10, 0, 11, 0, 15, 0));   // on one line, apart
        assertFalse(ExtraFunc.test_intersection(0, 0, 10, 10, 0, 1, 9, 10));   // parallel
        // The extended lines y=x and y=-0.75(x-10) meet at x≈4.29, which is past the first
        // segment's end at x=4, so the segments do not cross.
        assertFalse(ExtraFunc.test_intersection(0, 0, 4, 4, 10, 0, 6, 3));     // would cross if longer
    }

    /** The stored language picks the app's locale; "" follows the system. */
    @Test
    public void languageChoiceSetsLocale() {
        Context app = RuntimeEnvironment.getApplication();
        // changeAppLanguage also changes the JVM default locale (asserted below), so the test
        // saves that locale first.
        Locale before = Locale.getDefault();
        try {
            LanguageUtil.changeAppLanguage(app, LanguageUtil.LanguageType.GERMANY.getLanguage());
            assertEquals(Locale.GERMAN.getLanguage(), app.getResources().getConfiguration().getLocales().get(0).getLanguage());
            LanguageUtil.changeAppLanguage(app, LanguageUtil.LanguageType.SIMPLE_CHINESE.getLanguage());
            assertEquals(Locale.SIMPLIFIED_CHINESE, app.getResources().getConfiguration().getLocales().get(0));
            assertEquals(Locale.SIMPLIFIED_CHINESE, Locale.getDefault());
            // An empty choice must fall back to the system configuration's first locale, not keep
            // the last one set.
            LanguageUtil.changeAppLanguage(app, "");
            assertEquals(Resources.getSystem().getConfiguration().getLocales().get(0),
                    app.getResources().getConfiguration().getLocales().get(0));
        } finally {
            // Restoring the locale keeps later tests in this JVM from running under Chinese.
            Locale.setDefault(before);
        }
    }

    /** A setting screen times out once, counted from its last request, never after the answer. */
    @Test
    public void timeoutCountsFromLastStart() {
        // The counter is a one-element array so the anonymous listener can increment it.
        final int[] fired = {0};
        DialogTimeoutChecker c = DialogTimeoutChecker.createChecker(RuntimeEnvironment.getApplication(), null,
                new DialogTimeoutChecker.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(Object extra) {
                        fired[0]++;
                    }
                });
        c.start(5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Restarting at t=3000 moves the deadline from 5000 to 8000. At t=7000 nothing has fired
        // yet, and at t=8000 it fires exactly once.
        c.start(5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(0, fired[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, fired[0]);
        c.start(5000);
        // Stopping right after a start must cancel the pending timeout, so 10 s of idling adds no
        // call.
        c.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(1, fired[0]);
    }

    /** A screen hears each network change (EventMsg 257) until it is destroyed. */
    @Test
    public void networkChangeReachesScreenUntilDestroyed() {
        // setup() drives the activity through create, start and resume, so it is registered for
        // events as a live screen would be.
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
        final int[] heard = {0};
        screen.get().registerNetChangeListener(new BaseActivity.NetChangedListener() {
            @Override
            public void OnNetStateChanged() {
                heard[0]++;
            }
        });
        EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.NETWORK_AVAILABLE_CHANGE, true));
        // Idling the main looper lets any delivery queued onto the main thread run before the
        // count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard[0]);
        // Once destroyed, the screen must no longer be subscribed, so the second change leaves the
        // count at 1.
        screen.destroy();
        EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.NETWORK_AVAILABLE_CHANGE, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard[0]);
    }

    /** The feedback goes out as a mail over SMTP, its text intact. */
    @Test
    public void feedbackMailReachesTheServer() throws Exception {
        // Port 0 lets the local SMTP server take any free port; try-with-resources shuts it down.
        try (SmtpServer server = SmtpServer.start(0)) {
            // Points the mail settings at the local plain-text server. The properties are cleared
            // in finally, whether the test passes or fails.
            System.setProperty("app.smtp.host", "127.0.0.1");
            System.setProperty("app.smtp.port", String.valueOf(server.getPort()));
            System.setProperty("app.smtp.ssl", "false");
            OhMyEmail.config(OhMyEmail.SMTP_QQ(true), "sender@example.com", "secret");
            // A line holding only "." would end an SMTP DATA block unless it is dot-stuffed, and
            // "Ü" checks that the non-ASCII text keeps its encoding.
            String text = "Line one\n.\nÜber die App";
            OhMyEmail.subject("<Feedback>Android").from("Client 1.7.0").to("support@example.com").text(text).send();

            SmtpServer.Message m = server.getMessages().get(0);
            // Both the login user and the envelope sender are the configured account, not the
            // display name passed to from().
            assertEquals("sender@example.com", m.user);
            assertEquals("sender@example.com", m.from);
            assertEquals(Collections.singletonList("support@example.com"), m.to);
            assertEquals(text, m.text());
        } finally {
            System.clearProperty("app.smtp.host");
            System.clearProperty("app.smtp.port");
            System.clearProperty("app.smtp.ssl");
        }
    }
}
