package com.evdero.choices

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.helpshift.Helpshift
import com.helpshift.log.HSLogger
import com.evdero.darthkitty.DKIronSource
import java.util.Locale

/**
 * classId 0 expects target to be a ChoicesActivity. Other ids expect target to be the wrapped
 * UncaughtExceptionHandler.
 */
class ChoicesUncaughtHandler(private val target: Any?, private val classId: Int) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, ex: Throwable?) {
        when (classId) {
            0 -> {
                // Capture the call stack from the exception
                for (elem in ex!!.stackTrace) {
                    val className = elem.className
                    val ucclassName = className.lowercase(Locale.getDefault())

                    // Search every frame for an IronSource class.
                    val expectedSubString = ".ironsource"
                    // Any frame whose lowercased class name contains ".ironsource" gets the
                    // exception recorded and kept from the previous handler.
                    if (ucclassName.indexOf(expectedSubString) != -1) {
                        // Log what we did here.
                        ChoicesActivity.m_logger.logDebug("IronSource exception:\n$ex")

                        // Push to Firebase.
                        FirebaseCrashlytics.getInstance().recordException(ex)
                        DKIronSource.DKIronSourceOnUnhandledException()
                        return
                    }
                }

                // If this is not an IronSource exception pass it to the previous default exception handler
                val defaultHandler = (target as ChoicesActivity).m_oldUncaughtExceptionHandler
                // Without a previous handler the process exits with status 1.
                defaultHandler?.uncaughtException(thread, ex) ?: System.exit(1)
            }
            else -> {
                // Log crashes that come from Helpshift, then pass them on to the wrapped handler.
                var fromHelpshift = false
                if (ex != null) {
                    try {
                        // Matches the Helpshift package anywhere in the stack text, including
                        // causes.
                        fromHelpshift = Log.getStackTraceString(ex).contains(Helpshift::class.java.getPackage().name)
                    } catch (e: Exception) {
                        HSLogger.e("UncghtExptnHndlr", "Error determining crash from Helpshift", e)
                    }
                }
                if (fromHelpshift) {
                    HSLogger.e("UncghtExptnHndlr", "UNCAUGHT EXCEPTION ", ex)
                }
                // Always forwards, whether or not Helpshift was involved. A null target ends here.
                val handler = target as Thread.UncaughtExceptionHandler?
                handler?.uncaughtException(thread, ex)
            }
        }
    }
}
