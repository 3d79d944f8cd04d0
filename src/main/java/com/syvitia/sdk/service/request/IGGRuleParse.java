package com.syvitia.sdk.service.request;

import org.json.JSONObject;

/**
 * Reads one rule type's server list out of the app config metadata.
 */
public interface IGGRuleParse {
    IGGServerListModel parse(JSONObject metaData);
}
