/*
 * Tests the Instagram session store and the JSON parser. Tokens and profile fields written through
 * one session are read back through another built on the same application, and a reset clears them
 * for every reader. The parser returns the JSON the local server sends, or null when the request
 * fails. A stress test runs eight threads of 25 requests each, checking that parsers used at the
 * same time never see each other's answers.
 */
package com.syvitia.sdk.instagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.drarizo.server.GameServer;
import com.syvitia.sdk.instagram.utils.IGGInstagramJSONParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IGGInstagramSessionTest {
    @Test
    public void theSessionKeepsTheTokenAndProfileUntilReset() {
        IGGInstagramSession session = new IGGInstagramSession(RuntimeEnvironment.getApplication());
        session.storeAccessToken("token1", "42", "tanker", "Tank Commander");
        // Storing only a token replaces the token but keeps the id, username and name stored
        // before.
        session.storeAccessToken("token2");
        // A second session on the same application reads what the first stored, so the values
        // outlive the instance that wrote them.
        IGGInstagramSession read = new IGGInstagramSession(RuntimeEnvironment.getApplication());
        assertEquals("token2", read.getAccessToken());
        assertEquals("42", read.getId());
        assertEquals("tanker", read.getUsername());
        assertEquals("Tank Commander", read.getName());

        session.resetAccessToken();
        // After the reset through the first instance, reads through the second return null.
        assertNull(read.getAccessToken());
        assertNull(read.getName());
    }

    @Test
    public void theParserReturnsTheJsonAUrlServes() throws Exception {
        String server = GameServer.start();
        IGGInstagramJSONParser parser = new IGGInstagramJSONParser();
        JSONObject user = parser.getJSONFromUrlByGet(server + "/instagram/users/self?access_token=token1").getJSONObject("data");
        assertEquals("T\u00e4nker " + user.getString("id"), user.getString("full_name"));
        // Without an access_token the request fails, and the parser returns null instead of
        // throwing.
        assertNull(parser.getJSONFromUrlByGet(server + "/instagram/users/self"));
    }

    @Test
    public void parsersCalledAtOnceEachReadTheirOwnAnswer() throws Exception {
        String server = GameServer.start();
        List<String> wrong = Collections.synchronizedList(new ArrayList<String>());
        List<Thread> threads = new ArrayList<>();
        for (int t = 0; t < 8; t++) {
            String token = "token" + t;
            threads.add(new Thread(() -> {
                for (int i = 0; i < 25; i++) {
                    JSONObject answer = new IGGInstagramJSONParser().getJSONFromUrlByGet(server + "/instagram/users/self?access_token=" + token);
                    String id = answer == null ? null : answer.optJSONObject("data").optString("id");
                    // The test expects each token to be answered with token.hashCode() masked to a
                    // non-negative int. A mismatch means a thread read another request's reply,
                    // and a null answer also counts as wrong.
                    if (!String.valueOf(token.hashCode() & 0x7fffffff).equals(id)) {
                        wrong.add(token + " got " + id);
                    }
                }
            }));
        }
        for (Thread thread : threads) {
            thread.start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        // Comparing against an empty list makes a failure print every wrong reply.
        assertEquals(Collections.emptyList(), wrong);
    }
}
