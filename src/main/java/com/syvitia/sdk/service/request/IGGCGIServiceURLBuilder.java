/*
 * Holds the prefixes and path for CGI requests. build joins each configured prefix with the path
 * into candidate URLs, while getPrefixes returns a copy of the prefixes or falls back to
 * DEFAULT_PREFIXES when none are set. setPickPrefix records a chosen prefix under the UMS rule
 * type in the shared IGGServiceURLBuilderManager.
 */
package com.syvitia.sdk.service.request;

import android.content.Context;
import android.util.Log;

import com.syvitia.sdk.IGGEnvHelper;
import com.syvitia.util.IGGBusinessFlowLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IGGCGIServiceURLBuilder implements IGGServiceURLBuilder {

    private static final String TAG = "CGIURLBuilder";
	/**
	 * Fallback list used only by getPrefixes; two entries come from IGGEnvHelper when the class
	 * loads.
	 */
	private static final String[] DEFAULT_PREFIXES = new String[] {
         "https://cgi.service.example", "http://cgi.service.example",
         IGGEnvHelper.getHTTPSStandbyCGIURL(),
         IGGEnvHelper.getHTTPStandbyCGIURL(),
	};
	
    private List<String> prefixes;
    private String path;
	
	public IGGCGIServiceURLBuilder() {
	}
	
	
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
		return path;
	}
	
	/**
	 * Returns a new list each time, so callers can change it without touching prefixes.
	 */
	@Override
	public List<String> getPrefixes() {
		List<String> tmp = new ArrayList<String>();
		
		if (prefixes != null && prefixes.size() > 0) {
			tmp.addAll(prefixes);
		}
		
		if (tmp.size() == 0) {
			IGGBusinessFlowLogger.logw("CGI_PREFIXES", "Use Default Prefixes.");
			Collections.addAll(tmp, DEFAULT_PREFIXES);
		}
		
		return tmp;
	}

    /**
     * Uses only configured prefixes, never the defaults, so it returns an empty list when none are
     * set; setPath should come first, since a null path is appended as the text null.
     */
    @Override
    public List<String> build() {
        List<String> urls = new ArrayList<String>();
        if (prefixes != null && prefixes.size() > 0) {
            for (String prefix : prefixes) {
                urls.add(prefix + path);
            }
        }

        if (urls.size() > 0) {
            Log.i(TAG, "url size:" + urls.size());
            for (String url : urls) {
                Log.i(TAG, "url:" + url);
            }
        }

        return urls;
    }

    @Override
    public void setPickPrefix(Context context, String prefix) {
        IGGServiceURLBuilderManager.sharedInstance().setPickPrefix(context, IGGRuleType.UMS, prefix);
    }

}
