package com.fyber.offerwall;

import java.util.HashMap;

/**
 * The offer-wall request task, role 0 of c. params holds the request parameters (shared with the
 * task), and runTask() runs the request steps and leaves their RequestData in requestData.
 */
public final class ModeDispatchTask {
    public final HashMap params = new HashMap();
    public Object requestData;
    public final c task;

    public ModeDispatchTask(final int[] steps) {
        this.task = new c(0, null, steps, this.params, null);
    }

    public final void runTask() {
        this.task.a();
        this.requestData = this.task.g;
    }
}
