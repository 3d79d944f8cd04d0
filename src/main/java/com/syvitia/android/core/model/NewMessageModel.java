package com.syvitia.android.core.model;

/**
 * Answer of the new-message check: a status of 1 means there are unread messages.
 */
public class NewMessageModel {
    public String accountId;
    /**
     * Any value other than 1 counts as no unread messages.
     */
    public int gameStatus;
    public int sdkStatus;
    public int nextReqTime;
}
