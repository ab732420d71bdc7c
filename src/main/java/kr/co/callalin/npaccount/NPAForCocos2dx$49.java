/*
 * Returns the converted SDK result to Cocos2d-x through returnResultToCocos, tagged with the call
 * key captured when this listener was constructed.
 */
package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

final class NPAForCocos2dx$49 implements NPListener {
    final String val$callKey;
    
    NPAForCocos2dx$49(final String val$callKey) {
        this.val$callKey = val$callKey;
    }
    
    @Override
    public final void onResult(final NXToyResult nxToyResult) {
        NPAForCocos2dx.returnResultToCocos(this.val$callKey, NPAForCocos2dx.getSharedGson().a(nxToyResult));
    }
}
