/*
 * Wraps an IabHelper in a process-wide singleton and turns each billing operation into an
 * asynchronous call that ends in one of the nested callback interfaces. Initialization has two
 * stages: initializeIAB asks the Enter API for the vendor public key, InitRequestCallback stores
 * it in base64PublicKey and calls initIabHelper, and IabSetupListener reports the setup outcome
 * through iabInitCallback. The query, purchase and consume operations first check that the helper
 * exists and has completed setup, then validate their parameters, then hand the work to the helper
 * with a listener class from this package. Exceptions and errors thrown synchronously by the
 * helper are mapped to Constants.ErrorCode values and reported through the same callback. A
 * purchase launched with REQUEST_CODE_BILLING finishes only after the host activity forwards its
 * result to handleActivityResult.
 */
package com.callalin.platform.store.billing.vendor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.billing.api.EnterRequest;
import com.callalin.platform.store.billing.vendor.google.util.IabHelper;
import com.callalin.platform.store.billing.vendor.google.util.Purchase;
import com.callalin.platform.store.billing.vendor.google.util.SkuDetails;
import com.callalin.platform.store.internal.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingVendorManager{
    /**
     * Log tag shared with every listener class in this package, so all billing log lines can be
     * filtered together.
     */
    static final String TAG = BillingVendorManager.class.getName();
    /**
     * Request code passed to launchPurchaseFlow; handleActivityResult forwards to the helper only
     * results that carry this code.
     */
    public static final int REQUEST_CODE_BILLING = 10248;

    /**
     * Public key from the Enter API response, written by InitRequestCallback; initIabHelper reads
     * it when it constructs the helper, so it must be set before that call.
     */
    String base64PublicKey;
    /**
     * Callback for the setup in progress; IabSetupListener reports through it once and then sets
     * it back to null.
     */
    BillingVendorManager.IABInitCallback iabInitCallback = null;
    /**
     * Null until initIabHelper runs; the readiness checks need it to be non-null and to have
     * completed setup.
     */
    private IabHelper iabHelper;
    private static BillingVendorManager instance;
    private static final String KEY_BASE64_PUBLICKEY = "public_key_data";

    /**
     * Lazy creation under the class lock: the second null check inside the lock stops two threads
     * that both saw null from each creating an instance.
     */
    public static BillingVendorManager getInstance() {

        if (instance == null) {
            synchronized (BillingVendorManager.class) {
                if (instance == null) {
                    instance = new BillingVendorManager();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the shared reference, so the next getInstance builds a fresh manager with no helper
     * and no public key.
     */
    public static void disposeOfInstance() {
        if(instance != null) {
            instance = null;
        }
    }

    /**
     * Receives the outcome of initializeIAB; a failure carries a numeric code and message taken
     * either from the Enter API error or from a Constants.ErrorCode.
     */
    public interface IABInitCallback {

        void onSuccess();

        void onFailedToRequest(int code, String message);
    }

    public interface IABProductDetailsCallback {
        void onResult(List<SkuDetails> detailList, Constants.ErrorCode errorCode);
    }

    public interface IABQueryInventoryCallback {
        void onResult(List<VendorPurchase> purchases);
    }

    public interface IABPurchaseCallback {

        void onSuccess(VendorPurchase purchase);

        void onFailed(Constants.ErrorCode errorCode);
    }

    public interface IABPurchasableProductCallback {
        void onResult(SkuDetails product, Constants.ErrorCode errorCode);
    }

    public interface IABConsumeCallback {
        void onSuccess();
        void onFailed(Constants.ErrorCode errorCode);
    }

    /**
     * codeList holds one code per consume result, in result order, with 0 marking a success.
     */
    public interface IABMultiConsumeCallback {
        void onResult(List<VendorPurchase> purchases, List<Integer> codeList);
    }


    /**
     * 1. Request For Vendor Public Key to StampAPI, through Enter API.
     * 2. Initialize Vendor IAB helper when Successfully get public key.
     */
    public void initializeIAB(final Context context, final String clientId
            , final IABInitCallback callback) {
        Logger.d(TAG, "Process initializeIAB, context:" + context + "  clientId:" + clientId + "  callback:" + callback);
        // A helper that has already finished setup is reused, so a repeated initialization reports
        // success at once and sends no new Enter request.
        if (isReadyIabHelper()) {
            if(callback != null) {
                callback.onSuccess();
            }
            return;
        }

        // The helper is built only after the Enter response arrives, because its constructor needs
        // the public key from that response.
        EnterRequest.request(clientId, new InitRequestCallback(this, callback, context));
    }

    /**
     * 1. Init Iab Helper
     * 2. Start Setup async helper
     */
    final void initIabHelper(final Context context, final IABInitCallback callback) {

        // Stored before startSetup so that IabSetupListener can find the callback when setup
        // finishes.
        iabInitCallback = callback;

        try {
            // Replaces any earlier helper reference; operations stay rejected until the new helper
            // reports complete setup.
            iabHelper = new IabHelper(context, base64PublicKey);
            iabHelper.startSetup(new IabSetupListener(this));
        } catch (Exception exception) {
            Logger.e(TAG, "In initIabHelper exception:" + exception.toString());
            // Exceptions from construction or startSetup are reported as BillingVendorError; the
            // Error branch below reports UnknownError instead, so neither kind propagates to the
            // caller.
            Constants.ErrorCode errorCode = Constants.ErrorCode.BillingVendorError;

            if (callback != null) {
                callback.onFailedToRequest(errorCode.getValue(), errorCode.getMessage());
            }

        } catch (Error err) {
            Logger.e(TAG, "In initIabHelper error:" + err.toString());
            Constants.ErrorCode errorCode = Constants.ErrorCode.UnknownError;

            if (callback != null) {
                callback.onFailedToRequest(errorCode.getValue(), errorCode.getMessage());
            }
        }
    }

    /**
     * req product detail information, ex product:googleProduct, price, discription, etc..
     */
    public void requestProductDetails(final List<String> productIds, final IABProductDetailsCallback callback) {
        Logger.d(TAG, "[requestProductDetail] productIds" + productIds + "  callback:" + callback);

        // Readiness is checked before the parameters, so an uninitialized manager reports
        // BillingIabNotInitializedError even for an empty id list.
        if(isNotReadyIabHelper()) {
            if(callback != null) {
                callback.onResult(new ArrayList<SkuDetails>(), Constants.ErrorCode.BillingIabNotInitializedError);
            }
            return;
        }
        if (productIds == null || productIds.size() <= 0) {
            callback.onResult(new ArrayList<SkuDetails>(), Constants.ErrorCode.BillingParameterInvalidError);
            return;
        }

        try {
            // The true flag and the id list ask the helper to include product details for these
            // ids; ProductDetailsQueryListener passes them on.
            iabHelper.queryInventoryAsync(true, productIds, null, new ProductDetailsQueryListener(this, callback));
        } catch (IabHelper.IabAsyncInProgressException e) {
            Logger.e(TAG, "In requestProductDetail, another IAB operation in progress" + e.toString());
            if(callback != null) {
                callback.onResult(new ArrayList<SkuDetails>(), Constants.ErrorCode.BillingIabInProgressError);
            }
        } catch (Exception e) {
            Logger.e(TAG, "In requestProductDetail, exception:" + e.toString());
            if (callback != null) {
                callback.onResult(new ArrayList<SkuDetails>(), Constants.ErrorCode.UnknownError);
            }
        } catch (Error e) {
            Logger.e(TAG, "In requestProductDetail, error:" + e.toString());
            if (callback != null) {
                callback.onResult(new ArrayList<SkuDetails>(), Constants.ErrorCode.UnknownError);
            }
        }
    }

    /**
     * restore payment historys
     */
    public void queryInventory(final IABQueryInventoryCallback callback) {

        Logger.d(TAG, "[queryInventory]  callback:" + callback);
        // IABQueryInventoryCallback carries no error code, so each failure path here reports an
        // empty list, the same result as owning nothing.
        if(isNotReadyIabHelper()) {
            if (callback != null) {
                callback.onResult(new ArrayList<VendorPurchase>());
            }
            return;
        }

        try {
            // A plain inventory query without product details; InventoryQueryListener wraps the
            // owned purchases as VendorPurchase objects.
            iabHelper.queryInventoryAsync(new InventoryQueryListener(this, callback));
        } catch (IabHelper.IabAsyncInProgressException e) {
            Logger.e(TAG, "In Iabhelper.startSetup, failed to query inventory. Another async operation in progress. e:"+e.toString());

            if (callback != null) {
                callback.onResult(new ArrayList<VendorPurchase>());
            }
        } catch (Exception e) {
            Logger.e(TAG, "In Iabhelper.startSetup, failed to query inventory.  exception:"+e.toString());
            if (callback != null) {
                callback.onResult(new ArrayList<VendorPurchase>());
            }
        } catch (Error e) {
            Logger.e(TAG, "In Iabhelper.startSetup, failed to query inventory.  error:"+e.toString());
            if (callback != null) {
                callback.onResult(new ArrayList<VendorPurchase>());
            }
        }
    }

    /**
     * check whether the vendor offers the product with this productId
     */
    public void checkPurchasbleProduct(final String productId, final IABPurchasableProductCallback callback) {
        // With no callback nothing could receive the result, so the query is skipped and nothing
        // is reported.
        if (callback == null) {
            Logger.d(TAG, "param callback is null!!");
            return;
        }

        if(isNotReadyIabHelper()) {
            callback.onResult(null, Constants.ErrorCode.BillingIabNotInitializedError);
            return;
        }

        if(Utility.isNullOrEmpty(productId)) {
            Logger.d(TAG, "In checkPurchasableProduct, productId parameter is invalid. productId:"+productId);
            callback.onResult(null, Constants.ErrorCode.BillingParameterInvalidError);
            return;
        }

        try {
            // Wraps the single id in a list for the details query; PurchasableProductListener then
            // looks for an exact id match among the returned details.
            iabHelper.queryInventoryAsync(true, Arrays.asList(new String[] {productId})
                    , null, new PurchasableProductListener(this, callback, productId));
        } catch (IabHelper.IabAsyncInProgressException e) {
            Logger.e(TAG, "In checkPurchasbleProduct, Another async operation in progress. " + e.toString());
            if (callback != null) {
                callback.onResult(null, Constants.ErrorCode.BillingIabInProgressError);
            }
        }catch (Exception e) {
            Logger.e(TAG, "In checkPurchasbleProduct, exception:" + e.toString());
            if (callback != null) {
                callback.onResult(null, Constants.ErrorCode.UnknownError);
            }
        } catch (Error err) {
            Logger.e(TAG, "In checkPurchasbleProduct, error:" + err.toString());
            if (callback != null) {
                callback.onResult(null, Constants.ErrorCode.UnknownError);
            }
        }
    }

    /**
     * launch vendor purchase flow.
     * The result comes back when the vendor's billing client reports the purchase.
     */
    public void purchaseProduct(final Activity activity
            , final String productId
            , final String payload
            , final IABPurchaseCallback callback) {
        Logger.d(TAG, "[purchaseProduct] productId:" + productId + "  payload:" + payload + " activity:" + activity + "   callback:" + callback);

        if(isNotReadyIabHelper()) {
            if (callback != null) {
                callback.onFailed(Constants.ErrorCode.BillingIabNotInitializedError);
            }
            return;
        }

        // The flow needs both an activity to start from and a product id; if either is missing the
        // callback gets BillingParameterInvalidError.
        if(Utility.isNullOrEmpty(productId) || activity == null) {
            if(callback != null) {
                callback.onFailed(Constants.ErrorCode.BillingParameterInvalidError);
            }
            return;
        }

        try {
            // PurchaseFinishedListener runs when the billing client reports the outcome.
            iabHelper.launchPurchaseFlow(activity, productId, REQUEST_CODE_BILLING
                    , new PurchaseFinishedListener(this, callback)
                    , payload);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Logger.e(TAG, "In purchaseProduct, Another async operation in progress."+e.toString());
            if (callback != null) {
                Logger.e(TAG, e.toString());
                callback.onFailed(Constants.ErrorCode.BillingIabInProgressError);
            }
        } catch (Exception e) {
            Logger.e(TAG, "In purchaseProduct exception:" + e.toString());
            if (callback != null) {
                callback.onFailed(Constants.ErrorCode.UnknownError);
            }
        } catch (Error e) {
            Logger.e(TAG, "In purchaseProduct error:" + e.toString());
            if (callback != null) {
                callback.onFailed(Constants.ErrorCode.UnknownError);
            }
        }
    }

    /**
     * consume the owned purchase matching productId
     */
    public void consumeProduct(final String productId, final IABConsumeCallback callback) {
        Logger.d(TAG, "[consumeProduct] productId:" + productId + "  callback:" + callback);

        if(isNotReadyIabHelper()) {
            if (callback != null) {
                callback.onFailed(Constants.ErrorCode.BillingIabNotInitializedError);
            }
            return;
        }

        if(Utility.isNullOrEmpty(productId)) {
            if(callback != null) {
                callback.onFailed(Constants.ErrorCode.BillingParameterInvalidError);
            }
            return;
        }

        // Consuming needs the vendor Purchase object, so the owned inventory is queried first and
        // ConsumeInventoryCallback picks the entry whose sku equals productId. Because
        // queryInventory reports failures as an empty list, a failed inventory query reaches the
        // caller as BillingVendorItemNotOwned.
        queryInventory(new ConsumeInventoryCallback(this, callback, productId));
    }

    /**
     * Second stage of consumeProduct, called by ConsumeInventoryCallback with the matched
     * purchase; the result arrives through ConsumeFinishedListener.
     */
    final void vendorConsume(final Purchase purchase, final IABConsumeCallback callback) {
        try {
            iabHelper.consumeAsync(purchase, new ConsumeFinishedListener(this, callback));
        } catch (IabHelper.IabAsyncInProgressException e) {
            Logger.e(TAG, "Error consuming purchase:" + purchase + " Another async operation in progress.");
            if (callback != null) {
                Logger.e(TAG, e.toString());
                callback.onFailed(Constants.ErrorCode.BillingIabInProgressError);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Error consuming purchase:" + purchase + "  exception:" + e.toString());
            if (callback != null) {
                callback.onFailed(Constants.ErrorCode.UnknownError);
            }
        } catch (Error e) {
            Logger.e(TAG, "Error consuming purchase:" + purchase + "  error:" + e.toString());
            if (callback != null) {
                callback.onFailed(Constants.ErrorCode.UnknownError);
            }
        }
    }

    public void consumeProducts(final List<VendorPurchase> purchases, final IABMultiConsumeCallback callback) {

        // On the synchronous failure paths one code is appended per purchase: for three purchases
        // while the helper is busy, the list becomes three BillingIabInProgressError values. On
        // the async path ConsumeMultiListener fills this same list.
        final ArrayList<Integer> errorCodeList = new ArrayList<>();

        if(isNotReadyIabHelper()) {
            if(callback != null) {
                for(int i = 0; i < purchases.size(); i++) {
                    errorCodeList.add(Constants.ErrorCode.BillingIabNotInitializedError.getValue());
                }
                callback.onResult(purchases, errorCodeList);
            }
            return;
        }

        // An empty list returns an empty code list; a null list returns null for both arguments.
        if(purchases == null || purchases.size() == 0) {
            if(callback != null) {
                callback.onResult(purchases, purchases == null ? null : errorCodeList);
            }
            return;
        }

        try {
            // The raw List cast drops the element type so that the VendorPurchase list can be
            // passed to the helper's multi-consume call; the listener keeps the original list to
            // return to the caller.
            iabHelper.consumeAsync((List) purchases, new ConsumeMultiListener(this, errorCodeList, callback, purchases));
        } catch (IabHelper.IabAsyncInProgressException e) {
            Logger.e(TAG, "In consumeProducts,  Another async operation in progress. " + e.toString());
            if (callback != null) {
                for(int i = 0; i < purchases.size(); i++) {
                    errorCodeList.add(Constants.ErrorCode.BillingIabInProgressError.getValue());
                }
                callback.onResult(purchases, errorCodeList);
            }
        } catch (Exception e) {
            Logger.e(TAG, "In consumeProducts,  exception:" + e.toString());
            if (callback != null) {
                for(int i = 0; i < purchases.size(); i++) {
                    errorCodeList.add(Constants.ErrorCode.UnknownError.getValue());
                }
                callback.onResult(purchases, errorCodeList);
            }
        } catch (Error e) {
            Logger.e(TAG, "In consumeProducts,  error:" + e.toString());
            if (callback != null) {
                for(int i = 0; i < purchases.size(); i++) {
                    errorCodeList.add(Constants.ErrorCode.UnknownError.getValue());
                }
                callback.onResult(purchases, errorCodeList);
            }
        }
    }

    /**
     * check whether the IAB helper exists and its setup is complete.
     */

    private boolean isNotReadyIabHelper() {
        return !isReadyIabHelper();
    }

    /**
     * Both conditions are needed: the helper exists as soon as initIabHelper runs, but operations
     * are allowed only once its setup has completed.
     */
    private boolean isReadyIabHelper() {
        return iabHelper != null && iabHelper.isCompleteSetup();
    }

    /**
     * @return the IAB helper's result for a billing request code, otherwise true
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)  {
        // Stays true for request codes that are not billing's, and also for the billing code when
        // the helper is not ready.
        boolean handleActivityResult = true;
        if (requestCode == REQUEST_CODE_BILLING) {
            Logger.d(TAG, "[handleActivityResult]  requestCode:"+requestCode + "  resultCode:"+resultCode+"  intent:"+data);
            if (isReadyIabHelper()) {
                // Lets the helper complete the purchase flow started in purchaseProduct, whose
                // outcome reaches PurchaseFinishedListener.
                handleActivityResult = iabHelper.handleActivityResult(requestCode, resultCode, data);
            } else {
                Logger.e(TAG, "In handleActivityResult, IAB not initialized");
            }
        }
        return handleActivityResult;
    }

    /**
     * dispose the IAB helper if its setup is complete
     */
    public void dispose() {
        Logger.d(TAG, "[dispose]");
        // disposeWhenFinished lets an async operation that is still running finish before the
        // helper is released; the helper reference itself is kept.
        if (!isNotReadyIabHelper()) {
            iabHelper.disposeWhenFinished();
        }
    }
}
