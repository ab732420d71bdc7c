/*
 * Callback for fbAddPermission that sends its result back to the Cocos side.
 */
package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

class NPAForCocos2dx$36$1
implements NPListener {
    final NPAForCocos2dx$36 parent;

    NPAForCocos2dx$36$1(NPAForCocos2dx$36 parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(NXToyResult result) {
        // Reads the call key from the enclosing Runnable, so each request answers under its own
        // key.
        NPAForCocos2dx.returnResultToCocos(this.parent.callKey, NPAForCocos2dx.getSharedGson().a(result));
    }
}
