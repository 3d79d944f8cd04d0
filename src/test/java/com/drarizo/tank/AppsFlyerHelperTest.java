/*
 * Drives AppsFlyerHelper after a launcher start and reads the lines Robolectric's ShadowLog
 * records under the AppsFlyer tag to see which tracking calls it made and with what data. A
 * LocalStorage over the helper's event file lets tests backdate stored days, so once-a-day and
 * next-day events can be tested without waiting.
 */
package com.drarizo.tank;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.syvitia.util.LocalStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerHelperTest {
    private final AppsFlyerHelper appsFlyer = AppsFlyerHelper.getInstance();
    private LocalStorage flags;

    @Before
    public void startGame() {
        Application app = Robolectric.buildActivity(MainActivity.class).setup().get().getApplication();
        appsFlyer.Initialize("dev-key", null, app);
        // Opens the file name the helper keeps its flags in, so a write here changes what the
        // helper reads on its next check.
        flags = new LocalStorage(app, "appsflyer_event_file");
    }

    private static List<String> sent() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * Calendar rolls the month and year as needed, so one day back from the first of a month still
     * gives a valid yyyyMMdd int.
     */
    private static int daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime()));
    }

    @Test
    public void initializeTracksTheGameAndEventsCarryTheirValues() {
        // Changing the game id sends setCustomerUserId again, and the events after it carry the
        // new id as user.
        appsFlyer.SetGameID("1071020202");
        appsFlyer.LogEvent("TUTORIAL");
        appsFlyer.LogEvent("LEVEL", "level", "3", "tank", "t34");
        appsFlyer.LogEvent("BUY", "a", "1", "b", "2", "c", "3", "d", "4");
        String user = "{\"g_id\":\"1071010202\"}";
        // There is no ShadowLog.clear in this test, so the init, customer id and startTracking
        // lines from @Before come first, still with the id chosen at start.
        assertEquals(Arrays.asList("init dev-key", "setCustomerUserId " + user, "startTracking com.drarizo.tank user " + user,
                "setCustomerUserId {\"g_id\":\"1071020202\"}",
                "trackEvent TUTORIAL {} user {\"g_id\":\"1071020202\"}",
                "trackEvent LEVEL {level=3, tank=t34} user {\"g_id\":\"1071020202\"}",
                "trackEvent BUY {a=1, b=2, c=3, d=4} user {\"g_id\":\"1071020202\"}"), sent());
    }

    @Test
    public void signUpAndLaunchAreSentOnceAndDayTwoOnlyOnTheNextDay() {
        ShadowLog.clear();
        appsFlyer.SignUp("10001", true);
        appsFlyer.SignUp("10001", true);
        appsFlyer.CheckLaunch("10001", true);
        appsFlyer.CheckLaunch("10001", true);
        appsFlyer.CheckDayTwoRetention("10001", true);
        appsFlyer.CheckDayTwoRetention("10001", true);
        // Only SIGN_UP and one IGG_LAUNCH are sent: a repeat on the same day sends nothing, and
        // day-two retention needs a first day that is earlier than today.
        assertEquals(2, sent().size());

        // Backdating the last launch by one day makes the next CheckLaunch count as a launch on a
        // new day.
        flags.writeInt("LastLaunchDay", daysAgo(1));
        appsFlyer.CheckLaunch("10001", true);
        // With the first day set to yesterday, the first check sends DAY2_RETENTION and the second
        // finds it already sent.
        flags.writeInt("DayOneTime", daysAgo(1));
        appsFlyer.CheckDayTwoRetention("10001", true);
        appsFlyer.CheckDayTwoRetention("10001", true);
        String user = " user {\"g_id\":\"1071010202\"}";
        assertEquals(Arrays.asList("trackEvent SIGN_UP {userid=10001}" + user, "trackEvent IGG_LAUNCH {userid=10001}" + user,
                "trackEvent IGG_LAUNCH {userid=10001}" + user, "trackEvent DAY2_RETENTION {userid=10001}" + user), sent());

        // back first on the third day: no day-two retention, then or later
        flags.writeInt("DayOneTime", daysAgo(2));
        flags.writeBoolean("DayTwoFlag", false);
        ShadowLog.clear();
        appsFlyer.CheckDayTwoRetention("10001", true);
        appsFlyer.CheckDayTwoRetention("10001", true);
        assertEquals(0, sent().size());
    }
}
