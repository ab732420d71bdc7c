/*
 * Listener whose only job is to pass the converted SDK result back to Cocos2d-x under its captured
 * call key.
 */
package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

final class NPAForCocos2dx$51 implements NPListener {
    final String val$callKey;
    
    NPAForCocos2dx$51(final String val$callKey) {
        this.val$callKey = val$callKey;
    }
    
    @Override
    public final void onResult(final NXToyResult nxToyResult) {
        NPAForCocos2dx.returnResultToCocos(this.val$callKey, NPAForCocos2dx.getSharedGson().a(nxToyResult));
    }
}
