package com.callalin.platform.store.billing;

/**
 * The vendor check for a promotion purchase (a vendor purchase without a stamp), which then
 * gets a promotion stamp.
 */
class OrderPromotionVendorCheckState extends OrderVendorCheckState {

    @Override
    protected OrderState getNextOrderState() { return new OrderPromotionIssueState(); }
}
