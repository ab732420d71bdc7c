package com.evdero.choices

import android.net.Uri
import com.adjust.sdk.OnDeeplinkResponseListener

/**
 * Adjust's deferred deep link goes to the game as a legacy deep link. Returning false keeps Adjust
 * from launching it itself.
 */
class ChoicesAdjustDeepLinkListener(private val activity: ChoicesActivity) : OnDeeplinkResponseListener {
    override fun launchReceivedDeeplink(deeplink: Uri?): Boolean {
        if (deeplink != null) {
            activity.viewLegacyDeepLink(deeplink.toString(), true)
        }
        return false
    }
}
