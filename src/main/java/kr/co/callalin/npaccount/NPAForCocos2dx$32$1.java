/*
 * Runs on the GL thread and gives the stored key and string to onNPAResult on the shared instance.
 */
package kr.co.callalin.npaccount;

class NPAForCocos2dx$32$1
implements Runnable {
    final NPAForCocos2dx$32 parent;

    NPAForCocos2dx$32$1(NPAForCocos2dx$32 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // The string is passed as given, with no getSharedGson step.
        NPAForCocos2dx.instance.onNPAResult(this.parent.callKeyForOnClick, this.parent.resultString);
    }
}
