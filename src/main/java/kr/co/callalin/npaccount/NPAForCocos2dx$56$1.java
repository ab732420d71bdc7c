/*
 * Returns the product-request result to Cocos2d-x, reading the call key from the enclosing
 * NPAForCocos2dx$56 instance.
 */
package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

class NPAForCocos2dx$56$1 implements NPListener {
    final NPAForCocos2dx$56 this$0;
    
    NPAForCocos2dx$56$1(final NPAForCocos2dx$56 this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void onResult(final NXToyResult nxToyResult) {
        NPAForCocos2dx.returnResultToCocos(this.this$0.val$callKey, NPAForCocos2dx.getSharedGson().a(nxToyResult));
    }
}
