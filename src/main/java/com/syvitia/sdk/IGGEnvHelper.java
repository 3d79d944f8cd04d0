package com.syvitia.sdk;

import android.text.TextUtils;

/**
 * Where the SDK's servers are. One setting, the system property {@link #SERVER_SETTING}, names the
 * server base (for example http://127.0.0.1:40123); every service then lives under base/service.
 * Unset, each service has a placeholder host https://service.service.example.
 */
public class IGGEnvHelper {
    public static final String SERVER_SETTING = "drarizo.server";

    private static String getServer() {
        String server = System.getProperty(SERVER_SETTING);
        // An empty property counts as unset, so callers get either null or a non-empty base.
        return TextUtils.isEmpty(server) ? null : server;
    }

    /**
     * The base URL of one service, without a trailing slash.
     */
    public static String getServiceBase(String service) {
        String server = getServer();
        return server == null ? "https://" + service + ".service.example" : server + "/" + service;
    }

    /**
     * With a server set, both standby URLs fall back to the same base/cgi as the main host.
     */
    public static String getHTTPSStandbyCGIURL() {
        return getServer() == null ? "https://standby-cgi.service.example" : getServiceBase("cgi");
    }

    public static String getHTTPStandbyCGIURL() {
        return getServer() == null ? "http://standby-cgi.service.example" : getServiceBase("cgi");
    }
}
