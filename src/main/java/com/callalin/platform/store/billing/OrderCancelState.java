/*
 * Asks the server to cancel the transaction's stamp with a user-cancel reason and ends the order
 * once the request answers.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.api.CancelRequest;
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;

import org.json.JSONObject;

class OrderCancelState extends OrderState {
	private static final String TAG = OrderCancelState.class.getName();

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[" + "Billing#" + order.getLoggerSerialNumber() + "]");

        CancelRequest.request(transaction.getStampId(), "user_cancel", "canceled by user", new StampApiRequest.Callback() {
            @Override
            public void onResponse(JSONObject response) {
                // Success goes straight to the complete state and skips the fail state, so the
                // transaction keeps Canceled. An error instead marks it Failed by way of the fail
                // state.
                transaction.setState(Transaction.State.Canceled);
                order.setOrderState(new OrderCompleteState());
            }

            @Override
            public void onError(StampApiError error) {
                transaction.setError(error);
                order.setOrderState(new OrderFailState());
            }
        });
    }
}
