/*
 * Tests real-name verification for a signed-in guest: reading the verification state from the
 * local game server, how failures map to the module's codes, and the verification web panel.
 * Accounts.start() and Accounts.guest() run before each test so requests carry the guest's
 * session.
 */
package com.syvitia.sdk.realname;

import static com.syvitia.sdk.account.Accounts.assertMapped;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import com.drarizo.server.GameServer;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant.IGGLoginType;
import com.syvitia.sdk.R;
import com.syvitia.sdk.account.Accounts;
import com.syvitia.sdk.account.Answer;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class IGGRealNameVerificationTest {
    private final IGGRealNameVerification realName = new IGGRealNameVerification();
    private Activity activity;
    private IGGSession guest;

    @Before
    public void logIn() throws Exception {
        activity = Accounts.start();
        guest = Accounts.guest();
    }

    @Test
    public void requestStateGivesTheStateTheServerHolds() throws Exception {
        Answer state = new Answer();
        // requestState answers through a callback; Answer keeps its arguments, the error first and
        // the result second.
        realName.requestState(state::set);
        // isNone means no error, and the server holds the guest as unauthorized.
        assertTrue(state.<IGGException>get(0).isNone());
        assertEquals(IGGRealNameVerificationState.IGGRealNameVerificationUnauthorized,
                state.<IGGRealNameVerificationResult>get(1).getState());
    }

    @Test
    public void aFailedStateRequestIsMappedToTheRealNameCodes() throws Exception {
        // The port is free once the socket closes, so the request cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty(GameServer.SETTING, "http://127.0.0.1:" + socket.getLocalPort());
        }
        try {
            Answer unreachable = new Answer();
            realName.requestState(unreachable::set);
            // An unreachable server maps to 290103, with 32 and 4000 as the other codes
            // assertMapped checks.
            assertMapped("290103", "32", "4000", unreachable.get(0));
        } finally {
            // GameServer.start() points requests back at the server before the second case.
            GameServer.start();
        }
        // Replaces the session with one for the same guest that holds the token old-token, which
        // the server refuses.
        IGGSession.quickCreate(IGGLoginType.GUEST, guest.getIGGId(), "old-token", true, "", null, null);
        Answer refused = new Answer();
        realName.requestState(refused::set);
        // The refused request maps to 290101, 10 and 910.
        assertMapped("290101", "10", "910", refused.get(0));
    }

    @Test
    public void thePanelLoadsTheVerificationPageAndTellsWhenItCloses() throws Exception {
        // closed counts the close callbacks; an array lets the lambda change it.
        int[] closed = new int[1];
        realName.showPanel(activity, () -> closed[0]++);
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        WebView page = panel.findViewById(R.id.wv_auth_content);
        // The page URL carries the access key as signed_key, the IGG id as m_id and the game id as
        // g_id.
        assertEquals("https://verify.sdk-service.example/cn/user?signed_key=" + guest.getAccesskey() + "&m_id="
                + guest.getIGGId() + "&g_id=" + DRARIZO.sharedInstance().getGameId(), shadowOf(page).getLastLoadedUrl());
        // The back button closes the panel and calls the callback once.
        panel.findViewById(R.id.rl_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isShowing());
        assertEquals(1, closed[0]);

        realName.showPanel(activity, () -> closed[0]++);
        // closePanel also closes the latest panel and calls the callback, bringing the count to 2.
        realName.closePanel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, closed[0]);
    }
}
