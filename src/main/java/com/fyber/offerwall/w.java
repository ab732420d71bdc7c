package com.fyber.offerwall;

import android.webkit.WebView;

import com.evdero.choices.AppNativeCalls;
import com.evdero.choices.ChoicesActivity;
import com.evdero.choices.ChoicesScrollRunnable;
import com.evdero.iab.IabHelper;
import com.evdero.iab.SetupAndInventoryListener;
import com.helpshift.Helpshift;
import com.helpshift.HelpshiftEventsListener;

/**
 * classId 13 expects a HelpshiftEventsListener, 20 a ChoicesScrollRunnable, 22 a
 * SetupAndInventoryListener (run on the GL thread) and 23 an IabHelper whose billing service
 * disconnected. A mismatched target throws ClassCastException.
 */
public final class w implements Runnable {
    public final Object target;
    public final int classId;

    public w(Object target, int classId) {
        this.target = target;
        this.classId = classId;
    }

    @Override
    public final void run() {
        switch (this.classId) {
            case 13: {
                Helpshift.setHelpshiftEventsListener((HelpshiftEventsListener) this.target);
                break;
            }
            case 20: {
                WebView webView = ChoicesActivity.g_activity.m_webView;
                if (webView != null)
                    webView.scrollTo(0, (int) ((ChoicesScrollRunnable) this.target).scrollPosition);
                break;
            }
            case 22: {
                // The sku lists come from native code, so this runs on the GL thread.
                IabHelper helper = ((SetupAndInventoryListener) this.target).outer;
                helper.loadConsumableSkus();
                helper.queryInventoryAsync(true, helper.mSkuList, helper.mSubscriptionSkuList, helper.m_gotPurchaseInventoryListener);
                break;
            }
            case 23: {
                // Reconnect a few times; then the game shows its billing connection dialog.
                IabHelper helper = (IabHelper) this.target;
                helper.mLogger.logWarn("Billing service disconnected.");
                if (helper.mBillingClient == null)
                    break;
                if (helper.mNumSetupRetries < 3) {
                    helper.mNumSetupRetries++;
                    helper.mBillingClient.startConnection(helper.mClientStartListener);
                } else {
                    AppNativeCalls.AppNativeShowGoogleBillingConnectionIssueDialog();
                }
                break;
            }
        }
    }
}
