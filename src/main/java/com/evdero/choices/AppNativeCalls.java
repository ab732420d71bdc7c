/*
 * Declares the Java side of a bridge to native code over JNI, with native methods for billing,
 * deep links, saved games, errors and a movie player. A few public static wrappers each forward
 * their arguments unchanged to one native method and return its result, so the Java side holds no
 * state of its own. The other native methods are called directly by name, and each one needs a
 * matching symbol in a loaded native library.
 */
package com.evdero.choices;

import com.evdero.iab.Inventory;
import com.evdero.iab.Purchase;

public class AppNativeCalls
{

	/**
	 * The answer comes entirely from the native call. Java keeps no set of ids, so whether an id
	 * counts as present is decided natively.
	 */
	public static boolean containsRequestId(String id)
	{
		return AppNativeCallsContainsRequestId(id);
	}

	/**
	 * Returns whatever array the native side builds. Length, ordering and null handling are all
	 * decided there.
	 */
	public static String[] getConsumableSkus()
	{
		return AppNativeCallsGetConsumableSkus();
	}

	public static String[] getSubscriptionSkus()
	{
		return AppNativeCallsGetSubscriptionSkus();
	}

	/**
	 * Forwards the id unchanged to the native insert. Any duplicate check is left to the native
	 * side.
	 */
	public static void insertRequestId(String id)
	{
		AppNativeCallsInsertRequestId(id);
	}

	public static void notifyBoughtInventoryLoaded(Inventory inventory)
	{
		AppNativeCallsNotifyBoughtInventoryLoaded(inventory);
	}

	public static void notifyLowMemory()
	{
	}

	/**
	 * The subscription flag passes straight through, so the native side tells consumable and
	 * subscription purchases apart.
	 */
	public static void notifyPurchaseCompleted(Purchase purchase, boolean isSubscription)
	{
		AppNativeCallsNotifyPurchaseCompleted(purchase, isSubscription);
	}

	public static void notifySkuInventoryLoaded(Inventory inventory)
	{
		AppNativeCallsNotifySkuInventoryLoaded(inventory);
	}

	/**
	 * Calling any of these native methods before its library is loaded throws
	 * UnsatisfiedLinkError, and each needs an exported or registered JNI symbol whose signature
	 * matches exactly.
	 */
	public static native void AppNativeCallsReportError(String file, int line, String msg);

	public static native void AppNativeShowGoogleBillingConnectionIssueDialog();

	public static native boolean AppNativeCallsContainsRequestId(String id);

	public static native void AppNativeCallsInsertRequestId(String id);

	public static native void AppNativeCallsNotifyBoughtInventoryLoaded(Inventory inventory);

	public static native void AppNativeCallsNotifySkuInventoryLoaded(Inventory inventory);

	public static native void AppNativeCallsNotifyPurchaseCompleted(Purchase purchase, boolean isSubscription);

	public static native String[] AppNativeCallsGetConsumableSkus();

	public static native String[] AppNativeCallsGetSubscriptionSkus();

	public static native String AppNativeCallsGetLastPlayedGoogleLinkedAccount();

	public static native boolean AppNativeCallsHasGuestSavedGame();

	public static native void AppNativeCallsGDPRAutoOptOut();

	public static native void AppNativeCallsOnDestroy();

	public static native void AppNativeCallsEmitInvalidDDL(String url);

	public static native void	AppNativeCallsMoviePlayerInitialized(MoviePlayer moviePlayer);

	public static native boolean AppNativeCallsIsReadyToHandleDeepLinking();

	/**
	 * The url and the two string arrays are handed over as separate arguments, and this method
	 * does not check that the arrays have equal lengths.
	 */
	public static native void AppNativeCallsNotifyDeepLink(
		String url,
		String[] keys,
		String[] values);

	public static native void AppNativeHandleDomEvent(String event);

	public static void setupProgressDialog(String messageTitle, String message)
	{
	}

	public static void setupHideProgressDialog() {
	}

	public static void waitOnTextureReload() {
	}
}
