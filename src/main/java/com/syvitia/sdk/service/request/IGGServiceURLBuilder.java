package com.syvitia.sdk.service.request;

import android.content.Context;

import java.util.List;

/**
 * Builds a service's URLs: one per server prefix, each prefix + path.
 */
public interface IGGServiceURLBuilder {
    void setPrefixes(List<String> prefixes);

    void setPath(String path);

    String getPath();

    List<String> getPrefixes();

    List<String> build();

    /**
     * Records the prefix that answered, so later requests try it first.
     */
    void setPickPrefix(Context context, String prefix);
}
