package com.evdero.iab;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One query of an inventory refresh: the helper, the error text, the count of answers shared by
 * the refresh's queries, how many answers finish it, the listener then told, and the shared Inventory.
 */
public final class SessionInfo {
    public final IabHelper helper;
    public final String errorMessage;
    public final AtomicInteger processedResponses;
    public final int totalResponses;
    public final IabPayment.QueryInventoryFinishedListener listener;
    public final Inventory inventory;

    public SessionInfo(IabHelper helper, String errorMessage, AtomicInteger processedResponses, int totalResponses,
                       IabPayment.QueryInventoryFinishedListener listener, Inventory inventory) {
        this.helper = helper;
        this.errorMessage = errorMessage;
        this.processedResponses = processedResponses;
        this.totalResponses = totalResponses;
        this.listener = listener;
        this.inventory = inventory;
    }
}
