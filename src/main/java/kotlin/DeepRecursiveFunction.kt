package kotlin

import android.os.ParcelFileDescriptor
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.helpshift.`Helpshift$3`
import com.evdero.iab.`IabHelper$2`
import com.unity3d.scar.adapter.common.scarads.IScarLoadListener
import com.unity3d.scar.adapter.common.scarads.ScarAdMetadata
import com.unity3d.scar.adapter.v2000.ScarAdapter
import com.unity3d.scar.adapter.v2000.scarads.ScarRewardedAd
import com.unity3d.scar.adapter.v2100.scarads.ScarRewardedAdListener
import java.io.IOException
import java.nio.channels.FileChannel
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuationImpl
import org.chromium.net.UploadDataProviders.FileChannelProvider

// classId selects which of the callbacks below this instance serves.
class DeepRecursiveFunction (
        @JvmField val block: Any,
        @JvmField val classId: Int
) : OnCompleteListener<Any>, PurchasesResponseListener,
        IScarLoadListener, OnUserEarnedRewardListener, FileChannelProvider
{
    // Instances built this way get classId 0, which onComplete treats as the continuation case.
    constructor(
        block: Function3<Any?, Any?, Any?, Any?>
) : this( block, 0 )

    @Throws(IOException::class)
    override fun getChannel(): FileChannel? {
        block as ParcelFileDescriptor
        // A statSize of -1 means the descriptor is not a regular file, such as a pipe or socket.
        // It is closed before throwing so it does not stay open.
        if (block.statSize == -1L) {
            block.close()
            throw IllegalArgumentException("Not a file: $block")
        }
        // The stream closes the descriptor when it is closed, and the returned channel reads
        // through that stream.
        val input = ParcelFileDescriptor.AutoCloseInputStream(block)
        return input.channel
    }

    override fun onAdLoaded() {
        // 3 stores a v2000 ad and 4 a v2100 ad. Any other id stores a v2300 ad, each under the
        // metadata's placement id.
        when( classId ) {
            3 ->
                (block as `Helpshift$3`).let {
                    (it.`val$sanitizedConfig` as ScarAdapter)._loadedAds.put((it.`val$application` as ScarAdMetadata)._placementId, it.`val$hsContext` as ScarRewardedAd)
                }
            4 ->
                (block as `Helpshift$3`).let {
                    (it.`val$sanitizedConfig` as ScarAdapter)._loadedAds.put((it.`val$application` as ScarAdMetadata)._placementId, it.`val$hsContext` as com.unity3d.scar.adapter.v2100.scarads.ScarRewardedAd)
                }
            else ->
                (block as `Helpshift$3`).let {
                    (it.`val$sanitizedConfig` as ScarAdapter)._loadedAds.put((it.`val$application` as ScarAdMetadata)._placementId, it.`val$hsContext` as com.unity3d.scar.adapter.v2300.scarads.ScarRewardedAd)
                }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onComplete(task: Task<Any>) {
        // Id 1 forwards to the wrapped listener. Every other id treats block as a suspended
        // coroutine continuation.
        when( classId ){
            1 ->
                (block as OnCompleteListener<Any>).onComplete(task)
            else ->
                with( block as CancellableContinuationImpl<Any?> ) {
                    // The exception is checked first because reading the result of a failed task
                    // throws. A cancelled task cancels the continuation instead of resuming it.
                    task.exception.let {
                        if (it == null) {
                            if (task.isCanceled) {
                                cancel(null)
                            } else {
                                resume(task.result)
                            }
                        } else {
                            resumeWithException(it)
                        }
                    }
                }
        }
    }

    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        with(
                ( block as `IabHelper$2` ).`this$0`
        ) {
            // A non-OK response only logs. The stored token keeps its earlier value.
            if (billingResult.responseCode != BillingResponseCode.OK) {
                mLogger.logError("Failed to query purchases: ${billingResult.debugMessage}")
                return@with
            }
            // A null or empty list also leaves the stored token unchanged.
            if (purchases.isNullOrEmpty()) {
                mLogger.logDebug("No purchases found for the user.")
                return@with
            }

            val tokens = purchases
            // Only the first purchase's token is kept. With two purchases, the second is ignored.
            for( purchase in tokens ){
                mCurrentSubscriptionToken = purchase.purchaseToken
                break
            }
            mLogger.logDebug("Retrieved subscription token.")
        }
    }

    // Called when a rewarded ad has rewarded the user.
    override fun onUserEarnedReward(reward: RewardItem) {
        (block as ScarRewardedAdListener)._adListenerWrapper.onUserEarnedReward()
    }
}
