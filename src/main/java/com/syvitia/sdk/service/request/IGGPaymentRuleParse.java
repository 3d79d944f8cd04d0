/*
 * Reads the payment server routing rule from the pms_rr object of a response into an
 * IGGServerListModel named payment_rule_config, following the same steps as the CGI rule parser;
 * returns null when pms_rr is absent.
 */
package com.syvitia.sdk.service.request;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 付费规则解析
 * 
 *
 */
public class IGGPaymentRuleParse implements IGGRuleParse {

    private static final String TAG = "IGGPaymentRuleParse";

	private static final String PAYMENT_RULE_CONFIG_NAME = "payment_rule_config";

	@Override
	public IGGServerListModel parse(JSONObject rawData) {
        IGGServerListModel listModel = null;
		// A null rawData would throw here, before the try block.
		if(rawData.has("pms_rr")){
			Log.i(TAG, "pms_rr");
			try {
				listModel = new IGGServerListModel(PAYMENT_RULE_CONFIG_NAME);
				JSONObject data=rawData.getJSONObject("pms_rr");
                JSONArray prefixesJsonArr = null;
				if(data.has("prefixes")){
					prefixesJsonArr = data.getJSONArray("prefixes");
				}

                // Given to the model even when prefixes is absent, in which case it stays empty.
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

                // Values other than general and pick-over are ignored, leaving the mode unset.
                if (!TextUtils.isEmpty(mode)){
					if ("general".equals(mode)) listModel.setSalRuleMode(IGGSALRuleMode.GENERAL);
					if ("pick-over".equals(mode)) listModel.setSalRuleMode(IGGSALRuleMode.PICK_OVER);
				}

                String updateAt = null;
                if(data.has("updated_at")){
					updateAt=data.getString("updated_at");
				}

                // The update time depends on mode, not on updated_at, so an entry with a date but
                // no mode keeps no date.
                if (!TextUtils.isEmpty(mode)) listModel.setUpdatedAt(updateAt);
			} catch (Exception e) {
				// A failing field leaves earlier fields set, and the partly built model is still
				// returned.
				e.printStackTrace();
			}

		}

        Log.i(TAG, "pms_rr-rule:" + listModel);
        return listModel;
	}

}
