package com.syvitia.android.core.model;

import com.syvitia.android.WegamersSDK;

/**
 * What the game hands to the community SDK. It travels to the service as JSON, so the server base
 * read here goes with it.
 */
public class WeGamersSDKParams {
    private String gameAccountId;
    private String sdkId;
    private String sessionkey;
    private String nickName;
    /**
     * SkinManageUtil.getImageResource treats any value but 1 as the dark skin.
     */
    private int skinType;
    private boolean landscape;
    /**
     * There is no setter, so this always stays NET_SERVER_OUT.
     */
    private WegamersSDK.NET_SERVER serverType = WegamersSDK.NET_SERVER.NET_SERVER_OUT;
    /** Community server base: the setting drarizo.server, else a placeholder host. */
    private String httpUrl = System.getProperty("drarizo.server", "http://community.service.example");

    public String getGameAccountId() {
        return gameAccountId;
    }

    public void setGameAccountId(String gameAccountId) {
        this.gameAccountId = gameAccountId;
    }

    public String getSdkId() {
        return sdkId;
    }

    public void setSdkId(String sdkId) {
        this.sdkId = sdkId;
    }

    public String getSessionkey() {
        return sessionkey;
    }

    public void setSessionkey(String sessionkey) {
        this.sessionkey = sessionkey;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getSkinType() {
        return skinType;
    }

    public void setSkinType(int skinType) {
        this.skinType = skinType;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public WegamersSDK.NET_SERVER getServerType() {
        return serverType;
    }

    /**
     * The property is read once, when the object is made, so a later change of drarizo.server does
     * not reach it.
     */
    public String getHttpUrl() {
        return httpUrl;
    }
}
