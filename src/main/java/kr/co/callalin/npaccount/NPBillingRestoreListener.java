package kr.co.callalin.npaccount;

/** Told the developer transaction id of each purchase a restore hands back to the game. */
public interface NPBillingRestoreListener {
    void onPreBillingRestore(String developerTransactionId);
}
