/*
 * Source-only int constants for results: zero succeeds, minus one fails.
 */
package com.syvitia.sdk.payment.google.client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ResultCode {
    int OK = 0;

    int FAILED = -1;
}
