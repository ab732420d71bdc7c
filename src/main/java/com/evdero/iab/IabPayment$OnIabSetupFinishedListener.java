package com.evdero.iab;

/**
 * Declares no methods, so it acts only as a marker type.
 */
public interface IabPayment$OnIabSetupFinishedListener
{
    
}
