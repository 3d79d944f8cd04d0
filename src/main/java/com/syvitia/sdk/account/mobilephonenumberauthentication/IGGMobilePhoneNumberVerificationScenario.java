package com.syvitia.sdk.account.mobilephonenumberauthentication;

/**
 * What a phone verification code is for; the type name is sent as "scenario" (the names of the
 * UMS phone changing steps).
 */
public enum IGGMobilePhoneNumberVerificationScenario {
    CHANGE_STEP_CURRENT("changing_current"),
    CHANGE_STEP_NEW("changing_confirm");

    /**
     * Sent to the server as it is; renaming a type name changes the request.
     */
    private final String typeName;

    IGGMobilePhoneNumberVerificationScenario(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
