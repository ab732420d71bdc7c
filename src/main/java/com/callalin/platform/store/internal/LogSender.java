package com.callalin.platform.store.internal;

import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.billing.Transaction;

/** Writes a billing log line for each step of a transaction to the store's log. */
public class LogSender {
    private static final String TAG = "BillingLog";

    public static void sendBillingLog(Transaction transaction) {
        Logger.d(TAG, String.valueOf(transaction));
    }
}
