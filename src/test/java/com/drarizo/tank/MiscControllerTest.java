/*
 * Tests MiscController: its four link methods must start ACTION_VIEW intents on the activity given
 * to init, and its crash-reporting methods must log formatted lines under the "Crashlytics" tag.
 * The link test starts GameServer and sets up MainActivity before calling init. Only then does it
 * make the link calls and drain the activity's started intents.
 */
package com.drarizo.tank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.drarizo.server.GameServer;
import com.syvitia.sdk.IGGURLBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiscControllerTest {
    @Test
    public void eachLinkOpensItsPageInAViewer() throws Exception {
        // The base URL returned here is checked at the end as the prefix of the live-chat link.
        String server = GameServer.start();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MiscController misc = MiscController.getInstance();
        misc.init(activity);
        IGGURLBundle urls = IGGURLBundle.sharedInstance();

        misc.LoginLiveChat();
        misc.PaymentLiveChat();
        misc.GameForum();
        misc.GameService();

        List<String> opened = new ArrayList<>();
        // Intents come back newest first, so the order read is service, forum, payment, livechat.
        // Inserting each at index 0 turns that back into livechat, payment, forum, service, the
        // order of the calls.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            opened.add(0, intent.getDataString()); // the latest comes first
        }
        assertEquals(Arrays.asList(urls.livechatURL(), urls.paymentLivechatURL(), urls.forumURL(), urls.serviceURL()), opened);
        // Index 0 is the live-chat link, so it must be the server base plus the chat path and the
        // game id.
        assertEquals(server + "/livechat/chat?g_id=" + GameIDController.GetGameID(), opened.get(0));
    }

    @Test
    public void crashReportingCallsReachCrashlyticsWithTheirValues() {
        // No init here: the crash-reporting calls need no activity.
        MiscController misc = MiscController.getInstance();
        misc.CrashlyticsSendKeyAndValue("level", "12");
        misc.CrashlyticsSendLog("boss fight", true, "Battle");
        misc.CrashlyticsSendLog("menu opened", false, "Info");
        misc.CrashlyticsSetUserIdentifier("10001");
        misc.CrashlyticsSendLogException("tank stuck");

        List<String> reported = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            reported.add(item.msg);
        }
        // With the flag true a log line gets a 3 and the tag before the text; with false it is the
        // bare text. The exception call wraps its text in java.lang.Exception.
        assertEquals(Arrays.asList("setString level=12", "log 3 Battle: boss fight", "log menu opened",
                "setUserIdentifier 10001", "logException java.lang.Exception: tank stuck"), reported);
    }
}
