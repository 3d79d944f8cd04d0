package com.syvitia.sdk.service.request;

/**
 * Server address list modes: GENERAL keeps the list order, PICK_OVER starts at the prefix that
 * answered last.
 */
public enum IGGSALRuleMode {
    GENERAL, PICK_OVER
}
