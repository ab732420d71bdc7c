/*
 * Last hop of a three-step relay: it runs from the GL view's event queue and gives the call key
 * and stored result to onNPAResult.
 */
package kr.co.callalin.npaccount;

class NPAForCocos2dx$4$1$1
implements Runnable {
    final NPAForCocos2dx$4$1 parent;

    NPAForCocos2dx$4$1$1(NPAForCocos2dx$4$1 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.parent.cocos2dx.onNPAResult(this.parent.parent.callKey, NPAForCocos2dx.getSharedGson().a(this.parent.result));
    }
}
