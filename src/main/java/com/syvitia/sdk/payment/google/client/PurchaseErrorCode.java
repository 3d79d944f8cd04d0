/*
 * Source-only error codes; GooglePaymentClient turns them into IGGException codes with
 * String.valueOf, so FAILED becomes "-1".
 */
package com.syvitia.sdk.payment.google.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PurchaseErrorCode {
    int OK = 1;

    int FAILED = -1;

    int ERROR_UNKNOWN = -2;

    int ERROR_CANCELLED = -3;
}
