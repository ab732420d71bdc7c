/*
 * Hosts the Cocos2d-x game as an Android activity and connects the platform SDKs around it.
 * onCreate sets the static g_activity right after super, then starts FMOD, Crashlytics, Analytics,
 * Adjust, Facebook, the DK helpers and the billing helper. It ends by routing the launch intent's
 * app link into handleAppLinksWithRetry, and onNewIntent does the same for later intents. App
 * links become a scheme, an action and one key/value pair, are polled once a second until the
 * native game reports it is ready, and are then posted as a ChoicesDeepLinkRunnable. Lifecycle
 * callbacks forward to Adjust, IronSource and the native engine and reapply immersive full-screen
 * mode. Every companion helper goes through the lateinit g_activity, so calling one before
 * onCreate throws.
 */
package com.evdero.choices

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import androidx.core.app.ActivityCompat
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.facebook.FacebookSdk
import com.facebook.internal.CallbackManagerImpl
import com.facebook.internal.Utility
import com.facebook.login.LoginManager
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.ironsource.mediationsdk.IronSource
import com.evdero.choices.OfferWall.OfferWall
import com.evdero.darthkitty.DKAndroidEnvironment
import com.evdero.darthkitty.DKAndroidLogger
import com.evdero.darthkitty.DKCopy
import com.evdero.darthkitty.DKCrashlyticsLogger
import com.evdero.darthkitty.DKDialogHelper
import com.evdero.darthkitty.DKFacebook
import com.evdero.darthkitty.DKFirebase
import com.evdero.darthkitty.DKFyber
import com.evdero.darthkitty.DKGooglePlay
import com.evdero.darthkitty.DKHelpshift
import com.evdero.darthkitty.DKIronSource
import com.evdero.darthkitty.DKKeychain
import com.evdero.darthkitty.DKLocalNotifications
import com.evdero.darthkitty.DKMultiLogger
import com.evdero.darthkitty.DKNativeShare
import com.evdero.darthkitty.DKPermissions
import com.evdero.darthkitty.DKReportingLogger
import com.evdero.darthkitty.DKUrlOpener
import com.evdero.iab.IabHelper
import com.evdero.iab.MainThreadTask
import java.io.BufferedReader
import java.io.FileReader
import java.util.Locale
import kr.co.callalin.mdev.android.activity.NPActivityResultManager
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager
import org.cocos2dx.lib.Cocos2dxActivity
import org.cocos2dx.lib.Cocos2dxGLSurfaceView
import org.fmod.FMOD

open class ChoicesActivity : Cocos2dxActivity(), ActivityCompat.OnRequestPermissionsResultCallback {

    @JvmField
    var m_callbackManager: CallbackManagerImpl? = null
    @JvmField
    var m_iabHelper: IabHelper? = null
    @JvmField
    var m_webView: WebView? = null
    @JvmField
    var m_oldUncaughtExceptionHandler: Thread.UncaughtExceptionHandler? = null

    /**
     * Fans one activity result out to every interested SDK in turn. Each SDK forward sits in its
     * own try, so one failing SDK is logged and reported to Crashlytics without stopping the ones
     * after it. The NPActivityResultManager call is not wrapped, so an exception there leaves this
     * method and skips the offer wall step.
     */
    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Pass activity results from Google Play, Facebook, and Firebase.
        try {
            DKGooglePlay.onActivityResult(requestCode, resultCode, data)
        } catch (e: Exception) {
            m_logger.logDebug("DKGooglePlay.onActivityResult failed: " + e.message)
            DKCrashlyticsLogger.report(
                "ChoicesActivity.onActivityResult.GooglePlay",
                "DKGooglePlay.onActivityResult failed",
                e
            )
        }
        try {
            DKFirebase.OnActivityResult(requestCode, resultCode, data)
        } catch (e: Exception) {
            m_logger.logDebug("DKFirebase.OnActivityResult failed: " + e.message)
            DKCrashlyticsLogger.report(
                "ChoicesActivity.onActivityResult.Firebase",
                "DKFirebase.OnActivityResult failed",
                e
            )
        }
        try {
            val callbackManager = m_callbackManager
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data)
            } else {
                m_logger.logError("onActivityResult: m_callbackManager is null, dropping Facebook result")
                DKCrashlyticsLogger.breadcrumb("onActivityResult: m_callbackManager null, Facebook result dropped")
            }
        } catch (e: Exception) {
            m_logger.logDebug("Facebook callbackManager.onActivityResult failed: " + e.message)
            DKCrashlyticsLogger.report(
                "ChoicesActivity.onActivityResult.Facebook",
                "Facebook callbackManager.onActivityResult failed",
                e
            )
        }

        // The ad screens' result codes tell how they were closed.
        try {
            // Fyber only sees results whose request code matches one of its two video codes; any
            // other code passes by untouched.
            if (requestCode == DKFyber.REQUEST_CODE_FYBER_INTERSTITIAL_VIDEO) {
                DKFyber.onIntentResultInterstitial(resultCode, data)
            } else if (requestCode == DKFyber.REQUEST_CODE_FYBER_INCENTIVIZED_VIDEO) {
                DKFyber.onIntentResultIncentivized(resultCode, data)
            }
        } catch (e: Exception) {
            m_logger.logDebug("DKFyber result failed: " + e.message)
            DKCrashlyticsLogger.report("ChoicesActivity.onActivityResult.Fyber", "DKFyber result failed", e)
        }

        // The account SDK's screens and login providers wait for their results by request code.
        NPActivityResultManager.getInstance().onActivityResult(requestCode, resultCode, data)

        // Only results for OFFER_WALL_HANDLE tell the offer wall it has exited.
        if (requestCode == OfferWall.OFFER_WALL_HANDLE) {
            try {
                OfferWall.offerWallExited()
            } catch (e: Exception) {
                m_logger.logDebug("Fatal error exiting offer wall " + e.message)
                DKCrashlyticsLogger.report(
                    "ChoicesActivity.exitOfferWall",
                    "Fatal error exiting offer wall",
                    e
                )
            }
        }
    }

    /**
     * While the simple web view is showing, Back only tells native code to close it and is not
     * passed on to the default activity handling.
     */
    override fun onBackPressed() {
        if (SimpleWebViewHelper.isWebViewShowing()) {
            SimpleWebViewHelper.nativeOnWebViewClosed()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Order matters here: g_activity is set straight after super so that the helpers created below
     * and the companion methods can already reach this activity.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        g_activity = this

        FacebookSdk.isFullyInitialized = true

        FMOD.init(this)
        val crashlyticsInstance = FirebaseCrashlytics.getInstance()
        // Records a crash on the previous run in DKAndroidEnvironment so code elsewhere can read
        // the flag.
        if (crashlyticsInstance.didCrashOnPreviousExecution()) {
            DKAndroidEnvironment.setCrashlyticsDidDetectCrashDuringPreviousExecution(true)
        }
        FirebaseAnalytics.getInstance(this)

        // Add a UncaughtExceptionHandler for IronSource.
        m_oldUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        // classId 0 selects the IronSource-filtering branch of ChoicesUncaughtHandler. That branch
        // needs the previous handler, which is why it is saved on the line above.
        Thread.setDefaultUncaughtExceptionHandler(ChoicesUncaughtHandler(this, 0))
        var apiLevel = Build.VERSION.SDK_INT
        var msg: String
        // DisplayCutout needs API 28. Only there is ChoicesInsetsListener installed, so on older
        // devices DKAndroidEnvironment never receives a cutout.
        if (apiLevel >= 28) {
            msg = "Build Version SDK ($apiLevel) supports DisplayCutout..."
            m_logger.logDebug(msg)
            window.decorView.setOnApplyWindowInsetsListener(ChoicesInsetsListener(this))
        } else {
            msg = "Build Version SDK ($apiLevel) DOES NOT SUPPORT DisplayCutout..."
            m_logger.logDebug(msg)
        }
        getGLSurfaceView().setMultipleTouchEnabled(false)
        // Full-screen flags are set here and set again in onStart, onResume and on window or GL
        // view focus gain.
        updateFullScreenMode()

        window.decorView.setOnSystemUiVisibilityChangeListener(ChoicesUiVisibilityListener())
        // classId 0 makes the GL view reapply full-screen mode each time it gains focus.
        getGLSurfaceView().onFocusChangeListener = ChoicesFocusListener(this, 0)
        DKDialogHelper.setActivityAndView(this, getGLSurfaceView())
        val displayName = resources.getString(R.string.app_name)
        DKAndroidEnvironment.init(this)
        DKAndroidEnvironment.setDisplayName(displayName)

        // Get the Adjust AppToken from the manifest.
        try {
            // Reads the Adjust app token and environment from the manifest meta-data. If there is
            // no meta-data or no environment entry, the resulting exception is caught and Adjust
            // is never started. Verbose logging is turned on only for the sandbox environment.
            val ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            val bundle = ai.metaData
            val appToken = bundle.getString("AdjustAppToken")
            val environment = bundle.getString("AdjustEnvironment")
            val config: AdjustConfig?
            config = AdjustConfig(this, appToken, environment)
            if (environment!! == AdjustConfig.ENVIRONMENT_SANDBOX) {
                config.setLogLevel(LogLevel.VERBOSE)
            }
            config.setOnDeeplinkResponseListener(ChoicesAdjustDeepLinkListener(this))
            Adjust.onCreate(config)
        } catch (e: Exception) {
            m_logger.logDebug("Adjust initialization error: " + e.message)
            DKCrashlyticsLogger.report(
                "ChoicesActivity.initAdjust",
                "Adjust initialization error",
                e
            )
        }
        // Runs outside the try above, so it is reached whether or not the Adjust config succeeded.
        Adjust.appWillOpenUrl(intent.data)
        DKFacebook.setActivity(this)
        DKFirebase.setActivity(this)
        // Results that arrive before this point find m_callbackManager null and are dropped by
        // onActivityResult.
        m_callbackManager = CallbackManagerImpl()
        LoginManager.getInstance().registerCallback(
            m_callbackManager,
            ChoicesFacebookLoginCallback()
        )
        // This local shadows the companion property and holds this same activity.
        val g_activity: Context = ChoicesActivity.g_activity
        val completionHandler = ChoicesDeferredAppLink.Handler(this)
        Utility.notNull(g_activity, "context")
        Utility.notNull(g_activity, "context")
        val applicationId = FacebookSdk.getApplicationId()
        val applicationContext = g_activity.applicationContext
        // Fetches the deferred app link on the Facebook SDK executor, off the main thread; the
        // result is handed to ChoicesDeferredAppLink.Handler, which holds this activity.
        FacebookSdk.getExecutor().execute(
            ChoicesDeferredAppLink(applicationContext, applicationId, completionHandler)
        )
        DKKeychain.init(this)
        DKGooglePlay.init(this)
        DKPermissions.init(this)
        DKNativeShare.init(this)
        DKIronSource.getInstance().setActivity(this)
        DKHelpshift.setActivity(this)
        DKLocalNotifications.setActivity(this)
        DKLocalNotifications.setDebug(false)
        DKLocalNotifications.setNotificationIcon(R.drawable.notification_icon)
        DKLocalNotifications.createNotificationChannel()
        if (m_iabHelper == null) {
            m_iabHelper = IabHelper.getIabHelper(this)
        }
        DKCopy.setActivity(this)
        DKUrlOpener.setActivity(this)
        // Gives native code a MoviePlayer that is attached to the activity's content view.
        AppNativeCalls.AppNativeCallsMoviePlayerInitialized(MoviePlayer(this, android.R.id.content))

        // Keeps the activity from finishing when the user touches outside its window.
        setFinishOnTouchOutside(false)

        // Scan the loaded native libraries for the one built below; if present, log it and turn off crash collection.
        try {
            // The eight-letter library name is assembled at run time by reading letters through
            // the index table. Each line of /proc/self/maps is lowercased and checked for that
            // name. Every matching line writes a log entry to Crashlytics and turns collection
            // off, and nothing here turns it back on.
            val letters = charArrayOf('k', 'e', 's', 'p', 'i', 'a', 'l', 't')
            val order = intArrayOf(6, 4, 7, 1, 5, 3, 0, 2)
            val builder = StringBuilder()
            for (i in 0..7) builder.append(letters[order[i]])
            val libraryName = builder.toString()
            val reader = BufferedReader(FileReader("/proc/self/maps"))
            var s: String?
            while (reader.readLine().also { s = it } != null) {
                if (s!!.lowercase(Locale.getDefault()).contains(libraryName)) {
                    val message = "WARNING found library: lib$libraryName.so"
                    FirebaseCrashlytics.getInstance().log(message)
                    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false)
                }
            }
            reader.close()
        } catch (e: Exception) {
            val msg = "Error reading loaded libraries: " + e.message
            m_logger.logError(msg)
        }
        // 15 retries one second apart give the game about fifteen seconds to become ready to take
        // the link.
        handleAppLinksWithRetry(15, intent)
    }

    /**
     * Validates the intent's URI, extracts the scheme, action and parameters, and delivers them
     * once the native game says it can handle deep links. Otherwise it re-posts itself one second
     * later with one fewer retry. Each call to onNewIntent starts its own chain, and each chain
     * keeps the intent it was started with.
     */
    fun handleAppLinksWithRetry(numRetries: Int, intent: Intent) {
        val data = intent.data
        if (data == null) {
            m_logger.logDebug("Invalid App Link")
            return
        }
        m_logger.logDebug("Received an app link: " + data.toString())
        // && binds tighter than ||, so a link is rejected when it has no host, or when its scheme
        // lacks pbchoices and it also has no path.
        if (data.host == null || !data.scheme!!.contains("pbchoices") && data.encodedPath == null) {
            m_logger.logDebug("Invalid App Link")
            return
        }
        // Only book_id, iap_product and mailbox_reward links are handled. When several are
        // present, book_id wins, then iap_product, then mailbox_reward.
        if (data.getQueryParameter("book_id") != null ||
            data.getQueryParameter("iap_product") != null ||
            data.getQueryParameter("mailbox_reward") != null
        ) {
            val newIntent = intent
            val uri = newIntent.data
            var action: String = uri!!.host!!
            var scheme: String = uri.scheme!!
            val path = uri.encodedPath!!.replace("/", "")
            if (!scheme.contains("pbchoices")) {
                scheme = uri.host!!
                action = path
            }
            val bookInfo: String? = uri.getQueryParameter("book_id")
            val iapProductInfo: String? = uri.getQueryParameter("iap_product")
            val startPurchaseFlowInfo: String? = uri.getQueryParameter("start_purchase_flow")
            val mailboxInfo: String? = uri.getQueryParameter("mailbox_reward")
            m_logger.logDebug("Attempt deeplink try #$numRetries")
            // If Client was already launched, launch the app with deeplink
            if (AppNativeCalls.AppNativeCallsIsReadyToHandleDeepLinking() && numRetries > 0) {
                m_logger.logDebug("Let's handle the deeplink now")
                if (bookInfo != null) {
                    viewAppLink(scheme, action, "book_id", bookInfo, null)
                } else if (iapProductInfo != null) {
                    viewAppLink(
                        scheme,
                        action,
                        "iap_product",
                        iapProductInfo,
                        startPurchaseFlowInfo
                    )
                } else if (mailboxInfo != null) {
                    viewAppLink(scheme, action, "mailbox_reward", mailboxInfo, null)
                }
            } else if (numRetries < 1) {
                m_logger.logDebug("Aborting deeplink because game state never reported ready to handle before timeout occurred")
            } else {
                m_logger.logDebug("Game state not ready to handle deeplink - try again in one second")
                // Handler() binds to the looper of the calling thread. onCreate and onNewIntent
                // call this on the main thread, so the retries run there too.
                Handler().postDelayed(
                    { handleAppLinksWithRetry(numRetries - 1, intent) },
                    1000L
                )
            }
        } else {
            m_logger.logDebug("Invalid App Link")
        }
    }

    /**
     * Posts rather than runs inline, so the native deep link notification runs after the current
     * message finishes. It is open for subclasses.
     */
    open fun viewAppLink(
        scheme: String?,
        action: String?,
        key: String?,
        value: String?,
        extra: String?
    ) {
        Handler().post(ChoicesDeepLinkRunnable(scheme, this, key, value, action, extra))
    }

    /**
     * Parses a URL string through DKUrlOpener. Any missing parameter becomes an empty string. The
     * scheme must equal pbchoices ignoring case, and the action must be non-empty. The first
     * non-empty value among book_id, iap_product and mailbox_reward is delivered, and only an
     * iap_product link passes start_purchase_flow on. The deferred flag only adds a log line.
     */
    open fun viewLegacyDeepLink(fromUrl: String, deferredDeeplink: Boolean) {
        m_logger.logDebug("Processing deep link: $fromUrl")
        if (deferredDeeplink) {
            m_logger.logDebug("Not currently supporting deferred deep links - executing immediately")
        }
        val action = DKUrlOpener.getUrlAction(fromUrl)
        val scheme = DKUrlOpener.getUrlScheme(fromUrl)
        val params = DKUrlOpener.parseUrlParameters(fromUrl)
        val bookId = if (params.containsKey("book_id")) params["book_id"] else ""
        val iapProduct = if (params.containsKey("iap_product")) params["iap_product"] else ""
        val startPurchaseFlow =
            if (params.containsKey("start_purchase_flow")) params["start_purchase_flow"] else ""
        val mailboxReward = if (params.containsKey("mailbox_reward")) params["mailbox_reward"] else ""
        if (scheme.equals("pbchoices", ignoreCase = true) && bookId!!.length > 0 && action.length > 0) {
            viewAppLink(scheme, action, "book_id", bookId, null)
        } else if (scheme.equals(
                "pbchoices",
                ignoreCase = true
            ) && iapProduct!!.length > 0 && action.length > 0
        ) {
            viewAppLink(scheme, action, "iap_product", iapProduct, startPurchaseFlow)
        } else if (scheme.equals(
                "pbchoices",
                ignoreCase = true
            ) && mailboxReward!!.length > 0 && action.length > 0
        ) {
            viewAppLink(scheme, action, "mailbox_reward", mailboxReward, null)
        } else {
            m_logger.logDebug("Did not process legacy link - unsupported field or operation: $fromUrl")
        }
    }

    /**
     * Notifies native code after super, then releases and clears the billing helper and the web
     * view helper, and closes FMOD last.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppNativeCalls.AppNativeCallsOnDestroy()
        if (m_iabHelper != null) {
            m_iabHelper!!.dispose()
            m_iabHelper = null
        }
        SimpleWebViewHelper.disposeOnDestroy()
        FMOD.close()
    }

    /**
     * The new intent replaces the launch intent, so a notification tap's properties reach
     * DKLocalNotifications.onResume, and isDebugWebViewEnabled and shouldHideWebView read it too.
     */
    final override fun onNewIntent(intent: Intent) {
        setIntent(intent)
        // A link that arrives in a new intent gets the full 15 retries of its own.
        handleAppLinksWithRetry(15, intent)
    }

    final override fun onPause() {
        m_logger.logDebug("OnPause")
        super.onPause()
        Adjust.onPause()
        IronSource.onPause(this)
        nativeOnPause()
    }

    /**
     * Both permission managers receive every result, whatever its request code.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        DKPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults)
        NXRuntimePermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Adjust, dialogs, IronSource and native code resume first. Then the IME keyboard is closed
     * and the full-screen flags are applied again.
     */
    final override fun onResume() {
        m_logger.logDebug("OnResume")
        super.onResume()
        Adjust.onResume()
        DKDialogHelper.onResume()
        IronSource.onResume(this)
        nativeOnResume()
        Cocos2dxGLSurfaceView.closeIMEKeyboard()
        updateFullScreenMode()
    }

    final override fun onStart() {
        super.onStart()
        updateFullScreenMode()
        nativeOnStart()
    }

    final override fun onStop() {
        m_logger.logDebug("OnStop")
        super.onStop()
        nativeOnStop()
    }

    /**
     * Only a window that gains focus reapplies full-screen mode; losing focus changes nothing.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            updateFullScreenMode()
        }
    }

    /**
     * Replaces all system UI visibility flags with immersive sticky full screen, so the system
     * bars return only briefly after a swipe. On API 28 and above, it also lets the window lay out
     * into the short-edge cutout area.
     */
    fun updateFullScreenMode() {
        val apiLevel = Build.VERSION.SDK_INT
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or  // Enables full screen mode.
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or  // Hide the navigation buttons.
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (apiLevel >= 28) window.attributes.apply {
            layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }

    /**
     * The init block loads the fmod native library when this class is first initialized, before
     * onCreate reaches FMOD.init.
     */
    companion object {
        init {
            System.loadLibrary("fmod")
        }

        /**
         * Each message goes both to the Android log and to a DKReportingLogger. Other classes in
         * the app also log through this shared instance.
         */
        @JvmField
        val m_logger: DKMultiLogger = DKMultiLogger()
            .addLogger(DKAndroidLogger.createLoggerFromClass(ChoicesActivity::class.java))
            .addLogger(DKReportingLogger("ChoicesActivity"))

        /**
         * The native lifecycle hooks are bound at run time; onPause, onResume, onStart and onStop
         * call them after the super call and after the SDK forwards.
         */
        @JvmStatic
        external fun nativeOnPause()
        @JvmStatic
        external fun nativeOnResume()
        @JvmStatic
        external fun nativeOnStart()
        @JvmStatic
        external fun nativeOnStop()

        /**
         * Set in onCreate to the most recently created activity. Reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var g_activity: ChoicesActivity
        @JvmStatic
        fun finishActivity() {
            m_logger.logDebug("finishActivity")
            g_activity.moveTaskToBack(true)
        }

        @JvmStatic
        fun goToWifiSettings() {
            m_logger.logDebug("Go to Wifi Settings")
            g_activity.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        }

        @JvmStatic
        fun initWebView() {
            g_activity.runOnUiThread(ChoicesWebViewSetup())
        }

        @JvmStatic
        fun isDebugWebViewEnabled(): Boolean {
            val extras = g_activity.intent.extras
            return extras != null && extras.getBoolean("debug_web_view", false)
        }

        @JvmStatic
        fun loadHtmlToWebView(url: String) {
            g_activity.runOnUiThread(MainThreadTask(url, 1))
        }

        @JvmStatic
        fun performGDPRCheck() {
            val consentInformation = UserMessagingPlatform.getConsentInformation(g_activity)
            val params = ConsentRequestParameters.Builder().build()
            consentInformation.requestConsentInfoUpdate(
                g_activity,
                params,
                ChoicesConsentListener(consentInformation),
                ChoicesConsentListener(consentInformation)
            )
        }

        @JvmStatic
        fun scrollWebViewTo(scrollPosition: Float) {
            val h = Handler(Looper.getMainLooper())
            h.postDelayed(ChoicesScrollRunnable(scrollPosition), 50)
        }

        @JvmStatic
        fun shouldHideWebView(): Boolean {
            val extras = g_activity.intent.extras
            return extras != null && extras.getBoolean("hide_web_view", false)
        }
    }
}
