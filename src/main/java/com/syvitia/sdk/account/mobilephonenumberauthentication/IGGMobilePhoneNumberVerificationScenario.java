package com.syvitia.sdk.account.mobilephonenumberauthentication;

/**
 * What a phone verification code is for; the type name is sent as "scenario".
 */
public enum IGGMobilePhoneNumberVerificationScenario {
    CHANGE_STEP_CURRENT("change_current"),
    CHANGE_STEP_NEW("change_new");

    private final String typeName;

    IGGMobilePhoneNumberVerificationScenario(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
