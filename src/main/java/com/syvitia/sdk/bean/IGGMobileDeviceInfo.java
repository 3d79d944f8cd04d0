package com.syvitia.sdk.bean;

/**
 * A device registered for push messages, known by its registration id.
 */
public class IGGMobileDeviceInfo {
    private final String regId;

    public IGGMobileDeviceInfo(String regId) {
        // The id is stored as given; there is no setter and null is not checked.
        this.regId = regId;
    }

    public String getRegId() {
        return regId;
    }
}
