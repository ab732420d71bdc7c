/*
 * Delivers one parsed deep link to native game code. The link's key and value fill the first slot
 * of two parallel arrays. The second slot is filled only for iap_product links, with
 * start_purchase_flow. A scheme containing pixelberry-dev also shows a toast.
 */
package com.evdero.choices

import android.widget.Toast
import java.util.HashMap

class ChoicesDeepLinkRunnable(private val scheme: String?, private val activity: ChoicesActivity, private val key: String?, private val value: String?, private val action: String?, private val extra: String?) : Runnable {

    override fun run() {
        if (scheme!!.contains("pixelberry-dev")) {
            Toast.makeText(activity, "Dev ONLY deeplink", Toast.LENGTH_SHORT).show()
        }
        if (scheme.contains("pbchoices")) {
        }
        // Example: for key iap_product with extra null, the keys are [iap_product,
        // start_purchase_flow] and the values are [value, "true"]. Only an extra of "false", in
        // any case, gives "false". For a book_id link, the second slot stays null in both arrays.
        val intentParamsKeys: Array<String?> = arrayOfNulls<String>(2)
        val intentParamsValues: Array<String?> = arrayOfNulls<String>(2)
        val intentParamsDict = HashMap<String?, String?>()
        intentParamsKeys[0] = key
        intentParamsValues[0] = value
        intentParamsDict["action"] = action

        // We need to provide extra info when it's iap.
        // Example: start_purchase_flow.
        if (key!!.contains("iap_product")) {
            intentParamsKeys[1] = "start_purchase_flow"
            // Always default to true.
            intentParamsValues[1] = "true"
            // If value is set to "false", then we follow.
            if (extra != null && extra.equals("false", ignoreCase = true)) {
                intentParamsValues[1] = "false"
            }
        }
        AppNativeCalls.AppNativeCallsNotifyDeepLink(action, intentParamsKeys, intentParamsValues)
    }
}
