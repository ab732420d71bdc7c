/*
 * Runnable that carries a call key and a ready-made result string and queues their delivery onto
 * the Cocos GL thread.
 */
package kr.co.callalin.npaccount;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

final class NPAForCocos2dx$32 implements Runnable {
    final String callKeyForOnClick;
    final String resultString;

    NPAForCocos2dx$32(String callKeyForOnClick, String resultString) {
        this.callKeyForOnClick = callKeyForOnClick;
        this.resultString = resultString;
    }

    @Override
    public final void run() {
        // The work runs later on the GL rendering thread, not on the thread that calls run.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new NPAForCocos2dx$32$1(this));
    }
}
