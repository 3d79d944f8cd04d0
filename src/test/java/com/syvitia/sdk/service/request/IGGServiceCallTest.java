package com.syvitia.sdk.service.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drarizo.server.GameServer;
import com.drarizo.tank.MainActivity;
import com.drarizo.tank.Wait;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.error.IGGException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IGGServiceCallTest {
    private String server;
    private String closed;
    /** The prefixes the call reported as the ones that answered. */
    private final List<String> picked = new ArrayList<>();

    @Before
    public void startGame() throws Exception {
        server = GameServer.start();
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = "http://127.0.0.1:" + socket.getLocalPort();
        }
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** GETs the app config resource through IGGServiceCall, trying the prefixes in order. */
    private List<Object> call(String... prefixes) throws InterruptedException {
        IGGServiceURLBuilder urls = new IGGPaymentServiceURLBuilder() {
            @Override
            public void setPickPrefix(Context context, String prefix) {
                picked.add(prefix);
            }
        };
        urls.setPrefixes(new ArrayList<>(Arrays.asList(prefixes)));
        urls.setPath("/static/" + DRARIZO.sharedInstance().getGameId() + "/main.json");
        List<Object> results = new ArrayList<>();
        IGGServiceRequest request = new IGGServiceRequest.Builder().serviceURLBuilder(urls).parameters(null)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener((exception, data) -> {
                    results.add(exception);
                    results.add(data);
                }).build();
        DRARIZO sdk = DRARIZO.sharedInstance();
        new IGGServiceCall(sdk.getApplication(), sdk.getGameId(), sdk.getSecretKey()).call(request, new IGGCGIServiceLegacyRequest());
        Wait.until(() -> !results.isEmpty());
        return results;
    }

    @Test
    public void aNetworkFailureMovesOnToTheNextPrefix() throws Exception {
        // 900 no domain, 901 no connection made, 902 connection refused, then the server
        List<Object> results = call("", "not-a-url", closed, server + "/appconf");
        assertTrue(((IGGException) results.get(0)).isNone());
        assertTrue((String) results.get(1), ((String) results.get(1)).startsWith("{\"_\":"));
        assertEquals(Arrays.asList(server + "/appconf"), picked);
    }

    @Test
    public void aServerErrorEndsTheCallAndTheLastNetworkFailureIsReported() throws Exception {
        List<Object> results = call(server + "/missing", server + "/appconf");
        assertEquals("6000", ((IGGException) results.get(0)).getCode());
        assertNull(results.get(1));
        assertEquals(Arrays.asList(server + "/missing"), picked);

        results = call(closed, closed);
        assertTrue(((IGGException) results.get(0)).isOccurred());
        assertEquals("4000", ((IGGException) results.get(0)).getCode());
        assertEquals(1, picked.size());
    }
}
