/*
 * Checks the Unity bridge IGGAgreementSigningHelper against the server's agreement endpoints.
 * RequestStatus sends the agreements still to sign as a status file, SignAgreement signs the file
 * from the last status request, and RequestAssignedAgreements sends every assigned agreement with
 * its Unity type. Tests change which ids are assigned to the game, and @After restores ids 1, 2
 * and 3. Refused requests and empty results reach Unity as "" or "0".
 */
package com.drarizo.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarizo.server.AgreementEndpoints;
import com.drarizo.server.GameServer;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.account.IGGSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class IGGAgreementSigningHelperTest {
    private String server;
    private String gameId;
    private IGGAgreementSigningHelper helper;

    @Before
    public void startGameAsANewMember() throws Exception {
        server = GameServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The game id is taken from the SDK after launch, because agreement links and assignments
        // are keyed by it.
        gameId = DRARIZO.sharedInstance().getGameId();
        // Each test logs in under a new random access key.
        login(UUID.randomUUID().toString());
        helper = new IGGAgreementSigningHelper();
        helper.RegesterData("Agreements", "OnStatus", "OnSigned", "OnAssigned");
    }

    @After
    public void assignTheUsualAgreements() {
        // Restores the assignment the other tests expect, since several tests narrow it.
        AgreementEndpoints.assign(gameId, 1, 2, 3);
    }

    private static void login(String accessKey) {
        IGGSession.quickCreate(DRARIZOConstant.IGGLoginType.GUEST, "10001", accessKey, false, "", null, null);
    }

    /** Makes the bridge call and returns what Unity got from it. */
    private static String unity(Runnable call, String method) throws InterruptedException {
        // Lines are counted before the call, so the wait ends only on a message sent after it. The
        // newest line must belong to the expected method, or the assert fails with that line as
        // its message.
        int sent = UnityMessages.sent().size();
        call.run();
        Wait.until(() -> UnityMessages.sent().size() > sent);
        String prefix = "UnitySendMessage Agreements." + method + ": ";
        String last = UnityMessages.last();
        assertTrue(last, last.startsWith(prefix));
        return last.substring(prefix.length());
    }

    /** "name url" of each protocol of a status file. */
    private List<String> protocols(String status) throws Exception {
        JSONObject file = new JSONObject(status);
        // Every status file is expected to carry the same title and action; the key
        // LocalizedTitile must keep the spelling used here.
        assertEquals("Agreements updated|Accept", file.getString("LocalizedTitile") + "|" + file.getString("LocalizedAction"));
        List<String> protocols = new ArrayList<>();
        JSONArray array = file.getJSONArray("Protocols");
        for (int i = 0; i < array.length(); i++) {
            protocols.add(array.getJSONObject(i).getString("LocalizeName") + " " + array.getJSONObject(i).getString("Url"));
        }
        return protocols;
    }

    /** "type name" of each assigned protocol. */
    private static List<String> assigned(String agreements) throws Exception {
        List<String> protocols = new ArrayList<>();
        JSONArray array = new JSONObject(agreements).getJSONArray("Protocols");
        for (int i = 0; i < array.length(); i++) {
            protocols.add(array.getJSONObject(i).getInt("Type") + " " + array.getJSONObject(i).getString("LocalizedName"));
        }
        return protocols;
    }

    @Test
    public void requestStatusSendsTheTermsAndPrivacyPolicyToSign() throws Exception {
        // Each link is the server URL, then /agreement/, the game id and the agreement id.
        String url = server + "/agreement/" + gameId + "/";
        assertEquals("[Terms of Service " + url + "1, Privacy Policy " + url + "2]",
                protocols(unity(helper::RequestStatus, "OnStatus")).toString());
    }

    @Test
    public void signAgreementSignsThePreparedFileAndNothingIsLeftToSign() throws Exception {
        unity(helper::RequestStatus, "OnStatus");
        // SignAgreement reports 1 on success, and the next status is "" because nothing is left to
        // sign.
        assertEquals("1", unity(helper::SignAgreement, "OnSigned"));
        assertEquals("", unity(helper::RequestStatus, "OnStatus"));
    }

    @Test
    public void requestAssignedAgreementsSendsTheUnityTypes() throws Exception {
        // Ids 1, 2 and 3 come back as Unity types 2, 1 and 3: Terms of Service is 2 and Privacy
        // Policy is 1.
        assertEquals("[2 Terms of Service, 1 Privacy Policy, 3 Terms of Subscription]",
                assigned(unity(helper::RequestAssignedAgreements, "OnAssigned")).toString());
    }

    @Test
    public void onlyUnsignedTermsAndPrivacyPolicyAreToSign() throws Exception {
        // Without id 1, only Privacy Policy is left; with only id 3 assigned, Terms of
        // Subscription alone asks for no signature.
        AgreementEndpoints.assign(gameId, 2, 3);
        assertEquals("[Privacy Policy " + server + "/agreement/" + gameId + "/2]",
                protocols(unity(helper::RequestStatus, "OnStatus")).toString());
        AgreementEndpoints.assign(gameId, 3);
        assertEquals("", unity(helper::RequestStatus, "OnStatus"));
    }

    @Test
    public void anUnlistedTypeIsNoneAndNoAgreementsSendNothing() throws Exception {
        AgreementEndpoints.assign(gameId, 4);
        // Id 4 has no known type, so it gets 0 and a generic name; an empty assignment sends ""
        // rather than an empty list.
        assertEquals("[0 Agreement 4]", assigned(unity(helper::RequestAssignedAgreements, "OnAssigned")).toString());
        AgreementEndpoints.assign(gameId);
        assertEquals("", unity(helper::RequestAssignedAgreements, "OnAssigned"));
    }

    @Test
    public void aRefusedRequestSendsEmptyOrZero() throws Exception {
        unity(helper::RequestStatus, "OnStatus");
        // With an empty access key the requests are refused: signing gives 0 even though a file
        // was prepared, and both other requests send "".
        login("");
        assertEquals("0", unity(helper::SignAgreement, "OnSigned"));
        assertEquals("", unity(helper::RequestStatus, "OnStatus"));
        assertEquals("", unity(helper::RequestAssignedAgreements, "OnAssigned"));
    }
}
