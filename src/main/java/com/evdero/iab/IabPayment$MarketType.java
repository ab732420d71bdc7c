package com.evdero.iab;

/**
 * The market kinds known to payments: Android and Amazon.
 */
public enum IabPayment$MarketType
{
    MARKET_TYPE_ANDROID,
    MARKET_TYPE_AMAZON;
}
