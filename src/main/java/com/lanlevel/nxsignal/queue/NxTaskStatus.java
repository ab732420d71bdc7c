package com.lanlevel.nxsignal.queue;

/**
 * Progress of a queued task, from 0 to 1.
 */
public interface NxTaskStatus {
    float getPercentStatus();
}
