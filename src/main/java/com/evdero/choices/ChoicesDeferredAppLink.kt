package com.evdero.choices

import android.content.Context
import com.facebook.applinks.AppLinkData

/**
 * The deferred app link fetch that runs on the Facebook executor. Its handler passes the link's
 * target to the game as a legacy deep link.
 */
class ChoicesDeferredAppLink(
    private val context: Context,
    private val applicationId: String?,
    private val handler: AppLinkData.CompletionHandler
) : Runnable {
    override fun run() {
        AppLinkData.fetchDeferredAppLinkData(context, applicationId, handler)
    }

    class Handler(private val activity: ChoicesActivity) : AppLinkData.CompletionHandler {
        override fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?) {
            val target = appLinkData?.targetUri ?: return
            activity.runOnUiThread { activity.viewLegacyDeepLink(target.toString(), true) }
        }
    }
}
