/*
 * Tests the conversion event reporter against the local game server. Installation and sign-up
 * reports finish without error, and a sign-up for an id that is not numeric throws at once instead
 * of reaching the callback.
 */
package com.syvitia.sdk.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.drarizo.server.GameServer;
import com.drarizo.tank.MainActivity;
import com.drarizo.tank.Wait;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.error.IGGException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IGGAdwordsEventReporterTest {
    @Test
    public void installationAndSigningUpAreReportedAndANonNumericIdIsRefused() throws Exception {
        GameServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        IGGAdwordsEventReporter reporter = new IGGAdwordsEventReporter(DRARIZOConstant.IGGIDC.SND);
        IGGException[] finished = new IGGException[2];

        reporter.reportInstallation(exception -> finished[0] = exception);
        reporter.reportSigningUp("20002", exception -> finished[1] = exception);
        Wait.until(() -> finished[0] != null && finished[1] != null);
        assertTrue(finished[0].isNone());
        assertTrue(finished[1].isNone());

        try {
            // The call is expected to throw before any callback runs. fail() throws
            // AssertionError, which is an Error that catch (Exception) lets through, so the test
            // still fails if nothing is thrown.
            reporter.reportSigningUp("tanker", exception -> fail());
            fail();
        } catch (Exception e) {
            assertEquals("IGGId must be a numeric type", e.getMessage());
        }
    }
}
