package com.syvitia.sdk.bean;

/**
 * The game character that the player plays.
 */
public class IGGCharacter {
    private final String charId;

    public IGGCharacter(String charId) {
        // The id is stored as given; there is no setter and null is not checked.
        this.charId = charId;
    }

    public String getCharId() {
        return charId;
    }
}
