/*
 * Middle hop: it runs on the UI thread and moves the work onto the Cocos2dxGLSurfaceView event
 * queue.
 */
package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class NPAForCocos2dx$3$1
implements Runnable {
    final NPAForCocos2dx$3 parent;
    final NXToyResult result;

    NPAForCocos2dx$3$1(NPAForCocos2dx$3 parent, NXToyResult result) {
        this.parent = parent;
        this.result = result;
    }

    @Override
    public void run() {
        // queueEvent runs the next Runnable on the GL rendering thread, so onNPAResult is called
        // there rather than on the UI thread.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new NPAForCocos2dx$3$1$1(this));
    }
}
