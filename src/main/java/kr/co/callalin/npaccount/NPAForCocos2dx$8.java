/*
 * Uses the same two-hop delivery as NPAForCocos2dx$5 but does no cast, so any NXToyResult type is
 * accepted and passed on as is.
 */
package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

final class NPAForCocos2dx$8 implements NPListener {
    final String val$callKey;
    
    NPAForCocos2dx$8(final String val$callKey) {
        this.val$callKey = val$callKey;
    }
    
    @Override
    public final void onResult(final NXToyResult nxToyResult) {
        NPAForCocos2dx.instance.activity.runOnUiThread(new NPAForCocos2dx$8$1(this, nxToyResult));
    }
}
