/*
 * Robolectric tests of IGGMobileDeviceService against the local game server, signed in as guest
 * 10002 before each test. Every call reports through the shared one-slot result array. await waits
 * for that slot, takes its value and clears it so the next call can be waited on. PushEndpoints
 * exposes what the server stored, so the tests check each call's effect as well as its answer, and
 * they check error codes for refusals and for an unreachable server.
 */
package com.syvitia.sdk.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarizo.server.GameServer;
import com.drarizo.server.PushEndpoints;
import com.drarizo.tank.MainActivity;
import com.drarizo.tank.Wait;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.bean.IGGMobileDeviceInfo;
import com.syvitia.sdk.error.IGGException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class IGGMobileDeviceServiceTest {
    /**
     * Shared by all calls in a test; each call is awaited before the next starts.
     */
    private final IGGMobileDeviceService service = new IGGMobileDeviceService();
    private final IGGException[] result = new IGGException[1];

    @Before
    public void signIn() throws Exception {
        GameServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Guest session for IGG id 10002, the id the server is expected to record below.
        IGGSession.quickCreate(DRARIZOConstant.IGGLoginType.GUEST, "10002", "access-key", false, "", null, null);
    }

    private IGGException await() throws InterruptedException {
        // A success must also arrive as a non-null exception, since the wait is on this slot
        // alone.
        Wait.until(() -> result[0] != null);
        IGGException exception = result[0];
        // Cleared so the next await does not return this same answer at once.
        result[0] = null;
        return exception;
    }

    @Test
    public void messageTypesUserDeviceUpdateAndMessageMarksReachTheServer() throws Exception {
        String gameId = DRARIZO.sharedInstance().getGameId();
        String[][] types = new String[1][];
        service.loadMessageTypes((exception, loaded) -> {
            types[0] = loaded;
            result[0] = exception;
        });
        assertTrue(await().isNone());
        // The server's message types in the order it lists them.
        assertArrayEquals(new String[]{"system", "activity", "battle"}, types[0]);

        service.updateUser("system,battle", exception -> result[0] = exception);
        assertTrue(await().isNone());
        // The user record, keyed by game id and IGG id, keeps the chosen types under mt_ids.
        assertEquals("system,battle", PushEndpoints.user(gameId, "10002").get("mt_ids"));

        service.registerDevice("GCM", "token-a", "", "10002", "", exception -> result[0] = exception);
        assertTrue(await().isNone());
        service.updateRegisterDevice(new IGGMobileDeviceInfo("token-a"), "token-b", "10002", exception -> result[0] = exception);
        assertTrue(await().isNone());
        // Updating the registration moves it from token-a to token-b rather than adding a second
        // device.
        assertNull(PushEndpoints.device("token-a"));
        assertEquals("10002", PushEndpoints.device("token-b").get("iggid"));

        service.markMessage("q9", IGGMobileDeviceService.MESSAGE_STATE_OFFLINE_READ, exception -> result[0] = exception);
        assertTrue(await().isNone());
        // MESSAGE_STATE_OFFLINE_READ reaches the server as "3".
        assertEquals("3", PushEndpoints.mark("q9"));
    }

    @Test
    public void refusalsMapToTheServicesOwnCodes() throws Exception {
        // Each refusal comes back with a code of its own method: 210702 for updating an unknown
        // token, 211102 for unregistering one, 211203 for marking with the unknown state "9".
        service.updateRegisterDevice(new IGGMobileDeviceInfo("never-registered"), "token-c", "10002", exception -> result[0] = exception);
        assertEquals("210702", await().getCode());

        service.unregisterDevice("never-registered", exception -> result[0] = exception);
        assertEquals("211102", await().getCode());

        service.markMessage("q10", "9", exception -> result[0] = exception);
        assertEquals("211203", await().getCode());
    }

    @Test
    public void messageTypesOutOfReachReachTheListenerAsAFailure() throws Exception {
        String server = System.getProperty(GameServer.SETTING);
        try (ServerSocket socket = new ServerSocket(0)) {
            // The socket closes when the try ends, so the call below is refused.
            System.setProperty(GameServer.SETTING, "http://127.0.0.1:" + socket.getLocalPort());
        }
        try {
            // Starts non-null so that the assertNull below proves the listener was given null.
            String[][] types = {{}};
            service.loadMessageTypes((exception, loaded) -> {
                types[0] = loaded;
                result[0] = exception;
            });
            assertEquals("210902", await().getCode());
            assertNull(types[0]);
        } finally {
            // Restored in finally so later tests reach the server again.
            System.setProperty(GameServer.SETTING, server);
        }
    }
}
