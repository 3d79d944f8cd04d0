package com.syvitia.sdk.payment.google.processing;

/**
 * Which part of the transaction handling raised an event: the processor, which delivers purchases
 * through the gateway, or the consumer, which consumes or acknowledges them in the store.
 */
public enum IGGPaymentTransactionHandleType {
    /**
     * Passed to TransactionListener so that its callbacks know which side reported.
     */
    Processor, Consumer
}
