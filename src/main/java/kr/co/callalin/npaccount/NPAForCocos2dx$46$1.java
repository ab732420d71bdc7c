/*
 * Callback for the promotion request started in NPAForCocos2dx$46; it reads the call key from that
 * outer Runnable rather than keeping its own copy.
 */
package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

class NPAForCocos2dx$46$1 implements NPListener {
    final NPAForCocos2dx$46 this$0;
    
    NPAForCocos2dx$46$1(final NPAForCocos2dx$46 this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void onResult(final NXToyResult nxToyResult) {
        NPAForCocos2dx.returnResultToCocos(this.this$0.val$callKey, NPAForCocos2dx.getSharedGson().a(nxToyResult));
    }
}
