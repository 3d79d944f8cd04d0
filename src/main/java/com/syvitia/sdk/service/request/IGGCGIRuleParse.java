/*
 * Reads the CGI server routing rule from the ums_rr object of a response into an
 * IGGServerListModel named cgi_rule_config, holding its prefix list, rule mode and update time;
 * returns null when the response has no ums_rr key.
 */
package com.syvitia.sdk.service.request;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CGI规则解析
 * 
 *
 */
public class IGGCGIRuleParse implements IGGRuleParse {

    private static final String TAG = "IGGCGIRuleParse";

	private static final String RULE_CONFIG_NAME = "cgi_rule_config";

	@Override
	public IGGServerListModel parse(JSONObject rawData) {
        IGGServerListModel listModel = null;
		// rawData must be non-null, since has is called on it before any check.
		if(rawData.has("ums_rr")){
			Log.i(TAG, "ums_rr");
			try {
				listModel = new IGGServerListModel(RULE_CONFIG_NAME);
				JSONObject data=rawData.getJSONObject("ums_rr");
                JSONArray prefixesJsonArr = null;
				if(data.has("prefixes")){
					prefixesJsonArr = data.getJSONArray("prefixes");
				}

                // Handed to the model even when prefixes is missing, in which case it stays empty.
                List<String> prefixesList = new ArrayList<String>();

                if(prefixesJsonArr != null){
                    int arraySize = prefixesJsonArr.length();
                    if(arraySize>0){
                        for(int i=0;i<arraySize;i++){
                            prefixesList.add(prefixesJsonArr.getString(i));
                        }
                    }
                }

                listModel.setSal(prefixesList);

                String mode = null;
				if(data.has("mode")){
					mode=data.getString("mode");
				}

                // Only general and pick-over map to a mode; any other value leaves the mode unset.
                if (!TextUtils.isEmpty(mode)){
					if ("general".equals(mode)) listModel.setSalRuleMode(IGGSALRuleMode.GENERAL);
					if ("pick-over".equals(mode)) listModel.setSalRuleMode(IGGSALRuleMode.PICK_OVER);
				}

                String updateAt = null;
                if(data.has("updated_at")){
					updateAt=data.getString("updated_at");
				}

                // updated_at is stored only when mode is non-empty, so a rule without a mode gets
                // no update time.
                if (!TextUtils.isEmpty(mode)) listModel.setUpdatedAt(updateAt);
			} catch (Exception e) {
				// On a parse failure the model already created is still returned, filled only up
				// to the failing step.
				e.printStackTrace();
			}

		}

        Log.i(TAG, "ums_rr-rule:" + listModel);
        return listModel;
	}

}
