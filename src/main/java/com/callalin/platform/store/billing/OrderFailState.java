/*
 * Marks the transaction Failed and at once hands the order to the complete state, which is what
 * fires the caller's callback.
 */
package com.callalin.platform.store.billing;

class OrderFailState extends OrderState {
	private static final String TAG = OrderFailState.class.getName();

    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[" + "Billing#" + order.getLoggerSerialNumber() + "]");

        transaction.setState(Transaction.State.Failed);
        order.setOrderState(new OrderCompleteState());
    }
}
