package com.syvitia.sdk.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.drarizo.server.GameServer;
import com.drarizo.tank.MainActivity;
import com.drarizo.tank.Wait;
import com.syvitia.sdk.IGGNotification;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.IGGServiceURLBuilderManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the server and the program for the account tests.
 */
public final class Accounts {
    /**
     * Base URL of the running server, set by start. ums reads it for the pms prefix, so it needs
     * start first.
     */
    public static String server;

    /** Launches the app, waits until the SDK has started and points the account requests at the server. */
    public static Activity start() throws Exception {
        server = GameServer.start();
        // Counted before launch, so the wait needs a new "SDK initialized" line rather than one
        // already logged.
        int started = started();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wait.until(() -> started() > started);
        ums(server + "/cgi");
        return activity;
    }

    /** The account (UMS) prefix, as an app config hands it on. */
    public static void ums(String prefix) {
        IGGAppConfig config = new IGGAppConfig();
        // The prefix goes into the JSON unescaped, so it must not contain a quote. The pms prefix
        // always points at this server; only ums varies.
        config.setMetaData("{\"ums_rr\":{\"prefixes\":[\"" + prefix + "\"],\"mode\":\"general\"},"
                + "\"pms_rr\":{\"prefixes\":[\"" + server + "/pms\"],\"mode\":\"general\"}}");
        IGGServiceURLBuilderManager.sharedInstance().onNotification(new IGGNotification("app_config_notification", config));
    }

    /** A new guest member made for this device, logged in. */
    public static IGGSession guest() throws InterruptedException {
        Answer login = new Answer();
        IGGLogin.sharedInstance().createAndLoginWithDevice(login::set);
        // Index 1 of the callback is the session; get waits for it.
        return login.get(1);
    }

    /** The call's own code and situation, with the failed request's code underneath. */
    public static void assertMapped(String code, String situation, String underlying, IGGException exception) {
        assertEquals(code, exception.getCode());
        assertEquals(situation, exception.getSituation());
        assertEquals(underlying, exception.getUnderlyingException().getCode());
    }

    private static int started() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            n += item.msg.startsWith("SDK initialized") ? 1 : 0;
        }
        return n;
    }
}
