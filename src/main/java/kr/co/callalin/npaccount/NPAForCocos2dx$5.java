/*
 * Receives the user-info result and starts a two-hop delivery, first to the UI thread through
 * runOnUiThread and then to the Cocos2d-x GL thread, where onNPAResult is called.
 */
package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyUserInfoResult;
import kr.co.callalin.toy.listener.NPListener;

final class NPAForCocos2dx$5 implements NPListener {
    final String val$callKey;
    
    NPAForCocos2dx$5(final String val$callKey) {
        this.val$callKey = val$callKey;
    }
    
    @Override
    public final void onResult(final NXToyResult nxToyResult) {
        // This cast throws ClassCastException if the result is any other NXToyResult type.
        final NXToyUserInfoResult userinfo = (NXToyUserInfoResult)nxToyResult;
        // NPAForCocos2dx.instance must already be set, or this line throws NullPointerException.
        NPAForCocos2dx.instance.activity.runOnUiThread(new NPAForCocos2dx$5$1(this, userinfo));
    }
}
