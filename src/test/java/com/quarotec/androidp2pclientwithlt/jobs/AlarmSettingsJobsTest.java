/*
 * Drives the camera's alarm settings pages end to end against the simulated camera the base class
 * provides. Each test sets the camera's capability list with camera(), opens the settings hub and
 * one row's page, edits its views and saves. A save is checked on the camera side by polling
 * setting(code, key) with waitFor until the first field arrives; the other fields are then read
 * directly. Leaving with backToHub and reopening checks that a fresh page reads the stored values
 * back. Which hub rows appear follows from the capability string, so each test chooses the
 * capabilities its page needs.
 */
package com.quarotec.androidp2pclientwithlt.jobs;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.quarotec.androidp2pclientwithlt.PDAreaView;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.deviceSettings.AlarmLinkageTransChnActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.HumanDetectSettingActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.IPCAudioFilesManageActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.MotionDetectTransChnActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.TempratureHumidityActivity;
import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alarm settings jobs: alarm upload, motion and human detection (area, time spans, audio files), temperature. */
public class AlarmSettingsJobsTest extends SettingsJobTest {

    /**
     * Right-hand text of the hub row with this title, the on or off state that the detection rows
     * show; row gives null for a hidden row, so this is used only on rows that are shown.
     */
    private String label(int rowTitle) {
        return text(row(rowTitle), R.id.settings_item_right_text);
    }

    /** FTP and e-mail upload saved (420); the page closes and shows them when opened again. */
    @Test
    public void alarmUpload() {
        // CAPS plus ftpemail_aj; the motion test, whose list has neither, finds the linkage row
        // hidden.
        camera(CAPS + ",ftpemail_aj");
        openSettings();
        AlarmLinkageTransChnActivity page = openRow(R.string.linkage_settings, AlarmLinkageTransChnActivity.class);
        // Defaults shown before anything is typed: FTP port 21 and mail subject Alarm.
        assertEquals("21", field(page, R.id.et_ftp_ServerPort));
        assertEquals("Alarm", field(page, R.id.et_smtp_Subject));
        type(page, R.id.et_ftp_ServerIP, "ftp.example.net");
        type(page, R.id.et_ftp_Username, "cam");
        type(page, R.id.et_ftp_FilePath, "/alarms");
        type(page, R.id.et_smtp_ServerIP, "smtp.example.net");
        type(page, R.id.et_smtp_ServerPort, "587");
        type(page, R.id.et_smtp_ToEmail, "me@example.net");
        click(page, R.id.btn_save);
        // waitFor polls until the save reaches the camera; the first field gates the rest, which
        // are then read at once under setting code 400.
        waitFor("upload set", () -> "ftp.example.net".equals(setting(400, "ServerIP")));
        assertEquals("/alarms", setting(400, "FilePath"));
        assertEquals("smtp.example.net", setting(400, "smtp_ServerIP"));
        assertEquals("587", setting(400, "smtp_ServerPort"));
        assertEquals("me@example.net", setting(400, "ToEmail"));
        backToHub(page);

        // A fresh page instance, so these fields come from what was stored and not from the page
        // just left.
        openSettings();
        page = openRow(R.string.linkage_settings, AlarmLinkageTransChnActivity.class);
        assertEquals("ftp.example.net", field(page, R.id.et_ftp_ServerIP));
        assertEquals("me@example.net", field(page, R.id.et_smtp_ToEmail));
    }

    /**
     * On a camera without human detection, upload or temperature (those rows hidden): sensitivity
     * 60 saved with its alarm threshold (822), then detection off.
     */
    @Test
    public void motionDetection() {
        // Capability list without CAPS, so the hub hides the human detection, linkage and
        // temperature rows checked below.
        camera("audio_support,wireless_station,storage_support,md_18x22");
        openSettings();
        assertNull(row(R.string.human_detect));
        assertNull(row(R.string.linkage_settings));
        assertNull(row(R.string.temp_and_humility));
        assertEquals(hub.get().getString(R.string.open), label(R.string.motion_detect));

        MotionDetectTransChnActivity page = openRow(R.string.motion_detect, MotionDetectTransChnActivity.class);
        SeekBar sensitivity = page.findViewById(R.id.sb_sensitivity);
        assertTrue(checked(page, R.id.sb_open_or_off));
        // The seek bar is zero-based, so sensitivity is progress + 1 and the default 80 is
        // progress 79.
        assertEquals(80, sensitivity.getProgress() + 1);
        // Progress 59 means sensitivity 60, the value expected on the camera.
        sensitivity.setProgress(59);
        click(page, R.id.btn_save);
        waitFor("sensitivity set", () -> "60".equals(setting(802, "Sensitivity")));
        // The same save also sends an alarm threshold, 25 here, alongside the sensitivity.
        assertEquals("25", setting(802, "AlarmThreshold"));
        backToHub(page);

        // Reopened straight from the hub without openSettings; the page shows the saved 60.
        page = openRow(R.string.motion_detect, MotionDetectTransChnActivity.class);
        assertEquals(60, ((SeekBar) page.findViewById(R.id.sb_sensitivity)).getProgress() + 1);
        // Detection was on, so one flip turns it off and the save sends Enable 0.
        flip(page, R.id.sb_open_or_off);
        click(page, R.id.btn_save);
        waitFor("detection off", () -> "0".equals(setting(802, "Enable")));
        backToHub(page);
        // The row reads off right after returning and again after the settings are loaded anew.
        assertEquals(hub.get().getString(R.string.off), label(R.string.motion_detect));
        openSettings();
        assertEquals(hub.get().getString(R.string.off), label(R.string.motion_detect));
    }

    /**
     * Human detection replaces motion detection in the hub; over the preview a rectangle is
     * drawn, night detection turned off, a time span that overlaps its day refused, one that fits
     * added, all saved (829) and shown when opened again.
     */
    @Test
    public void humanDetection() {
        // CAPS alone has human detection, which takes motion detection's place in the hub.
        camera(CAPS);
        openSettings();
        assertNull(row(R.string.motion_detect));
        assertEquals(hub.get().getString(R.string.open), label(R.string.human_detect));
        HumanDetectSettingActivity page = openRow(R.string.human_detect, HumanDetectSettingActivity.class);
        // Waits for the event coded 65554 before the page's spans and switches are read.
        await(65554);
        ViewGroup spans = page.findViewById(R.id.id_time_frags_container);
        assertEquals(7, spans.getChildCount()); // every day ("7") as seven days
        assertTrue(checked(page, R.id.sb_enable_night));
        PDAreaView area = page.findViewById(R.id.drawAreaView0);
        assertEquals(View.VISIBLE, area.getVisibility());

        // Drags from (25,25) to (75,50): saved as xPos 25, yPos 25, width 75 - 25 = 50 and height
        // 50 - 25 = 25.
        touch(area, 25, 25, 75, 50);
        // A touch at (50,50) on the sensitivity list picks the value saved as Sensitivity 6.
        touch(page.findViewById(R.id.md_sense_list_view), 50, 50, 50, 50);
        // Night detection starts on, so one flip turns it off (EnableNight 0).
        flip(page, R.id.sb_enable_night);
        click(page, R.id.add_time_frag);
        // Monday 8:00 to 10:00 is refused with a conflict toast because Monday already holds a
        // span.
        choose(page.getString(R.string.monday));
        pickTimes(page, "TimeRangePickerDialog", 8, 0, 0, 10, 0, 0);
        assertEquals(page.getString(R.string.time_frag_conflict), toast());
        // The latest alert dialog is closed by hand before the next step.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        spans.getChildAt(0).findViewById(R.id.settings_item_right_icon).performClick(); // Sunday's span
        // Removing Sunday's span frees that day, so the same times fit there next and the count
        // returns to 7.
        assertEquals(6, spans.getChildCount());
        click(page, R.id.add_time_frag);
        choose(page.getString(R.string.sunday));
        pickTimes(page, "TimeRangePickerDialog", 8, 0, 0, 10, 0, 0);
        assertEquals(7, spans.getChildCount());
        click(page, R.id.btn_ok);
        // Saved with btn_ok under code 808; waitFor gates on xPos before the other fields are
        // read.
        waitFor("area set", () -> "25".equals(setting(808, "xPos")));
        assertEquals("25", setting(808, "yPos"));
        assertEquals("50", setting(808, "width"));
        assertEquals("25", setting(808, "height"));
        assertEquals("6", setting(808, "Sensitivity"));
        assertEquals("0", setting(808, "EnableNight"));
        // Sunday is stored as Day 0 and the times unpadded, 8:0:0; the reopened page shows them
        // zero-padded as 08:00:00.
        assertTrue(cam.setting(808).contains("<Workday Day=\"0\"><TimeSpan EndTime=\"10:0:0\" StartTime=\"8:0:0\"/></Workday>"));

        click(page, R.id.main_toolbar_iv_left);
        backToHub(page);
        openSettings();
        page = openRow(R.string.human_detect, HumanDetectSettingActivity.class);
        spans = page.findViewById(R.id.id_time_frags_container);
        assertEquals("08:00:00 - 10:00:00", text(spans.getChildAt(0), R.id.settings_item_title));
        assertFalse(checked(page, R.id.sb_enable_night));
        // The rectangle's third corner point is the drag's end, (75,50), read back after
        // reopening.
        assertEquals(new Point(75, 50), ((PDAreaView) page.findViewById(R.id.drawAreaView0)).mPoints.get(2));
    }

    /**
     * The camera's audio files: a text spoken into a file is uploaded and played once, one that
     * can't be saved is reported; a file is deleted; the one picked becomes the alarm sound (829).
     */
    @Test
    public void alarmSoundFiles() {
        // p2p_aud_upload is added to CAPS for this test's audio file upload.
        camera(CAPS + ",p2p_aud_upload");
        openSettings();
        HumanDetectSettingActivity pd = openRow(R.string.human_detect, HumanDetectSettingActivity.class);
        click(pd, R.id.btn_change_audio);
        // open returns the audio page started from pd, which later receives the picked file as a
        // result.
        IPCAudioFilesManageActivity page = open(pd, IPCAudioFilesManageActivity.class);
        ViewGroup files = page.findViewById(R.id.id_rooms_list_container);
        // The camera starts with no files, so the empty view must show before anything is spoken.
        waitFor("empty list", () -> page.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);

        speak(page, "Go away");
        // The spoken text becomes a file named after it with spaces as underscores, "Go away" as
        // Go_away.mp3; waitFor needs it both on the camera and as one list row.
        waitFor("uploaded", () -> cam.audioFiles().contains("Go_away.mp3") && files.getChildCount() == 1);
        waitFor("played once", () -> cam.played().contains("Go_away.mp3"));
        speak(page, "请离开这里".repeat(18));   // 270 bytes: too long a file name to keep
        // Once the spinner is gone the failed save has been reported by toast.
        waitFor("spinner hidden", () -> page.findViewById(R.id.wait_spin_view).getVisibility() == View.GONE);
        assertEquals(page.getString(R.string.tts_fail), toast());
        // The row's right icon deletes the file, both on the camera and in the list.
        files.getChildAt(0).findViewById(R.id.settings_item_right_icon).performClick();
        waitFor("deleted", () -> cam.audioFiles().isEmpty() && files.getChildCount() == 0);

        speak(page, "Private area");
        waitFor("uploaded", () -> files.getChildCount() == 1);
        // Clicking a row picks that file: the page finishes with a result.
        files.getChildAt(0).findViewById(R.id.settings_item_root).performClick();
        assertTrue(page.isFinishing());
        // Robolectric delivers no activity result on its own, so the picker's result code and
        // intent are handed to pd here; only then does pd send FileName to the camera.
        shadowOf(pd).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        waitFor("alarm sound set", () -> "Private_area.mp3".equals(setting(808, "FileName")));
    }

    /**
     * Opens the text dialog with the toolbar's right button, types text into its input and
     * confirms with ok; callers check what follows.
     */
    private static void speak(IPCAudioFilesManageActivity page, String text) {
        click(page, R.id.main_toolbar_iv_right);
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        ((SjLineEdit) dialog.findViewById(R.id.text_input)).getInputEdit().setText(text);
        ok();
    }

    /** Temperature and humidity limits outside the camera's range or upside down are refused; valid ones saved (833) and read back. */
    @Test
    public void temperatureHumidity() {
        // temp_humidity is added to CAPS so the temperature and humidity row is shown.
        camera(CAPS + ",temp_humidity");
        openSettings();
        TempratureHumidityActivity page = openRow(R.string.temp_and_humility, TempratureHumidityActivity.class);
        // Defaults: temperature upper 40 within the range -20 to 60, humidity upper 80.
        assertEquals("40", field(page, R.id.le_temp_upper));
        assertEquals("(-20 - 60)", text(page, R.id.temperature_upper_range));
        assertEquals("80", field(page, R.id.le_humility_upper));

        // 70 is above 60, the range's upper end, so the save is refused with a toast.
        type(page, R.id.le_temp_upper, "70");
        click(page, R.id.btn_save);
        assertEquals(page.getString(R.string.tip_out_of_range), toast());
        // Upper 30 and lower 35 are both in range, but a lower limit above the upper one is
        // refused.
        type(page, R.id.le_temp_upper, "30");
        type(page, R.id.le_temp_lower, "35");
        click(page, R.id.btn_save);
        assertEquals(page.getString(R.string.tip_limit_check_fail), toast());
        // Neither refused save reached the camera; it still holds 40.
        assertEquals("40", setting(811, "temp_upper_limit"));

        type(page, R.id.le_temp_lower, "5");
        // The temperature alarm starts off; one flip turns it on, stored as temp_enable 1.
        flip(page, R.id.sb_temp_open);
        type(page, R.id.le_humility_upper, "70");
        click(page, R.id.btn_save);
        waitFor("limits set", () -> "30".equals(setting(811, "temp_upper_limit")));
        assertEquals("5", setting(811, "temp_lower_limit"));
        assertEquals("1", setting(811, "temp_enable"));
        assertEquals("70", setting(811, "humidity_upper_limit"));
        backToHub(page);

        openSettings();
        page = openRow(R.string.temp_and_humility, TempratureHumidityActivity.class);
        // The reopened page shows the stored lower limit and the switch still on.
        assertEquals("5", field(page, R.id.le_temp_lower));
        assertTrue(checked(page, R.id.sb_temp_open));
    }
}
