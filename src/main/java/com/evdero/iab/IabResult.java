/*
 * Immutable pairing of a billing response code with text that always includes
 * IabHelper.getResponseDesc for that code.
 */
package com.evdero.iab;

public final class IabResult
{
    public final int    mResponse;
    public final String mMessage;
    
    public IabResult(int response, String message)
    {
        mResponse = response;
        // A null or blank message falls back to the description alone; otherwise "Failed" becomes
        // "Failed (response: <description>)".
        if (message == null || message.trim().length() == 0)
        {
            mMessage = IabHelper.getResponseDesc(response);
        }
        else
        {
            mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }
    
    @Override
    public final String toString()
    {
        return "IabResult: " + mMessage;
    }
}
