/*
 * Checks that one reused parser turns each cloud-info JSON reply into a result code and a
 * per-device list.
 */
package com.quarotec.androidp2pclientwithlt.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Cloud tab reads each device's plan from this parser. */
@RunWith(RobolectricTestRunner.class)
public class LTGetCloudInfoResponseParserTest {

    @Test
    public void readsFirstEntryOfEachDeviceAndMapsNoPlanToSuccess() {
        LTGetCloudInfoResponseParser parser = new LTGetCloudInfoResponseParser();
        parser.parseJson("{\"re\":\"1\",\"stodevlist\":{\"a\":[{\"devno\":\"CAM1\",\"status\":\"1\",\"exptime\":\"2027-01-01 00:00:00\"}],"
                + "\"b\":[],\"c\":[{\"devno\":\"CAM2\",\"status\":\"0\"}]}}");
        assertEquals("1", parser.re);
        // Array "b" is empty and adds no device, so only "a" and "c" are counted.
        assertEquals(2, parser.devicesList.size());
        assertEquals("2027-01-01 00:00:00", parser.devicesList.get(0).exptime);
        // CAM2 has no exptime key, so its expiry reads as "".
        assertEquals("", parser.devicesList.get(1).exptime);

        parser.parseJson("{\"re\":\"6\"}");
        // Result 6 maps to success "1", and the previous reply's devices are not kept.
        assertEquals("1", parser.re);
        assertTrue(parser.devicesList.isEmpty());

        parser.parseJson("not json");
        // Unparseable text gives result "2".
        assertEquals("2", parser.re);
    }
}
