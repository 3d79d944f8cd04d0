package com.syvitia.sdk.account.bean;

/**
 * A third-party platform's authorization: the platform name (sent as "type") and its token (sent
 * as "platform_token", the profile's text).
 */
public class IGGThirdPartyAuthorizationProfile {
    private final String platform;
    private final String token;

    public IGGThirdPartyAuthorizationProfile(String platform, String token) {
        this.platform = platform;
        this.token = token;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * Returns the token alone; changing this changes what is sent as platform_token.
     */
    @Override
    public String toString() {
        return token;
    }
}
