package com.lanlevel.nxsignal.adapters;

import com.lanlevel.nxsignal.event.NxEvent;

/**
 * An event destination. NxSignal starts each adapter once and hands it every event it reports.
 */
public abstract class NxAdapter {
    protected boolean started = false;
    private String adapterIdentifier;

    public NxAdapter() {
    }

    public void setAdapterIdentifier(String adapterIdentifier) {
        this.adapterIdentifier = adapterIdentifier;
    }

    public String getAdapterIdentifier() {
        return adapterIdentifier;
    }

    public abstract void start();

    public abstract boolean isRunning();

    public abstract void sendEvent(NxEvent event);
}
