/*
 * Serves as the Chrome client for the app's web views, with classId choosing the behaviour. With
 * id 1, every JavaScript alert, confirm, prompt and before-unload dialog is cancelled, fullscreen
 * custom views are refused at once, and permission requests are denied. Other ids use the
 * WebChromeClient defaults for those. For console messages, id 0 logs every message. Other ids log
 * nothing locally and turn only ERROR messages into Crashlytics breadcrumbs. Every console branch
 * returns true.
 */
package com.evdero.choices

import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.evdero.darthkitty.DKCrashlyticsLogger

class ChoicesWebChromeClient(private val classId: Int) : WebChromeClient() {
    override fun onJsPrompt(
        view: WebView?,
        url: String?,
        message: String?,
        defaultValue: String?,
        result: JsPromptResult?
    ): Boolean {
        when (classId) {
            1 -> {
                // Cancelling the result and returning true closes the dialog without showing
                // anything to the user.
                result!!.cancel()
                return true
            }
            else -> return super.onJsPrompt(view, url, message, defaultValue, result)
        }
    }

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        when (classId) {
            1 -> {
                result!!.cancel()
                return true
            }
            else -> return super.onJsConfirm(view, url, message, result)
        }
    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        when (classId) {
            1 -> {
                result!!.cancel()
                return true
            }
            else -> return super.onJsAlert(view, url, message, result)
        }
    }

    override fun onJsBeforeUnload(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        when (classId) {
            1 -> {
                result!!.cancel()
                return true
            }
            else -> return super.onJsBeforeUnload(view, url, message, result)
        }
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        when (classId) {
            0 -> {
                ChoicesActivity.m_logger.logDebug("DOM: ${consoleMessage!!.message()}")
                return true
            }
            else -> {
                // A null message becomes empty. Example: a 600-character message keeps its first
                // 512 characters plus "...(truncated)". Text containing :// is rewritten by
                // SimpleWebViewHelper.URL_QUERY_OR_FRAGMENT, keeping capture group 1.
                val msg: String = if (consoleMessage == null) "" else consoleMessage.message() ?: ""
                val safeMsg = if (msg.length > 512) "${msg.substring(0, 512)}...(truncated)" else msg
                val loggedMsg = if (safeMsg.indexOf("://") >= 0) SimpleWebViewHelper.URL_QUERY_OR_FRAGMENT.matcher(safeMsg).replaceAll("\$1") else safeMsg
                val fullMsg = "[JS][${consoleMessage!!.messageLevel()}] $loggedMsg @${SimpleWebViewHelper.safeUrl(consoleMessage.sourceId())}:${consoleMessage.lineNumber()}"
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    // The counter lives in SimpleWebViewHelper and is shared by every instance.
                    // Once 25 error breadcrumbs have been recorded, later errors are dropped.
                    if (SimpleWebViewHelper.s_jsConsoleBreadcrumbs < 25) {
                        SimpleWebViewHelper.s_jsConsoleBreadcrumbs++
                        DKCrashlyticsLogger.breadcrumb(fullMsg)
                    }
                }
                return true
            }
        }
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        when (classId) {
            1 -> {
                // Calling onCustomViewHidden straight away refuses the fullscreen request.
                callback?.onCustomViewHidden()
            }
            else -> super.onShowCustomView(view, callback)
        }
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        when (classId) {
            1 -> {
                // Denying the request refuses every resource the page asks for.
                request?.deny()
            }
            else -> super.onPermissionRequest(request)
        }
    }

}
