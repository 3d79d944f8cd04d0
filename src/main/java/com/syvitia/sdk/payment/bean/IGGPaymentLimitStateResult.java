/*
 * Mutable result of a purchase-limit check, pairing a limitation object with a limit flag and a
 * message; the limitation and message start as null and the flag starts as false.
 */
package com.syvitia.sdk.payment.bean;

/**
 * Payment limitation state result
 */
public class IGGPaymentLimitStateResult {

    private IGGPaymentPurchaseLimitation limitation;
    private boolean limit;
    private String message;

    public IGGPaymentPurchaseLimitation getLimitation() {
        return limitation;
    }

    public void setLimitation(IGGPaymentPurchaseLimitation limitation) {
        this.limitation = limitation;
    }

    public boolean isLimit() {
        return limit;
    }

    public void setLimit(boolean limit) {
        this.limit = limit;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
