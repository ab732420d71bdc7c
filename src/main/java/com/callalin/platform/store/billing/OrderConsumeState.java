/*
 * Performs the server-side consume of a purchased stamp and moves the order on according to the
 * reply. process sends the stamp id with a consume type. ConsumeCallback reads the stamp token and
 * product id from the response and then either advances the order or fails it. The consume type,
 * the completion state and the next state come from overridable methods, so a subclass can change
 * all three while reusing the callback.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.api.ConsumeRequest;
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;
import com.callalin.platform.store.internal.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

class OrderConsumeState extends OrderState {
	static final String TAG = OrderConsumeState.class.getName();

	public static final String CONSUME_TYPE_NORMAL = "normal";
	public static final String CONSUME_TYPE_RESTORE = "restore";

	protected OrderState getNextOrderState() { return new OrderVendorPostConsumeState(); }
	protected Transaction.State getCompletionState() { return Transaction.State.Consumed; }
	protected String getConsumeType() { return CONSUME_TYPE_NORMAL; }

    @Override
    void process(Order order) {
        final Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[" + "Billing#" + order.getLoggerSerialNumber() + "] Attempt to server consume");

        ConsumeRequest.request(transaction.getStampId(), getConsumeType(), new ConsumeCallback(order));
    }

	/**
	 * Inner rather than static, so it reaches the hooks through OrderConsumeState.this and picks
	 * up any subclass overrides.
	 */
	public class ConsumeCallback implements StampApiRequest.Callback {
		private Order order;
		
		public ConsumeCallback(Order order) {
			this.order = order;
		} 
		
		@Override
		public void onResponse(JSONObject response) {
			Transaction transaction = order.getTransaction();
			
			String token = response.optString("stamp_token");		
	        // Only the first entry of the product_id array is used. If the key is missing or is
	        // not an array, items is null and productId stays null, which fails the check below.
	        JSONArray items = response.optJSONArray("product_id");
	        String productId = null;
	        if (items != null) {
	            productId = items.optString(0);
	        }

	        if (Utility.isNullOrEmpty(token) == false && Utility.isNullOrEmpty(productId) == false) {
	            transaction.setStampToken(token);
	            transaction.setProductId(productId);

	            transaction.setState(OrderConsumeState.this.getCompletionState());
	            order.setOrderState(OrderConsumeState.this.getNextOrderState());
	        } else {
	            Logger.e(OrderConsumeState.TAG, "token or productId shouldn't be null" +
	                    "  token:" + token + ", productId:" + productId);

	            transaction.setError(Constants.ErrorCode.ServerResponseInvalidError);

	            order.setOrderState(new OrderFailState());
	        }
		}

		@Override
		public void onError(StampApiError error) {
			Transaction transaction = order.getTransaction();
			
			transaction.setError(error);
			
			order.setOrderState(new OrderFailState());
		}
	}
}
