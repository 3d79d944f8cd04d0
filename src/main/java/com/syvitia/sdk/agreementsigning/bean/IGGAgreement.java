/*
 * Created only through createFromJSON; the fields have no setters, so an agreement keeps the
 * values it was read with. IGGAgreementSigningStatus filters agreements by type, and
 * IGGAgreementSigning.sign sends their ids.
 */
package com.syvitia.sdk.agreementsigning.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One agreement the game assigns. Types: 1 terms of service, 2 privacy policy, 3 terms of
 * subscription.
 */
public class IGGAgreement {
    private String id;
    private int type;
    private String localizedName;
    private String url;

    /**
     * Reads the server's list: [{"id","type","name","url"}, ...].
     */
    public static List<IGGAgreement> createFromJSON(JSONArray array) throws JSONException {
        List<IGGAgreement> agreements = new ArrayList<IGGAgreement>();
        // An element that is not an object or lacks any of the four fields throws JSONException,
        // so no partial list is returned.
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            IGGAgreement agreement = new IGGAgreement();
            agreement.id = json.getString("id");
            // This is the value prepareFileToBeSigned matches against the requested types.
            agreement.type = json.getInt("type");
            agreement.localizedName = json.getString("name");
            agreement.url = json.getString("url");
            agreements.add(agreement);
        }
        return agreements;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getLocalizedName() {
        return localizedName;
    }

    public String getUrl() {
        return url;
    }
}
