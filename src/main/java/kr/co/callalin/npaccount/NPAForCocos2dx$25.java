/*
 * Plate listener that passes each action-performed result back to the Cocos side under its stored
 * call key.
 */
package kr.co.callalin.npaccount;

import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.toy.api.result.NXToyResult;

final class NPAForCocos2dx$25 implements NPPlateListener {
    final String callKey;

    NPAForCocos2dx$25(String callKey) {
        this.callKey = callKey;
    }

    @Override
    public final void onActionPerformedResult(NXToyResult result) {
        // Uses the same return path as the NPListener relays: key plus getSharedGson().a of the
        // result.
        NPAForCocos2dx.returnResultToCocos(callKey, NPAForCocos2dx.getSharedGson().a(result));
    }
}
