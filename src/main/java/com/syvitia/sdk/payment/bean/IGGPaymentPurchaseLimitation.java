package com.syvitia.sdk.payment.bean;

/**
 * Purchase limitations. None, User, Device and Both are bits of a mask (Both is User | Device);
 * RunOutOfQuota is the limit state server's "quota used up".
 */
public enum IGGPaymentPurchaseLimitation {
    IGGPaymentPurchaseLimitationNone(0),
    IGGPaymentPurchaseLimitationUser(1),
    IGGPaymentPurchaseLimitationDevice(2),
    IGGPaymentPurchaseLimitationBoth(3),
    /**
     * 4 is not a combination of the mask bits, so test it by equality, not with a bitwise and.
     */
    IGGPaymentPurchaseLimitationRunOutOfQuota(4);

    private final int value;

    IGGPaymentPurchaseLimitation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
