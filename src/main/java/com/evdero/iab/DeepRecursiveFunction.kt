/*
 * Adapts a wrapped target to Play Services task callbacks and Play Billing purchase-query
 * callbacks, with classId choosing what onComplete does. The purchase callback casts target to
 * BillingConnectionListener and writes into the state of its outer object.
 */
package com.evdero.iab

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

// classId selects which of the callbacks below this instance serves.
class DeepRecursiveFunction (
        @JvmField val target: Any,
        @JvmField val classId: Int
) : OnCompleteListener<Any>, PurchasesResponseListener
{
    @Suppress("UNCHECKED_CAST")
    override fun onComplete(task: Task<Any>) {
        // Id 1 forwards to the wrapped listener.
        when( classId ){
            // Any other classId makes onComplete do nothing.
            1 ->
                (target as OnCompleteListener<Any>).onComplete(task)
        }
    }

    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        with(
                ( target as BillingConnectionListener ).outer
        ) {
            // A failed query, or an empty or null purchase list, returns early and leaves
            // mCurrentSubscriptionToken unchanged.
            if (billingResult.responseCode != BillingResponseCode.OK) {
                mLogger.logError("Failed to query purchases: ${billingResult.debugMessage}")
                return@with
            }
            if (purchases.isNullOrEmpty()) {
                mLogger.logDebug("No purchases found for the user.")
                return@with
            }

            // The break ends the loop after one pass, so with purchases A and B the token comes
            // from A.
            for( purchase in purchases ){
                mCurrentSubscriptionToken = purchase.purchaseToken
                break
            }
            mLogger.logDebug("Retrieved subscription token.")
        }
    }
}
