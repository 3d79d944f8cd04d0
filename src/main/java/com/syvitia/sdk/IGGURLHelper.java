/*
 * Builds each server API URL as IGGEnvHelper's service base plus a path, so the drarizo.server
 * property redirects all of them at once. Paths get exactly the leading slash they need through
 * slash. The flagged CGI variant switches between main and standby hosts. The app config URLs
 * embed the current game id read from DRARIZO at call time.
 */
package com.syvitia.sdk;

import android.net.Uri;

/**
 * The URLs of the SDK's server APIs, all built from IGGEnvHelper's server setting.
 */
public class IGGURLHelper {

    private static String url(String service, String path) {
        return IGGEnvHelper.getServiceBase(service) + slash(path);
    }

    /**
     * Adds a slash only when missing: "a/b" becomes "/a/b", "/a/b" is kept, and "" becomes "/".
     */
    private static String slash(String path) {
        return path.startsWith("/") ? path : "/" + path;
    }

    public static String getCGIURL(String path) {
        return url("cgi", path);
    }

    /**
     * flag 1 is the main CGI host; the retry steps pass 2 (https standby), 3 (http standby) and 4
     * (main host over http).
     */
    public static String getCGIURL(String path, int flag) {
        // Any flag other than 2 or 3, including 1 and 4, uses the main CGI base; with
        // drarizo.server set, flags 2 and 3 also resolve to that same base.
        String base = flag == 2 ? IGGEnvHelper.getHTTPSStandbyCGIURL()
                : flag == 3 ? IGGEnvHelper.getHTTPStandbyCGIURL() : IGGEnvHelper.getServiceBase("cgi");
        return (flag == 4 ? base.replace("https://", "http://") : base) + slash(path);
    }

    /**
     * The scheme of the servers, for example "https://".
     */
    public static String getHttpHead() {
        return Uri.parse(IGGEnvHelper.getServiceBase("cgi")).getScheme() + "://";
    }

    public static String getAppConfigURL(String name, DRARIZOConstant.IGGAppConfigContentFormat format, DRARIZOConstant.CDNType cdnType) {
        // STATIC_ADDRESS maps to "static"; every other CDN type maps to "dynamic".
        String cdn = cdnType == DRARIZOConstant.CDNType.STATIC_ADDRESS ? "static" : "dynamic";
        return url("appconf", "/" + cdn + "/" + DRARIZO.sharedInstance().getGameId() + "/" + name + "." + format.name().toLowerCase());
    }

    public static String getAppConfigURL(String name, DRARIZOConstant.IGGAppConfigContentFormat format) {
        // Same layout as the CDN variant but under /origin, with no CDN choice.
        return url("appconf", "/origin/" + DRARIZO.sharedInstance().getGameId() + "/" + name + "." + format.name().toLowerCase());
    }

    /**
     * Ends with "/": the update channel client appends its resource.
     */
    public static String getIGGCheckAppUpdateChannelApi() {
        return url("apk-channel", "/");
    }

    public static String getTranslateAPI(DRARIZOConstant.IGGIDC idc) {
        return url("translate", "/" + idc.name().toLowerCase());
    }

    public static String getDeviceRegisterAPI(String path) {
        return url("push", path);
    }

    public static String getPayGatewayAPI(DRARIZOConstant.PayDNS dns, String path) {
        // PAY_SKYUNION goes to the pay service; every other PayDNS value goes to pay-standby.
        return url(dns == DRARIZOConstant.PayDNS.PAY_SKYUNION ? "pay" : "pay-standby", path);
    }

    /**
     * Ends with "/": the subscription gateway client appends its resource.
     */
    public static String getIGGNewPayGatewayApi() {
        return url("pay-gateway", "/");
    }

    public static String getPaymentLimitStateAPI() {
        return url("pay", "/limit_state.php");
    }

    public static String getStandbyPaymentLimitStateAPI() {
        return url("pay-standby", "/limit_state.php");
    }

    public static String getProductAPI() {
        return url("pay", "/products.php");
    }

    public static String getProductOrderNumberAPI(String payTypeName) {
        return url("pay", "/" + payTypeName + "/order.php");
    }

    public static String getWeiXinPayAPI() {
        return url("pay", "/weixin/order.php");
    }

    public static String getAlipayAPI() {
        return url("pay", "/alipay/order.php");
    }

    public static String getRealNameVerificationURL(String accessKey, String iggId, String gameId) {
        // The query values are joined in as passed; nothing here encodes them, and since the path
        // starts with "/" slash leaves it untouched.
        return url("realname", "/state?signed_key=" + accessKey + "&m_id=" + iggId + "&g_id=" + gameId);
    }

    public static String getGoogleAdwordsAPI(DRARIZOConstant.IGGIDC idc) {
        return url("adwords", "/" + idc.name().toLowerCase());
    }
}
