package com.evdero.darthkitty;

import android.util.Log;

/**
 * This is not a fancy logger, it's just a ridiculously simple wrapper around Log.x() functions,
 * with a retained TAG.
 */
public class DKLogger {
  private String tag;

  private DKLogger(String tag) {
    this.tag = tag;
  }

  public static DKLogger getLogger(Class c) {
    // The tag is the simple class name, without its package.
    return getLogger(c.getSimpleName());
  }

  public static DKLogger getLogger(String tag) {
    // Every call builds a new logger, so loggers with the same tag are separate objects.
    return new DKLogger(tag);
  }

  public void logDebug(String message) {
    Log.d(tag, message);
  }

  public void logWarn(String message) {
    Log.w(tag, message);
  }

  public void logInfo(String message) {
    Log.i(tag, message);
  }
}
