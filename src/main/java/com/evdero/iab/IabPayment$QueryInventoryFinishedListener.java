package com.evdero.iab;

public interface IabPayment$QueryInventoryFinishedListener
{
    /**
     * Receives the query outcome in result and the fetched Inventory in inv.
     */
    public void onQueryInventoryFinished(IabResult result, Inventory inv);
}
