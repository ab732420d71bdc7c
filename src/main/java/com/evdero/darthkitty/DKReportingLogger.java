/*
 * Implements ILogger by dropping debug and info messages. Errors go to a breadcrumb and to the
 * native error report, and warnings go to DKCrashlyticsLogger, each keyed by the message's
 * String.hashCode.
 */
package com.evdero.darthkitty;

import com.evdero.choices.AppNativeCalls;

public class DKReportingLogger implements ILogger
{
    public final String m_siteTag;

    public DKReportingLogger(String siteTag)
    {
        m_siteTag = siteTag;
    }

    @Override
    public void logDebug(String message)
    {
    }

    @Override
    public void logError(String message)
    {
        // String.valueOf turns a null message into "null", so hashCode cannot throw.
        String msg = String.valueOf(message);
        String siteTag = m_siteTag;
        int crc32 = msg.hashCode();
        DKCrashlyticsLogger.breadcrumb("Error: " + msg);
        // Any Throwable from the native call is swallowed, so logging an error never throws.
        try {
            AppNativeCalls.AppNativeCallsReportError(siteTag, crc32, msg);
        } catch (Throwable e) {
        }
    }

    @Override
    public void logInfo(String message)
    {
    }

    @Override
    public void logWarn(String message)
    {
        String msg = String.valueOf(message);
        int crc32 = msg.hashCode();
        DKCrashlyticsLogger.reportWarn(crc32, m_siteTag, msg);
    }
}
