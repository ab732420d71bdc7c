/*
 * Asks the vendor billing manager whether the transaction's product can be bought. A returned
 * error code goes onto the transaction and sends the order to OrderFailState; otherwise the order
 * moves to whatever getNextOrderState returns.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.billing.vendor.google.util.SkuDetails;

/**
 * Checks that the vendor sells the product before a stamp is issued for it.
 */
class OrderVendorCheckState extends OrderState {
    static final String TAG = OrderVendorCheckState.class.getName();

    /**
     * The only part subclasses change: OrderPromotionVendorCheckState returns
     * OrderPromotionIssueState here, so both orders share the same check.
     */
    protected OrderState getNextOrderState() { return new OrderIssueState(); }

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[" + "Billing#" + order.getLoggerSerialNumber() + "] Attempt to check the product with the vendor");

        BillingVendorManager.getInstance().checkPurchasbleProduct(transaction.getProductId(), new BillingVendorManager.IABPurchasableProductCallback() {
            @Override
            public void onResult(SkuDetails product, Constants.ErrorCode errorCode) {
                // Only the error code decides the outcome; the returned product details are not
                // used by this state.
                if (errorCode != null) {
                    transaction.setError(errorCode);
                    order.setOrderState(new OrderFailState());
                } else {
                    order.setOrderState(getNextOrderState());
                }
            }
        });
    }
}
