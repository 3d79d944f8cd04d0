package com.syvitia.sdk.service.request;

/**
 * Server list rule types: UMS (account) and PMS (payment).
 */
public enum IGGRuleType {
    UMS, PMS
}
