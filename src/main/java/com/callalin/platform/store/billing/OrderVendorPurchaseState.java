/*
 * Opens the vendor purchase for the transaction's product with the payload the stamp server
 * issued, then branches on the callback. Success stores the purchase data, marks the transaction
 * VendorPurchased and moves the order to OrderPurchaseState. Failure records the error code and
 * moves the order to the cancel or fail state.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.billing.vendor.VendorPurchase;

/**
 * Buys the product from the vendor with the issued payload. A purchase the user cancels cancels
 * the stamp; any other vendor failure fails the order.
 */
class OrderVendorPurchaseState extends OrderState {
    static final String TAG = OrderVendorPurchaseState.class.getName();

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[" + "Billing#" + order.getLoggerSerialNumber() + "] Attempt to vendor purchase");

        // The vendor screen opens over order.getActivity(), which Billing.pay sets before
        // processing starts.
        BillingVendorManager.getInstance().purchaseProduct(order.getActivity(), transaction.getProductId(), transaction.getPayload(), new BillingVendorManager.IABPurchaseCallback() {
            @Override
            public void onSuccess(VendorPurchase purchase) {
                // The data is stored before the state change because the next state,
                // OrderPurchaseState, sends it to the stamp server.
                transaction.setPurchaseData(purchase.getPurchaseData());
                transaction.setState(Transaction.State.VendorPurchased);
                order.setOrderState(new OrderPurchaseState());
            }

            @Override
            public void onFailed(Constants.ErrorCode errorCode) {
                Logger.d(TAG, "[" + "Billing#" + order.getLoggerSerialNumber() + "] Vendor purchase failure - errorCode:" + errorCode.getValue());
                transaction.setError(errorCode);
                // Only PurchaseCanceled leads to OrderCancelState. Any other code, for example
                // BillingVendorItemUnavailableError, fails the order; in both cases the
                // transaction keeps the error.
                if (errorCode == Constants.ErrorCode.PurchaseCanceled) {
                    order.setOrderState(new OrderCancelState());
                } else {
                    order.setOrderState(new OrderFailState());
                }
            }
        });
    }
}
