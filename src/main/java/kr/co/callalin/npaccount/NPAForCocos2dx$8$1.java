/*
 * UI-thread step for NPAForCocos2dx$8: it queues NPAForCocos2dx$8$1$1 on the Cocos2d-x GL view,
 * keeping the result as a plain NXToyResult.
 */
package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class NPAForCocos2dx$8$1 implements Runnable {
    final NPAForCocos2dx$8 this$0;
    final NXToyResult val$result;
    
    NPAForCocos2dx$8$1(final NPAForCocos2dx$8 this$0, final NXToyResult val$result) {
        this.this$0 = this$0;
        this.val$result = val$result;
    }
    
    @Override
    public void run() {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new NPAForCocos2dx$8$1$1(this));
    }
}
