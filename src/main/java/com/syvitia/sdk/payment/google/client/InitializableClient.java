package com.syvitia.sdk.payment.google.client;

/**
 * A payment client whose other calls need initialize() to have run first.
 */
public interface InitializableClient extends PaymentClient {
}
