/*
 * Runnable that shows the promotion for the captured placement id on the shared instance's
 * activity, then reports the outcome through NPAForCocos2dx$46$1 under the captured call key.
 */
package kr.co.callalin.npaccount;

final class NPAForCocos2dx$46 implements Runnable {
    final String val$callKey;
    final String val$placementId;
    
    NPAForCocos2dx$46(final String val$placementId, final String val$callKey) {
        this.val$placementId = val$placementId;
        this.val$callKey = val$callKey;
    }
    
    @Override
    public final void run() {
        NPAForCocos2dx.npaInstance().showPromotion(NPAForCocos2dx.instance.activity, this.val$placementId, new NPAForCocos2dx$46$1(this));
    }
}
