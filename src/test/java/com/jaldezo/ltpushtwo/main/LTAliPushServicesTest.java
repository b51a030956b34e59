/*
 * Drives the push services singleton against a local port. Initialising succeeds with no server
 * running, and registering fails with -100 while nothing listens. Once a PushServer runs on that
 * port, register and modify both succeed and the server holds the device's latest switch state.
 * Delegate results come in on other threads and reach the test through a blocking queue.
 */
package com.jaldezo.ltpushtwo.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.jaldezo.ltpushtwo.configure.LTAliPushConfigure;
import com.jaldezo.ltpushtwo.net.BeanCollections.DeviceBean;
import com.jaldezo.pushserver.PushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LTAliPushServicesTest {
    private final BlockingQueue<String[]> results = new LinkedBlockingQueue<>();
    private final LTCallbackAliPushServicesDelegate delegate = new LTCallbackAliPushServicesDelegate() {
        @Override public void callbackExcute_succeed(String code, String result) { results.add(new String[]{"ok", code}); }
        @Override public void callbackExcute_failed(String code, String msg) { results.add(new String[]{"failed", code}); }
    };

    private String[] next() throws InterruptedException {
        // Waits up to 20 seconds, so a missing callback shows up as a timeout entry in the failed
        // assertion instead of a hang.
        String[] result = results.poll(20, TimeUnit.SECONDS);
        return result == null ? new String[]{"timeout"} : result;
    }

    private static ArrayList<DeviceBean> device(String gid, String switchState) {
        DeviceBean bean = new DeviceBean();
        bean.gid = gid;
        bean.gid_name = gid;
        bean.company_id = "anjia2018";
        bean.alarm_type = "0";
        bean.switch_state = switchState;
        return new ArrayList<>(Collections.singletonList(bean));
    }

    @Test
    public void devicesReachThePushServerAfterMinus100WhileItDoesNotAnswer() throws Exception {
        int port;
        // Binding port 0 gives a free port, which is then closed, so the first register finds
        // nothing listening there and the server can bind the same port later.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Points the push services at the chosen local port in place of the configured push
        // server.
        LTAliPushConfigure.PUSH_SERVER_URL = "http://127.0.0.1:" + port + "/ltpush";
        LTAliPushServices services = LTAliPushServices.getSingleton();
        services.initLTPush(RuntimeEnvironment.getApplication(), "1", null, delegate);
        assertArrayEquals(new String[]{"ok", "0"}, next());

        services.registerDevicesPushService(device("GID0001", "1"), delegate);
        assertArrayEquals(new String[]{"failed", "-100"}, next());

        PushServer server = PushServer.start(port);
        try {
            services.registerDevicesPushService(device("GID0001", "1"), delegate);
            assertArrayEquals(new String[]{"ok", "0"}, next());
            services.modifyDevicesPushService(device("GID0001", "0"), delegate);
            assertArrayEquals(new String[]{"ok", "0"}, next());
            // The server keys devices by the cloud push device id, and the modify with switch
            // state 0 must have replaced the 1 sent by register.
            assertEquals(Collections.singletonMap("GID0001", "0"), server.devices(PushServiceFactory.getCloudPushService().getDeviceId()));
        } finally {
            server.stop();
        }
    }
}
