/*
 * Exercises email accounts against the test server: sending codes, binding an address to a guest,
 * logging in, changing and resetting the password, and making new email members. Each test starts
 * the app and logs in a new guest. Codes are read from AccountEndpoints.code, keyed by the code's
 * purpose and the address.
 */
package com.syvitia.sdk.account.emailauthentication;

import static com.syvitia.sdk.account.Accounts.assertMapped;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.drarizo.server.AccountEndpoints;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant.IGGLoginType;
import com.syvitia.sdk.account.Accounts;
import com.syvitia.sdk.account.Answer;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IGGAccountEmailAuthenticationTest {
    private IGGSession guest;
    private IGGAccountEmailAuthentication email;
    /**
     * nanoTime keeps the address unknown to the server across tests and runs.
     */
    private final String address = "tanker" + System.nanoTime() + "@mail.example";

    @Before
    public void logIn() throws Exception {
        Accounts.start();
        guest = Accounts.guest();
        email = new IGGAccountEmailAuthentication(DRARIZO.sharedInstance().getApplication());
    }

    /**
     * Logs in with the address and password, asserts success and returns the session.
     */
    private IGGSession login(String password) throws InterruptedException {
        Answer login = new Answer();
        email.loginWithEmail(address, password, login::set);
        assertTrue(login.<IGGException>get(0).isNone());
        return login.get(1);
    }

    @Test
    public void aBoundEmailLogsInAndItsPasswordIsModifiedAndReset() throws Exception {
        Answer sent = new Answer();
        email.sendVerificationCodeForBinding(address, sent::set);
        assertEquals(60, sent.<IGGEmailVerficationCodeSenderResult>get(1).getCountdown());
        Answer bound = new Answer();
        // The binding code has purpose "email_binding"; argument 1 is true and argument 2 the
        // bound address.
        guest.bindToEmail(address, "pass1", AccountEndpoints.code("email_binding", address), bound::set);
        assertTrue(bound.<Boolean>get(1));
        assertEquals(address, bound.get(2));
        Answer check = new Answer();
        // The address now names the guest as its owner.
        IGGLogin.sharedInstance().checkEmailHasBind(address, check::set);
        assertEquals(guest.getIGGId(), check.get(1));
        assertTrue(check.<Boolean>get(2));

        Answer wrong = new Answer();
        email.loginWithEmail(address, "pass2", wrong::set);
        // A wrong password maps the server's 10602 to 111004, situation 20.
        assertMapped("111004", "20", "10602", wrong.get(0));
        IGGSession session = login("pass1");
        assertEquals(guest.getIGGId(), session.getIGGId());
        assertEquals(IGGLoginType.EMAIL, session.getLoginType());

        Answer modified = new Answer();
        // The old password comes first; only the new one is tried after it.
        email.modifyEmailPassword("pass1", "pass2", modified::set);
        assertTrue(modified.<IGGException>get(0).isNone());
        login("pass2");

        Answer resetCode = new Answer();
        email.sendVerificationCodeForReset(address, resetCode::set);
        assertTrue(resetCode.<IGGException>get(0).isNone());
        Answer badReset = new Answer();
        email.resetEmailPassword(address, "pass3", "nonsense", badReset::set);
        // A wrong reset code maps the server's 10601 to 113104, situation 20.
        assertMapped("113104", "20", "10601", badReset.get(0));
        Answer reset = new Answer();
        // The reset code has purpose "email_password_reset"; afterwards the new password logs in.
        email.resetEmailPassword(address, "pass3", AccountEndpoints.code("email_password_reset", address), reset::set);
        assertTrue(reset.<IGGException>get(0).isNone());
        login("pass3");
    }

    @Test
    public void newEmailAccountsAreMadeAndAPasswordBindsAnEmail() throws Exception {
        Answer sent = new Answer();
        email.sendVerificationCodeForCreating(address, sent::set);
        assertTrue(sent.<IGGException>get(0).isNone());
        Answer made = new Answer();
        // The registration code has purpose "email_registration"; the result is a new email
        // member, not the guest.
        IGGLogin.sharedInstance().createAndLoginWithNewEmail(address, "pass1", AccountEndpoints.code("email_registration", address), made::set);
        IGGSession member = made.get(1);
        assertEquals(IGGLoginType.EMAIL, member.getLoginType());
        assertNotEquals(guest.getIGGId(), member.getIGGId());
        assertEquals(member.getIGGId(), login("pass1").getIGGId());

        Answer second = new Answer();
        // Without a code, a second address ("2" prefixed) still makes another member.
        IGGLogin.sharedInstance().createAndLoginWithEmail("2" + address, "pass1", second::set);
        assertNotEquals(member.getIGGId(), second.<IGGSession>get(1).getIGGId());

        Answer bound = new Answer();
        // Binding without a code also works and ties the "3" address to the guest.
        guest.bindToEmail("3" + address, "pass1", bound::set);
        assertTrue(bound.<Boolean>get(1));
        Answer login = new Answer();
        IGGLogin.sharedInstance().checkEmailHasBind("3" + address, login::set);
        assertEquals(guest.getIGGId(), login.get(1));

        email.setHistoryEmail(address);
        // A new instance reads the stored address back, so the history email is kept outside the
        // instance.
        assertEquals(address, new IGGAccountEmailAuthentication(DRARIZO.sharedInstance().getApplication()).getHistoryEmail());
    }
}
