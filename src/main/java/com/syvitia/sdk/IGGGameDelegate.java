package com.syvitia.sdk;

import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGServerInfo;

import java.util.Map;

/**
 * Set by the game (DRARIZO.setGameDelegate): the character, server and custom values a payment
 * payload carries.
 */
public interface IGGGameDelegate {
    IGGCharacter getCharacter();

    IGGServerInfo getServerInfo();

    /**
     * Extra key-value pairs the payment payload carries.
     */
    Map<String, String> getCustomInfo();
}
