/*
 * Bridges native code to the Facebook SDK. setActivity must run first: it stores the activity and
 * creates the event logger that the login and logging calls read. Login results return to native
 * code through the external callbacks.
 */
package com.evdero.darthkitty

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.appevents.AppEventsLogger
import com.facebook.login.LoginManager
import java.math.BigDecimal
import java.util.Currency

object DKFacebook {
    /**
     * Reading either field before setActivity throws UninitializedPropertyAccessException.
     */
    lateinit var g_activity: Activity
    lateinit var g_appEventsLogger: AppEventsLogger

    @JvmStatic
    fun setActivity(context: Activity) {
        g_activity = context

        g_appEventsLogger = AppEventsLogger.newLogger(context)
    }

    @JvmStatic
    fun logInWithReadPermissions(permissions: Array<String>) {
        LoginManager.getInstance().logInWithReadPermissions(g_activity, permissions.asList())
    }

    @JvmStatic
    fun logOut() {
        LoginManager.getInstance().logOut()
    }

    @JvmStatic
    fun logEvent(event: String) {
        g_appEventsLogger.logEvent(event)
    }

    /**
     * Only entries whose key and value are both strings reach the bundle; all other entries are
     * dropped without notice.
     */
    @JvmStatic
    fun logEvent(event: String, customParams: Map<*, *>) {
        val bundle = Bundle()
        for (k in customParams.keys) {
            val v = customParams[k]
            if (k is String && v is String) {
                bundle.putString(k, v)
            }
        }
        g_appEventsLogger.logEvent(event, bundle)
    }

    @JvmStatic
    fun logPurchase(purchaseAmount: Double, currencyLabel: String?) {
        try {
            val amount = BigDecimal.valueOf(purchaseAmount)
            // A label that is not an ISO 4217 code throws IllegalArgumentException, which is
            // caught below, so that purchase is only logged as an error and never sent.
            val currency = Currency.getInstance(currencyLabel)

            g_appEventsLogger.logPurchase(amount, currency, null)
        } catch (iae: IllegalArgumentException) {
            Log.e("DKFacebook", "Bad currency code: $currencyLabel")
        }
    }

    @JvmStatic
    external fun onLoginSuccess(token: AccessToken)

    @JvmStatic
    external fun onLoginError(error: FacebookException)

    @JvmStatic
    external fun onLoginCancel()
}
