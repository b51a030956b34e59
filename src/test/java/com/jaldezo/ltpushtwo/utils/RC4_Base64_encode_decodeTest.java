/*
 * Checks that encoderJson gives Base64 text that hides the JSON, and that decoderJson turns that
 * text back into the same JSON, non-ASCII name included.
 */
package com.jaldezo.ltpushtwo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RC4_Base64_encode_decodeTest {
    @Test
    public void encodedJsonDecodesToTheSameJson() {
        String json = "{\"act_type\":\"register\",\"dev_list\":[{\"gid\":\"GID0001\",\"gid_name\":\"客厅\",\"switch_state\":\"1\"}]}";
        String encoded = RC4_Base64_encode_decode.encoderJson(json);
        assertTrue(encoded.matches("[A-Za-z0-9+/]+=*"));
        // Undoing only the Base64 layer must not reveal the act_type value, which shows the
        // encoding does more than Base64.
        assertFalse(new String(java.util.Base64.getDecoder().decode(encoded)).contains("register"));
        assertEquals(json, RC4_Base64_encode_decode.decoderJson(encoded));
    }
}
