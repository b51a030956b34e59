/*
 * Each test parses camera-shaped XML with a NetSDK config class, writes it back, and compares the
 * two as DOM trees. Attribute order and whitespace between tags may differ, but every element,
 * attribute and value must match. The video config is also checked section by section. The time
 * config is filled from the phone's summer-time rule under a fixed default zone.
 */
package ipc.android.sdk.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The settings jobs read a config from the camera's XML, change some fields and
 * send it back: what is written back must hold every field the camera sent.
 */
@RunWith(RobolectricTestRunner.class)
public class NetSDKConfigRoundTripTest {

    /**
     * Whitespace between tags is removed first; otherwise indentation would become text nodes and
     * make isEqualNode fail.
     */
    private static Element dom(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml.replaceAll(">\\s+<", "><").trim())))
                .getDocumentElement();
    }

    private static void assertSameXml(String expected, String actual) throws Exception {
        // isEqualNode compares names, attributes in any order, and children in order; the actual
        // XML is the failure message.
        assertTrue(actual, dom(expected).isEqualNode(dom(actual)));
    }

    @Test
    public void videoConfigIsWrittenBackWholeAndBySection() throws Exception {
        // The two streams differ in every attribute, so mixing up their entries on output would
        // show.
        String encode = "<encode><EncodeConfig Stream=\"1\" EncodeFormat=\"H.264\" Resolution=\"1920x1080\" BitRate=\"2048\""
                + " FrameRate=\"25\" BitRateQuality=\"3\"/><EncodeConfig Stream=\"2\" EncodeFormat=\"H.265\""
                + " Resolution=\"640x360\" BitRate=\"512\" FrameRate=\"15\" BitRateQuality=\"1\"/></encode>";
        String capture = "<capture HFlip=\"0\" VFlip=\"1\" IrcutMode=\"2\" IrcutSensitivity=\"5\" IrcutNightStartTime=\"18:00\""
                + " IrcutNightEndTime=\"06:00\" IrcutKeepColor=\"0\" IrcutOpenLedDelay=\"3\" led_mode=\"1\" ispadvmode=\"0\""
                + " led_brightness_mode=\"1\" led_brightness_value=\"40\" light_off_sensitivity=\"7\"/>";
        // TitleUtf8 holds an escaped ampersand; if it were written back raw, dom() could not parse
        // the output.
        String overlay = "<overlay Enable=\"1\"><titleOverlay Title=\"Door\" TitleUtf8=\"Door &amp; hall\" PosX=\"0\" PosY=\"1\"/>"
                + "<timeOverlay PosX=\"1\" PosY=\"0\"/></overlay>";
        String camera = "<MediaVideo>" + encode + capture + overlay + "</MediaVideo>";

        NetSDK_Media_Video_Config cfg = (NetSDK_Media_Video_Config) new NetSDK_Media_Video_Config().fromXML(camera);
        assertSameXml(camera, cfg.toXMLString());
        // 523, 524 and 525 carry one section each
        assertSameXml(encode, cfg.getEncodeXMLString());
        assertSameXml(capture, cfg.getCaptureXMLString());
        assertSameXml(overlay, cfg.getOverlayXMLString());
        // After addHead(true), section strings begin with an XML declaration.
        cfg.addHead(true);
        assertTrue(cfg.getEncodeXMLString().startsWith("<?xml"));
    }

    @Test
    public void alarmAndRecordConfigsAreWrittenBackWhole() throws Exception {
        String motion = "<MotionDetect Enable=\"1\" Sensitivity=\"85\" AlarmThreshold=\"15\"/>";
        // Unlike the video config, these classes are read through a static fromXML.
        assertSameXml(motion, ((NetSDK_MotionDetectAlarm) NetSDK_MotionDetectAlarm.fromXML(motion)).toXMLString());

        String server = "<ServerConfig smtp_ServerIP=\"10.0.0.2\" smtp_ServerPort=\"25\" smtp_Username=\"cam\""
                + " smtp_Password=\"pw\" smtp_FromEmail=\"cam@example.com\"><FTP ServerIP=\"10.0.0.3\" ServerPort=\"21\""
                + " Username=\"ftp\" Password=\"fp\" FilePath=\"/alarm\"/><SMTP ToEmail=\"me@example.com\""
                + " CcEmail=\"you@example.com\" Subject=\"Alarm\"/></ServerConfig>";
        // The nested FTP and SMTP elements must come back along with the root's smtp_ attributes.
        assertSameXml(server, ((NetSDK_ServerConfig) NetSDK_ServerConfig.fromXML(server)).toXMLString());
        // the 400 reply is read as a motion config too: it holds none, so 802 is asked for
        assertNull(NetSDK_MotionDetectAlarm.fromXML(server));

        String climate = "<TempHumidity temp_enable=\"1\" temp_lower_limit=\"-5\" temp_upper_limit=\"35\""
                + " temp_range_lower=\"-20\" temp_range_upper=\"60\" humidity_enable=\"0\" humidity_lower_limit=\"20\""
                + " humidity_upper_limit=\"80\" humidity_range_lower=\"0\" humidity_range_upper=\"100\"/>";
        NetSDK_TemperatureHumilityAlarm th = (NetSDK_TemperatureHumilityAlarm) NetSDK_TemperatureHumilityAlarm.fromXML(climate);
        // A negative limit must parse to an int and be written back as "-5".
        assertEquals(-5, th.temp_lower_limit);
        assertSameXml(climate, th.toXMLString());

        // Day 1 has two spans in order and day 2 has none, so span order and empty days must both
        // survive.
        String record = "<RecordConfig><common LocalEnable=\"1\"/><scheduleRecord LocalStore=\"1\"><EnableTimeList>"
                + "<Workday Day=\"1\"><TimeSpan StartTime=\"08:00:00\" EndTime=\"12:00:00\"/>"
                + "<TimeSpan StartTime=\"14:00:00\" EndTime=\"18:00:00\"/></Workday><Workday Day=\"2\"/></EnableTimeList>"
                + "</scheduleRecord><motionDetectRecord LocalStore=\"0\"/></RecordConfig>";
        assertSameXml(record, ((NetSDK_RecordConfig) NetSDK_RecordConfig.fromXML(record)).toXMLString());
    }

    @Test
    public void networkAudioAndTimeConfigsAreWrittenBackWhole() throws Exception {
        // EncryptType is wep, but the wpa key must still be kept, including the space inside it.
        String wifi = "<Wifi Enable=\"1\" DHCP=\"0\" ESSID=\"home\"><encrypt Enable=\"1\" EncryptType=\"wep\">"
                + "<wep KeyValue=\"12345\"/><wpa KeyValue=\"secret pw\"/></encrypt></Wifi>";
        assertSameXml(wifi, ((NetSDK_Wifi_Config) new NetSDK_Wifi_Config().fromXML(wifi)).toXMLString());

        // The empty wep element must be written back, not dropped.
        String ap = "<WifiAP Enable=\"1\" ESSID=\"cam-ap\"><encrypt Enable=\"1\" EncryptType=\"wpa\"><wep/>"
                + "<wpa KeyValue=\"12345678\"/></encrypt></WifiAP>";
        assertSameXml(ap, ((NetSDK_WIFIApConfig) new NetSDK_WIFIApConfig().fromXML(ap)).toXMLString());

        String audio = "<AudioParam Volume=\"60\" VolumePlay=\"80\" Amplify=\"1\"/>";
        NetSDK_AUDIO_PARAM_EXTEND au = (NetSDK_AUDIO_PARAM_EXTEND) new NetSDK_AUDIO_PARAM_EXTEND().fromXML(audio);
        // This class is compared through getCaptureXMLString rather than toXMLString.
        assertSameXml(audio, au.getCaptureXMLString());

        String time = "<TimeConfig TimeZone=\"60\" DSTEnable=\"0\"/>";
        // The default zone is process-wide, so it is saved here and restored in finally for later
        // tests.
        TimeZone phone = TimeZone.getDefault();
        try {
            // Berlin is UTC+1 in winter, so the camera's TimeZone value of 60 minutes matches the
            // phone.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            NetSDK_TimeZone_DST_Config tz = (NetSDK_TimeZone_DST_Config) new NetSDK_TimeZone_DST_Config().fromXML(time);
            // This turns DSTEnable from "0" to "1" and fills the DST fields from the phone's rule.
            tz.initLocalSummerTimeToConfig();
            // the phone's rule: last Sunday of March to last Sunday of October, 02:00 winter time
            Element sent = dom(tz.toXMLString());
            assertEquals("60", sent.getAttribute("TimeZone"));
            assertEquals("1", sent.getAttribute("DSTEnable"));
            assertEquals("60", sent.getAttribute("DSTOffset"));
            // The last Sunday of March always falls on the 25th to 31st, so the pattern fits any
            // year.
            assertTrue(sent.getAttribute("DSTStartTime").matches("03-(2[5-9]|3[01]) 02:00"));
            assertTrue(sent.getAttribute("DSTEndTime").matches("10-(2[5-9]|3[01]) 02:00"));
        } finally {
            // This runs even when an assertion fails, so other tests keep the original zone.
            TimeZone.setDefault(phone);
        }
    }
}
