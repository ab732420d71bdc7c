/*
 * Stores one billing purchase as plain fields passed to the constructor, with no parsing. Every
 * field except mOriginalJson is final, so the raw JSON is attached afterwards through
 * setOriginalJson and stays null until then.
 */
package com.evdero.iab;

/**
 * One owned item ("inapp") or subscription ("subs"). Native code receives it through AppNativeCalls.
 */
public class Purchase {
    public final String mItemType;
    public final String mOrderId;
    public final String mPackageName;
    public final String mSku;
    public final long mPurchaseTime;
    public final int mPurchaseState;
    public final String mToken;
    public final String mSignature;
    public final String mDeveloperPayload;
    public final boolean mIsAutoRenewing;
    public String mOriginalJson;

    public Purchase(String itemType, String orderId, String packageName, String sku, long purchaseTime, int purchaseState,
                    String token, String signature, String developerPayload, boolean isAutoRenewing) {
        mItemType = itemType;
        mOrderId = orderId;
        mPackageName = packageName;
        mSku = sku;
        mPurchaseTime = purchaseTime;
        mPurchaseState = purchaseState;
        mToken = token;
        mSignature = signature;
        mDeveloperPayload = developerPayload;
        mIsAutoRenewing = isAutoRenewing;
    }

    public void setOriginalJson(String originalJson) {
        mOriginalJson = originalJson;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        // Shows the type and sku before the raw JSON, so a purchase whose JSON was never set still
        // identifies itself and prints null only for the JSON.
        return "Purchase(type: " + mItemType + ", sku: " + mSku + "): " + mOriginalJson;
    }
}
