package com.syvitia.sdk.agreementsigning.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the current member still has to sign: the agreements of the game not signed yet, and the
 * texts of the signing screen.
 */
public class IGGAgreementSigningStatus {
    private String localizedTitle;
    private String localizedCaption;
    private String localizedAction;
    private List<IGGAgreement> unsignedAgreements;

    /**
     * Reads the server's data: {"title","caption","action","unsigned":[agreement, ...]}.
     */
    public static IGGAgreementSigningStatus createFromJSON(JSONObject data) throws JSONException {
        IGGAgreementSigningStatus status = new IGGAgreementSigningStatus();
        status.localizedTitle = data.getString("title");
        status.localizedCaption = data.getString("caption");
        status.localizedAction = data.getString("action");
        // Every field is required: a missing one throws, and requestStatus reports 130105.
        status.unsignedAgreements = IGGAgreement.createFromJSON(data.getJSONArray("unsigned"));
        return status;
    }

    /**
     * The file of the unsigned agreements whose type is one of types, or null when none of them
     * is left to sign.
     */
    public IGGAgreementSigningFile prepareFileToBeSigned(List<Integer> types) {
        List<IGGAgreement> agreements = new ArrayList<IGGAgreement>();
        // Keeps the server's order of the unsigned agreements.
        for (IGGAgreement agreement : unsignedAgreements) {
            // Matching is by Integer equality, so types [1, 2] select terms of service and privacy
            // policy.
            if (types.contains(agreement.getType())) {
                agreements.add(agreement);
            }
        }
        // Returns null rather than an empty file; check for null before calling sign.
        if (agreements.isEmpty()) {
            return null;
        }
        return new IGGAgreementSigningFile(localizedTitle, localizedCaption, localizedAction, agreements);
    }
}
