/*
 * Relays an SDK result to Cocos2d-x under the captured call key, after passing it through a on the
 * object that getSharedGson returns.
 */
package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

final class NPAForCocos2dx$43 implements NPListener {
    final String val$callKey;
    
    NPAForCocos2dx$43(final String val$callKey) {
        this.val$callKey = val$callKey;
    }
    
    @Override
    public final void onResult(final NXToyResult nxToyResult) {
        NPAForCocos2dx.returnResultToCocos(this.val$callKey, NPAForCocos2dx.getSharedGson().a(nxToyResult));
    }
}
