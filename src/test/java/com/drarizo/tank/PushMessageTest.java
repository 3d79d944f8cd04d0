/*
 * Tests how a cloud push message is handled depending on whether MainActivity is in the
 * foreground. deliver plays the platform's part: it broadcasts RECEIVE to the app's own package
 * and idles the main looper so the manifest receiver runs. It then builds and starts whatever
 * service that receiver started. Tests inspect three results: the notifications
 * NotificationManager holds, the newest "action.IGGNotification_message_rceiver" broadcast, and
 * the mark PushEndpoints records per message id. The background expects "2", the foreground "5".
 * Every test starts GameServer and sets up MainActivity; background cases pause and stop the
 * activity before delivering.
 */
package com.drarizo.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.drarizo.server.GameServer;
import com.drarizo.server.PushEndpoints;
import com.syvitia.sdk.DRARIZO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    /**
     * Kept so a test can pause and stop the game to put it in the background.
     */
    private ActivityController<MainActivity> game;
    private Application app;

    @Before
    public void startGame() throws Exception {
        GameServer.start();
        game = Robolectric.buildActivity(MainActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
    }

    /** The platform hands a cloud message to the app: the manifest's receiver, then the service it starts. */
    @SuppressWarnings("unchecked")
    private void deliver(String text, String qid) throws Exception {
        // setPackage limits the broadcast to this app's receivers; every delivery carries
        // m_display "1".
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("msg", text).putExtra("m_qid", qid).putExtra("m_display", "1"));
        // The broadcast is only dispatched when the main looper runs, so without this no receiver
        // would have started a service yet.
        shadowOf(Looper.getMainLooper()).idle();
        // If the receiver started no service this is null, and the next line fails with a
        // NullPointerException.
        Intent event = shadowOf(app).getNextStartedService();
        // The service class is taken from the intent's component, so deliver works with whatever
        // service the manifest receiver names.
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(event.getComponent().getClassName());
        // create then startCommand with flags 0 and start id 1 runs the service's start handling
        // once, as the platform would.
        Robolectric.buildService(service, event).create().startCommand(0, 1);
    }

    private List<Notification> notifications() {
        // Holds every notification posted so far in this test, in no asserted order.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private Intent lastMessageBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Scans from the end so the newest matching broadcast wins; returns null if none was sent,
        // which makes a caller's getStringExtra throw.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("action.IGGNotification_message_rceiver".equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    @Test
    public void inTheBackgroundAMessageIsPostedWithTheAppsNameAndIconAndBroadcast() throws Exception {
        game.pause().stop();
        deliver("Your tanks are repaired", "q1");

        Notification notification = notifications().get(0);
        assertEquals("Tank", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your tanks are repaired", notification.extras.getString(Notification.EXTRA_TEXT));
        // The small icon must be the push drawable resource.
        assertEquals(R.drawable.push, notification.getSmallIcon().getResId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent carries the queue id as "messageId", so opening the game can tell which
        // message was tapped.
        assertEquals("q1", tap.getStringExtra("messageId"));

        Intent broadcast = lastMessageBroadcast();
        assertEquals("Your tanks are repaired", broadcast.getStringExtra("msg"));
        assertEquals("q1", broadcast.getStringExtra("m_qid"));
        // Backgrounded delivery broadcasts state "2".
        assertEquals("2", broadcast.getStringExtra("m_state"));
        assertEquals(app.getPackageName(), broadcast.getPackage());
        // The server-side mark is set asynchronously, so it is polled instead of read once.
        Wait.until(() -> "2".equals(PushEndpoints.mark("q1")));
    }

    @Test
    public void tappingAnOlderNotificationOpensItsOwnMessage() throws Exception {
        game.pause().stop();
        deliver("Base under attack", "q6");
        deliver("Repairs done", "q7");

        // Notifications are matched by text, not position. Each tap intent must still hold its own
        // id, so the second message cannot overwrite the first's intent.
        for (Notification notification : notifications()) {
            String text = notification.extras.getString(Notification.EXTRA_TEXT);
            assertEquals("Base under attack".equals(text) ? "q6" : "q7",
                    shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("messageId"));
        }
        // Two deliveries give two separate notifications, not one replaced.
        assertEquals(2, notifications().size());
    }

    @Test
    public void inTheForegroundAMessageIsMarkedOnlineAndNotPosted() throws Exception {
        // Without pause and stop the activity is still resumed from setup, so this is the
        // foreground case.
        deliver("Attack at dawn", "q2");

        // A foreground message is marked "5" instead of "2".
        Wait.until(() -> "5".equals(PushEndpoints.mark("q2")));
        assertTrue(notifications().isEmpty());
        assertEquals("q2", lastMessageBroadcast().getStringExtra("m_qid"));
    }

    @Test
    public void aCrmMessageAnEmptyTextOrCustomHandlingPostsNothingAndHandsTheMessageOn() throws Exception {
        game.pause().stop();
        Bundle crm = new Bundle();
        crm.putString("msg", "Offer");
        crm.putString("m_qid", "q3");
        crm.putString("m_crm", "{\"offer\":1}");
        // This CRM message is built directly and notify is called with the flag false, the icon
        // and the title, bypassing deliver.
        IGGPushMessage.create(crm).notify(app, false, R.drawable.push, "Tank");
        // The m_crm payload is handed on unchanged in the broadcast.
        assertEquals("{\"offer\":1}", lastMessageBroadcast().getStringExtra("m_crm"));

        // An empty text is delivered through the normal path and must post nothing.
        deliver("", "q4");
        // Custom handling is switched on in the shared SDK instance before the third message only.
        DRARIZO.sharedInstance().setPushMessageCustomHandle(app, true);
        deliver("Custom", "q5");

        assertTrue(notifications().isEmpty());
        assertEquals("q5", lastMessageBroadcast().getStringExtra("m_qid"));
        // All three are still marked "2", although none was posted.
        Wait.until(() -> "2".equals(PushEndpoints.mark("q3")) && "2".equals(PushEndpoints.mark("q4"))
                && "2".equals(PushEndpoints.mark("q5")));
    }

    @Test
    public void aLocalNotificationOpensTheGame() {
        // An explicit intent to NotificationBroadcastReceiver with title and content extras, with
        // no server or service involved.
        app.sendBroadcast(new Intent(app, NotificationBroadcastReceiver.class)
                .putExtra("title", "Repairs").putExtra("content", "Your tanks are ready"));
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = notifications().get(0);
        assertEquals("Repairs", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your tanks are ready", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping this local notification starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
