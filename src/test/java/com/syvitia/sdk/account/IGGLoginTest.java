/*
 * Drives IGGLogin against the test server that Accounts.start launches before each test, with the
 * SDK's account requests pointed at it. Each call's callback is caught by an Answer whose get
 * waits for the result; argument 0 is the IGGException, which is "none" on success, and argument 1
 * is usually the session or a member id. The delegate set in startGame collects every session
 * reported as expired, so a test can tell whether a session went to the delegate or to the
 * listener.
 */
package com.syvitia.sdk.account;

import static com.syvitia.sdk.account.Accounts.assertMapped;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.drarizo.tank.Wait;
import com.syvitia.sdk.DRARIZOConstant.IGGLoginType;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.account.mobilephonenumberauthentication.MobilePhoneNumberAuthentication;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.error.IGGException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IGGLoginTest {
    private final IGGLogin login = IGGLogin.sharedInstance();
    /**
     * Sessions handed to the login delegate, in the order they arrive.
     */
    private final List<IGGSession> expired = new ArrayList<>();

    @Before
    public void startGame() throws Exception {
        Accounts.start();
        login.setLoginDelegate(expired::add);
    }

    @Test
    public void autoLoginMakesAGuestOnAFreshInstallThenRestoresAndVerifiesTheSession() throws Exception {
        Answer first = new Answer();
        // On a fresh install no session is stored, so start makes a guest and stores it;
        // restoreAsCurrent then gives back the same id.
        login.start(first::set);
        IGGSession session = first.get(1);
        assertTrue(first.<IGGException>get(0).isNone());
        assertEquals(IGGLoginType.GUEST, session.getLoginType());
        assertEquals(session.getIGGId(), IGGSession.restoreAsCurrent().getIGGId());

        Answer second = new Answer();
        // The second start restores and verifies the stored session: same id and same access key,
        // so no new login took place, and the delegate saw nothing.
        login.start(second::set);
        assertTrue(second.<IGGException>get(0).isNone());
        assertEquals(session.getIGGId(), second.<IGGSession>get(1).getIGGId());
        assertEquals(session.getAccesskey(), second.<IGGSession>get(1).getAccesskey());
        assertTrue(expired.isEmpty());
    }

    @Test
    public void anExpiredSessionGoesToTheDelegateInsteadOfTheListener() throws Exception {
        // its lifetime is over
        IGGSession.quickCreate(IGGLoginType.GUEST, "20000001", "old-token", true, "" + (System.currentTimeMillis() - 1000), null, null);
        // The expiry passed to quickCreate is epoch milliseconds as a string, here one second ago.
        // The delegate is checked with no wait, so this case is found before start returns.
        login.start((exception, session) -> fail());
        assertEquals(1, expired.size());

        // the server no longer knows the token: 910
        IGGSession.quickCreate(IGGLoginType.GUEST, "20000001", "old-token", true, "" + (System.currentTimeMillis() + 3600000), null, null);
        // The expiry is an hour ahead, so only the server can refuse the token, and the test has
        // to wait for its answer.
        login.start((exception, session) -> fail());
        Wait.until(() -> expired.size() == 2);
        // Both the session given to the delegate and the one stored afterwards are marked expired.
        assertTrue(expired.get(1).isSessionExpired());
        assertTrue(IGGSession.restoreAsCurrent().isSessionExpired());
    }

    @Test
    public void aGuestIsTheMemberTheDeviceIsBoundTo() throws Exception {
        Answer before = new Answer();
        // Before any guest exists the bound id is "0" and argument 2 is false.
        login.checkDeviceHasBind(before::set);
        assertEquals("0", before.get(1));
        assertFalse(before.<Boolean>get(2));

        IGGSession made = Accounts.guest();
        Answer after = new Answer();
        login.checkDeviceHasBind(after::set);
        assertEquals(made.getIGGId(), after.get(1));
        assertTrue(after.<Boolean>get(2));

        Answer guest = new Answer();
        // Logging in as a guest returns the member the device is bound to, with an access key that
        // differs from the one issued when the member was made.
        login.loginAsGuest(guest::set);
        assertEquals(made.getIGGId(), guest.<IGGSession>get(1).getIGGId());
        assertNotEquals(made.getAccesskey(), IGGSession.currentSession.getAccesskey());
    }

    @Test
    public void aThirdPartyAccountMakesLogsInAndBindsOnce() throws Exception {
        // nanoTime gives an account id the server has not seen in earlier runs or tests.
        IGGThirdPartyAuthorizationProfile google = new IGGThirdPartyAuthorizationProfile("googleplay", "g" + System.nanoTime());
        Answer unbound = new Answer();
        login.checkThirdPartyAccountHasBind(google, unbound::set);
        assertFalse(unbound.<Boolean>get(2));

        Answer made = new Answer();
        // Makes a member bound to this account; "googleplay" comes back as the GOOGLE_PLAY login
        // type.
        login.createAndLoginWithThirdPartyAuthorization(google, made::set);
        IGGSession member = made.get(1);
        assertEquals(IGGLoginType.GOOGLE_PLAY, member.getLoginType());
        Answer bound = new Answer();
        login.checkThirdPartyAccountHasBind(google, bound::set);
        assertEquals(member.getIGGId(), bound.get(1));
        Answer again = new Answer();
        login.loginWithThirdPartyAccount(google, again::set);
        assertEquals(member.getIGGId(), again.<IGGSession>get(1).getIGGId());

        IGGSession guest = Accounts.guest();
        Answer facebook = new Answer();
        // A fresh guest binds a new facebook id; argument 2 is the resulting binding profile.
        guest.bindToThirdPartyAccount(new IGGThirdPartyAuthorizationProfile("facebook", "f" + System.nanoTime()), facebook::set);
        assertTrue(facebook.<IGGException>get(0).isNone());
        assertEquals("facebook", facebook.<IGGUserBindingProfile>get(2).getType());
        Answer taken = new Answer();
        // The google account already belongs to member, so binding it to the guest fails with
        // 111411. Argument 1 names the owner and no profile comes back.
        guest.bindToThirdPartyAccount(google, taken::set);
        assertEquals("111411", taken.<IGGException>get(0).getCode());
        assertEquals(member.getIGGId(), taken.get(1));
        assertNull(taken.get(2));
    }

    @Test
    public void aFailedCallIsMappedByTheCallItBelongsTo() throws Exception {
        String closed;
        // Port 0 takes a free port; the socket closes when the try ends, so the address refuses
        // connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = "http://127.0.0.1:" + socket.getLocalPort();
        }
        try {
            // With no connection the situation is 32 and the underlying code 4000, while the outer
            // code depends on the call: 110202 for the guest login, 111108 for getUserBind.
            Accounts.ums(closed);
            Answer guest = new Answer();
            login.loginAsGuest(guest::set);
            assertMapped("110202", "32", "4000", guest.get(0));
            Answer phone = new Answer();
            new MobilePhoneNumberAuthentication().getUserBind(phone::set);
            assertMapped("111108", "32", "4000", phone.get(0));

            // A path the server does not serve gives underlying 6000 instead of 4000.
            Accounts.ums(Accounts.server + "/missing");
            Answer answer = new Answer();
            login.loginAsGuest(answer::set);
            assertMapped("110202", "32", "6000", answer.get(0));
        } finally {
            // Restores the working prefix for the call below; the finally keeps it restored even
            // when an assertion above fails.
            Accounts.ums(Accounts.server + "/cgi");
        }
        // the server's own code stays underneath: this device has no member yet
        Answer unknown = new Answer();
        login.loginAsGuest(unknown::set);
        // When the server itself refuses (10603), the situation is 20 and the guest login's own
        // code is 110204 rather than 110202.
        assertMapped("110204", "20", "10603", unknown.get(0));
    }
}
