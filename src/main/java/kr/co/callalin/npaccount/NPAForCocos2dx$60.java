/*
 * Passes each SDK result, converted with a from getSharedGson, to returnResultToCocos under the
 * call key captured at construction.
 */
package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

final class NPAForCocos2dx$60 implements NPListener {
    final String val$callKey;
    
    NPAForCocos2dx$60(final String val$callKey) {
        this.val$callKey = val$callKey;
    }
    
    @Override
    public final void onResult(final NXToyResult nxToyResult) {
        NPAForCocos2dx.returnResultToCocos(this.val$callKey, NPAForCocos2dx.getSharedGson().a(nxToyResult));
    }
}
