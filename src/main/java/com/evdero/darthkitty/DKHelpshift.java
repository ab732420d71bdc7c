/*
 * Connects the game to the Helpshift support SDK and keeps the static state it sends along.
 * initAndInstall installs Helpshift, registers the Firebase push token, attaches an events
 * listener and starts polling for unread messages. Metadata and tags collected in the static
 * g_metadata and g_tags are merged into the config map that getDefaultConfig builds for every
 * support screen. Methods that open screens or read preferences use g_activity, which setActivity
 * must supply; setActivity also retries token registration.
 */
package com.evdero.darthkitty;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.fyber.offerwall.w;
import com.google.firebase.messaging.FirebaseMessaging;
import com.helpshift.Helpshift;
import com.helpshift.UnsupportedOSVersionException;
import com.helpshift.core.HSContext;
import com.helpshift.log.HSLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

public class DKHelpshift {
	public static final DKAndroidLogger m_logger = DKAndroidLogger.createLoggerFromClass(DKHelpshift.class);
	
	public static final HashMap g_metadata = new HashMap();
	public static final HashSet g_tags = new HashSet();
	public static Activity g_activity = null;
	/**
	 * Starts at -1; no code in this class assigns it.
	 */
	public static int g_notificationCount = -1;
	
	public native static void DKHelpShiftOnHelpshiftSessionEnded();
	// Calllback signature when pulling updated notification count from helpshift
	public native static void DKHelpShiftOnReceiveNotificationCount(int notificationCount);
	
	public static void initAndInstall(Application application, String apiKey, String domainName, String programId, int resourceId) {
		HashMap<String, Object> config = new HashMap<String, Object>();
		config.put("notificationIcon", resourceId);
		
		try {
			// A failed install is only logged. Token registration and the polling timer still go
			// ahead, but the events listener is attached only if verifyInstall passes.
			Helpshift.install(application, programId, domainName, config);
		} catch (UnsupportedOSVersionException e) {
			m_logger.logDebug("Helpshift install failed:\n" + e.toString());
		}
		// Does nothing if setActivity has not been called yet; setActivity repeats this call
		// later.
		registerDeviceToken();
		
		// register the Helpshift events listener
		DKHelpshiftEventsListener eventsListener = new DKHelpshiftEventsListener();
		if (HSContext.verifyInstall()) {
			HSLogger.d(null, "Helpshift", "setHelpshiftEventsListener() is called: " + eventsListener);
			HSContext.instance.hsThreadingService.runSerial(new w(eventsListener, 13));
		}
		
		// Polls immediately and then every 3000 ms on a new Timer thread. Each call to
		// initAndInstall starts another timer.
		new Timer().schedule(new PollingTimerTask(), 0, 3000);
	}
	
	public static boolean willPermissionsBeAsked() {
		// Always false, whatever the SDK state.
		return false;
	}
	
	public static void putMetadata(String key, String value) {
		g_metadata.put(key, value);
	}
	
	public static void clearMetadata() {
		g_metadata.clear();
	}
	
	public static void addTag(String tag) {
		g_tags.add(tag);
	}
	
	public static void clearTags() {
		g_tags.clear();
	}
	
	public static String getFcmToken()
	{
		if (g_activity != null)
		{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(g_activity);
			// Returns null when the key is absent or no activity is set, and in that case
			// registerDeviceToken fetches a fresh token.
			return sp.getString("fcm_token", null);
		}
		return null;
	} // getFcmToken
	
	public static void saveToken(String token)
	{
		if (g_activity != null)
		{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(g_activity);
			// apply() writes asynchronously, so getFcmToken may read the old value until the write
			// lands.
			sp.edit().putString("fcm_token", token).apply();
		}
	} // saveToken
	
	public static void setActivity(Activity activity) {
		g_activity = activity;
		registerDeviceToken();
	}
	
	public static void getNotificationCountAsync() {
		// Passes false here, whereas the polling timer passes true.
		g_activity.runOnUiThread(new Runnable() { public void run() {
			Helpshift.requestUnreadMessageCount(false);
		}});
	}
	
	public static HashMap getDefaultConfig() {
		HashMap config = new HashMap();
		config.put("enableFullPrivacy", false);
		config.put("showSearchOnNewConversation", true);
		// Puts in the g_metadata map object itself.
		config.put("customMetadata", g_metadata);
		// The "tags" key is left out entirely when no tags are set. For example, tags {"a","b"}
		// become a 2-element String[] whose order follows the HashSet.
		if (! g_tags.isEmpty()) {
			String tags[] = new String[g_tags.size()];
			config.put("tags", g_tags.toArray(tags));
		}
		return config;
	}

	public static void showSupport() {
		Helpshift.showFAQs(g_activity, getDefaultConfig());
	}
	
	public static void showSupportWithReportAndResponses() {
		HashMap config = new HashMap();
		// Builds a new map from the defaults plus two extra flags.
		config.putAll(getDefaultConfig());
		config.put("showConvOnReportIssue", true);
		config.put("showReportIssue", true);
		Helpshift.showFAQs(g_activity, config);
	}
	
	public static void reportIssue(String description) {
		HashMap config = new HashMap();
		config.putAll(getDefaultConfig());
		config.put("conversationPrefillText", description);
		Helpshift.showConversation(g_activity, config);
	}
	
	public static void reportIssue() {
		Helpshift.showConversation(g_activity, getDefaultConfig());
	}
	
	public static void showInbox() {
		Helpshift.showConversation(g_activity, getDefaultConfig());
	}
	
	public static void showFAQs() {
		Helpshift.showFAQs(g_activity, getDefaultConfig());
	}

	public static void showSection(String section) {
		Helpshift.showFAQSection(g_activity, section, getDefaultConfig());
	}

	public static void showFAQ(String faq) {
		Helpshift.showSingleFAQ(g_activity, faq, getDefaultConfig());
	}

	public static void leaveBreadCrumb(String crumb) {
		Helpshift.leaveBreadCrumb(crumb);
	}

	public static void setUserIdentifier(String identifier) {
		// Skipped when no activity is set or Helpshift did not install. registerDeviceToken passes
		// the FCM token in as the identifier.
		if (g_activity != null && HSContext.verifyInstall()) {
			// hand the push token over to Helpshift
			HSLogger.d(null, "Helpshift", "Registering push token, token is empty?- " + TextUtils.isEmpty(identifier));
			HSContext instance = HSContext.instance;
			instance.hsThreadingService.runSerial(new DKHelpshiftTask(identifier, 1));
		}
	}

	public static void registerDeviceToken() {
		if (g_activity == null) {
			return;
		}
		// see if we have a token already. If we do, make sure Helpshift knows about it. If we don't, fetch it async then register with Helpshift.
		String token = getFcmToken();
		// A stored token is passed straight on. Otherwise a new token is requested from Firebase,
		// and the result goes to DKHelpshiftTokenListener.
		if (token != null) {
			// keep Helpshift up to date anyway
			setUserIdentifier(token);
		} else {
			// look up our token so we can pass it to Helpshift
			FirebaseMessaging.getInstance().getToken()
			.addOnCompleteListener(new DKHelpshiftTokenListener());
		}
	} // registerDeviceToken
	
	public static void checkIfConversationActiveAsync() {
	}
	
	// Periodically asks Helpshift for the unread message count
	public static final class PollingTimerTask extends TimerTask
	{
		@Override
		public void run() {
			// Passes true, unlike getNotificationCountAsync.
			Helpshift.requestUnreadMessageCount(true);
		}
	}
} // DKHelpshift
