package com.syvitia.android.core.model;

/**
 * The community login; expireAt is in milliseconds.
 */
public class LoginModel {
    public String uin;
    public String gameId;
    public String accessToken;
    public String macKey;
    public String headImgUrl;
    public String bindUin;
    /**
     * Compare with System.currentTimeMillis(); a value in seconds would look long expired.
     */
    public long expireAt;
    public ConfigModel config;
}
