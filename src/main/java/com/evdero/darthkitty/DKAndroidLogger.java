package com.evdero.darthkitty;

import android.util.Log;

// Basic ILogger implementation using the Android Log utility
public class DKAndroidLogger implements ILogger {
    /**
     * Every message from this logger is written under this tag.
     */
    public final String m_tag;

    // Creates a new logger where the tag is the provided classes simple name
    public static DKAndroidLogger createLoggerFromClass(Class cls) {
        // The tag is the class simple name, so OfferWall.class gives the tag "OfferWall".
        return new DKAndroidLogger(cls.getSimpleName());
    }

    // Creates a new logger with the provided tag
    public static DKAndroidLogger createLoggerFromTag(String tag) {
        return new DKAndroidLogger(tag);
    }

    public DKAndroidLogger(String tag) {
        m_tag = tag;
    }

    @Override
    public void logDebug( String message )
    {
        Log.d( m_tag, message );
    }

    @Override
    public void logError( String message )
    {
        Log.e( m_tag, message );
    }

    @Override
    public void logInfo( String message )
    {
        Log.i( m_tag, message );
    }

    @Override
    public void logWarn( String message )
    {
        Log.w( m_tag, message );
    }
}
