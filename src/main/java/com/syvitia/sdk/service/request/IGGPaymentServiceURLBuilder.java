/*
 * Keeps a list of URL prefixes and one path, and builds candidate full URLs by appending the path
 * to each prefix in list order. getPrefixes and build each return a new list, so changing a
 * returned list does not touch the stored prefixes. A chosen prefix is not stored here but handed
 * to the shared builder manager under the PMS rule type.
 */
package com.syvitia.sdk.service.request;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IGGPaymentServiceURLBuilder implements IGGServiceURLBuilder {

    private static final String TAG = "PaymentURLBuilder";

    private List<String> prefixes;

    private String path;



    @Override
    public void setPrefixes(List<String> prefixes) {
        this.prefixes = prefixes;
    }


    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return this.path;
    }

    @Override
    public List<String> getPrefixes() {
        // A new list on every call, empty when no prefixes are set.
        List<String> result = new ArrayList<>();
        if (prefixes != null && prefixes.size() > 0) {
            result.addAll(prefixes);
        }
        return result;
    }

    @Override
    public List<String> build() {
        List<String> result = new ArrayList<>();
        if (prefixes != null && prefixes.size() > 0) {
            for (String prefix : prefixes) {
                result.add(prefix + path);
            }
        }
        if (result.size() > 0) {
            Log.i(TAG, "url size:" + result.size());
            for (String url : result) {
                Log.i(TAG, "url:" + url);
            }
        }
        return result;
    }

    @Override
    public void setPickPrefix(Context context, String pickPrefix) {
        // The pick is recorded by the manager for the PMS rule, not in this builder's fields.
        IGGServiceURLBuilderManager.sharedInstance().setPickPrefix(context, IGGRuleType.PMS, pickPrefix);

    }
}
