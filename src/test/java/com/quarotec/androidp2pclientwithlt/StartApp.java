/*
 * Seeds the app's stored state for the chosen start mode, then opens the launcher screen. Each
 * activity the app starts is built in turn, and the 3-second quiet window restarts after each one.
 * Once nothing new starts, the last screen and any dialogs still showing are written out as an
 * indented view tree and a PNG.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarotec.androidp2pclientwithlt.dataStore.DBService;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import camsim.SimCamera;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not part of the test run: surefire's default includes skip this name). Boots the app from its
 * manifest with the cloud server, push server and one simulated camera running, starts the launcher, follows the
 * screens the app opens until it settles, and writes that screen to target/start/screen.txt (view tree) and
 * screen.png. -Dstart=first (default: a fresh install), account, wechat or local (a stored auto-login of that kind).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void startTheApp() throws IOException {
        String mode = System.getProperty("start", "first");
        P2PApplication app = P2PApplication.getInstance();
        SimCamera.add("CAM1", "admin", "123456");
        // Skipped only for "first", so that mode starts with nothing stored.
        if (!mode.equals("first")) {
            agreedEarlier();
        }
        switch (mode) {
            case "first":
                break;
            case "account":
                cloud.createAccount("demo", "demo12", "pet", "cat");
                cloud.bindDevice("demo", "CAM1", "Camera-Home", "admin", "123456");
                // Login type 0 is an account login with its name and password. The "wechat" mode
                // stores 1 with an openid and a JSON profile as the password, and "local" stores
                // -1 with empty credentials.
                PreferencesStore.SetAutoLoginInfo(app, true, 0, "demo", "demo12");
                break;
            case "wechat":
                // The camera is bound to the openid's name with no account created for it.
                cloud.bindDevice("oDemo", "CAM1", "Camera-Home", "admin", "123456");
                PreferencesStore.SetAutoLoginInfo(app, true, 1, "oDemo", "{\"openid\":\"oDemo\",\"nickname\":\"Demo\","
                        + "\"sex\":\"1\",\"province\":\"\",\"city\":\"\",\"country\":\"\",\"headimgurl\":\"\"}");
                break;
            case "local":
                new DBService(app).insertIntoDevice("CAM1", "Camera", "admin", "123456", "IPC");
                PreferencesStore.SetAutoLoginInfo(app, true, -1, "", "");
                break;
            default:
                throw new IllegalArgumentException("-Dstart=first|account|wechat|local, not " + mode);
        }

        // The intent matches the launcher's MAIN/LAUNCHER filter, as a home-screen start would
        // send.
        Activity screen = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        long settled = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < settled) {
            // Each pass advances the main looper by 100 ms, so timed steps such as a splash delay
            // can finish.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(app).getNextStartedActivity();
            // Intents without an explicit component cannot be mapped to a class and are ignored.
            if (next != null && next.getComponent() != null) {
                try {
                    screen = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                    // A newly started screen restarts the 3-second quiet window.
                    settled = System.currentTimeMillis() + 3000;
                } catch (ClassNotFoundException e) {
                    System.out.println("not in the app: " + next);
                }
            }
            try {
                // The real-time sleep lets network threads talking to the servers make progress
                // between looper passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }

        List<View> windows = new ArrayList<>();
        windows.add(screen.getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing are included.
            if (d.isShowing()) windows.add(d.getWindow().getDecorView());
        }
        StringBuilder tree = new StringBuilder(screen.getClass().getName() + "\n");
        for (View w : windows) dump(w, "", tree);
        File dir = new File("target/start");
        dir.mkdirs();
        Files.write(new File(dir, "screen.txt").toPath(), tree.toString().getBytes(StandardCharsets.UTF_8));

        View root = windows.get(0);
        // Math.max(1, …) keeps createBitmap from failing on a root that was never laid out.
        Bitmap png = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(png);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // Each dialog first dims everything drawn so far, so a second dialog darkens the screen
        // again.
        for (View w : windows.subList(1, windows.size())) {   // dialogs, centred over a dimmed screen
            canvas.drawColor(0x99000000);
            canvas.save();
            // Example: a 900x600 dialog on a 1080x1920 root is moved by (90, 660).
            canvas.translate((root.getWidth() - w.getWidth()) / 2f, (root.getHeight() - w.getHeight()) / 2f);
            w.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start=" + mode + ": " + screen.getClass().getSimpleName() + " written to " + dir.getAbsolutePath());
    }

    /**
     * GONE views are skipped along with their subtrees, and invisible ones are marked. An id with
     * no resource name falls back to hex. Newlines in text are escaped so each view stays on one
     * line, and each level indents by two spaces.
     */
    private static void dump(View v, String indent, StringBuilder out) {
        if (v.getVisibility() == View.GONE) return;
        out.append(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception e) {
                out.append(" #").append(Integer.toHexString(v.getId()));
            }
        }
        if (v.getVisibility() == View.INVISIBLE) out.append(" (invisible)");
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" \"").append(((TextView) v).getText().toString().replace("\n", "\\n")).append('"');
        }
        out.append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ", out);
        }
    }
}
