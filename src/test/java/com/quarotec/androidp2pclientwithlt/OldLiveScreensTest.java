/*
 * Starts the live screens directly by their class, after first checking that each is declared in
 * the manifest. The first test logs in with a bound simulated camera and opens the realplay
 * screen. It then checks the video size it reports and the matrix that fits a 640x360 picture into
 * a portrait window. The second test checks that play asks for the microphone first and requests
 * no stream until the permission is granted. It also checks that the two buttons request the main
 * stream and the sub stream in turn. Every screen built is taken down after its test.
 */
package com.quarotec.androidp2pclientwithlt;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import camsim.SimCamera;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;

import static org.junit.Assert.*;

/** The older live screens, which nothing in the program starts: each from its own screen. */
public class OldLiveScreensTest extends AppTest {
    private ActivityController<? extends Activity> screen;

    @After
    public void closeScreen() {
        // Walking pause, stop, destroy in order gives the screen its normal teardown, so streams
        // and players opened by the test are released.
        if (screen != null) screen.pause().stop().destroy();
    }

    /**
     * getActivityInfo throws NameNotFoundException for a class missing from the manifest, which
     * fails the test before any setup.
     */
    private static void registered(Class<?> screen) throws PackageManager.NameNotFoundException {
        P2PApplication app = P2PApplication.getInstance();
        app.getPackageManager().getActivityInfo(new ComponentName(app, screen), 0);
    }

    @Test
    public void ltP2pRealplayFitsTheCamerasVideoIntoItsWindow() throws Exception {
        registered(LT_p2pRealplayActivity.class);
        SimCamera cam = SimCamera.add("CAM1", "admin", "123456");
        agreedEarlier();
        cloud.createAccount("alice", "abc12", "q", "a");
        cloud.bindDevice("alice", cam.gid, "Hall-Home", "admin", "123456");
        DeviceManager.getInstance().init(P2PApplication.getInstance());
        LTUserClient.getInstance().LoginAccount("alice", "abc12", false, -1);
        // Waiting for the login result makes sure the device list holds the camera before the
        // screen looks it up by gid.
        await(8194);

        screen = Robolectric.buildActivity(LT_p2pRealplayActivity.class,
                new Intent().putExtra(LT_p2pRealplayActivity.ARG_GID, cam.gid)).setup();
        // The first 4097 event carries the stream's size and the renderer it is drawn on.
        EventMsg.VideoWinSizeChange size = (EventMsg.VideoWinSizeChange) await(4097)._msg_body;
        assertEquals(Arrays.asList(640, 360), Arrays.asList(size.width, size.height));
        Matrix m = ((glnk.media.AViewRenderer) size.renderer).getMatrix();
        waitFor("the video fitted", () -> !m.isIdentity());
        // portrait: the window is the screen's width and half its height; the video fills its width, centred
        DisplayMetrics dm = P2PApplication.getInstance().getResources().getDisplayMetrics();
        // winHeight uses integer division before the float. For a 1080x1920 screen: scale =
        // 1.6875, the video height is 607.5, winHeight = 960, and the top offset is (960-607.5)/2
        // = 176.25.
        float scale = dm.widthPixels / 640f, winHeight = dm.heightPixels / 2;
        float[] v = new float[9];
        m.getValues(v);
        assertEquals(scale, v[Matrix.MSCALE_X], 1e-4);
        assertEquals((winHeight - 360 * scale) / 2, v[Matrix.MTRANS_Y], 1e-3);
        // Exactly one stream request was made, so fitting the video did not reopen the stream.
        assertEquals(Collections.singletonList("0:0"), cam.streamsAsked());
    }

    @Test
    public void liveTestPlaysTheMainOrSubStreamOnceTheMicrophoneIsAllowed() throws Exception {
        registered(LiveTestActivity.class);
        SimCamera cam = SimCamera.add("DEVICE_ID", "admin", "DEVICE_PASSWORD");
        screen = Robolectric.buildActivity(LiveTestActivity.class).setup();
        LiveTestActivity live = (LiveTestActivity) screen.get();

        live.findViewById(R.id.ID_PLAY_BTN).performClick();
        // Without the permission, the first click must only request RECORD_AUDIO.
        assertEquals(Manifest.permission.RECORD_AUDIO,
                Shadows.shadowOf(live).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(cam.streamsAsked().isEmpty());

        Shadows.shadowOf(P2PApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        live.findViewById(R.id.ID_PLAY_BTN).performClick();
        // A non-negative playchn shows that a decoder was assigned, so the second button acts on a
        // running stream.
        waitFor("the decoder for the stream", () -> live.playchn >= 0);
        live.findViewById(R.id.ID_PLAY_BTN1).performClick();
        waitFor("the sub stream", () -> cam.streamsAsked().size() == 2);
        assertEquals(Arrays.asList("0:0", "0:1"), cam.streamsAsked());
    }
}
