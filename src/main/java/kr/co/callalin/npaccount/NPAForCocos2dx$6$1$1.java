/*
 * Final step of the NPAForCocos2dx$6 friends chain: it passes the converted friends result and the
 * original call key to onNPAResult.
 */
package kr.co.callalin.npaccount;

class NPAForCocos2dx$6$1$1 implements Runnable {
    final NPAForCocos2dx$6$1 this$1;
    
    NPAForCocos2dx$6$1$1(final NPAForCocos2dx$6$1 this$1) {
        this.this$1 = this$1;
    }
    
    @Override
    public void run() {
        NPAForCocos2dx.instance.onNPAResult(this.this$1.this$0.val$callKey, NPAForCocos2dx.getSharedGson().a(this.this$1.val$friendResult));
    }
}
