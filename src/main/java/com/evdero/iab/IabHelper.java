/*
 * Wraps a Play Billing client as a process-wide singleton that native game code drives through
 * static methods, which hop onto the UI thread via MainThreadTask. Setup connects the client and
 * leads into inventory queries through BillingConnectionListener and SetupAndInventoryListener.
 * queryInventoryAsync fans out up to four purchase and detail queries; these share one Inventory
 * and one counter inside their SessionInfo objects, and the callback that completes or first fails
 * the set reports it. Purchases go through launchPurchaseFlow, come back in onPurchasesUpdated and
 * end in onIabPurchaseFinished, which stores them and notifies AppNativeCalls. flagStartAsync and
 * flagEndAsync count open operations by key; while any is open, consumeSku queues skus and dispose
 * is deferred.
 */
package com.evdero.iab;

import android.app.Activity;
import android.os.Handler;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.fyber.offerwall.w;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evdero.choices.AppNativeCalls;
import com.evdero.darthkitty.DKAndroidLogger;
import com.evdero.darthkitty.DKCrashlyticsLogger;
import com.evdero.darthkitty.DKMultiLogger;
import com.evdero.darthkitty.ILogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Wraps the Play Billing client for in-app purchases and subscriptions.
 * Call {@link #startSetup} first; once setup has finished, the inventory can be
 * queried with {@link #queryInventoryAsync}. Call {@link #dispose} when done to
 * release the billing connection.
 */
public class IabHelper implements IabPayment, IabPayment.OnIabPurchaseFinishedListener, PurchasesUpdatedListener {

    /**
     * Set by the constructor. The static entry points other than getIabHelper and getResponseDesc
     * dereference it, so they must not run before getIabHelper has created a helper.
     */
    public static IabHelper gInstance;

    /**
     * Null until startSetup builds it and again after dispose; requests first go through
     * isBillingClientActive, which also requires a ready connection.
     */
    public BillingClient mBillingClient;
    public BillingConnectionListener mClientStartListener;
    // Is setup done?
    public boolean mSetupDone = false;

    // Are subscriptions supported?
    public boolean mSubscriptionsSupported = false;

    /**
     * Set by SetupAndInventoryListener from the setup result and returned by isIabSupported.
     */
    public boolean mBillingSupported;

    // The item type of the current purchase flow
    public String mPurchasingItemType;

    // The listener registered on launchPurchaseFlow, which we have to call back when
    // the purchase finishes
    public OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * Reset to 0 both when the client is built and after a successful connection.
     */
    public int mNumSetupRetries;

    /**
     * Replaced on every getIabHelper call, so it tracks the latest activity handed in; it is the
     * client's context and the target of runOnUiThread.
     */
    public Cocos2dxActivity mActivity;

    /**
     * Product details that launchPurchaseFlow needs to build billing params; filled by
     * SkuInventoryListener or taken over from the purchase query's details by
     * SetupAndInventoryListener.
     */
    public Inventory mSkuInventory;

    /**
     * Owned purchases looked up by sku when consuming and extended by onIabPurchaseFinished.
     */
    public Inventory mPurchaseInventory;

    /**
     * Consumable skus from AppNativeCalls, or null when none came back; rebuilt on each
     * requestProducts after setup.
     */
    public List mSkuList;

    /**
     * Subscription skus; membership in this list routes a sku to the subscription purchase flow.
     */
    public List mSubscriptionSkuList;

    /**
     * Sum of all open counts across keys; hasTransaction is true while it is above zero.
     */
    public final AtomicInteger mAsyncsInProgress = new AtomicInteger(0);

    /**
     * Skus whose consume arrived while a transaction was open; guarded by its own monitor and
     * drained one per flagEndAsync once nothing is open.
     */
    public final ArrayList mSkusToConsume = new ArrayList();

    /**
     * Volatile so a dispose request made on one thread is seen by flagEndAsync running on another.
     */
    public volatile boolean mDisposeRequested = false;

    /**
     * Open-operation counts (Integer values) keyed by operation name such as consume or
     * query_sku_details; a key is removed when its count reaches zero, so stored counts stay
     * positive.
     */
    public final HashMap mAsyncOperations = new HashMap();

    public boolean mIsInitialized = false;

    /**
     * Set once a purchase inventory query has finished, whether it succeeded or not.
     */
    public boolean mHasFetchedPurchaseInventory = false;

    public boolean mHasFetchedSkuInventory = false;

    /**
     * Blocks overlapping queryInventoryAsync runs; cleared by whichever callback reports that
     * query's result.
     */
    public boolean mIsQueryInventoryAsyncRunning = false;

    /**
     * When non-empty, a subscription purchase is launched as a full-price replacement of the
     * subscription with this token.
     */
    public String mCurrentSubscriptionToken = "";

    /**
     * Each listener class implements several interfaces, so separate instances are kept per role;
     * this one receives sku inventory results from requestProducts.
     */
    public final SkuInventoryListener m_gotSkuInventoryListener = new SkuInventoryListener(this);

    public final SetupAndInventoryListener m_gotPurchaseInventoryListener = new SetupAndInventoryListener(this);

    /**
     * Listener for consumes started by consumeSku; on success it removes the sku from
     * mPurchaseInventory.
     */
    public final SkuInventoryListener m_consumeFinishedListener = new SkuInventoryListener(this);

    /**
     * Listener for purchases that came back as already owned; it removes the sku whatever the
     * consume result.
     */
    public final SetupAndInventoryListener m_invalidConsumeFinishedListener = new SetupAndInventoryListener(this);

    public final DKMultiLogger mLogger;

    public IabHelper(Cocos2dxActivity activity, DKMultiLogger logger) {

        // Each construction replaces the singleton, which is why getIabHelper only constructs when
        // gInstance is null.
        gInstance = this;

        activity.getApplicationContext();

        // Save the activity and logger
        mActivity = activity;
        mLogger = logger;

        mLogger.logDebug("IAB helper created.");

    }

    /**
     * Callback for consume and acknowledge requests.
     */
    public interface OnConsumeFinishedListener {
        /**
         * Called when a consume or acknowledge request has finished.
         *
         * @param purchase The purchase that was consumed or acknowledged.
         * @param result The result of the operation.
         */
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Consumes the owned purchase for sku. A consume requested while a transaction is open is
     * queued, and flagEndAsync later sends it out once the open count has returned to zero.
     */
    public static void consumeSku(String sku) {
        gInstance.mLogger.logDebug("IabHelper.consumeSku");

        // In case the consume command comes while the gl thread is waiting for an async method,
        // we have to wait untill all transactions end.
        if (gInstance.hasTransaction()) {
            synchronized (gInstance.mSkusToConsume) {
                gInstance.mSkusToConsume.add(sku);
            }

            return;
        }

        // Task id 3 looks the sku up in mPurchaseInventory on the UI thread and passes the
        // purchase to consumeAsync.
        gInstance.mActivity.runOnUiThread(new MainThreadTask(sku, 3));
    }

    /**
     * Builds the singleton on first use with a logger that writes to both the Android log and
     * Crashlytics; later calls only rebind the activity and keep the existing logger and state.
     */
    public static IabHelper getIabHelper(Cocos2dxActivity activity) {
        if(gInstance == null) {
            DKMultiLogger logger = new DKMultiLogger();
            logger.addLogger(DKAndroidLogger.createLoggerFromClass(IabHelper.class));
            logger.addLogger(new DKCrashlyticsLogger());

            return new IabHelper(activity, logger);
        }

        gInstance.mActivity = activity;

        return gInstance;
    }

    public static Inventory getPurchaseInventory() {
        gInstance.mLogger.logDebug("getPurchaseInventory: " + gInstance.mPurchaseInventory);

        return gInstance.mPurchaseInventory;
    }

    /**
     * Returns a human-readable description for the given response code.
     *
     * @param code The response code
     * @return A human-readable string explaining the result code.
     * It also includes the result code numerically.
     */
    public static String getResponseDesc(int code) {
        String[] iab_msgs = ("0:OK/1:User Canceled/2:Unknown/" +
                "3:Billing Unavailable/4:Item unavailable/" +
                "5:Developer Error/6:Error/7:Item Already Owned/" +
                "8:Item not owned").split("/");
        String[] iabhelper_msgs = ("0:OK/-1001:Remote exception during initialization/" +
                "-1002:Bad response received/" +
                "-1003:Purchase signature verification failed/" +
                "-1004:Send intent failed/" +
                "-1005:User cancelled/" +
                "-1006:Unknown purchase response/" +
                "-1007:Missing token/" +
                "-1008:Unknown error/" +
                "-1009:Subscriptions not available/" +
                "-1010:Invalid consumption attempt").split("/");

        // Helper codes sit at -1000 minus their index: -1003 gives index 3 and "-1003:Purchase
        // signature verification failed", while -1011 falls past the 11 entries and yields
        // "-1011:Unknown IAB Helper Error". Codes from -999 to -1 and from 9 up give "N:Unknown";
        // 0 to 8 index the billing list, e.g. 7 gives "7:Item Already Owned".
        if (code <= -1000) {
            int index = -1000 - code;
            if (index >= 0 && index < iabhelper_msgs.length) return iabhelper_msgs[index];
            else return String.valueOf(code) + ":Unknown IAB Helper Error";
        } else if (code < 0 || code >= iab_msgs.length)
            return String.valueOf(code) + ":Unknown";
        else
            return iab_msgs[code];
    }

    public static Inventory getSkuInventory() {
        return gInstance.mSkuInventory;
    }

    public static boolean hasFetchedPurchaseInventory() {
        return gInstance.mHasFetchedPurchaseInventory;
    }

    public static boolean hasFetchedSkuInventory() {
        return gInstance.mHasFetchedSkuInventory;
    }

    public static boolean hasPurchaseInventory() {
        return gInstance.mPurchaseInventory != null;
    }

    public static boolean hasSkuInventory() {
        return gInstance.mSkuInventory != null;
    }

    public static void initializeIab() {
        gInstance.mLogger.logDebug("Starting setup.");

        // The setup listener reacts once the connection answers, but mIsInitialized is set at
        // once, before any result exists.
        gInstance.startSetup(new SetupAndInventoryListener(gInstance));
        gInstance.mIsInitialized = true;
    }

    public static boolean isIabSupported() {
        return gInstance.mBillingSupported;
    }

    public static boolean isInitialized() {
        return gInstance.mIsInitialized;
    }

    /*
     * Loads the SKU lists and queries the product inventory. If billing has not been
     * initialized yet, setup is started instead.
     */
    public static void requestProducts() {
        gInstance.mLogger.logDebug("IabHelper.requestProducts");

        // Before initialization this call only starts setup and returns without querying any
        // products.
        if (!gInstance.mIsInitialized) {
            gInstance.mLogger.logDebug("Starting setup.");

            gInstance.startSetup(new SetupAndInventoryListener(gInstance));
            gInstance.mIsInitialized = true;

            if (!gInstance.mIsInitialized)
                gInstance.mLogger.logError("Failed to initialize for requestProducts() call");

            return;
        }

        // Both sku lists are reloaded from AppNativeCalls on every call, so changes on the native
        // side are picked up.
        gInstance.loadConsumableSkus();

        // Check that there are products to retrieve
        if (gInstance.mSkuList == null && gInstance.mSubscriptionSkuList == null) {
            gInstance.mLogger.logError("No inventory SKUs to retrieve in requestProducts() call");

            return;
        }

        // Query the product inventory
        gInstance.mActivity.runOnUiThread(new MainThreadTask(null, 4));
    }

    public static void startPurchaseFlow(String serverSku) {
        gInstance.mLogger.logDebug("IabHelper.startPurchaseFlow: " + serverSku);

        // Task id 0 runs launchPurchaseFlow on the UI thread with the helper itself as listener,
        // so the outcome ends in onIabPurchaseFinished.
        gInstance.mActivity.runOnUiThread(new MainThreadTask(serverSku, 0));
    }

    /**
     * Instead of throwing, this logs and records a non-fatal IllegalStateException with
     * Crashlytics, then returns false so callers can return quietly.
     */
    public final boolean checkSetupDone(String operation) {
        // Check that setup has finished
        if (!mSetupDone) {
            String msg = "Illegal state for operation (" + operation + "): IAB helper is not set up.";

            mLogger.logError(msg);

            IllegalStateException ex = new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
            FirebaseCrashlytics.getInstance().recordException(ex);

            return false;
        }

        return true;
    }

    /**
     * Finishes one purchase: in-app items are consumed and subscriptions acknowledged, each
     * request counted under its own async key. Problems found before a request is sent call the
     * listener directly on the caller's thread. Request results arrive through ConsumeAckListener
     * and are posted to the handler made here.
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (!checkSetupDone("consume"))
            return;

        mLogger.logDebug("IabHelper.consumeAsync called");

        // The single purchase is wrapped in a list so the sorting loops below apply; at most one
        // request goes out per call.
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);

        mLogger.logDebug("Consuming purchase: " + purchases.get(0).mSku);

        // The no-argument Handler binds to the calling thread's looper, so this method must run on
        // a thread that has one, such as the UI thread MainThreadTask uses.
        Handler handler = new Handler();

        // Setup has to be complete
        if (!mSetupDone) {
            listener.onConsumeFinished(purchases.get(0), new IabResult(3, "Setup not complete"));

            return;
        }

        // A missing or unready client is reported as -1008 without touching the async counters.
        if (!isBillingClientActive()) {
            listener.onConsumeFinished(purchases.get(0), new IabResult(-1008, "mBillingClient interface is unavailable... did the service disconnect?"));
            return;
        }

        ArrayList<Purchase> consumeList = new ArrayList<>();
        ArrayList<Purchase> ackList = new ArrayList<>();

        for (Purchase p : purchases) {
            // A purchase without a token is answered with -1007 and skipped; no count is taken for
            // it.
            if (p.getToken() == null || p.getToken().equals("")) {
                mLogger.logError("Can't consume " + p.getSku() + ". No token.");
                listener.onConsumeFinished(p, new IabResult(-1007, "PurchaseInfo is missing token for sku: " + p.getSku() + " " + p));

                continue;
            }

            // The type string picks the call: "inapp" goes to consume, "subs" to acknowledge, and
            // any other type is answered with -1010.
            if (p.mItemType.equals("inapp"))
                consumeList.add(p);
            else if (p.mItemType.equals("subs"))
                ackList.add(p);
            else {
                mLogger.logError("Can't consume " + p.getSku() + ". Unsupported product type: " + p.mItemType);
                listener.onConsumeFinished(p, new IabResult(-1010, "Items of type '" + p.mItemType + "' can't be consumed."));
            }
        }

        // Consumable items are finished using ConsumeParams
        for(Purchase readyToConsume : consumeList) {
            String token = readyToConsume.getToken();
            String sku = readyToConsume.getSku();
            mLogger.logDebug("Consuming inApp sku: " + sku + ", token: " + token);
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(readyToConsume.getToken()).build();

            // The count is taken before the request so the matching flagEndAsync finds it even if
            // the callback runs at once.
            flagStartAsync("consume");
            mBillingClient.consumeAsync(consumeParams, new ConsumeAckListener(this, sku, handler, listener, readyToConsume));
        }

        // Subscription items are finished using AcknowledgePurchaseParams
        for(Purchase ackMe : ackList) {
            String token = ackMe.getToken();
            String sku = ackMe.getSku();
            mLogger.logDebug("Acknowledging subscription sku: " + sku + ", token: " + token);

            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(ackMe.getToken())
                    .build();

            // Acknowledge uses its own key, so its flagEndAsync in ConsumeAckListener must use
            // "acknowledge_purchase" as well.
            flagStartAsync("acknowledge_purchase");
            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new ConsumeAckListener(this, sku, handler, listener, ackMe));
        }
    }

    @Override
    public void dispose() {
        // While anything is open only the flag is set; the flagEndAsync that ends each operation
        // calls back here, and the real cleanup runs once none remain.
        if(hasTransaction()) {
            mDisposeRequested = true;

            return;
        }

        mLogger.logDebug("Disposing. mSetupDone set to false");

        mSetupDone = false;
        mIsInitialized = false;
        mDisposeRequested = false;

        // endConnection is called only on a ready client, but the client is dropped either way, so
        // the next startSetup builds a fresh one.
        if (mBillingClient != null) {
            if(mBillingClient.isReady())
                mBillingClient.endConnection();

            mBillingClient = null;
            mPurchaseListener = null;
        }
    }

    /**
     * Ends one operation under refresher, lowering both its per-key count and the global counter.
     * A key present with a null or non-positive count throws an IllegalStateException whose
     * message lists every key's count. A key with no entry is only logged.
     */
    public final void flagEndAsync(String refresher) {
        mLogger.logDebug("Ending async operation: " + refresher);

        if(mAsyncOperations.containsKey(refresher)) {
            Integer numOps = (Integer) mAsyncOperations.get(refresher);

            if (numOps == null || numOps <= 0) {
                String errorMsg = "Invalid op count found.\n" +
                        "Operation is " + refresher + "\n";
                if(numOps != null)
                    errorMsg += "numOps is " + numOps + ".\n";

                errorMsg += "State is: {\n";
                for(Map.Entry refreshMap : (Set<Map.Entry>) this.mAsyncOperations.entrySet()) {
                    errorMsg += refreshMap.getKey() + ": " + refreshMap.getValue() + "\n";
                }
                errorMsg += "\n}";

                throw new IllegalStateException(errorMsg);
            }

            // With two consumes open, for example, the first end stores 1 and the second removes
            // the key.
            if (numOps > 1)
                mAsyncOperations.put(refresher, numOps - 1);
            else
                mAsyncOperations.remove(refresher);

            mAsyncsInProgress.decrementAndGet();

        } else {
            // An end without a matching start leaves the global counter unchanged.
            mLogger.logError("No op count found: " + refresher);
        }

        // If we've requested a dispose, we have to respect it and clean up now.
        if (mDisposeRequested) {
            dispose();
            return;
        }

        // Consumes queued while async operations ran go out once none is left.
        String sku = null;

        // The queue is drained only when nothing is open, one sku per call. If that consume starts
        // a request, its own flagEndAsync later takes the next sku.
        synchronized (mSkusToConsume) {
            if (!hasTransaction() && mSkusToConsume.size() > 0)
                sku = (String) mSkusToConsume.remove(0);
        }

        // consumeSku runs outside the lock and checks hasTransaction again, so the sku can be
        // queued once more.
        if (sku != null)
            consumeSku(sku);
    }

    /**
     * Adds one to refresher's count, treating a missing count as 0, and to the global counter.
     * Each call needs one flagEndAsync with the same key; e.g. "launch_billing_flow" is ended in
     * onPurchasesUpdated.
     */
    public final void flagStartAsync(String refresher) {
        String logText = "Starting async operation: " + refresher;

        mLogger.logDebug(logText);
        Integer numOps = (Integer) mAsyncOperations.get(refresher);

        if(numOps == null)
            numOps = 0;

        mAsyncOperations.put(refresher, numOps + 1);
        mAsyncsInProgress.incrementAndGet();
    }

    public MarketType getMarketType() {
        return MarketType.MARKET_TYPE_ANDROID;
    }

    public boolean hasTransaction() {
        return mAsyncsInProgress.get() > 0;
    }

    /**
     * Both a client and a ready connection are required; this is tested before each billing
     * request.
     */
    public final boolean isBillingClientActive() {
        return mBillingClient != null && mBillingClient.isReady();
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    /**
     * Initiate the UI flow for a purchase. SKUs from the subscription list are routed to
     * {@link #launchSubscriptionPurchaseFlow}; everything else is bought as an in-app item.
     * The result is delivered through {@link #onPurchasesUpdated}.
     *
     * @param activity The calling activity.
     * @param sku The sku of the item to purchase.
     * @param listener The listener to notify when the purchase process finishes
     */
    public void launchPurchaseFlow(Activity activity, String sku, OnIabPurchaseFinishedListener listener) {
        mLogger.logDebug("IabHelper.launchPurchaseFlow called");

        // A linear scan of the subscription list; a sku not in it, or a null list, is bought as
        // "inapp".
        if (this.mSubscriptionSkuList != null) {
            for(int i = 0; i < this.mSubscriptionSkuList.size(); i++) {
                String subSku = ((String) this.mSubscriptionSkuList.get(i));

                if(subSku.equals(sku)) {
                    launchSubscriptionPurchaseFlow(activity, sku, listener);

                    return;
                }
            }
        }

        launchPurchaseFlow(activity, sku, "inapp", listener);
    }

    /**
     * Initiate the UI flow for a subscription purchase. The result is delivered through
     * {@link #onPurchasesUpdated}.
     *
     * @param activity The calling activity.
     * @param sku      The sku of the item to purchase.
     * @param listener The listener to notify when the purchase process finishes
     */
    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, OnIabPurchaseFinishedListener listener) {
        mLogger.logDebug("IabHelper.launchSubscriptionPurchaseFlow called");
        launchPurchaseFlow(activity, sku, "subs", listener);
    }

    public final void loadConsumableSkus() {
        gInstance.mLogger.logDebug("IabHelper.loadConsumableSkus");

        ILogger logger = gInstance.mLogger;
        // Each list becomes null when AppNativeCalls returns null or an empty array, so
        // requestProducts can detect "nothing to query" from null alone.
        String[] consumableSkus = AppNativeCalls.getConsumableSkus();

        List refreshSkus = null;

        if (consumableSkus == null) {
            logger.logError("Error getting SKUs");
        } else if (consumableSkus.length == 0) {
            logger.logError("Error: no SKUs to get");
        } else {
            // Arrays.asList gives a fixed-size list view backed by the returned array.
            refreshSkus = Arrays.asList(consumableSkus);

            for (int i = 0; i < consumableSkus.length; i++)
                logger.logDebug("Query for SKU: " + consumableSkus[i]);
        }

        this.mSkuList = refreshSkus;
        logger = gInstance.mLogger;

        // The same handling is repeated for subscription skus, filling mSubscriptionSkuList.
        consumableSkus = AppNativeCalls.getSubscriptionSkus();
        refreshSkus = null;

        if (consumableSkus == null) {
            logger.logError("Error getting SKUs");
        } else if (consumableSkus.length == 0) {
            logger.logError("Error: no SKUs to get");
        } else {
            refreshSkus = Arrays.asList(consumableSkus);

            for (int i = 0; i < consumableSkus.length; i++)
                logger.logDebug("Query for SKU: " + consumableSkus[i]);
        }

        this.mSubscriptionSkuList = refreshSkus;
    }

    @Override
    public void onIabPurchaseFinished(IabResult iabResult, List<com.android.billingclient.api.Purchase> purchases) {
        String message = "onIabPurchaseFinished result: " + iabResult + ", item type: " + mPurchasingItemType + ", purchases: " + purchases;
        mLogger.logDebug(message);

        // Any non-zero result or an empty purchase list produces exactly one failure notice with a
        // null purchase; on success each purchase is reported on its own.
        if (iabResult.mResponse != 0 || purchases == null || purchases.size() == 0) {
            AppNativeCalls.notifyPurchaseCompleted(null, false);
            return;
        }

        // Go through all the purchases
        for(com.android.billingclient.api.Purchase p : purchases) {
            // 1 is PURCHASED in the billing library's PurchaseState, so pending purchases are
            // skipped without any notice.
            if(p.getPurchaseState() != 1)
                continue;

            // Only the first sku of the purchase is used
            String sku = "";
            // With several skus on one purchase only the first is kept; a null list leaves the
            // empty string.
            if(p.getSkus() != null)
                sku = p.getSkus().get(0);

            // The item type comes from mPurchasingItemType, which launchPurchaseFlow sets only
            // after a successful launch.
            Purchase purchase = new Purchase(this.mPurchasingItemType,  p.getOrderId(), p.getPackageName(),
                    sku, p.getPurchaseTime(), p.getPurchaseState(), p.getPurchaseToken(), p.getSignature(), null, false);

            // The raw JSON is kept alongside the parsed fields.
            purchase.setOriginalJson(p.getOriginalJson());

            // If the item was already owned, it still needs to be consumed.
            if(iabResult.mResponse == 7)
                consumeAsync(purchase, m_invalidConsumeFinishedListener);

            // Add the purchase to the inventory
            if (mPurchaseInventory == null) {
                mLogger.logDebug("onIabPurchaseFinished: created purchase inventory");
                mPurchaseInventory = new Inventory();
            }

            // The inventory is created on the first purchase if no inventory query has filled it
            // yet.
            mPurchaseInventory.addPurchase(purchase);

            AppNativeCalls.notifyPurchaseCompleted(purchase, true);
        }
    }

    public final void onPurchaseInventoryLoaded(boolean success) {
        this.mLogger.logDebug("onPurchaseInventoryLoaded: " + success + " " + this.mPurchaseInventory);

        // Nothing is sent on failure or when no inventory exists.
        if (success && this.mPurchaseInventory != null)
            AppNativeCalls.notifyBoughtInventoryLoaded(mPurchaseInventory);
    }

    /**
     * Maps the billing result to helper codes: OK with a list gives 0, a user cancel gives -1005,
     * any other code gives -1002 when the list is null and -1006 otherwise (so OK with a null list
     * also gives -1002). The result then goes to mPurchaseListener.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<com.android.billingclient.api.Purchase> purchases) {
        // Ended first, so the count from launchPurchaseFlow is released even when the setup check
        // below returns early.
        flagEndAsync("launch_billing_flow");
        if(!checkSetupDone("onPurchasesUpdated"))
            return;

        IabResult iabResult = null;
        int responseCode = result.getResponseCode();
        List retPurchases = null;

        if(responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            mLogger.logDebug("Successful resultcode from purchase activity.");
            mLogger.logDebug("Expected item type: " + this.mPurchasingItemType);

            retPurchases = purchases;
            iabResult = new IabResult(0, "Success");
        } else if(responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            mLogger.logDebug("Purchase canceled - Response: " + getResponseDesc(responseCode));
            retPurchases = purchases;
            iabResult = new IabResult(-1005, "User canceled.");
        } else {
            if(purchases == null) {
                mLogger.logError("Null purchases in purchases result.");
                iabResult = new IabResult(-1002, "Null purchases in onPurchasesUpdated");
            } else {
                mLogger.logError("Purchase failed. Response code: " + Integer.toString(responseCode));
                iabResult = new IabResult(-1006, "Unknown purchase response.");
            }
        }

        // mPurchaseListener is set only by a successful launch, so updates that arrive before any
        // launch are logged but not delivered.
        if(this.mPurchaseListener != null)
            this.mPurchaseListener.onIabPurchaseFinished(iabResult, retPurchases);

        mLogger.logDebug("purchase result handled by IabPayment.");
    }

    public final void onSkuInventoryLoaded(boolean success) {
        this.mLogger.logDebug("onSkuInventoryLoaded: " + success + " " + this.mSkuInventory);

        // As with purchases, a failed or empty result sends no notice.
        if (success && this.mSkuInventory != null) {
            AppNativeCalls.notifySkuInventoryLoaded(mSkuInventory);
        }
    }

    /**
     * Fans out owned-item and detail queries for "inapp" and, when subscriptions are supported and
     * moreSubsSkus is non-null, for "subs". All answers share one Inventory and one counter, and
     * the listener is called by the callback that completes or first fails the set.
     */
    public void queryInventoryAsync(final boolean queryDetails, final List<String> more_skus, final List<String> moreSubsSkus, QueryInventoryFinishedListener listener) {
        // Unlike the checkSetupDone path below, this answers the listener with code 3 and a null
        // inventory.
        if (!this.mSetupDone || !isBillingClientActive()) {
            listener.onQueryInventoryFinished(new IabResult(3, "Setup !complete"), null);
            return;
        }

        mLogger.logDebug("IabHelper.queryInventoryAsync called");

        // A second call while a query runs returns without ever calling its listener.
        if (!checkSetupDone("queryInventory") || mIsQueryInventoryAsyncRunning)
            return;

        mIsQueryInventoryAsyncRunning = true;

        try {
            final AtomicInteger eventProcessingCounter = new AtomicInteger();

            // Expected answers: one owned-items query, plus one details query when queryDetails is
            // set, doubled when subscriptions are also queried. E.g. details on with subscriptions
            // gives 4, and details off without subscriptions gives 1.
            int totalEvents = queryDetails ? 2 : 1;

            if (mSubscriptionsSupported && moreSubsSkus != null)
                totalEvents *= 2;

            // Inventory shared by all the query callbacks
            Inventory inv = new Inventory();

            // Launch purchase query request
            queryPurchases(inv, "inapp", new SessionInfo(this, "Error refreshing inventory (querying owned items).", eventProcessingCounter, totalEvents, listener, inv));

            // Launch details query request (if is was flagged)
            if (queryDetails)
                querySkuDetails("inapp", inv, more_skus, new SessionInfo(this, "Error refreshing inventory (querying prices of items", eventProcessingCounter, totalEvents, listener, inv));

            if (mSubscriptionsSupported) {
                // Launch subscription purchases query request
                if (moreSubsSkus != null)
                    queryPurchases(inv, "subs", new SessionInfo(this, "Error refreshing inventory (querying owned subscriptions.", eventProcessingCounter, totalEvents, listener, inv));

                // Launch details query request for subscriptions (if it was flagged)
                if (moreSubsSkus != null && queryDetails)
                    querySkuDetails("subs", inv, moreSubsSkus, new SessionInfo(this, "Error refreshing inventory (querying prices of subscriptions).", eventProcessingCounter, totalEvents, listener, inv));
            }
        } catch (NullPointerException e) {
            // Covers null pointers thrown while issuing the requests, e.g. a null sku list
            // reaching querySkuDetails, and reports code 6 with no inventory.
            listener.onQueryInventoryFinished(new IabResult(6, "NPE - possible missing service"), null);
            mIsQueryInventoryAsyncRunning = false;
        }
    }

    /**
     * Issues the owned-items query for itemType; PurchasesQueryListener adds the results and
     * counts the answer. Unlike querySkuDetails, no async count is taken here.
     */
    public final void queryPurchases(final Inventory toAppendPurchases, final String itemType, final SessionInfo sessionInfoToFinalize) {
        String errorMessage = sessionInfoToFinalize.errorMessage;
        int totalResponses = sessionInfoToFinalize.totalResponses;
        final AtomicInteger processedResponses = sessionInfoToFinalize.processedResponses;
        final QueryInventoryFinishedListener queryInventoryListener = sessionInfoToFinalize.listener;
        final Inventory finishingInventory = sessionInfoToFinalize.inventory;
        final IabHelper helper = sessionInfoToFinalize.helper;

        String logText = "Querying owned items, item type: " + itemType;

        mLogger.logDebug(logText);

        if (!isBillingClientActive()) {
            logText = "mBillingClient interface is unavailable...did the service disconnect?";

            mLogger.logDebug(logText);
            logText = getResponseDesc(-1008);

            // getAndSet jumps the counter to the total and returns the old value; only a caller
            // that finds it below the total reports, so the whole query ends at once with -1008
            // and later answers cannot report again.
            if (processedResponses.getAndSet(totalResponses) < totalResponses) {
                queryInventoryListener.onQueryInventoryFinished(new IabResult(-1008, errorMessage), finishingInventory);
                helper.mIsQueryInventoryAsyncRunning = false;
            }

            return;
        }

        // PurchasesQueryListener counts the answer once the owned items are in the inventory.
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(itemType).build(),
                new PurchasesQueryListener(this, sessionInfoToFinalize, itemType, toAppendPurchases));
    }

    /**
     * Requests details for skus of itemType already owned in the inventory plus skusToQuery,
     * without duplicates. Owned skus appear only if their purchase query has already answered,
     * since both are issued back to back.
     */
    public final void querySkuDetails(final String itemType, final Inventory toAppendSkus, final List skusToQuery, final SessionInfo sessionInfoToFinalize) {
        String errorMessage = sessionInfoToFinalize.errorMessage;
        int totalResponses = sessionInfoToFinalize.totalResponses;
        final AtomicInteger processedResponses = sessionInfoToFinalize.processedResponses;
        final QueryInventoryFinishedListener queryInventoryListener = sessionInfoToFinalize.listener;
        final Inventory finishingInventory = sessionInfoToFinalize.inventory;
        final IabHelper helper = sessionInfoToFinalize.helper;

        String logText = "Querying SKU details. Inventory size = " + toAppendSkus.getAllOwnedSkus().size() + " moreSkus size = " + skusToQuery.size();

        mLogger.logDebug(logText);

        if (!isBillingClientActive()) {
            logText = "mBillingClient interface is unavailable...did the service disconnect?";

            mLogger.logDebug(logText);
            logText = getResponseDesc(-1008);

            if (processedResponses.getAndSet(totalResponses) < totalResponses) {
                queryInventoryListener.onQueryInventoryFinished(new IabResult(-1008, errorMessage), finishingInventory);
                helper.mIsQueryInventoryAsyncRunning = false;
            }

            return;
        }

        ArrayList itemSkus = new ArrayList();
        itemSkus.addAll(toAppendSkus.getAllOwnedSkus(itemType));

        for (String sku : (List<String>) skusToQuery) {
            if (!itemSkus.contains(sku))
                itemSkus.add(sku);
            else
                mLogger.logDebug("not adding " + sku + " because it's in skuList");
        }

        // An empty sku list counts as a finished answer without contacting the service and can
        // itself complete the query.
        if (itemSkus.size() == 0) {
            mLogger.logDebug("queryPrices: nothing to do because there are no SKUs.");

            logText = getResponseDesc(0);

            if (processedResponses.incrementAndGet() == totalResponses) {
                queryInventoryListener.onQueryInventoryFinished(new IabResult(0, "Inventory query finished successfully"), finishingInventory);
                helper.mIsQueryInventoryAsyncRunning = false;
                return;
            }

            return;
        }

        mLogger.logDebug("Num Skus = " + itemSkus.size());

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(itemSkus).setType(itemType);

        // SkuDetailsListener ends this count before it looks at the result.
        flagStartAsync("query_sku_details");
        mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsListener(this, sessionInfoToFinalize, toAppendSkus));
    }

    /**
     * Starts the setup process. This will start up the setup process asynchronously.
     * You will be notified through the listener when the setup process is complete.
     *
     * @param listener The listener to notify when the setup process is complete.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // If already set up, can't do it again.
        if (this.mSetupDone) {
            // Setup can only run again after dispose has cleared mSetupDone.
            throw new IllegalStateException("IAB helper is already set up.");
        }

        // Connection to IAB service
        mLogger.logDebug("Starting in-app billing setup.");

        // A connection is started only when no client exists, so a second call before dispose does
        // nothing and its listener is never called.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(mActivity)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();

            mNumSetupRetries = 0;

            // BillingConnectionListener posts this object to the UI thread when the service
            // disconnects.
            final w handleDisconnect = new w(this, 23);

            mClientStartListener = new BillingConnectionListener(this, listener, handleDisconnect);

            // A newly built client is not yet connected, so the connection starts here; its result
            // arrives in BillingConnectionListener.onBillingSetupFinished.
            if(!this.mBillingClient.isReady())
                mBillingClient.startConnection(mClientStartListener);
        }
    }

    public boolean subscriptionsSupported() {
        return mSubscriptionsSupported;
    }

    /**
     * Initiate the UI flow for a purchase of the given item type. The result is delivered
     * through {@link #onPurchasesUpdated}.
     *
     * @param act The calling activity.
     * @param sku The sku of the item to purchase.
     * @param itemType indicates if it's a product or a subscription ("inapp" or "subs")
     * @param listener The listener to notify when the purchase process finishes
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, OnIabPurchaseFinishedListener listener) {
        // Checks run in order: setup done, subscription support for "subs", a ready client, a
        // loaded sku inventory, and details for sku. Each failure answers the listener (-1009,
        // -1004, -1012) and no flow starts. A failed setup check returns without calling the
        // listener.
        if (checkSetupDone("launchPurchaseFlow")) {
            if (!itemType.equals("subs") || this.mSubscriptionsSupported) {
                if (!isBillingClientActive()) {
                    mLogger.logError("mBillingClient interface is unavailable...did the service disconnect? Sku:" + sku);

                    if (listener != null)
                        listener.onIabPurchaseFinished(new IabResult(-1004, "\"mBillingClient interface is null...did the service disconnect?\""), null);

                    return;
                }

                if (this.mSkuInventory == null) {
                    mLogger.logError("mSkuInventory is null");

                    if (listener != null)
                        listener.onIabPurchaseFinished(new IabResult(-1012, "mSkuInventory is null"), null);

                    return;
                }

                mLogger.logDebug("Constructing billng flow params for " + sku + ", item type: " + itemType);

                SkuDetails details = this.mSkuInventory.getSkuDetails(sku);

                if (details == null) {
                    mLogger.logError("Sku not found");

                    if (listener != null)
                        listener.onIabPurchaseFinished(new IabResult(-1012, "skuDetails couldn't be retrieved from mSkuInventory for " + sku), null);

                    return;
                }

                BillingFlowParams purchaseParams = null;

                // A non-empty current subscription token turns a subscription purchase into a
                // replacement of that subscription, charged at full price.
                if(itemType.equals("subs") && this.mCurrentSubscriptionToken != null && !this.mCurrentSubscriptionToken.isEmpty()) {
                    BillingFlowParams.SubscriptionUpdateParams updateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                            .setOldPurchaseToken(this.mCurrentSubscriptionToken)
                            .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_FULL_PRICE)
                            .build();

                    purchaseParams = BillingFlowParams.newBuilder()
                            .setSubscriptionUpdateParams(updateParams)
                            .setSkuDetails(details)
                            .build();

                    mLogger.logDebug("Initiating subscription update with token: " + this.mCurrentSubscriptionToken);
                } else {

                    purchaseParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(details)
                            .build();

                }

                // The count is taken before launching so the flagEndAsync in onPurchasesUpdated
                // finds it.
                this.flagStartAsync("launch_billing_flow");
                BillingResult launchResult = mBillingClient.launchBillingFlow(act, purchaseParams);

                if (launchResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The type and listener are stored only after a successful launch;
                    // onPurchasesUpdated and onIabPurchaseFinished read them.
                    this.mPurchasingItemType = itemType;
                    this.mPurchaseListener = listener;
                } else {
                    mLogger.logError("launchBillingFlow failed for sku " + sku);

                    if (listener != null) {
                        listener.onIabPurchaseFinished(new IabResult(launchResult.getResponseCode(), "Unable to start purchase flow for sku " + sku), null);
                        return;
                    }
                }
            } else {
                if (listener != null)
                    listener.onIabPurchaseFinished(new IabResult(-1009, "Subscriptions are not available."), null);
            }
        }
    }
}
