// Stand-in for the offer-wall SDK's configuration holder (what Fyber.getConfigs() returns): the
// settings, the credentials and host facts set by Fyber.start(), and the request-step registry.
package com.fyber;

import android.util.SparseArray;

import com.fyber.offerwall.Credentials;
import com.fyber.offerwall.HostInfo;

public final class a {
    public final Fyber.Settings settings = new Fyber.Settings();
    public Credentials credentials = Credentials.EMPTY;
    public HostInfo hostInfo;
    /** Request-step id -> step kind, as read by the offer-wall request task (c, role 0). */
    public final SparseArray<Integer> requestSteps = new SparseArray<>();

    a() {
        for (int id = 0; id <= 6; id++) {
            requestSteps.put(id, id);
        }
    }
}
