/*
 * Marks the transaction payment-completed and ends the chain here, since no next state is set.
 * Order counts this state as completed, so the caller's callback receives the transaction, and the
 * logged steps leave item delivery to the game and its server.
 */
package com.callalin.platform.store.billing;

class OrderCompletePaymentState extends OrderState {
	private static final String TAG = OrderCompletePaymentState.class.getName();

    @Override
    void process(final Order order) {
        Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[" + "Billing#" + order.getLoggerSerialNumber() + "] Waiting to Delivery - " + transaction);

        transaction.setState(Transaction.State.PaymentCompleted);

        Logger.d(TAG, " Game must process below.");
        Logger.d(TAG, "1. Game        >>>  Game Server  - Request delivery item with Token");
        Logger.d(TAG, "2. Game Server >>>  Stamp Server - Validate item with Token");
        Logger.d(TAG, "3. Game Server                   - Delivery item");
        Logger.d(TAG, "4. Game Server >>>  Game         - Response delivery item with Token");

    }

}
