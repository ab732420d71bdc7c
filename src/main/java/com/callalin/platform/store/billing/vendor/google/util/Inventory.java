/*
 * Holds the results of an inventory query, keyed by sku. Only code in this package can fill it,
 * and callers get list copies in insertion order.
 */
package com.callalin.platform.store.billing.vendor.google.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What an inventory query found: the owned purchases and the products' details, by sku. */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }

    public List<SkuDetails> getAllSkuDetails() {
        return new ArrayList<SkuDetails>(mSkuMap.values());
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        // A purchase whose sku is already present replaces the old one but keeps the old one's
        // position in the order.
        mPurchaseMap.put(p.getSku(), p);
    }
}
