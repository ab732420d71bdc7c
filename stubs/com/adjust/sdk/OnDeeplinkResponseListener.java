// Stand-in for the Adjust attribution SDK (not available here): deferred deep link callback.
package com.adjust.sdk;

import android.net.Uri;

public interface OnDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
