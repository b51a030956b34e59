/*
 * Tests the Files tab over a record folder seeded with two JPEG snapshots and one MP4 recording,
 * each with a thumbnail. Setup empties the folder of plain files, writes the three files under
 * millisecond names, opens HomeActivity on tab 1 and waits until the HistoryFileFragment list
 * shows all three rows. The tests drive that list through row, filter, click and longPress and
 * check the order, the filters, the player and viewer, sharing, and deleting only the selected
 * files with their thumbnails. The fields are filled again by the @Before method for each test.
 */
package com.quarotec.androidp2pclientwithlt.jobs;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.github.piasy.biv.view.BigImageView;
import com.libemp4.Emp4Muxer;
import com.quarotec.androidp2pclientwithlt.AppTest;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.HomeActivity;
import com.quarotec.androidp2pclientwithlt.ImageViewerActivity;
import com.quarotec.androidp2pclientwithlt.MainFragments.HistoryFileFragment;
import com.quarotec.androidp2pclientwithlt.P2PApplication;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My snapshots and recordings in the Files tab (HistoryFileFragment). */
public class FilesJobsTest extends AppTest {
    /**
     * Base name in milliseconds: older is T.jpg, video is T+60000.mp4 and newer is T+120000.jpg,
     * so the names run older < video < newer, and a newest-first list shows newer, video, older.
     */
    static final long T = 1_700_000_000_000L;
    File dir, thumbs, older, video, newer;
    HomeActivity home;
    View files;
    ListView list;

    /** Two snapshots and a recording between them in the record folder, each with its thumbnail. */
    @Before
    public void recordFolder() throws Exception {
        agreedEarlier();
        dir = new File(GlobalData.storage_dir0 + P2PDefines.RECORD_DIR);
        thumbs = new File(GlobalData.storage_dir0 + P2PDefines.RECORD_THUMBNAIL_DIR);
        thumbs.mkdirs();
        // Only plain files are deleted, so leftovers from an earlier test add no rows while any
        // folders stay in place.
        for (File f : dir.listFiles()) if (f.isFile()) f.delete();
        older = picture(new File(dir, T + ".jpg"));
        video = new File(dir, (T + 60_000) + ".mp4");
        // The handle h is used for every write and for the close; closing it finishes the file
        // before the app lists it.
        long h = Emp4Muxer.Emp4MuxerOpen(video.getPath(), 1, 640, 360, 25, 25, 0, -1, 0, 0, 0, 600);
        // Writes 50 five-byte samples 40 ms apart, stamped 0 to 1960; the second argument is 1
        // only for i = 0 and i = 25.
        for (int i = 0; i < 50; i++) Emp4Muxer.Emp4MuxerWriteVideoNALU(h, i % 25 == 0 ? 1 : 0, new byte[]{0, 0, 0, 1, 0x65}, 5, i * 40);
        Emp4Muxer.Emp4MuxerClose(h);
        newer = picture(new File(dir, (T + 120_000) + ".jpg"));
        // A thumbnail takes its file's name with .mp4 turned into .jpg, so the video's thumbnail
        // is (T+60000).jpg, while the pictures' thumbnails share their exact names.
        for (File f : new File[]{older, video, newer}) picture(new File(thumbs, f.getName().replace(".mp4", ".jpg")));
        home = start(HomeActivity.class, new Intent());
        home.<BottomNavigationBar>findViewById(R.id.bottom_navigation_bar).selectTab(1);
        // The view of the last HistoryFileFragment found is the one used.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HistoryFileFragment) files = f.getView();
        }
        list = files.findViewById(R.id.lv_record_files);
        // Waits for both the adapter count and the laid-out children, because click and longPress
        // pass getChildAt(i), which is null for a row not yet laid out.
        waitFor("files listed", () -> list.getCount() == 3 && list.getChildCount() == 3);
    }

    @Test
    public void browseFilterViewAndShare() throws Exception {
        // newest first; the filter shows only pictures, only videos, or all
        assertEquals(newer.getPath(), row(0));
        // Row 1 being the video proves the newest-first order across both file types.
        assertEquals(video.getPath(), row(1));
        filter(R.string.only_image);
        assertEquals(2, list.getCount());
        assertTrue(row(0).endsWith(".jpg") && row(1).endsWith(".jpg"));
        filter(R.string.only_video);
        assertEquals(1, list.getCount());
        assertEquals(video.getPath(), row(0));

        // a video opens in the player, which plays it to its end
        click(0);
        playsToItsEnd(home);
        filter(R.string.all);
        assertEquals(3, list.getCount());

        // a picture opens in the viewer
        click(0);
        // With the filter back on all, row 0 is newer again, so the viewer must show that picture.
        ImageViewerActivity viewer = next(home, ImageViewerActivity.class);
        BigImageView big = viewer.findViewById(R.id.mBigImage);
        waitFor("picture shown", () -> newer.equals(big.getCurrentImageFile()));

        // a long press selects the picture; send hands it to the sharing apps
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/*");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "mail.app.Compose";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(share, mail);
        longPress(0);
        files.findViewById(R.id.btn_send).performClick();
        Intent sent = shadowOf(P2PApplication.getInstance()).getNextStartedActivity();
        // The start is recorded on the application or on the activity depending on which context
        // launches it, so both are checked.
        if (sent == null) sent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        assertEquals(Uri.fromFile(newer), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deletesTheSelectedFilesOnly() {
        // The long press selects newer (row 0); click(2) then adds older (row 2) to the selection.
        longPress(0);
        click(2);
        files.findViewById(R.id.btn_delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.tip_delete_question), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("files deleted", () -> !newer.exists() && !older.exists());
        assertEquals(1, list.getCount());
        assertEquals(video.getPath(), row(0));
        assertTrue(video.exists());
        // A picture's thumbnail has the picture's own name, so it must be gone with it, while the
        // video's thumbnail must stay.
        assertFalse(new File(thumbs, newer.getName()).exists());
        assertTrue(new File(thumbs, video.getName().replace(".mp4", ".jpg")).exists());
    }

    @Test
    public void cancelledSelectionHiddenByTheFilterIsNotDeletedLater() {
        // Selects newer, then the video filter hides it and cancel ends the selection while it is
        // hidden.
        longPress(0);
        filter(R.string.only_video);
        files.findViewById(R.id.btn_cancel).performClick();
        filter(R.string.all);
        // In the full list row 1 is the video; only it may be deleted, so newer surviving shows
        // that the cancelled selection was cleared.
        longPress(1);
        files.findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("video deleted", () -> !video.exists());
        assertTrue(newer.exists());
        assertEquals(2, list.getCount());
    }

    String row(int i) {
        Object info = list.getItemAtPosition(i);
        // The cast holds as long as the adapter's items are RecordFileInfo, and absolute_path is
        // compared with File.getPath of the seeded files.
        return ((HistoryFileFragment.RecordFileInfo) info).absolute_path;
    }

    /**
     * Opens the filter menu from the left toolbar icon and invokes the listener for each item
     * whose title equals the given string resource, then waits until the list and the laid-out
     * rows match the adapter's count.
     */
    void filter(int title) {
        files.findViewById(R.id.main_toolbar_iv_left).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (item.getTitle().toString().equals(home.getString(title))) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
            }
        }
        waitFor("filtered", () -> list.getCount() == list.getAdapter().getCount() && list.getChildCount() == list.getCount());
    }

    void click(int i) {
        list.performItemClick(list.getChildAt(i), i, i);
        waitFor("click", () -> true);
    }

    void longPress(int i) {
        // Calls the long-click listener directly with position and id both i, instead of
        // simulating a touch.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, i);
        waitFor("long press", () -> true);
    }

    static File picture(File f) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank 64x36 ARGB bitmap saved as JPEG at quality 90; the same File is returned so
            // calls can be chained.
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }
}
