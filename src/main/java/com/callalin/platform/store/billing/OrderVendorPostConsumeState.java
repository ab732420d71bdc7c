/*
 * Marks the transaction vendor-post-consumed and moves synchronously to the complete-payment
 * state, sending no request of its own.
 */
package com.callalin.platform.store.billing;

class OrderVendorPostConsumeState extends OrderState {
	private static final String TAG = OrderVendorPostConsumeState.class.getName();

    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[" + "Billing#" + order.getLoggerSerialNumber() + "]");

        transaction.setState(Transaction.State.VendorPostConsumed);
        order.setOrderState(new OrderCompletePaymentState());
    }
}
