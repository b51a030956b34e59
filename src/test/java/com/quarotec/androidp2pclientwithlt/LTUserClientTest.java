/*
 * Runs the account client against a local cloud server on a free port. Every test starts with one
 * registered account and an EventBus subscriber that queues each posted EventMsg. The client works
 * asynchronously, so each test calls a client method and then blocks in await until the event code
 * for that operation arrives. Login is checked for the global login state it sets and the device
 * list it rebuilds. Failed login and registration are checked for their reason numbers.
 */
package com.quarotec.androidp2pclientwithlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quarotec.androidp2pclientwithlt.model.LTLoginAndDeviceListModel;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ltcloud.LTCloudServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account rules the account and device jobs rest on, against the cloud server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LTUserClientTest {
    private LTCloudServer server;
    private final BlockingQueue<EventMsg> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = new LTCloudServer().start(0);
        // The client's server address is a static field, so each test redirects it to this run's
        // server before any request.
        LTUserClient.SERVER_URL = server.url() + "api/";
        server.createAccount("alice", "abc12", "pet?", "cat");
        // Registering before any client call makes sure no result event is posted before the queue
        // listens.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering stops EventBus from feeding this instance's queue during later tests.
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /**
     * POSTING delivers on whatever thread posts, so results posted from the client's worker
     * threads arrive without a running looper.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(EventMsg msg) {
        events.add(msg);
    }

    /**
     * Skips unrelated events and returns the body of the first one with the given code. Each poll
     * waits up to 10 s, so the test fails only after 10 s with no event at all.
     */
    private EventMsg.SuccessOrNot await(int code) throws InterruptedException {
        for (EventMsg m; (m = events.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (m._msg_type == code) return (EventMsg.SuccessOrNot) m._msg_body;
        }
        throw new AssertionError("no event " + code);
    }

    @Test
    public void loginFillsTheDeviceListAndSetsTheLoginGlobalsBeforeItsResult() throws Exception {
        server.bindDevice("alice", "CAM1", "Hall-Home", "admin", "123456");
        // A device the server does not list; its absence after login shows the list is replaced,
        // not merged.
        DeviceManager.getInstance().addDevice("GONE1", "Old", "admin", "x", "", new LTLoginAndDeviceListModel.DListItem());

        LTUserClient.getInstance().LoginAccount("alice", "abc12", false, -1);

        assertTrue(await(8194).result);
        // Type 0 is the account login, the same value StartApp stores for its "account" mode.
        assertEquals(0, GlobalData.last_login_type);
        assertEquals("alice", GlobalData.loginUserName);
        assertEquals("abc12", GlobalData.loginPassword);
        assertTrue(LTUserClient.loginReqSend);
        DeviceManager.Device cam = DeviceManager.getInstance().findDeviceFromUid("CAM1");
        assertNotNull(cam);
        // Only the part after the hyphen of "Hall-Home" ends up as the area name.
        assertEquals("Home", cam.areaName);
        assertEquals("admin", cam.username);
        assertEquals("123456", cam.password);
        assertFalse(cam.sharedByOther);
        assertEquals("CAM1", cam.thisDevServerInfo.devno);
        assertNull(DeviceManager.getInstance().findDeviceFromUid("GONE1"));
    }

    @Test
    public void aWrongPasswordFailsWithReason2() throws Exception {
        LTUserClient.getInstance().LoginAccount("alice", "wrong1", false, -1);

        EventMsg.SuccessOrNot r = await(8194);
        assertFalse(r.result);
        assertEquals(2, r.reason);
    }

    @Test
    public void registeringAnExistingUserFailsWithReason4() throws Exception {
        LTUserClient.getInstance().RegisterNewAccount("alice", "other1", "q", "a");

        EventMsg.SuccessOrNot r = await(8193);
        assertFalse(r.result);
        assertEquals(4, r.reason);
    }
}
