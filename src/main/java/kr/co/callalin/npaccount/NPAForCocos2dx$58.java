/*
 * Runnable that passes the captured stamp token to billingFinish and returns its result through
 * NPAForCocos2dx$58$1 under the captured call key.
 */
package kr.co.callalin.npaccount;

final class NPAForCocos2dx$58 implements Runnable {
    final String val$callKey;
    final String val$stampToken;
    
    NPAForCocos2dx$58(final String val$stampToken, final String val$callKey) {
        this.val$stampToken = val$stampToken;
        this.val$callKey = val$callKey;
    }
    
    @Override
    public final void run() {
        NPAForCocos2dx.npaInstance().billingFinish(this.val$stampToken, new NPAForCocos2dx$58$1(this));
    }
}
