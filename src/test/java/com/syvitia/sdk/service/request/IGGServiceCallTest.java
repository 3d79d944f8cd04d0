/*
 * Tests of IGGServiceCall's prefix fallback, request encoding and signing, and of IGGService's
 * plain requests, run against the local game server and a few ad hoc sockets. The call helper
 * gives each request a URL builder that tries its prefixes in order and records in picked the
 * prefix reported as answering. Its listener puts the exception at index 0 and the data at index 1
 * of the list it returns. Failures show up as 6000 for a server error answer and 4000 for a
 * network or protocol failure.
 */
package com.syvitia.sdk.service.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.drarizo.server.AccountEndpoints;
import com.drarizo.server.GameServer;
import com.drarizo.tank.MainActivity;
import com.drarizo.tank.Wait;
import com.sun.net.httpserver.HttpServer;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.IGGServiceRequest.RequestMethod;
import com.syvitia.util.IGGURLEncoder;
import com.syvitia.util.MD5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class IGGServiceCallTest {
    private String server;
    /**
     * A URL on a port that was bound and closed at once, so connections to it are refused.
     */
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

    private static String config() {
        // Resource path of this game's app config, requested by GET in most tests.
        return "/static/" + DRARIZO.sharedInstance().getGameId() + "/main.json";
    }

    private static IGGServiceCall serviceCall() {
        DRARIZO sdk = DRARIZO.sharedInstance();
        // A new call object each time, built from the SDK's application, game id and secret key.
        return new IGGServiceCall(sdk.getApplication(), sdk.getGameId(), sdk.getSecretKey());
    }

    /** GETs the app config resource through IGGServiceCall, trying the prefixes in order. */
    private List<Object> call(String... prefixes) throws InterruptedException {
        return call(serviceCall(), RequestMethod.GET, config(), null, prefixes);
    }

    /** Sends the request through the given IGGServiceCall, trying the prefixes in order. */
    private List<Object> call(IGGServiceCall serviceCall, RequestMethod method, String path, Map<String, String> parameters,
                              String... prefixes) throws InterruptedException {
        // Overriding setPickPrefix records each prefix the call reports as picked; picked is a
        // field, so it accumulates across calls within one test.
        IGGServiceURLBuilder urls = new IGGPaymentServiceURLBuilder() {
            @Override
            public void setPickPrefix(Context context, String prefix) {
                picked.add(prefix);
            }
        };
        // Copied into an ArrayList so the builder gets a growable list of its own, not a view of
        // the varargs array.
        urls.setPrefixes(new ArrayList<>(Arrays.asList(prefixes)));
        urls.setPath(path);
        List<Object> results = new ArrayList<>();
        IGGServiceRequest request = new IGGServiceRequest.Builder().serviceURLBuilder(urls).parameters(parameters)
                .method(method)
                .requestFinishListener((exception, data) -> {
                    // The exception goes in first and the data second, so tests read
                    // results.get(0) and results.get(1).
                    results.add(exception);
                    results.add(data);
                }).build();
        serviceCall.call(request, new IGGCGIServiceLegacyRequest());
        Wait.until(() -> !results.isEmpty());
        return results;
    }

    @Test
    public void aNetworkFailureMovesOnToTheNextPrefix() throws Exception {
        // 900 no domain, 901 no connection made, 902 connection refused, then the server
        List<Object> results = call("", "not-a-url", closed, server + "/appconf");
        assertTrue(((IGGException) results.get(0)).isNone());
        assertTrue((String) results.get(1), ((String) results.get(1)).startsWith("{\"_\":"));
        // Only the prefix that answered is reported; the three that failed are not.
        assertEquals(Arrays.asList(server + "/appconf"), picked);
    }

    @Test
    public void aServerErrorEndsTheCallAndTheLastNetworkFailureIsReported() throws Exception {
        // A server error on the first prefix ends the call with 6000 and no data, so /appconf is
        // never tried and /missing is the one reported.
        List<Object> results = call(server + "/missing", server + "/appconf");
        assertEquals("6000", ((IGGException) results.get(0)).getCode());
        assertNull(results.get(1));
        assertEquals(Arrays.asList(server + "/missing"), picked);

        // Two refused prefixes fail with 4000, and picked still holds only the entry from the
        // first call.
        results = call(closed, closed);
        assertTrue(((IGGException) results.get(0)).isOccurred());
        assertEquals("4000", ((IGGException) results.get(0)).getCode());
        assertEquals(1, picked.size());
    }

    @Test
    public void valuesReachTheServerAsGivenInTheQueryAndInTheForm() throws Exception {
        for (RequestMethod method : new RequestMethod[]{RequestMethod.GET, RequestMethod.POST}) {
            // A "+" in the address would read as a space if sent unencoded in a query or form, and
            // nanoTime makes each address new, so finding a code under this exact address shows
            // the value arrived as given.
            String address = "tank+" + method + System.nanoTime() + "@mail.example";
            List<Object> results = call(serviceCall(), method, "/client/verification_code/email_registration",
                    Collections.singletonMap("email", address), server + "/cgi");
            assertTrue(((IGGException) results.get(0)).isNone());
            assertNotNull(method + " " + address, AccountEndpoints.code("email_registration", address));
        }
    }

    @Test
    public void theSignatureCoversTheRealPathAndTheParametersInOrder() throws Exception {
        DRARIZO sdk = DRARIZO.sharedInstance();
        // Builds the heads with protocol version "2.2" and is wrapped below so that each set it
        // builds is recorded.
        IGGServiceCallCommonHeadsBuilder signer = new IGGServiceCallDefaultCommonHeadsBuilder(sdk.getGameId(), sdk.getSecretKey(), "2.2");
        List<Map<String, String>> signed = new ArrayList<>();
        IGGServiceCall serviceCall = serviceCall();
        serviceCall.setCommonHeadsBuilder((path, parameters) -> {
            Map<String, String> heads = signer.build(path, parameters);
            signed.add(heads);
            return heads;
        });
        Map<String, String> parameters = new HashMap<>();
        parameters.put("type", "email");
        // "types" starts with "type", so the sort must put type before types.
        parameters.put("types", "email,phone_no");
        assertTrue(((IGGException) call(serviceCall, RequestMethod.GET, config(), parameters, server + "/appconf").get(0)).isNone());

        // as the server checks it: the heads, the resource and the parameters sorted by name, values
        // URL-encoded, then the secret key
        Map<String, String> expected = new TreeMap<>(signed.get(0));
        // The sign itself and the version head stay out of the signed text.
        String sign = expected.remove("IGG-Sign");
        expected.remove("IGG-Ver");
        expected.put("Resource", config());
        expected.putAll(parameters);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : expected.entrySet()) {
            // Joins key=encoded value pairs with "&", with no separator before the first pair.
            text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(IGGURLEncoder.encode(entry.getValue()));
        }
        // The MD5 of that text with the secret key appended must equal the IGG-Sign the call sent.
        assertEquals(new MD5().getMD5ofStr(text + sdk.getSecretKey()), sign);
    }

    @Test
    public void aMethodTheConnectionRefusesOrABodyCutShortFailsTheCall() throws Exception {
        // PATCH fails without an answer, with 4000 and no data.
        List<Object> results = call(serviceCall(), RequestMethod.PATCH, config(), null, server + "/appconf");
        assertEquals("4000", ((IGGException) results.get(0)).getCode());
        assertNull(results.get(1));

        // Backlog 1 on loopback is enough for the single client the thread below serves.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Both sockets close when the try ends, right after the partial body is written.
            try (ServerSocket s = socket; Socket client = s.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // Reads and discards the request heads up to the blank line before answering.
                for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                    // the request's heads
                }
                // A chunked reply that announces a chunk of 0x64 = 100 bytes but sends only 5
                // before the connection closes, so the body is cut short.
                client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n64\r\n{\"_\":".getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
        results = call("http://127.0.0.1:" + socket.getLocalPort());
        // A 200 status with a truncated body still fails with 4000, and no prefix is reported as
        // picked.
        assertEquals("4000", ((IGGException) results.get(0)).getCode());
        assertNull(results.get(1));
        assertTrue(picked.isEmpty());
    }

    @Test
    public void aSecureRequestIsNeverSentInPlainOnOldDevices() throws Exception {
        int sdkInt = Build.VERSION.SDK_INT;
        // Pretends to run on API level 16, and the real level is restored in finally for later
        // tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN);
        try {
            // the server speaks plain HTTP only, so an https request to it must fail
            List<Object> results = new ArrayList<>();
            // The cast gives the lambda its listener type for getRequest.
            new IGGService().getRequest(server.replace("http:", "https:") + "/appconf" + config(), null,
                    (IGGService.GeneralRequestListener) (error, statusCode, body) -> results.addAll(Arrays.asList(error, body)));
            Wait.until(() -> !results.isEmpty());
            assertEquals("4000", ((IGGException) results.get(0)).getCode());
            assertNull(results.get(1));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
        }
    }

    @Test
    public void aJsonBodyKeepsItsCharacters() throws Exception {
        HttpServer echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Echo server that answers 200 with whatever body it received.
        echo.createContext("/", exchange -> GameServer.send(exchange, 200, GameServer.body(exchange)));
        echo.start();
        try {
            // Accented Latin letters and CJK characters must survive the trip there and back, so
            // encoding the body and decoding the answer must agree.
            String json = "{\"note\":\"Größe 坦克\"}";
            List<Object> results = new ArrayList<>();
            new IGGService().postJSONRequest("http://127.0.0.1:" + echo.getAddress().getPort() + "/report", json,
                    (error, statusCode, body) -> results.addAll(Arrays.asList(error, body)));
            Wait.until(() -> !results.isEmpty());
            assertEquals(json, results.get(1));
        } finally {
            // Stopped at once so the port is freed even when the assertion fails.
            echo.stop(0);
        }
    }
}
