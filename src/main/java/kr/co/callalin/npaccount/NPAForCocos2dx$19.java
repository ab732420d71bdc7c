/*
 * Listener that relays one NPListener result to the Cocos side, tagged with the call key it holds.
 */
package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

final class NPAForCocos2dx$19 implements NPListener {
    final String callKey;

    NPAForCocos2dx$19(String callKey) {
        this.callKey = callKey;
    }

    @Override
    public final void onResult(NXToyResult result) {
        // Sends returnResultToCocos the stored key and whatever getSharedGson().a gives for the
        // result.
        NPAForCocos2dx.returnResultToCocos(callKey, NPAForCocos2dx.getSharedGson().a(result));
    }
}
