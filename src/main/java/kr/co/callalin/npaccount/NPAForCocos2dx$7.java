/*
 * Casts the incoming result to NXToyFriendsResult and starts the UI-thread-then-GL-thread hand-off
 * that ends in onNPAResult with the captured call key.
 */
package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyFriendsResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

final class NPAForCocos2dx$7 implements NPListener {
    final String val$callKey;
    
    NPAForCocos2dx$7(final String val$callKey) {
        this.val$callKey = val$callKey;
    }
    
    @Override
    public final void onResult(final NXToyResult nxToyResult) {
        final NXToyFriendsResult val$friendResult = (NXToyFriendsResult)nxToyResult;
        // If onResult is already on the UI thread, runOnUiThread runs the Runnable at once instead
        // of posting it.
        NPAForCocos2dx.instance.activity.runOnUiThread(new NPAForCocos2dx$7$1(this, val$friendResult));
    }
}
