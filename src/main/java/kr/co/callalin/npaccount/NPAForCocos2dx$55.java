/*
 * Runnable that calls showToday with the captured group code; it passes no listener, so nothing is
 * sent back to Cocos2d-x.
 */
package kr.co.callalin.npaccount;

final class NPAForCocos2dx$55 implements Runnable {
    final int val$groupCode;
    
    NPAForCocos2dx$55(final int val$groupCode) {
        this.val$groupCode = val$groupCode;
    }
    
    @Override
    public final void run() {
        NPAForCocos2dx.npaInstance().showToday(NPAForCocos2dx.instance.activity, this.val$groupCode);
    }
}
