/*
 * Listener that hands a finished NPListener result back to the Cocos side under the key it was
 * built with.
 */
package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

final class NPAForCocos2dx$24 implements NPListener {
    /**
     * Set once in the constructor and passed unchanged to returnResultToCocos.
     */
    final String callKey;

    NPAForCocos2dx$24(String callKey) {
        this.callKey = callKey;
    }

    @Override
    public final void onResult(NXToyResult result) {
        NPAForCocos2dx.returnResultToCocos(callKey, NPAForCocos2dx.getSharedGson().a(result));
    }
}
