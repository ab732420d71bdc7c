package com.callalin.platform.store.billing;

/**
 * Ends an order that did not end in a payment (failed, canceled or stopped at a break point);
 * the transaction keeps its state and error.
 */
class OrderCompleteState extends OrderState {
    private static final String TAG = OrderCompleteState.class.getName();

    @Override
    void process(Order order) {
        Logger.d(TAG, "[" + "Billing#" + order.getLoggerSerialNumber() + "] Completed - " + order.getTransaction());
    }
}
