/*
 * Robolectric tests of IGGAppConfigService and IGGAppConfig, run against a local game server that
 * is started before each test. Both load helpers wait on the error slot, so a load counts as
 * finished only once the listener reports a non-null exception, which on success is a "none" one.
 * The first test checks the remote config, what it hands on to the event hub and the service URL
 * prefixes, then points GameServer.SETTING at a refused port and expects the stored copy back. The
 * last test parses X-IGG headers directly, without the server.
 */
package com.syvitia.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarizo.server.GameServer;
import com.drarizo.tank.MainActivity;
import com.drarizo.tank.Wait;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.eventcollection.internal.client.EventHub;
import com.syvitia.sdk.service.request.IGGRuleType;
import com.syvitia.sdk.service.request.IGGServiceURLBuilderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IGGAppConfigServiceTest {
    private String server;

    @Before
    public void startGame() throws Exception {
        // Keeps the base URL the server answers on, because the prefix assertions and the restore
        // after the offline load both need it.
        server = GameServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static IGGAppConfig load(IGGException[] error) throws InterruptedException {
        // A fresh service for each call, unlike the second test, which reuses one instance.
        return load(new IGGAppConfigService(), error);
    }

    private static IGGAppConfig load(IGGAppConfigService service, IGGException[] error) throws InterruptedException {
        // One-slot array so the lambda can hand the config back out.
        IGGAppConfig[] loaded = new IGGAppConfig[1];
        // Cleared so the wait below sees this load's answer and not one left in the same array by
        // an earlier call.
        error[0] = null;
        service.load("main", DRARIZOConstant.IGGAppConfigContentFormat.JSON, (exception, config) -> {
            error[0] = exception;
            loaded[0] = config;
        });
        // The wait is on the error, not the config, so the listener must get a non-null exception
        // even on success, or this never returns.
        Wait.until(() -> error[0] != null);
        return loaded[0];
    }

    @Test
    public void loadsTheConfigFromTheServerAndHandsItOn() throws Exception {
        IGGException[] error = new IGGException[1];
        IGGAppConfig config = load(error);

        assertTrue(error[0].isNone());
        assertTrue(config.getId() > 0);
        assertEquals(DRARIZOConstant.IGGAppSource.REMOTE, config.getSource());
        assertEquals("static", config.getNode());
        assertFalse(config.getUpdateAt().isEmpty());
        // Server time in seconds since the epoch, allowed to be up to 60 seconds off the test's
        // own clock.
        assertEquals(System.currentTimeMillis() / 1000, config.getServerTimestamp(), 60);
        assertEquals("127.0.0.1", config.getClientIP());
        assertTrue(config.getMetaData(), config.getMetaData().contains("\"ec\""));

        // The exact metadata string of the loaded config is what the event hub reads back.
        assertEquals(config.getMetaData(), EventHub.Companion.getInstance().readConfig());
        IGGServiceURLBuilderManager manager = IGGServiceURLBuilderManager.sharedInstance();
        // The UMS and PMS builders take their prefixes from the loaded config: the server plus
        // "/cgi" and plus "/pms".
        assertEquals(Collections.singletonList(server + "/cgi"),
                manager.getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/member").getPrefixes());
        assertEquals(Collections.singletonList(server + "/pms"),
                manager.getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.PMS, "/pay").getPrefixes());

        // the server out of reach: the stored copy comes back
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket at once leaves a port that
        // refuses connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(GameServer.SETTING, "http://127.0.0.1:" + closedPort);
        try {
            IGGAppConfig stored = load(error);
            assertTrue(error[0].isNone());
            // With the server out of reach, the same id and metadata as the remote load come back,
            // and still with no error.
            assertEquals(config.getId(), stored.getId());
            assertEquals(config.getMetaData(), stored.getMetaData());
        } finally {
            // Restored in finally so that a failed assertion does not leave later tests pointed at
            // the dead port.
            System.setProperty(GameServer.SETTING, server);
        }
    }

    @Test
    public void aServiceLoadsAgainAfterItsFirstAnswer() throws Exception {
        IGGAppConfigService service = new IGGAppConfigService();
        IGGException[] error = new IGGException[1];
        int id = load(service, error).getId();
        assertTrue(error[0].isNone());
        // A second load on the same instance must still answer, with the same id.
        assertEquals(id, load(service, error).getId());
        assertTrue(error[0].isNone());
    }

    @Test
    public void readsTheXIGGHeader() {
        // Comma-separated fields, then ';'-separated key=value pairs: protocol 2, id 7, the update
        // date, source code 11, the node, server time, and the client IP as one number, 3232235777
        // = 192×2^24 + 168×2^16 + 1×2^8 + 1, read as 192.168.1.1.
        Map<String, List<String>> headers = Collections.singletonMap("X-IGG",
                Collections.singletonList("2,7,20240131,11,origin;serviceTime=1700000001;clientInfo=3232235777"));
        IGGAppConfig config = IGGAppConfig.create(headers, "{}");
        assertEquals(Arrays.asList("2", 7, "20240131", DRARIZOConstant.IGGAppSource.LOCAL, "origin", 1700000001L, "192.168.1.1"),
                Arrays.asList(config.getProtocolNumber(), config.getId(), config.getUpdateAt(), config.getSource(), config.getNode(),
                        config.getServerTimestamp(), config.getClientIP()));
        // A body of "{}" leaves the metadata empty.
        assertEquals("", config.getMetaData());

        config = IGGAppConfig.create(Collections.singletonMap("X-IGG",
                Collections.singletonList("2,8,20240131,12,origin;serviceTime=5;clientInfo=not-a-number")), "{}");
        // Source code 12 maps to RESCUE, and a clientInfo that is not a number gives an empty IP
        // instead of an error.
        assertEquals(DRARIZOConstant.IGGAppSource.RESCUE, config.getSource());
        assertEquals("", config.getClientIP());
    }
}
