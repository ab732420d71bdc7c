/*
 * Issues a stamp for a new purchase on the server and moves the order on to the vendor purchase.
 * process refuses to run before the store is initialized; otherwise it sends the user, product,
 * client id, metadata, payloads, stamp parameters and issue type. IssueCallback stores the
 * returned stamp id and payload and advances the order, or fails it. The issue type, completion
 * state and next state are overridable hooks, and the callback calls them on the enclosing
 * instance, so a subclass's overrides apply.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.api.IssueRequest;
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;
import com.callalin.platform.store.internal.Utility;

import org.json.JSONObject;

class OrderIssueState extends OrderState {

	static final String TAG = OrderIssueState.class.getName();

	public static final String ISSUE_TYPE_NORMAL = "normal";
	public static final String ISSUE_TYPE_PROMOTION = "promotion";

	protected OrderState getNextOrderState() { return new OrderVendorPurchaseState(); }
	protected Transaction.State getCompletionState() { return Transaction.State.Issued;}
	protected String getIssueType() { return ISSUE_TYPE_NORMAL; }

    @Override
    void process(Order order) {
        final Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[" + "Billing#" + order.getLoggerSerialNumber() + "] Attempt to issue request");
        // Returns after failing so that no request is sent; without the return, both the fail
        // state and the issue reply would drive the order.
        if(!NexonStore.isInitialized()) {
            transaction.setError(Error.createError(Constants.ErrorCode.BillingIabNotInitializedError));
            order.setOrderState(new OrderFailState());
            return;
        }
        IssueRequest.request(transaction.getUserId(), transaction.getProductId(), NexonStore.getClientId(), transaction.getMeta(), transaction.getServicePayload(), transaction.getStampParameters(), getIssueType(), new IssueCallback(order));
    }

	class IssueCallback implements StampApiRequest.Callback {
		private Order order;
		
		public IssueCallback(Order order) {
			this.order = order;
		}

		@Override
		public void onResponse(JSONObject response) {
			Transaction transaction = order.getTransaction();

	        String stampId = response.optString("stamp_id");
			String payload = response.optString("payload");

	        // Both fields are required, so a reply carrying a stamp id but an empty payload is
	        // treated as invalid and fails the order.
	        if (Utility.isNullOrEmpty(stampId) == false && Utility.isNullOrEmpty(payload) == false) {
	            transaction.setPayload(payload);
	            transaction.setStampId(stampId);

	            transaction.setState(getCompletionState());
	            order.setOrderState(getNextOrderState());
	        } else {
	            Logger.e(OrderIssueState.TAG, "stampId or developerPayload shouldn't be null" +
	                    "  stampId:" + stampId + ", developerPayload:" + payload);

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
