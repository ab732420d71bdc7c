/*
 * Listener that logs each result and starts a relay from the calling thread to the UI thread and
 * then to the GL thread.
 */
package kr.co.callalin.npaccount;

import android.util.Log;

import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

class NPAForCocos2dx$2
implements NPListener {
    final NPAForCocos2dx cocos2dx;
    final String callKey;

    NPAForCocos2dx$2(NPAForCocos2dx cocos2dx, String callKey) {
        this.cocos2dx = cocos2dx;
        this.callKey = callKey;
    }

    @Override
    public void onResult(NXToyResult result) {
        // Calls toString on the result, so a null result throws here before anything is relayed.
        Log.d("NPAForCocos2dx", result.toString());
        // The activity is read from the owning NPAForCocos2dx, which must already have one set.
        this.cocos2dx.activity.runOnUiThread(new NPAForCocos2dx$2$1(this, result));
    }
}
