package com.syvitia.sdk.agreementsigning.bean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The agreements the game assigns to its members, signed or not.
 */
public class IGGAssignedAgreements {
    private List<IGGAgreement> agreements;

    /**
     * Reads the server's data: {"agreements":[agreement, ...]}.
     */
    public static IGGAssignedAgreements createFromJSON(JSONObject data) throws JSONException {
        IGGAssignedAgreements assigned = new IGGAssignedAgreements();
        // getJSONArray throws JSONException when "agreements" is missing or not an array, so such
        // a reply fails instead of giving an empty list.
        assigned.agreements = IGGAgreement.createFromJSON(data.getJSONArray("agreements"));
        return assigned;
    }

    public List<IGGAgreement> getAgreements() {
        return agreements;
    }
}
