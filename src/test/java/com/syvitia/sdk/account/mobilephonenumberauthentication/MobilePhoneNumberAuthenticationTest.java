/*
 * Exercises phone-number accounts against the test server. Before each test a new member is
 * registered with a fresh number, after one failed attempt with a wrong code; the tests then check
 * login, the sending of each kind of code, the two-step change of the bound number, the log
 * staying free of keys, and signing. Codes come from AccountEndpoints.code, keyed by purpose and
 * number.
 */
package com.syvitia.sdk.account.mobilephonenumberauthentication;

import static com.syvitia.sdk.account.Accounts.assertMapped;
import static com.syvitia.sdk.account.mobilephonenumberauthentication.IGGMobilePhoneNumberVerificationScenario.CHANGE_STEP_CURRENT;
import static com.syvitia.sdk.account.mobilephonenumberauthentication.IGGMobilePhoneNumberVerificationScenario.CHANGE_STEP_NEW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.drarizo.server.AccountEndpoints;
import com.syvitia.sdk.DRARIZOConstant.IGGLoginType;
import com.syvitia.sdk.account.Accounts;
import com.syvitia.sdk.account.Answer;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.mobilephonenumberauthentication.model.VerificationCountdown;
import com.syvitia.sdk.error.IGGException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MobilePhoneNumberAuthenticationTest {
    private final MobilePhoneNumberAuthentication phones = new MobilePhoneNumberAuthentication();
    /**
     * 13000000000 plus nanoTime mod 10^9 gives an 11-digit number starting 13, e.g. 13123456789
     * for a remainder of 123456789. newPhone starts at 15000000000, so the two never coincide.
     */
    private final String phone = "" + (13000000000L + System.nanoTime() % 1000000000L);
    private final String newPhone = "" + (15000000000L + System.nanoTime() % 1000000000L);
    private IGGSession member;

    /** Registers a member with the phone number. */
    @Before
    public void register() throws Exception {
        Accounts.start();
        Answer sent = new Answer();
        phones.sendRegistrationCode(phone, sent::set);
        assertEquals(60, sent.<VerificationCountdown>get(1).getCountdown());
        Answer wrong = new Answer();
        // A wrong code maps the server's 10601 to 111104, situation 20, and makes no member.
        phones.loginMemberWithPhoneNumber(phone, "nonsense", wrong::set);
        assertMapped("111104", "20", "10601", wrong.get(0));
        Answer made = new Answer();
        // The right "phone_no_registration" code creates the member, whose session becomes the
        // current one (the very same object).
        phones.loginMemberWithPhoneNumber(phone, AccountEndpoints.code("phone_no_registration", phone), made::set);
        member = made.get(1);
        assertEquals(IGGLoginType.MOBILE_PHONE_NUMBER, member.getLoginType());
        assertSame(member, IGGSession.currentSession);
    }

    /**
     * An owner id of "0" means the number is unbound, and argument 2 is true exactly when the id
     * is not "0".
     */
    private void assertBound(String number, String iggId) throws InterruptedException {
        Answer check = new Answer();
        phones.checkPhoneBinding(number, check::set);
        assertEquals(iggId, check.get(1));
        assertEquals(!iggId.equals("0"), check.<Boolean>get(2));
    }

    /**
     * Puts the error code in the failure message.
     */
    private void assertDone(Answer answer) throws InterruptedException {
        IGGException exception = answer.get(0);
        assertTrue(exception.getCode(), exception.isNone());
    }

    @Test
    public void aPhoneNumberLogsInAndCodesAreSentForEachUse() throws Exception {
        assertBound(phone, member.getIGGId());
        Answer loginCode = new Answer();
        phones.sendLoginCode(phone, loginCode::set);
        assertDone(loginCode);
        Answer login = new Answer();
        // The login code has purpose "phone_no_login" and logs in the registered member.
        phones.loginWithPhoneNumber(phone, AccountEndpoints.code("phone_no_login", phone), login::set);
        assertEquals(member.getIGGId(), login.<IGGSession>get(1).getIGGId());

        Answer binding = new Answer();
        phones.sendBindingCode(newPhone, binding::set);
        assertDone(binding);
        Answer changing = new Answer();
        // Needs no number: the code goes to the number already bound.
        phones.sendChangingCode(changing::set);
        assertDone(changing);
        Answer confirming = new Answer();
        phones.sendChangingConfirmCode(newPhone, confirming::set);
        assertDone(confirming);
    }

    @Test
    public void aPhoneLoginWritesNeitherItsTokenNorItsKeyToTheLog() throws Exception {
        Answer loginCode = new Answer();
        phones.sendLoginCode(phone, loginCode::set);
        assertDone(loginCode);
        Answer login = new Answer();
        phones.loginWithPhoneNumber(phone, AccountEndpoints.code("phone_no_login", phone), login::set);
        IGGSession session = login.get(1);
        // Checks the access key and third-party id of both the registration session and the later
        // login against every log line.
        for (String secret : new String[]{member.getAccesskey(), member.getThirdPlatformId(), session.getAccesskey(), session.getThirdPlatformId()}) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                assertFalse(item.tag + ": " + item.msg, item.msg.contains(secret));
            }
        }
    }

    @Test
    public void theSignedCallsChangeTheBoundNumber() throws Exception {
        Answer allowed = new Answer();
        // Argument 2 says a change is allowed; getUserBind gives bound as argument 1 and the
        // member as argument 2.
        phones.checkAllowChangeMobilePhoneNumber(allowed::set);
        assertTrue(allowed.<Boolean>get(2));
        Answer userBind = new Answer();
        phones.getUserBind(userBind::set);
        assertTrue(userBind.<Boolean>get(1));
        assertEquals(member.getIGGId(), userBind.get(2));

        Answer sent = new Answer();
        // CHANGE_STEP_CURRENT takes no number, since the code goes to the bound one.
        phones.sendVerificationCode(CHANGE_STEP_CURRENT, null, sent::set);
        assertEquals(60, sent.<VerificationCountdown>get(1).getCountdown());
        Answer resent = new Answer(); // marked as a resend, or the server answers "sent already"
        phones.sendVerificationCode(CHANGE_STEP_CURRENT, null, resent::set);
        assertDone(resent);
        Answer current = new Answer();
        // The current number is confirmed with a "changing_current" code, then the new one with a
        // "changing_confirm" code.
        phones.verifyCurrentPhoneNumber(AccountEndpoints.code("changing_current", phone), current::set);
        assertDone(current);
        Answer sentNew = new Answer();
        phones.sendVerificationCode(CHANGE_STEP_NEW, newPhone, sentNew::set);
        assertDone(sentNew);
        Answer changed = new Answer();
        phones.verifyNewPhoneNumber(newPhone, AccountEndpoints.code("changing_confirm", newPhone), changed::set);
        assertDone(changed);

        assertBound(newPhone, member.getIGGId());
        // The old number is free again after the change.
        assertBound(phone, "0");
        Answer again = new Answer();
        phones.checkAllowChangeMobilePhoneNumber(again::set);
        // A second change is refused right after, and argument 1 is a positive value.
        assertFalse(again.<Boolean>get(2));
        assertTrue(again.<Long>get(1) > 0);
    }

    @Test
    public void aCodeRequestSignedWithAnotherKeyIsRefused() throws Exception {
        // Keeps the default provider's access key and game id and replaces only the secret; phones
        // belongs to this test instance, so other tests are untouched.
        final CredentialProvider game = new DefaultCredentialProvider();
        phones.setCredentials(new CredentialProvider() {
            public String getAccessKey() {
                return game.getAccessKey();
            }

            public String getGameId() {
                return game.getGameId();
            }

            public String getSecretKey() {
                return "another-key";
            }
        });
        Answer sent = new Answer();
        phones.sendVerificationCode(CHANGE_STEP_CURRENT, null, sent::set);
        // The server refuses the signature with 10002, mapped to 111118, situation 20.
        assertMapped("111118", "20", "10002", sent.get(0));
    }
}
