/*
 * Runnable that makes one SDK request with the shared activity and routes the answer back through
 * NPAForCocos2dx$53$1 under the captured call key.
 */
package kr.co.callalin.npaccount;

final class NPAForCocos2dx$53 implements Runnable {
    final String val$callKey;
    
    NPAForCocos2dx$53(final String val$callKey) {
        this.val$callKey = val$callKey;
    }
    
    @Override
    public final void run() {
        NPAForCocos2dx.npaInstance().getNexonSN(NPAForCocos2dx.instance.activity, new NPAForCocos2dx$53$1(this));
    }
}
