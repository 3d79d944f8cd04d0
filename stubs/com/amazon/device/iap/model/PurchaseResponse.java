package com.amazon.device.iap.model;

import java.util.UUID;

/**
 * Stand-in for the Amazon Appstore SDK's model class of the same name (the SDK is not served by a
 * registry): the answer to a purchase, with its receipt when it was paid.
 */
public final class PurchaseResponse {
    public enum RequestStatus {
        SUCCESSFUL, ALREADY_PURCHASED, INVALID_SKU, FAILED, NOT_SUPPORTED
    }

    private final String requestId = UUID.randomUUID().toString();
    private final RequestStatus requestStatus;
    private final UserData userData;
    private final Receipt receipt;

    public PurchaseResponse(RequestStatus requestStatus, UserData userData, Receipt receipt) {
        this.requestStatus = requestStatus;
        this.userData = userData;
        this.receipt = receipt;
    }

    /**
     * This gives a String; the SDK's getRequestId returns a RequestId.
     */
    public String getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public UserData getUserData() {
        return userData;
    }

    public Receipt getReceipt() {
        return receipt;
    }
}
