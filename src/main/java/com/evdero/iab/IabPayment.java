package com.evdero.iab;

/**
 * dispose is the only member that implementations must provide.
 */
public interface IabPayment
{
    public void dispose();
}
