package com.evdero.iab;

import java.util.List;

/**
 * dispose is the only member that implementations must provide.
 */
public interface IabPayment
{
    public void dispose();

    /**
     * The market kinds known to payments: Android and Amazon.
     */
    public enum MarketType
    {
        MARKET_TYPE_ANDROID,
        MARKET_TYPE_AMAZON;
    }

    public interface OnIabPurchaseFinishedListener
    {
        /**
         * Receives the outcome in result and the Play purchases it covers in info (null on failure).
         */
        public void onIabPurchaseFinished(IabResult result, List<com.android.billingclient.api.Purchase> info);
    }

    public interface OnIabSetupFinishedListener
    {
        public void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        /**
         * Receives the query outcome in result and the fetched Inventory in inv.
         */
        public void onQueryInventoryFinished(IabResult result, Inventory inv);
    }
}
