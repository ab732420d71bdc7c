/*
 * Callback for the account menu opened by NPAForCocos2dx$54; every result it receives is converted
 * and returned under the outer Runnable's call key.
 */
package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

class NPAForCocos2dx$54$1 implements NPListener {
    final NPAForCocos2dx$54 this$0;
    
    NPAForCocos2dx$54$1(final NPAForCocos2dx$54 this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void onResult(final NXToyResult nxToyResult) {
        NPAForCocos2dx.returnResultToCocos(this.this$0.val$callKey, NPAForCocos2dx.getSharedGson().a(nxToyResult));
    }
}
