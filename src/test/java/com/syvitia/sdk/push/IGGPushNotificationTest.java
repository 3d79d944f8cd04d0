/*
 * Tests push registration for the GCM and FCM variants against the local game server. Each test
 * signs a guest in and starts a shared push instance with stateReceiver registered. It then checks
 * the broadcast states, the token saved in the push profile and the device record PushEndpoints
 * holds for that token. In these tests state 1 follows each registration, 2 the unregistration and
 * -1 a registration that could not reach the server.
 */
package com.syvitia.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarizo.server.GameServer;
import com.drarizo.server.PushEndpoints;
import com.drarizo.tank.GameIDController;
import com.drarizo.tank.MainActivity;
import com.drarizo.tank.Wait;
import com.google.firebase.iid.FirebaseInstanceId;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.account.IGGSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IGGPushNotificationTest {
    /**
     * Every state broadcast, in the order received; 0 would mean the extra was missing.
     */
    private final List<Integer> states = new ArrayList<>();
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            states.add(intent.getIntExtra(IGGBasePushNotification.IGG_PUSH_SERVICE_STATE_EXTRA_KEY, 0));
        }
    };
    private Application app;
    private IGGBasePushNotification push;

    @Before
    public void signIn() throws Exception {
        GameServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        // Creates a guest session for IGG id 10001, the same id later passed to initialize.
        IGGSession.quickCreate(DRARIZOConstant.IGGLoginType.GUEST, "10001", "access-key", false, "", null, null);
    }

    @After
    public void signOut() throws Exception {
        // Uninitialized after every test, even one that already did so, so that the shared
        // instance is stopped before the next test.
        push.uninitialize();
        // the shared instance holds this test's application
        Field instance = push.getClass().getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field makes the next sharedInstance() call build a new instance for
        // the next test's application.
        instance.set(null, null);
    }

    private void start(IGGBasePushNotification push) {
        this.push = push;
        // The receiver is registered before initialize so the first state broadcast is not missed.
        push.registerReceiver(stateReceiver);
        push.initialize("10001");
    }

    private void awaitStates(Integer... expected) throws InterruptedException {
        // Waits for at least as many states as expected, then compares the whole list, so an extra
        // state also fails the test.
        Wait.until(() -> states.size() >= expected.length);
        assertEquals(java.util.Arrays.asList(expected), states);
    }

    private String storedToken() {
        return new IGGPushNotificationProfile(app).currentRegId();
    }

    @Test
    public void gcmRegistersReRegistersForANewGameIdAndUnregisters() throws Exception {
        start(IGGGCMPushNotification.sharedInstance());
        awaitStates(1);
        // The token the push profile saved is the key of the device record on the server.
        String token = storedToken();
        Map<String, String> device = PushEndpoints.device(token);
        assertEquals("GCM", device.get("d_type"));
        assertEquals("10001", device.get("iggid"));
        assertEquals(GameIDController.GetGameID(), device.get("g_id"));

        // Changing the game id makes the instance register again, giving a second state 1 and
        // moving the record to the new game id.
        DRARIZO.sharedInstance().setGameId(GameIDController.GameID_TC);
        awaitStates(1, 1);
        assertEquals(GameIDController.GameID_TC, PushEndpoints.device(token).get("g_id"));

        push.uninitialize();
        awaitStates(1, 1, 2);
        // Unregistering removes the server record and leaves the saved token empty.
        assertNull(PushEndpoints.device(token));
        assertEquals("", storedToken());
    }

    @Test
    public void aRegistrationThatCannotReachTheServerIsBroadcastAsAFailure() throws Exception {
        int closedPort;
        // The socket is closed at once, so nothing listens on that port and the registration
        // cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String server = System.getProperty(GameServer.SETTING);
        System.setProperty(GameServer.SETTING, "http://127.0.0.1:" + closedPort);
        try {
            start(IGGGCMPushNotification.sharedInstance());
            awaitStates(-1);
            assertEquals("", storedToken());
        } finally {
            // The previous server setting is put back for the other tests.
            System.setProperty(GameServer.SETTING, server);
        }
    }

    @Test
    public void aNewFcmTokenReplacesTheRegisteredOne() throws Exception {
        start(IGGFCMPushNotification.sharedInstance());
        awaitStates(1);
        String first = FirebaseInstanceId.getInstance().getToken();
        assertEquals("FCM", PushEndpoints.device(first).get("d_type"));

        // the platform starts the app's token service with the new token
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
        // Checks that the manifest routes the token refresh intent to IGGFCMInstanceIDService
        // before the service is started directly.
        assertEquals(IGGFCMInstanceIDService.class.getName(), app.getPackageManager().resolveService(refresh, 0).serviceInfo.name);
        // Starting the service gets the new token and registers it, giving the second state 1.
        Robolectric.buildService(IGGFCMInstanceIDService.class, refresh).create().startCommand(0, 1);
        awaitStates(1, 1);

        String second = FirebaseInstanceId.getInstance().getToken();
        assertNotEquals(first, second);
        assertEquals(second, storedToken());
        // The new record keeps the old token under d_old_regid, and the old record is gone.
        assertEquals(first, PushEndpoints.device(second).get("d_old_regid"));
        assertNull(PushEndpoints.device(first));
    }
}
