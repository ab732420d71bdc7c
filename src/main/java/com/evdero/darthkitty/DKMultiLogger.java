/*
 * Passes each log call, at the same level, to every logger it holds. The loggers are kept in a
 * HashSet, so adding the same instance twice keeps one copy, and the order in which loggers are
 * called is not fixed.
 */
package com.evdero.darthkitty;

import java.util.Collection;
import java.util.HashSet;

public class DKMultiLogger implements ILogger
{
    public DKMultiLogger()
    {
        m_loggers = new HashSet<ILogger>();
    }
    
    public DKMultiLogger(Collection<ILogger> loggers)
    {
        m_loggers = new HashSet<ILogger>(loggers);
    }
    
    /**
     * Returns this so that additions can be chained, as DKNativeShare does when it builds its
     * logger.
     */
    public DKMultiLogger addLogger(ILogger logger)
    {
        m_loggers.add(logger);
        return this;
    }
    
    @Override
    public void logDebug(String msg)
    {
        for (ILogger logger : m_loggers)
        {
            logger.logDebug(msg);
        }
    }

    @Override
    public void logInfo(String msg)
    {
        for (ILogger logger : m_loggers)
        {
            logger.logInfo(msg);
        }
    }
    
    @Override
    public void logWarn(String msg)
    {
        for (ILogger logger : m_loggers)
        {
            logger.logWarn(msg);
        }
    }
    
    @Override
    public void logError(String msg)
    {
        for (ILogger logger : m_loggers)
        {
            logger.logError(msg);
        }
    }

    public final HashSet<ILogger> m_loggers;
}
