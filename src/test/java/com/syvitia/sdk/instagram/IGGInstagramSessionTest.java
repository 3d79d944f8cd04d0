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

@RunWith(RobolectricTestRunner.class)
public class IGGInstagramSessionTest {
    @Test
    public void theSessionKeepsTheTokenAndProfileUntilReset() {
        IGGInstagramSession session = new IGGInstagramSession(RuntimeEnvironment.getApplication());
        session.storeAccessToken("token1", "42", "tanker", "Tank Commander");
        session.storeAccessToken("token2");
        IGGInstagramSession read = new IGGInstagramSession(RuntimeEnvironment.getApplication());
        assertEquals("token2", read.getAccessToken());
        assertEquals("42", read.getId());
        assertEquals("tanker", read.getUsername());
        assertEquals("Tank Commander", read.getName());

        session.resetAccessToken();
        assertNull(read.getAccessToken());
        assertNull(read.getName());
    }

    @Test
    public void theParserReturnsTheJsonAUrlServes() throws Exception {
        String server = GameServer.start();
        IGGInstagramJSONParser parser = new IGGInstagramJSONParser();
        JSONObject user = parser.getJSONFromUrlByGet(server + "/instagram/users/self?access_token=token1").getJSONObject("data");
        assertEquals("T\u00e4nker " + user.getString("id"), user.getString("full_name"));
        assertNull(parser.getJSONFromUrlByGet(server + "/instagram/users/self"));
    }
}
