package com.syvitia.sdk.payment.google.client.listener;

/**
 * The set-up listener under the name the items composer uses.
 */
public interface InitializedListener extends InitializeListener {
}
