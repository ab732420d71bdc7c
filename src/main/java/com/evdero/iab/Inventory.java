/*
 * Two mutable maps, sku to details and sku to purchase, filled by the add methods and read by sku.
 * Both maps are public, so code can also read or change them directly. A later entry for the same
 * sku overwrites the earlier one, and a lookup of an absent sku returns null.
 */
package com.evdero.iab;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sku details and owned purchases, each keyed by sku. Native code receives it through AppNativeCalls.
 */
public class Inventory {
    public HashMap<String, SkuDetails> mSkuMap = new HashMap<>();
    public final HashMap<String, Purchase> mPurchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    public void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }

    public void erasePurchase(String sku) {
        mPurchaseMap.remove(sku);
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<>(mPurchaseMap.keySet());
    }

    public List<String> getAllOwnedSkus(String itemType) {
        List<String> skus = new ArrayList<>();
        for (Purchase p : mPurchaseMap.values()) {
            // Filters by the exact type string; for example, "subs" keeps only subscription skus.
            // A null argument matches nothing.
            if (p.mItemType.equals(itemType))
                skus.add(p.getSku());
        }
        return skus;
    }

    @Override
    public String toString() {
        return "Inventory(skus: " + mSkuMap.keySet() + ", purchases: " + mPurchaseMap.values() + ")";
    }
}
