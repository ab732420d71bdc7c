package com.callalin.platform.store.billing;

/**
 * For a stamp the server consumed but the game has not delivered: a restore consume gets a fresh
 * stamp token, and the payment completes again.
 */
class OrderRefreshTokenState extends OrderConsumeState {

    @Override
    protected OrderState getNextOrderState() { return new OrderCompletePaymentState(); }

    @Override
    protected String getConsumeType() { return CONSUME_TYPE_RESTORE; }
}
