/*
 * Four-level logging contract, implemented by DKReportingLogger here.
 */
package com.evdero.darthkitty;

public interface ILogger
{
	void logDebug(String string);
	void logError(String string);
	void logInfo(String string);
	void logWarn(String string);
}
