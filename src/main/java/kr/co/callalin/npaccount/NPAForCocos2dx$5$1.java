/*
 * Middle hop of the user-info chain; it runs on the UI thread and only queues
 * NPAForCocos2dx$5$1$1, which carries the result and, through this$0, the call key.
 */
package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyUserInfoResult;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class NPAForCocos2dx$5$1 implements Runnable {
    final NPAForCocos2dx$5 this$0;
    final NXToyUserInfoResult val$userinfo;
    
    NPAForCocos2dx$5$1(final NPAForCocos2dx$5 this$0, final NXToyUserInfoResult val$userinfo) {
        this.this$0 = this$0;
        this.val$userinfo = val$userinfo;
    }
    
    @Override
    public void run() {
        // Deliver the result on the Cocos2d-x GL thread
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new NPAForCocos2dx$5$1$1(this));
    }
}
