/*
 * Exposes one accessor for the Activity that the holder keeps.
 */
package com.fyber.offerwall;

import android.app.Activity;

public interface ActivityHolder {
    Activity getActivity();
}
