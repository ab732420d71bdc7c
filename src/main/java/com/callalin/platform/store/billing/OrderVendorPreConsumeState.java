/*
 * Consumes the purchased product at the vendor before the server consume, and moves on only when
 * the vendor reports success.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.BillingVendorManager;

class OrderVendorPreConsumeState extends OrderState {

	static final String TAG = OrderVendorPreConsumeState.class.getName();

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

    	Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Attempt to vendor-consume in Android In-App Billing");

    	BillingVendorManager.getInstance()
                            .consumeProduct(transaction.getProductId(), new BillingVendorManager.IABConsumeCallback() {
                                @Override
                                public void onFailed(Constants.ErrorCode errorCode) {
                                    Logger.d(TAG, "[Billing#"+ order.getLoggerSerialNumber() + "] Vendor consume failure - errorCode:" + errorCode.getValue() + ", errorMsg:" + errorCode.getMessage());

                                    transaction.setError(Error.createError(errorCode));

                                    order.setOrderState(new OrderFailState());
                                }

                                @Override
                                public void onSuccess() {
                                    transaction.setState(Transaction.State.VendorPreConsumed);
                                    order.setOrderState(new OrderConsumeState());
                                }

    	});
    }
}
