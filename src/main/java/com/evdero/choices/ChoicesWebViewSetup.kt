package com.evdero.choices

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

/**
 * Creates the side web view for HTML from the game, with the JS bridge, and adds it over the GL
 * view. Must run on the UI thread.
 */
class ChoicesWebViewSetup : Runnable {
    override fun run() {
        val activity = ChoicesActivity.g_activity
        val debug = ChoicesActivity.isDebugWebViewEnabled()
        WebView.setWebContentsDebuggingEnabled(debug)
        val webView = WebView(activity)
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(ChoicesJsInterface(), "Android")
        webView.webChromeClient = ChoicesWebChromeClient(if (debug) 0 else 1)
        if (ChoicesActivity.shouldHideWebView()) {
            webView.visibility = View.INVISIBLE
        }
        activity.addContentView(
            webView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        activity.m_webView = webView
    }
}
