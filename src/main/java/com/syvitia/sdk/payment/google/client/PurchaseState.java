/*
 * Package-private source-only states that GooglePaymentClient keeps for setup and the running
 * purchase; negatives mark failure.
 */
package com.syvitia.sdk.payment.google.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@interface PurchaseState {
    int ERROR = -1;

    int NOT_SUPPORTED = -2;

    int LOADING = 1;

    int READY = 2;

    int REQUESTED = 3;

    int CANCELLED = 4;

    int PURCHASED = 5;
}
