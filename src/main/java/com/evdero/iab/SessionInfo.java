package com.evdero.iab;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One query of an inventory refresh: the helper, the error text, the count of answers shared by
 * the refresh's queries, how many answers finish it, the listener then told, and the shared Inventory.
 */
public final class SessionInfo {
    public final IabHelper sourceApplicationInfo;
    public final String sessionStartTime;
    public final AtomicInteger sessionLastEventTime;
    public final int interruptionCount;
    public final IabPayment.QueryInventoryFinishedListener diskRestoreTime;
    public final Inventory sessionId;

    public SessionInfo(IabHelper helper, String errorMessage, AtomicInteger processedResponses, int totalResponses,
                       IabPayment.QueryInventoryFinishedListener listener, Inventory inventory) {
        this.sourceApplicationInfo = helper;
        this.sessionStartTime = errorMessage;
        this.sessionLastEventTime = processedResponses;
        this.interruptionCount = totalResponses;
        this.diskRestoreTime = listener;
        this.sessionId = inventory;
    }
}
