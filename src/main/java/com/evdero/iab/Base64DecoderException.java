/*
 * Checked exception with only a no-argument constructor, so it carries no message.
 */
package com.evdero.iab;

public class Base64DecoderException extends Exception
{
    private static final long serialVersionUID = 1L;
    
    public Base64DecoderException()
    {
        super();
    }
}
