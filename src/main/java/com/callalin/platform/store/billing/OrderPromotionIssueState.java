package com.callalin.platform.store.billing;

/**
 * Issues a promotion stamp for a vendor purchase that is already made, so the order goes on to
 * the server purchase with the purchase data the transaction carries.
 */
class OrderPromotionIssueState extends OrderIssueState {

    @Override
    protected OrderState getNextOrderState() { return new OrderPurchaseState(); }

    @Override
    protected String getIssueType() { return ISSUE_TYPE_PROMOTION; }
}
