/*
 * Tests that the logger posts a login log and an ad log for the current guest session to the local
 * game server. It also checks that a refused ad log comes back with a mapped code on top of the
 * server's own code. Each callback stores its exception in its own slot, and the test polls until
 * all three are filled.
 */
package com.syvitia.sdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarizo.server.GameServer;
import com.drarizo.tank.MainActivity;
import com.drarizo.tank.Wait;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IGGLoggerTest {
    @Test
    public void theLoginLogAndTheAdLogAreWrittenForTheCurrentSession() throws Exception {
        GameServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Makes a guest session for id 10001 current, because the logs are written for the session
        // in place.
        IGGSession.quickCreate(DRARIZOConstant.IGGLoginType.GUEST, "10001", "access-key", false, "", null, null);
        IGGLogger logger = new IGGLogger(DRARIZOConstant.IGGIDC.SND);
        IGGException[] finished = new IGGException[3];

        logger.loginLog("spring-campaign", "google", exception -> finished[0] = exception);
        logger.adLog("admob", "ad-42", exception -> finished[1] = exception);
        // the server refuses an ad log without the ad id
        logger.adLog("admob", "", exception -> finished[2] = exception);
        Wait.until(() -> finished[0] != null && finished[1] != null && finished[2] != null);

        assertTrue(finished[0].isNone());
        assertTrue(finished[1].isNone());
        // The refusal surfaces as 270201, and the server's own code 1 is kept as the underlying
        // exception.
        assertEquals("270201", finished[2].getCode());
        assertEquals("1", finished[2].getUnderlyingException().getCode());
    }
}
