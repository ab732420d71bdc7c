package com.fyber.offerwall;

import java.util.HashMap;

/**
 * The offer-wall request task, role 0 of c. secondary holds the request parameters (shared with the
 * task), and runTask() runs the request steps and leaves their RequestData in auxiliary.
 */
public final class ModeDispatchTask {
    public final HashMap secondary = new HashMap();
    public Object auxiliary;
    public final c task;

    public ModeDispatchTask(final int[] steps) {
        this.task = new c(0, null, steps, this.secondary, null);
    }

    public final void runTask() {
        this.task.a();
        this.auxiliary = this.task.g;
    }
}
