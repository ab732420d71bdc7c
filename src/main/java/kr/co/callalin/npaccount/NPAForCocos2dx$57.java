/*
 * Runnable that turns the payment string into an NXPPaymentInfo, then starts a billing payment on
 * the shared activity and reports back through NPAForCocos2dx$57$1.
 */
package kr.co.callalin.npaccount;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;

final class NPAForCocos2dx$57 implements Runnable {
    final String val$callKey;
    final String val$paymentInfoStr;
    
    NPAForCocos2dx$57(final String val$paymentInfoStr, final String val$callKey) {
        this.val$paymentInfoStr = val$paymentInfoStr;
        this.val$callKey = val$callKey;
    }
    
    @Override
    public final void run() {
        // The raw input is logged before conversion, so it shows up in the log even when
        // conversion fails.
        NXLog.debug("billingPayment paymentInfoStr:" + this.val$paymentInfoStr);
        NXPPaymentInfo info = null;
        try {
            info = NPAForCocos2dx.getSharedGson().a(this.val$paymentInfoStr, NXPPaymentInfo.class);
        }
        catch (Exception ex) {
            // After a failure the error is logged and info stays null for the payment call below.
            NXLog.error("billingPayment exception:" + ex.toString());
        }
        NPAForCocos2dx.npaInstance().billingPayment(info, NPAForCocos2dx.instance.activity, new NPAForCocos2dx$57$1(this));
    }
}
