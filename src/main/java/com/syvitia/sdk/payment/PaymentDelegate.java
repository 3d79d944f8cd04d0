package com.syvitia.sdk.payment;

import android.content.Intent;

import com.syvitia.sdk.DRARIZOConstant;

/**
 * The purchase flow behind {@link IGGPayment}: every purchase call of IGGPayment goes to it.
 */
public interface PaymentDelegate {
    /**
     * The Google implementation keeps this listener and reports every later purchase step to it,
     * so it must be set before any purchase call.
     */
    void initialize(IGGPayment.IGGPurchaseListener purchaseListener);

    void destroy();

    void fraudPay(String originalData, String authoritySignature);

    void pay(String itemId);

    void subscribeTo(String itemId);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    DRARIZOConstant.PaymentType getPaymentType();

    String getGameId();

    void setGameId(String gameId);

    String getIGGID();

    void setIGGID(String iggId);

    boolean isAvailable();
}
