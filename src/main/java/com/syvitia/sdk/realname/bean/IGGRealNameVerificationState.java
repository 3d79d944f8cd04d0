package com.syvitia.sdk.realname.bean;

/**
 * Real-name verification states (server state -1, 0, 1, 2, or any other value).
 */
public enum IGGRealNameVerificationState {
    IGGRealNameVerificationUnauthorized,
    IGGRealNameVerificationSumbitted,
    IGGRealNameVerificationAuthorized,
    IGGRealNameVerificationDenied,
    /**
     * Covers every server state outside -1 to 2.
     */
    IGGRealNameVerificationUnknow
}
