/*
 * UI-thread step of the NPAForCocos2dx$7 chain; it queues NPAForCocos2dx$7$1$1 on the Cocos2d-x GL
 * view instead of calling onNPAResult directly.
 */
package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyFriendsResult;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class NPAForCocos2dx$7$1 implements Runnable {
    final NPAForCocos2dx$7 this$0;
    final NXToyFriendsResult val$friendResult;
    
    NPAForCocos2dx$7$1(final NPAForCocos2dx$7 this$0, final NXToyFriendsResult val$friendResult) {
        this.this$0 = this$0;
        this.val$friendResult = val$friendResult;
    }
    
    @Override
    public void run() {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new NPAForCocos2dx$7$1$1(this));
    }
}
