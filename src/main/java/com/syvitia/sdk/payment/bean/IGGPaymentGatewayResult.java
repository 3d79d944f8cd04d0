/*
 * Mutable holder for a payment gateway outcome: a delivery state, a game item and an IGGID string,
 * each null until its setter runs. The delivery-state getter is named deliveryState().
 */
package com.syvitia.sdk.payment.bean;

import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;

public class IGGPaymentGatewayResult {
    private IGGPaymentDeliveryState deliveryState;
    private IGGGameItem item;
    private String IGGID;

    public IGGPaymentGatewayResult() {

    }

    public void setDeliveryState(IGGPaymentDeliveryState deliveryState) {
        this.deliveryState = deliveryState;
    }

    public void setItem(IGGGameItem item) {
        this.item = item;
    }

    public IGGPaymentDeliveryState deliveryState() {
        return this.deliveryState;
    }

    public IGGGameItem getItem() {
        return item;
    }

    public String getIGGID() {
        return IGGID;
    }

    public void setIGGID(String IGGID) {
        this.IGGID = IGGID;
    }
}
