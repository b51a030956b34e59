/*
 * Drives the app's upgrade screen against a local upgrade server created fresh for each test. The
 * upgrade library reads the server's address from the "bugly.server.url" system property. Setup
 * also clears process-wide library state left by earlier tests. One test publishes a random APK
 * and follows the single button through check, download and hand-off to the package installer. The
 * other checks while the server is down, then again against a new, empty server. Each step waits
 * on the button's state, because the check and the download finish asynchronously.
 */
package com.quarotec.androidp2pclientwithlt.jobs;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarotec.androidp2pclientwithlt.AppTest;
import com.quarotec.androidp2pclientwithlt.P2PApplication;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.UpgradeActivity;
import com.quarotec.upgradeimpl.OnlineUpgrader;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;

import standin.UpgradeServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app's in-app upgrade (UpgradeActivity, started by intent), against the upgrade service stand-in. */
public class UpgradeJobsTest extends AppTest {
    private UpgradeServer upgrades;

    @Before
    public void normalStart() throws Exception {
        // The property is set from this instance's url(), so the library talks to the server of
        // the current test.
        upgrades = new UpgradeServer().start(0);
        System.setProperty("bugly.server.url", upgrades.url());
        agreedEarlier();
        // Bugly keeps the Application of its first start in this JVM, OnlineUpgrader the last check: this start has neither
        Bugly.applicationContext = P2PApplication.getInstance();
        // The field is private and static, so it is cleared by reflection, and set takes null as
        // its target object.
        Field ins = OnlineUpgrader.class.getDeclaredField("ins");
        ins.setAccessible(true);
        ins.set(null, null);
    }

    @After
    public void stopUpgradeService() {
        // This stops whichever server the field holds at the end, including the one a test started
        // itself. Clearing the property keeps later tests in the same JVM from reaching a stopped
        // address.
        upgrades.stop();
        System.clearProperty("bugly.server.url");
    }

    private static String text(UpgradeActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void newVersionIsShownDownloadedAndHandedToTheInstaller() throws Exception {
        // The file is 3 * 1024 * 1024 + 100 = 3145828 bytes, and the screen shows it as "3 M". The
        // fixed seed makes the bytes repeatable, so the byte-for-byte comparison at the end proves
        // the download arrived intact.
        byte[] apk = new byte[3 * 1024 * 1024 + 100];
        new Random(1).nextBytes(apk);
        File published = File.createTempFile("published", ".apk");
        Files.write(published.toPath(), apk);
        // The screen shows only "Cloud playback by day", not the text before it.
        upgrades.publish(CrashReport.getAppID(), 43, "1.8.0", "zh----Cloud playback by day", published);
        UpgradeActivity screen = start(UpgradeActivity.class, new Intent());
        assertEquals(screen.getString(R.string.curr_version) + " 1.7.0", text(screen, R.id.tv_curr_version));
        Button button = screen.findViewById(R.id.btn_upgrade);

        button.performClick();
        // The button is re-enabled once the check has answered.
        waitFor("the check's answer", button::isEnabled);
        assertEquals(screen.getString(R.string.new_version) + " 1.8.0\n" + screen.getString(R.string.file_size) + " 3 M\n"
                + screen.getString(R.string.new_feature) + "\nCloud playback by day\n", text(screen, R.id.tv_upgrade_info));

        assertEquals(screen.getString(R.string.begin_download), button.getText().toString());
        button.performClick();
        // The label changes as soon as the button is clicked, before any data has arrived.
        assertEquals(screen.getString(R.string.downloading), button.getText().toString());
        // peek leaves the intent queued, so the get call below can still take it.
        waitFor("the installer", () -> shadowOf(P2PApplication.getInstance()).peekNextStartedActivity() != null);
        Intent install = shadowOf(P2PApplication.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file is named after the published version code 43 and lies in the app's files
        // directory.
        assertEquals("43.apk", install.getData().getLastPathSegment());
        assertArrayEquals(apk, Files.readAllBytes(new File(screen.getFilesDir(), "43.apk").toPath()));
        assertEquals(screen.getString(R.string.install), button.getText().toString());
    }

    @Test
    public void checkFailsWithTheServiceDownThenFindsNoNewVersion() throws Exception {
        // The server is stopped before the screen opens, so the first check fails.
        upgrades.stop();
        UpgradeActivity screen = start(UpgradeActivity.class, new Intent());
        Button button = screen.findViewById(R.id.btn_upgrade);

        button.performClick();
        waitFor("the check's failure", button::isEnabled);
        assertEquals(screen.getString(R.string.check_update), button.getText().toString());
        assertEquals("", text(screen, R.id.tv_upgrade_info));

        // Reassigning the field means @After stops this new server.
        upgrades = new UpgradeServer().start(0); // back, with nothing published
        System.setProperty("bugly.server.url", upgrades.url());
        button.performClick();
        // When there is no newer version, the button is hidden rather than re-enabled, so the test
        // waits on its visibility.
        waitFor("the check's answer", () -> button.getVisibility() == View.GONE);
        assertEquals(screen.getString(R.string.tip_no_new_version), text(screen, R.id.tv_upgrade_info));
    }
}
