/*
 * Runnable that asks npaInstance to resolve an already logged-in user and reports the outcome
 * under the stored call key.
 */
package kr.co.callalin.npaccount;

final class NPAForCocos2dx$35 implements Runnable {
    final String callKey;

    NPAForCocos2dx$35(String callKey) {
        this.callKey = callKey;
    }

    @Override
    public final void run() {
        // Needs NPAForCocos2dx.instance and its activity to be set before run is called.
        NPAForCocos2dx.npaInstance().resolveAlreadyLoginedUser(NPAForCocos2dx.instance.activity, new NPAForCocos2dx$35$1(this));
    }
}
