/*
 * Tests what the DRARIZO SDK does when MainActivity launches. It builds a device register id and
 * stores it in IGGDeviceStorage, restores it on a later launch, and rewrites an old key=value id
 * as JSON when a session is restored. It also checks that setGameId notifies observers. launch
 * counts "SDK initialized" lines under the MainActivity tag before setup and waits for one more.
 * Because the log keeps earlier lines, each launch waits for its own initialization. The shared
 * instance outlives launches, so its in-memory id is cleared first.
 */
package com.drarizo.tank;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.IGGDeviceStorage;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.DRARIZOConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
    /**
     * The same shared instance the app uses, so its state is what the launches produce.
     */
    private final DRARIZO sdk = DRARIZO.sharedInstance();

    @Before
    public void forgetLastStart() {
        // With the in-memory id gone, each launch has to build or restore it itself.
        sdk.setDeviceRegisterId(null);
    }

    /** Launches the app and waits for DRARIZO.initialize to reach finish(); returns the device id. */
    private String launch() throws InterruptedException {
        // For example, with one earlier line logged, the wait below ends when the count reaches
        // two.
        int finished = finishes();
        Robolectric.buildActivity(MainActivity.class).setup();
        Wait.until(() -> finishes() > finished);
        return sdk.getDeviceRegisterId().toJson();
    }

    private static int finishes() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            // startsWith lets lines with extra detail after the prefix still count.
            n += item.msg.startsWith("SDK initialized") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void launchMakesAndStoresTheDeviceIdAndALaterLaunchRestoresIt() throws Exception {
        String deviceId = launch();
        Application app = RuntimeEnvironment.getApplication();
        // A fresh id holds is_emulator false and the advertising id, in that key order.
        assertEquals("{\"is_emulator\":false,\"gaid\":\"" + AdvertisingIdClient.getAdvertisingIdInfo(app).getId() + "\"}", deviceId);
        assertEquals(deviceId, new IGGDeviceStorage(app).currentDeviceUID());
        assertEquals(GameIDController.GetGameID(), sdk.getGameId());

        // Clearing only memory forces the second launch to read the stored id back.
        sdk.setDeviceRegisterId(null);
        assertEquals(deviceId, launch());
    }

    @Test
    public void aRestoredSessionKeepsItsStoredDeviceIdInTheNewFormat() throws Exception {
        launch();
        // a logged-in member and a device id stored in the old key=value form
        IGGSession.quickCreate(DRARIZOConstant.IGGLoginType.GUEST, "10001", "access-key", false, "", null, null);
        // Overwrites the stored id with the old comma-separated key=value form.
        new IGGDeviceStorage(RuntimeEnvironment.getApplication()).setDeviceUID("uuid=old-uuid,gaid=old-gaid");

        // The old pairs become JSON fields after is_emulator, keeping uuid before gaid.
        assertEquals("{\"is_emulator\":false,\"uuid\":\"old-uuid\",\"gaid\":\"old-gaid\"}", launch());
        // The converted form is also written back to storage.
        assertEquals(sdk.getDeviceRegisterId().toJson(), new IGGDeviceStorage(RuntimeEnvironment.getApplication()).currentDeviceUID());
    }

    @Test
    public void setGameIdTellsTheObservers() {
        List<String> told = new ArrayList<>();
        sdk.addValueObservor((key, value) -> told.add(key + "=" + value));
        sdk.setGameId(GameIDController.GameID_TC);
        // Exactly one notification, formatted as key=value.
        assertEquals("[gameId=" + GameIDController.GameID_TC + "]", told.toString());
    }
}
