/*
 * Runnable that opens the account menu on the shared instance's activity, with NPAForCocos2dx$54$1
 * sending the menu's results back to Cocos2d-x.
 */
package kr.co.callalin.npaccount;

final class NPAForCocos2dx$54 implements Runnable {
    final String val$callKey;
    
    NPAForCocos2dx$54(final String val$callKey) {
        this.val$callKey = val$callKey;
    }
    
    @Override
    public final void run() {
        NPAForCocos2dx.npaInstance().showAccountMenu(NPAForCocos2dx.instance.activity, new NPAForCocos2dx$54$1(this));
    }
}
