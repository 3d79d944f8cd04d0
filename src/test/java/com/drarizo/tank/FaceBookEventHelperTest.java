/*
 * Drives FaceBookEventHelper from a launched activity and compares the lines Robolectric's
 * ShadowLog records under the AppEventsLogger and FacebookSdk tags with the expected calls and
 * parameters.
 */
package com.drarizo.tank;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceBookEventHelperTest {
    private FaceBookEventHelper helper;

    @Before
    public void startGame() {
        helper = new FaceBookEventHelper(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static List<String> logged() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void eventsReachLoggerWithTheirValues() {
        helper.SetAutoLogAppEventsEnabled(true);
        helper.Purchase(4.99, "USD");
        // Spending credits becomes the fb_mobile_spent_credits event, with the amount as a double
        // value (20 gives 20.0) and the three arguments as content, content id and content type.
        helper.SpendCreditsEvent("gold", "g1", "coin", 20);
        helper.LogEvent("open");
        helper.LogEvent("level", "fb_level", "3");
        // The expected text lists the keys in sorted order, fb_content_id before fb_success, not
        // in call order, so the assertion depends on that ordering.
        helper.LogEvent("tutorial", "fb_success", "1", "fb_content_id", "t1");
        helper.LogEvent("e3", "a", "1", "b", "2", "c", "3");
        helper.LogEvent("e4", "a", "1", "b", "2", "c", "3", "d", "4");

        assertEquals("setAutoLogAppEventsEnabled true", ShadowLog.getLogsForTag("FacebookSdk").get(0).msg);
        assertEquals(Arrays.asList(
                "logPurchase 4.99 USD",
                "logEvent fb_mobile_spent_credits 20.0 {fb_content=gold, fb_content_id=g1, fb_content_type=coin}",
                "logEvent open",
                "logEvent level {fb_level=3}",
                "logEvent tutorial {fb_content_id=t1, fb_success=1}",
                "logEvent e3 {a=1, b=2, c=3}",
                "logEvent e4 {a=1, b=2, c=3, d=4}"), logged());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownCurrencyCodeFails() {
        // GOLD is not a currency code the platform knows, so the purchase fails with
        // IllegalArgumentException.
        helper.Purchase(1, "GOLD");
    }

    @Test(expected = NumberFormatException.class)
    public void successFlagMustBeANumber() {
        // The fb_success value is converted to a number, so non-numeric text fails.
        helper.LogEvent("tutorial", "fb_success", "yes");
    }
}
