/*
 * Runnable that turns the product id string into a List with a from getSharedGson, then requests
 * those products with a callback keyed by the call key.
 */
package kr.co.callalin.npaccount;

import java.util.List;

import kr.co.callalin.mdev.log.NXLog;

final class NPAForCocos2dx$56 implements Runnable {
    final String val$callKey;
    final String val$productIds;
    
    NPAForCocos2dx$56(final String val$productIds, final String val$callKey) {
        this.val$productIds = val$productIds;
        this.val$callKey = val$callKey;
    }
    
    @Override
    public final void run() {
        List list = null;
        try {
            list = NPAForCocos2dx.getSharedGson().a(this.val$productIds, List.class);
        }
        catch (Exception e) {
            // On any exception only a debug line is written, and the request below still runs with
            // list left null.
            NXLog.debug("In billingRequestProducts exception:" + e.toString());
        }
        NPAForCocos2dx.npaInstance().billingRequestProducts(list, new NPAForCocos2dx$56$1(this));
    }
}
