/*
 * Covers the device's video and audio settings pages. Each test sets up a simulated camera from a
 * capability string, over P2P with camera or on the LAN with lanCamera. It then opens the settings
 * hub and one row's page, edits fields and saves. Next it waits until the camera's stored record,
 * setting 501 or 502 read by key, holds the new value. Many tests then reopen the page to check
 * that the value is read back. Which rows the hub offers depends on the connection and the
 * capabilities: encoding appears only on the LAN, and night vision only with ledtype_set.
 */
package com.quarotec.androidp2pclientwithlt.jobs;

import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.quarotec.androidp2pclientwithlt.HomeActivity;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.deviceSettings.AudioSettingActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.IRCutSettingActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.IRCutSettingIPCActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.OSDSettingsActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.SelectListActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.VideoEncodeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video settings jobs: video direction, encoding, on-screen text, night vision, audio. */
public class VideoSettingsJobsTest extends SettingsJobTest {

    /**
     * The list marks the camera's direction; rotate 180 is sent (524), shown, and read back
     * when opened again. Without "ledtype_set" the hub has no night vision row.
     */
    @Test
    public void videoDirection() {
        // CAPS lacks ledtype_set, so the hub has no night vision row here.
        camera(CAPS);
        openSettings();
        assertNull(row(R.string.ircut_setting));
        assertEquals(hub.get().getString(R.string.normal), text(row(R.string.video_direction), R.id.settings_item_right_text));

        SelectListActivity list = openRow(R.string.video_direction, SelectListActivity.class);
        ListView lv = list.findViewById(R.id.lv_settingItemList);
        // Entry 0 is marked, matching the "normal" label the hub showed.
        assertTrue(((SelectListActivity.SelectItem) lv.getAdapter().getItem(0)).isSelect);
        // Entry 3 is rotate 180, which the camera stores as both HFlip and VFlip set to "1".
        shadowOf(lv).performItemClick(3);
        backToHub(list);
        waitFor("flip set", () -> "1".equals(setting(501, "HFlip")) && "1".equals(setting(501, "VFlip")));
        // The test waits for the camera's reply with this number before reading the hub's label.
        await(12295);
        assertEquals(hub.get().getString(R.string.rotate180), text(row(R.string.video_direction), R.id.settings_item_right_text));

        // Reopening the hub must turn the stored flips back into the rotate 180 label.
        openSettings();
        assertEquals(hub.get().getString(R.string.rotate180), text(row(R.string.video_direction), R.id.settings_item_right_text));
    }

    /** Video direction on a camera without motion detection: the hub's rows still open. */
    @Test
    public void videoDirectionWithoutMotionDetect() {
        // This removes the motion detection token from the capability list. The test passes as
        // long as the row's page opens.
        camera(CAPS.replace("md_18x22,", ""));
        openSettings();
        openRow(R.string.video_direction, SelectListActivity.class);
    }

    /**
     * Video encoding, on the LAN (the hub offers encoding only there): main stream "1" and sub stream "2" with
     * the ranges of capability stream_type 0 and 1; a bitrate out of range is refused, a custom one saved (523).
     */
    @Test
    public void videoEncoding() {
        lanCamera(CAPS);
        openLanSettings();
        VideoEncodeActivity page = openRow(R.string.video_encode, VideoEncodeActivity.class);
        // The main stream starts at 2048 within 512-4096 and the sub stream at 512 within
        // 128-1024.
        assertEquals("2048", field(page, R.id.le_main_stream_custom_bitrate));
        assertEquals("(512 - 4096)", text(page, R.id.main_stream_bitrate_range));
        assertEquals("512", field(page, R.id.le_sub_stream_custom_bitrate));
        assertEquals("(128 - 1024)", text(page, R.id.sub_stream_bitrate_range));

        touch(page.findViewById(R.id.main_stream_quality_list_view), 5, 50, 5, 50); // the custom slot
        type(page, R.id.le_main_stream_custom_bitrate, "5000");
        // 5000 is above the main stream's maximum of 4096, so only the toast appears.
        click(page, R.id.btn_save_main);
        assertEquals(page.getString(R.string.tip_out_of_range), toast());

        type(page, R.id.le_main_stream_custom_bitrate, "3000");
        tapField(page, R.id.le_main_stream_framerate);
        choose("15");
        click(page, R.id.btn_save_main);
        // BitRate 3000 and FrameRate 15 reach the camera together in one save.
        waitFor("encoding set", () -> "3000".equals(setting(501, "BitRate")));
        assertEquals("15", setting(501, "FrameRate"));
        // Setting 501 still holds a BitRate of 512, so saving the main stream left the sub
        // stream's bitrate alone.
        assertTrue(cam.setting(501).contains("BitRate=\"512\""));

        // The toolbar's back control leaves the page before the hub is checked.
        click(page, R.id.main_toolbar_iv_left);
        backToHub(page);
        openLanSettings();
        page = openRow(R.string.video_encode, VideoEncodeActivity.class);
        assertEquals("3000", field(page, R.id.le_main_stream_custom_bitrate));
        assertEquals("15", field(page, R.id.le_main_stream_framerate));
    }

    /** A bitrate typed into the custom slot is sent with the custom quality index 0, not the preset of the old bitrate. */
    @Test
    public void videoEncodingCustomBitrateSendsCustomQuality() {
        lanCamera(CAPS);
        openLanSettings();
        VideoEncodeActivity page = openRow(R.string.video_encode, VideoEncodeActivity.class);
        touch(page.findViewById(R.id.main_stream_quality_list_view), 5, 50, 5, 50); // the custom slot
        type(page, R.id.le_main_stream_custom_bitrate, "3000");
        click(page, R.id.btn_save_main);
        waitFor("encoding set", () -> "3000".equals(setting(501, "BitRate")));
        // "0" is the custom quality index, not the index of the preset matching the old bitrate of
        // 2048.
        assertEquals("0", setting(501, "BitRateQuality"));
    }

    /** A main-stream codec the camera has only at another resolution is refused; the stream stays editable. */
    @Test
    public void videoEncodingRefusesACodecOfAnotherResolution() {
        // Capability 1031 is replaced so that H265 is listed only at 1280x720, while H264 is
        // listed at 1920x1080.
        lanCamera(CAPS).setting(1031, "<RESPONSE_PARAM><VideoCap stream_type=\"0\" codec=\"H264\" resolution=\"1920x1080\" bit_rate=\"2048\" min_bit_rate=\"512\" max_bit_rate=\"4096\" min_frame_rate=\"1\" max_frame_rate=\"25\"/>"
                + "<VideoCap stream_type=\"0\" codec=\"H265\" resolution=\"1280x720\" bit_rate=\"1024\" min_bit_rate=\"256\" max_bit_rate=\"2048\" min_frame_rate=\"1\" max_frame_rate=\"25\"/></RESPONSE_PARAM>");
        openLanSettings();
        VideoEncodeActivity page = openRow(R.string.video_encode, VideoEncodeActivity.class);
        tapField(page, R.id.le_main_codec);
        choose("H265");
        // After the refusal, the main stream's settings stay visible and the codec field goes back
        // to H264.
        assertEquals(View.VISIBLE, page.findViewById(R.id.id_main_stream_settings_layout).getVisibility());
        assertEquals("H264", field(page, R.id.le_main_codec));
        assertEquals(page.getString(R.string.tip_out_of_range), toast());
    }

    /** Title and corner of the on-screen text saved (525); over P2P the hub has no encoding row. */
    @Test
    public void onScreenText() {
        camera(CAPS);
        openSettings();
        // Over P2P the hub has no encoding row.
        assertNull(row(R.string.video_encode));
        OSDSettingsActivity page = openRow(R.string.video_osd, OSDSettingsActivity.class);
        assertEquals("IPC", field(page, R.id.le_title_name));
        // The page opens with the camera's title "IPC" placed at the top left.
        assertEquals(page.getString(R.string.left_top), field(page, R.id.le_title_pos));

        type(page, R.id.le_title_name, "Front door");
        tapField(page, R.id.le_title_pos);
        choose(page.getString(R.string.right_bottom));
        click(page, R.id.btn_save);
        waitFor("title set", () -> "Front door".equals(setting(501, "TitleUtf8")));
        // Right bottom is stored as PosX "1" and PosY "1".
        assertEquals("1", setting(501, "PosX"));
        assertEquals("1", setting(501, "PosY"));
        backToHub(page);

        openSettings();
        page = openRow(R.string.video_osd, OSDSettingsActivity.class);
        assertEquals("Front door", field(page, R.id.le_title_name));
        assertEquals(page.getString(R.string.right_bottom), field(page, R.id.le_title_pos));
    }

    /** Night vision, one-channel camera over P2P: preview plays; timed night vision with two lights saved (524), then home. */
    @Test
    public void nightVisionIpc() {
        // Appending ledtype_set gives the hub its night vision row.
        camera(CAPS + ",ledtype_set");
        openSettings();
        IRCutSettingIPCActivity page = openRow(R.string.ircut_setting, IRCutSettingIPCActivity.class);
        // The page's fields are checked only after this reply arrives.
        await(65554);
        assertEquals(page.getString(R.string.auto), field(page, R.id.le_work_mode_select));
        assertEquals(page.getString(R.string.pure_infrared), field(page, R.id.le_ircut_led_mode));

        tapField(page, R.id.le_work_mode_select);
        choose(page.getString(R.string.timing));
        tapField(page, R.id.le_ircut_start_time);
        // Hour 20 becomes "20:00:00"; the end time of 6 and 30 becomes the zero-padded "06:30:00".
        pickTimes(page, "TimePickerDialog", 20, 0, 0);
        tapField(page, R.id.le_ircut_end_time);
        pickTimes(page, "TimePickerDialog", 6, 30, 0);
        tapField(page, R.id.le_ircut_led_mode);
        choose(page.getString(R.string.two_light));
        click(page, R.id.btn_save);
        // Timing is stored as IrcutMode "1" and two lights as led_mode "2".
        waitFor("night vision set", () -> "1".equals(setting(501, "IrcutMode")));
        assertEquals("20:00:00", setting(501, "IrcutNightStartTime"));
        assertEquals("06:30:00", setting(501, "IrcutNightEndTime"));
        assertEquals("2", setting(501, "led_mode"));
        // After the save, an alert with the two-light tip appears. Confirming it starts
        // HomeActivity and finishes this page.
        waitFor("tip", () -> page.getString(R.string.two_light_switch).equals(alert()));
        ok();
        started(page, HomeActivity.class);
        assertTrue(page.isFinishing());

        // Reopening shows timing and the 20:00:00 start time read back from the camera.
        openSettings();
        IRCutSettingIPCActivity again = openRow(R.string.ircut_setting, IRCutSettingIPCActivity.class);
        assertEquals(page.getString(R.string.timing), field(again, R.id.le_work_mode_select));
        assertEquals("20:00:00", field(again, R.id.le_ircut_start_time));
    }

    /** Night vision on the LAN: IRCutSettingActivity with the LAN preview; a sensitivity over 100 is refused, 70 saved (524). */
    @Test
    public void nightVisionLan() {
        lanCamera(CAPS + ",ledtype_set");
        openLanSettings();
        IRCutSettingActivity page = openRow(R.string.ircut_setting, IRCutSettingActivity.class);
        await(65554);
        // The sensitivity starts at "1". 150 is over 100, so the value_error toast appears and
        // nothing is sent.
        assertEquals("1", field(page, R.id.le_ircut_sensitivity_editor));
        type(page, R.id.le_ircut_sensitivity_editor, "150");
        click(page, R.id.btn_save);
        assertEquals(page.getString(R.string.value_error), toast());
        type(page, R.id.le_ircut_sensitivity_editor, "70");
        click(page, R.id.btn_save);
        waitFor("sensitivity set", () -> "70".equals(setting(501, "IrcutSensitivity")));
    }

    /** Night vision on the LAN: the last LED option is shown, saved (stored as "8") and shown again after the reply. */
    @Test
    public void nightVisionLanLastLedOption() {
        lanCamera(CAPS + ",ledtype_set");
        openLanSettings();
        IRCutSettingActivity page = openRow(R.string.ircut_setting, IRCutSettingActivity.class);
        await(65554);
        // The label of the last option is led_img_plate_mode6, yet the camera stores it as
        // ispadvmode "8".
        String last = page.getString(R.string.led_img_plate_mode6);
        tapField(page, R.id.le_ircut_led_option);
        choose(last);
        assertEquals(last, field(page, R.id.le_ircut_led_option));
        click(page, R.id.btn_save);
        waitFor("led option set", () -> "8".equals(setting(501, "ispadvmode")));
        // The field must still show the last option after the camera's reply brings up the tip
        // alert.
        waitFor("reloaded", () -> page.getString(R.string.two_light_switch).equals(alert()));
        assertEquals(last, field(page, R.id.le_ircut_led_option));
    }

    /** Night vision on the LAN: a camera in manual mode (3) shows the manual day/night controls and their tip. */
    @Test
    public void nightVisionLanManualMode() {
        lanCamera(CAPS + ",ledtype_set");
        // The stored record is rewritten from IrcutMode 0 to 3 before the page opens, so the page
        // loads manual mode.
        cam.setting(501, cam.setting(501).replace("IrcutMode=\"0\"", "IrcutMode=\"3\""));
        openLanSettings();
        IRCutSettingActivity page = openRow(R.string.ircut_setting, IRCutSettingActivity.class);
        await(65554);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ircut_manual_ctrl_layout).getVisibility());
        assertEquals(page.getString(R.string.tip_manual), text(page, R.id.tip_tip_text));
    }

    /** Volume and amplifier saved (527) and read back. */
    @Test
    public void audioVolume() {
        camera(CAPS);
        openSettings();
        AudioSettingActivity page = openRow(R.string.audio_settings, AudioSettingActivity.class);
        SeekBar volume = page.findViewById(R.id.volume_seek_bar);
        // The page opens at volume 80 with the amplifier on.
        assertEquals(80, volume.getProgress());
        assertTrue(checked(page, R.id.sb_amplify_on));
        volume.setProgress(40);
        flip(page, R.id.sb_amplify_on);
        click(page, R.id.btn_save);
        // Volume "40" and Amplify "0" are stored in setting 502, and VolumePlay is sent as "80".
        // The seek bar sets only Volume.
        waitFor("volume set", () -> "40".equals(setting(502, "Volume")));
        assertEquals("0", setting(502, "Amplify"));
        assertEquals("80", setting(502, "VolumePlay"));

        click(page, R.id.main_toolbar_iv_left);
        backToHub(page);
        openSettings();
        page = openRow(R.string.audio_settings, AudioSettingActivity.class);
        // Reopening shows 40 with the amplifier off, read back from setting 502.
        assertEquals(40, ((SeekBar) page.findViewById(R.id.volume_seek_bar)).getProgress());
        assertFalse(checked(page, R.id.sb_amplify_on));
    }
}
