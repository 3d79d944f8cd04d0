/*
 * Tests the account management guideline against a guest session that is started fresh before each
 * test. It covers loading the user profile both outside and inside mainland China, and telling the
 * delegate when the network reports an expired session. Answer objects capture a callback's
 * arguments, and the tests read index 0 as the exception and index 1 as the profile.
 */
package com.syvitia.sdk.accountmanagementguideline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant.IGGLoginType;
import com.syvitia.sdk.account.Accounts;
import com.syvitia.sdk.account.Answer;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserProfile;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IGGAccountManagementGuidelineTest {
    /**
     * Taken from sharedInstance, so every test here works on the same guideline object.
     */
    private final IGGAccountManagementGuideline guideline = IGGAccountManagementGuideline.sharedInstance();
    private IGGSession guest;

    @Before
    public void logIn() throws Exception {
        Accounts.start();
        guest = Accounts.guest();
    }

    @Test
    public void loadUserGivesTheMembersIdLoginTypeBindingsAndInChinaTheRealNameState() throws Exception {
        Answer loaded = new Answer();
        guideline.loadUser(loaded::set);
        IGGUserProfile user = loaded.get(1);
        assertEquals(guest.getIGGId(), user.getIGGID());
        assertEquals("guest", user.getLoginType());
        assertEquals(1, user.getBindingProfiles().size());
        assertEquals("guest", user.getBindingProfiles().get(0).getType());
        // Outside mainland China the profile has no real-name state. The flag is switched on below
        // and restored in finally, so later tests again start outside China.
        assertNull(user.getRealNameVerificationState());

        DRARIZO.sharedInstance().setChinaMainland(true);
        try {
            Answer china = new Answer();
            // loadUserFromNetwork is used so that a request goes out while the China flag is set;
            // the profile it returns is expected to be unauthorized.
            guideline.loadUserFromNetwork(china::set);
            assertEquals(IGGRealNameVerificationState.IGGRealNameVerificationUnauthorized,
                    china.<IGGUserProfile>get(1).getRealNameVerificationState());
        } finally {
            DRARIZO.sharedInstance().setChinaMainland(false);
        }
    }

    @Test
    public void theGuidelineDelegateHearsOfAnExpiredSession() throws Exception {
        List<IGGSession> expired = new ArrayList<>();
        guideline.setAccountManagementGuidelineDelegate(expired::add);
        // Makes a guest session with the same id, an unknown token and an expiry one hour (3600000
        // ms) ahead. The test expects the server to reject it with 111504, and the delegate to
        // receive exactly one session, marked expired.
        IGGSession.quickCreate(IGGLoginType.GUEST, guest.getIGGId(), "old-token", true, "" + (System.currentTimeMillis() + 3600000), null, null);

        Answer loaded = new Answer();
        guideline.loadUserFromNetwork(loaded::set);
        assertEquals("111504", loaded.<IGGException>get(0).getCode());
        assertEquals(1, expired.size());
        assertTrue(expired.get(0).isSessionExpired());
    }
}
