package com.callalin.platform.store.billing;

/** Receives each store log line while debug logging is on (Logger). */
public interface LogListener {
    void onLog(String log);
}
