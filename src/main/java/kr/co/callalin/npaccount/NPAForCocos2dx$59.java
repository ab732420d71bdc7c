/*
 * Runnable that starts a billing restore with no activity argument, answered through
 * NPAForCocos2dx$59$1.
 */
package kr.co.callalin.npaccount;

final class NPAForCocos2dx$59 implements Runnable {
    final String val$callKey;
    
    NPAForCocos2dx$59(final String val$callKey) {
        this.val$callKey = val$callKey;
    }
    
    @Override
    public final void run() {
        NPAForCocos2dx.npaInstance().billingRestore(new NPAForCocos2dx$59$1(this));
    }
}
