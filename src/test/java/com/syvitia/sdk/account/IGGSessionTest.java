/*
 * Checks the calls a logged-in session makes against the test server, and how a token the server
 * rejects ends the session. Before each test the app is started and a new guest is logged in.
 */
package com.syvitia.sdk.account;

import static com.syvitia.sdk.account.Accounts.assertMapped;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.DRARIZOConstant.IGGLoginType;
import com.syvitia.sdk.error.IGGException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IGGSessionTest {
    private IGGSession session;

    @Before
    public void logIn() throws Exception {
        Accounts.start();
        session = Accounts.guest();
    }

    @Test
    public void theSessionCallsAnswerForTheLoggedInMember() throws Exception {
        Answer info = new Answer();
        session.requestAccountInfo(info::set);
        // Account info comes back as a JSON string whose "iggid" is the member's id.
        assertEquals(session.getIGGId(), new JSONObject(info.<String>get(1)).getString("iggid"));

        Answer key = new Answer();
        // Argument 1 says the key is valid; argument 2 is JSON whose "lifecycle" is positive.
        session.requestVerifyAccessKey(key::set);
        assertTrue(key.<Boolean>get(1));
        assertTrue(new JSONObject(key.<String>get(2)).getLong("lifecycle") > 0);

        Answer bindings = new Answer();
        // Types are passed as a comma list; a guest has only its guest binding, so one profile is
        // found and asking for "email" alone gives an empty list.
        session.requestBindingProfile("guest,email", bindings::set);
        List<String> bound = bindings.get(1);
        assertEquals(1, bound.size());
        assertEquals("guest", new JSONObject(bound.get(0)).getString("type"));
        Answer none = new Answer();
        session.requestBindingProfile("email", none::set);
        assertEquals(Collections.emptyList(), none.get(1));

        Answer verified = new Answer();
        // For a valid session verifyIfNeed reports no error, argument 1 false, and hands back the
        // same member as argument 3.
        session.verifyIfNeed(verified::set);
        assertTrue(verified.<IGGException>get(0).isNone());
        assertFalse(verified.<Boolean>get(1));
        assertEquals(session.getIGGId(), verified.<IGGSession>get(3).getIGGId());

        // Invalidating returns null and leaves the stored session marked expired.
        assertNull(IGGSession.invalidateCurrentSession());
        assertTrue(IGGSession.restoreAsCurrent().isSessionExpired());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsExpiresTheSessionAndTellsTheDelegate() throws Exception {
        List<IGGSession> expired = new ArrayList<>();
        IGGLogin.sharedInstance().setLoginDelegate(expired::add);
        // Same member, a token the server does not know, and expiry an hour ahead, so the session
        // is not expired locally.
        IGGSession stale = IGGSession.quickCreate(IGGLoginType.GUEST, session.getIGGId(), "old-token", true,
                "" + (System.currentTimeMillis() + 3600000), null, null);
        assertFalse(stale.isSessionExpired());

        Answer info = new Answer();
        stale.requestAccountInfo(info::set);
        // The server's 910 is mapped to 112104 with situation 20. By the time the callback has
        // answered, the delegate already holds the session, now marked expired.
        assertMapped("112104", "20", "910", info.get(0));
        assertEquals(1, expired.size());
        assertTrue(expired.get(0).isSessionExpired());
    }
}
