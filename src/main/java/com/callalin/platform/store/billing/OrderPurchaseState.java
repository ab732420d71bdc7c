/*
 * Verifies a vendor purchase with the server. On success it records the returned stamp id, marks
 * the transaction Purchased and moves to the vendor-side pre-consume. On error it fails the order,
 * and for three error codes it first asks the vendor to consume the product.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.api.PurchaseRequest;
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;
import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.internal.Utility;

import org.json.JSONException;
import org.json.JSONObject;

class OrderPurchaseState extends OrderState {

    static final String TAG = OrderPurchaseState.class.getName();

    @Override
    void process(Order order) {
        final Transaction transaction = order.getTransaction();

    	Logger.d(TAG, "[" + "Billing#" + order.getLoggerSerialNumber() + "] Attempt to server purchase");

    	// The purchase data sent here is the same value that onError later base64-decodes to find
    	// the product id.
    	PurchaseRequest.request(transaction.getStampId(), transaction.getPurchaseData(), new PurchaseCallback(order));

    }

    class PurchaseCallback implements StampApiRequest.Callback {

        private Order order;

        public PurchaseCallback (Order order) {
            this.order = order;
        }

        @Override
        public void onResponse(JSONObject response) {
            Transaction transaction = order.getTransaction();

            String stampId = response.optString("stamp_id");

            if (Utility.isNullOrEmpty(stampId)) {
                Logger.e(OrderPurchaseState.TAG, "stampId shouldn't be null" +
                        "  stampId:" + stampId);

                transaction.setError(Constants.ErrorCode.ServerResponseInvalidError);

                order.setOrderState(new OrderFailState());
            } else {
                transaction.setStampId(stampId);
                transaction.setState(Transaction.State.Purchased);
                order.setOrderState(new OrderVendorPreConsumeState());
            }
        }

        @Override
        public void onError(StampApiError error) {
        	
        	// For an already-consumed receipt, a canceled purchase or an invalid flow, the product
        	// is consumed at the vendor with no callback, so its outcome is not awaited and the
        	// order fails regardless.
        	if(shouldForceConsume(error.getCode())) {
        		String productId = getProductIdFromPurchaseData(order.getTransaction().getPurchaseData());
        		
        		BillingVendorManager.getInstance().consumeProduct(productId, null);
        		
        		 Logger.d(OrderPurchaseState.TAG, "receipt is invalid. force consume completed. productId:" + productId);
        	}
        	
            order.getTransaction().setError(error);
            order.setOrderState(new OrderFailState());
        }
        
        /**
         * Base64-decodes the purchase data and reads product_id from the JSON. A parse failure
         * leaves the result null, and a missing key gives an empty string from optString.
         */
        private String getProductIdFromPurchaseData(String base64PurchaseData) {
            
        	String productId = null;
        	
        	String strPurchaseData = Utility.base64DecodeStr(base64PurchaseData);
        	
        	JSONObject purchaseJson;
        	
    		try {
    			purchaseJson = new JSONObject(strPurchaseData);
    			productId = purchaseJson.optString("product_id");

    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		
        	return productId;
        }
        
        /**
         * Compared by numeric value, since the error carries a plain int code while the constants
         * are enum entries.
         */
        private boolean shouldForceConsume(int errorCode) {
            return  errorCode == Constants.ErrorCode.AlreadyConsumedReceipt.getValue() ||
                    errorCode == Constants.ErrorCode.PurchaseCanceled.getValue() ||
                    errorCode == Constants.ErrorCode.InvalidTransactionFlow.getValue();
        }
    }

}
