/*
 * Forwards each string that page JavaScript posts straight to native DOM-event handling,
 * unchanged.
 */
package com.evdero.choices

import android.webkit.JavascriptInterface

class ChoicesJsInterface {
    @JavascriptInterface
    fun postMessage(msg: String?) {
        AppNativeCalls.AppNativeHandleDomEvent(msg)
    }
}
