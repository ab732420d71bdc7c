/*
 * Each field is final and set once in the constructor, so a row cannot change after it is read.
 */
package com.lanlevel.nxsignal.storage;

/**
 * One row of the event table.
 */
public class NxDatabaseRow {
    private final long eventId;
    private final String eventBody;
    private final String eventType;
    private final int priority;
    private final String insertedTimestamp;

    /**
     * Stores the values as given, without checks, so a null body or type passes through.
     */
    public NxDatabaseRow(long eventId, String eventBody, String eventType, int priority, String insertedTimestamp) {
        this.eventId = eventId;
        this.eventBody = eventBody;
        this.eventType = eventType;
        this.priority = priority;
        this.insertedTimestamp = insertedTimestamp;
    }

    public long getEventId() {
        return eventId;
    }

    public String getEventBody() {
        return eventBody;
    }

    public String getEventType() {
        return eventType;
    }

    public int getPriority() {
        return priority;
    }
}
