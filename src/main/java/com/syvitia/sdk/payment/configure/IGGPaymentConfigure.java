/*
 * Lazily created process-wide singleton that holds one flag, whether to get Google Play prices,
 * which stays false until setGetGooglePlayPrice changes it.
 */
package com.syvitia.sdk.payment.configure;

public class IGGPaymentConfigure {

    private static final String TAG = "IGGPaymentConfigure";
    private static IGGPaymentConfigure instance;

    private IGGPaymentConfigure() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized IGGPaymentConfigure sharedInstance() {
        if (instance == null) {
            instance = new IGGPaymentConfigure();
        }
        return instance;
    }

    private boolean getGooglePlayPrice; //getGooglePlayPrice default is false

    public boolean isGetGooglePlayPrice() {
        return getGooglePlayPrice;
    }

    public void setGetGooglePlayPrice(boolean getPrice) {
        this.getGooglePlayPrice = getPrice;
    }
}
