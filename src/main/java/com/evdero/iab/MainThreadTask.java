/*
 * Carries a string and an integer id that selects the work to do when the task runs, normally on
 * the UI thread via runOnUiThread. Ids 0, 3 and 4 act on the IabHelper singleton to purchase,
 * consume or query the inventory. Id 1 loads the string as HTML into a web view and id 2 shows it
 * as a short toast. Any id other than 0, 1, 2 or 4 falls through to the consume case.
 */
package com.evdero.iab;

import android.widget.Toast;

import com.evdero.choices.ChoicesActivity;
import com.evdero.darthkitty.DKCopy;

public final class MainThreadTask implements Runnable {
    public final String sku;
    public final int classId;

    public MainThreadTask(String sku, int id) {
        this.classId = id;
        this.sku = sku;
    }

    @Override
    public final void run() {
        switch (this.classId) {
            case 0: {
                IabHelper prInstance = IabHelper.gInstance;

                prInstance.mLogger.logDebug("Launching purchase flow: " + this.sku);

                // The helper is its own purchase listener, so the outcome reaches
                // IabHelper.onIabPurchaseFinished.
                prInstance.launchPurchaseFlow(prInstance.mActivity, this.sku, prInstance);
                break;
            }
            case 1:
            {
                // Here the string is HTML markup, not a product id, and the web view loads it with
                // no base URL.
                ChoicesActivity.g_activity.m_webView.loadDataWithBaseURL(null,this.sku, "text/html", "utf-8", null);
                break;
            }
            case 2:
            {
                Toast.makeText(DKCopy.m_activity, this.sku, Toast.LENGTH_SHORT).show();
                break;
            }
            case 4: {
                IabHelper qiInstance = IabHelper.gInstance;

                qiInstance.queryInventoryAsync(true, qiInstance.mSkuList, qiInstance.mSubscriptionSkuList, qiInstance.m_gotSkuInventoryListener);
                break;
            }
            case 3:
            default: {
                IabHelper csInstance = IabHelper.gInstance;

                csInstance.mLogger.logDebug("Consume SKU: " + this.sku);

                // Without a purchase inventory, or without a purchase for the sku, only an error
                // is logged; the sku has already left the consume queue and is not retried.
                Inventory inventory = csInstance.mPurchaseInventory;
                if (inventory != null) {
                    // Retrieve the purchase information
                    Purchase purchase = inventory.getPurchase(this.sku);

                    if (purchase != null)
                        csInstance.consumeAsync(purchase, csInstance.m_consumeFinishedListener);
                    else
                        csInstance.mLogger.logError("Purchase for sku: " + this.sku + " not found");

                    return;
                }

                csInstance.mLogger.logError("No purchase inventory found");

                break;
            }
        }
    }
}
