// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (billing service that can't be had here).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
