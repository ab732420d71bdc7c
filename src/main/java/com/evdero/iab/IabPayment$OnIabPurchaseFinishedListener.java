package com.evdero.iab;

import java.util.List;

public interface IabPayment$OnIabPurchaseFinishedListener
{
    /**
     * Receives the outcome in result. info is an untyped List.
     */
    public void onIabPurchaseFinished(IabResult result, List info);
}
