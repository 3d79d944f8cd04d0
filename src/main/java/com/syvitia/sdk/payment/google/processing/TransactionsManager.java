/*
 * Builds a consumer and a processor from the same activity, payment type and keys, and sits
 * between them and one outside listener. start registers this manager on both, stores the outside
 * listener and schedules the processor. Enqueue and pending calls go to the processor, and consume
 * goes to the consumer. Result, start, finish and delivery callbacks are passed to the outside
 * listener when one is set. Starts and finishes reported by the processor also add the purchase
 * back to the processor's queue.
 */
package com.syvitia.sdk.payment.google.processing;

import android.app.Activity;

import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;

import java.util.List;

public class TransactionsManager implements TransactionListener {

    private static final String TAG = "TranscationsManager";
    private TransactionConsumer consumer;
    private TransactionProcessor processor;
    private TransactionListener listener;


    public TransactionsManager(Activity activity,DRARIZOConstant.PaymentType paymentType,String googlePayKey,String paypalPayKey){
        consumer = new TransactionConsumer(activity,paymentType,googlePayKey,paypalPayKey);
        processor = new TransactionProcessor(activity,paymentType,googlePayKey,paypalPayKey);
    }

    /**
     * Both components are wired to this manager before schedule runs, so callbacks raised once the
     * processor starts reach it. The outside listener may be null, in which case processor
     * purchases are still queued again.
     */
    public void start(TransactionListener listener){
        this.consumer.setTransactionListener(this);
        this.processor.setTransactionListener(this);
        this.listener = listener;

        processor.schedule();

    }

    public void enqueuePurchase(IGGPaymentClientPurchase purchase){
        processor.addPurchase(purchase);
    }

    public void enqueuePurchases(List<IGGPaymentClientPurchase> purchases){
        processor.addPurchases(purchases);
    }

    public void consumePurchase(IGGPaymentClientPurchase purchase){
        consumer.consume(purchase);
    }

    public List<IGGPaymentClientPurchase> getPendingPurchases(){
        return processor.getPendingPurchases();
    }

    /**
     * The consumer is shut down first, then the processor is stopped.
     */
    public void shutdown(){
        consumer.shutdown();
        processor.stop();
    }



    @Override
    public void onResultCode(int resultCode) {
        // The outside listener stays null until start, so a callback that arrives earlier is not
        // passed on.
        if(listener !=null){
            this.listener.onResultCode(resultCode);
        }
    }

    @Override
    public void onTransactionStarted(IGGPaymentTransactionHandleType handleType, IGGPaymentClientPurchase purchase) {

        if(listener !=null){
            listener.onTransactionStarted(handleType,purchase);
        }

        // purchases reported by the processor are queued again
        if(handleType == IGGPaymentTransactionHandleType.Processor){
            enqueuePurchase(purchase);
        }
    }

    @Override
    public void onTransactionFinished(IGGPaymentTransactionHandleType type, IGGPaymentClientPurchase purchase) {
        if(listener !=null){
            listener.onTransactionFinished(type,purchase);
        }

        // A finished processor purchase is added back through addPurchase, the same as on start;
        // consumer events are only passed on.
        if(type == IGGPaymentTransactionHandleType.Processor){
            enqueuePurchase(purchase);
        }
    }

    @Override
    public void onDeliveryStateChanged(IGGPaymentClientPurchase clientPurchase, String productGroup, IGGPaymentDeliveryState deliveryState) {
        if(listener !=null){
            listener.onDeliveryStateChanged(clientPurchase,productGroup,deliveryState);
        }
    }

    @Override
    public void onTransactionFailed(IGGPaymentTransactionHandleType handleType, IGGPaymentClientPurchase purchase) {

    }

    @Override
    public void onAllProcessed() {

    }
}
