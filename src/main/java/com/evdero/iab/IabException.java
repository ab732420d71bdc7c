/*
 * Checked exception whose package-private mResult field lets code in this package attach an
 * IabResult.
 */
package com.evdero.iab;

public class IabException extends Exception
{
    public static final long serialVersionUID = 1L;
    IabResult mResult;
}
