package com.syvitia.sdk;

/**
 * The web pages the game links to (live chat, forum, customer service), for the current game.
 */
public class IGGURLBundle {
    private static final IGGURLBundle instance = new IGGURLBundle();

    public static IGGURLBundle sharedInstance() {
        return instance;
    }

    private String page(String service, String path) {
        return IGGEnvHelper.getServiceBase(service) + path + "?g_id=" + DRARIZO.sharedInstance().getGameId();
    }

    public String livechatURL() {
        return page("livechat", "/chat");
    }

    public String paymentLivechatURL() {
        return page("livechat", "/payment");
    }

    public String forumURL() {
        return page("forum", "/");
    }

    public String serviceURL() {
        return page("service", "/");
    }
}
