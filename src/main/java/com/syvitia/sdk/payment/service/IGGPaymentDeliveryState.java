package com.syvitia.sdk.payment.service;

/**
 * What the pay gateway answered for a purchase: the request is acknowledged (code 0), the order
 * is being processed (1), or the item has been delivered (2).
 */
public enum IGGPaymentDeliveryState {
    /**
     * Declared in code order 0, 1, 2, so each ordinal equals its code.
     */
    REQUEST_ACK, PROCESSING, DELIVERED
}
