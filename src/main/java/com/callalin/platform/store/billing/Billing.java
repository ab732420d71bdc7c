package com.callalin.platform.store.billing;

import android.app.Activity;

import java.util.List;

/**
 * Starts the store's orders and restores (NexonStore is its caller).
 */
public class Billing {

    public interface PaymentCallback {
        void onCompleted(Transaction transaction);
    }

    public interface RestoreCallback {
        void onRestored(List<Transaction> transactions);
    }

    /**
     * Runs the transaction through its order from its current state; the vendor purchase screen
     * opens over the activity.
     */
    public static void pay(Activity activity, Transaction transaction, final PaymentCallback callback) {
        Order order = new Order(transaction);
        order.setActivity(activity);
        order.process(new Order.ProcessCallback() {
            @Override
            public void onCompleted(Transaction transaction) {
                callback.onCompleted(transaction);
            }
        });
    }

    /**
     * Re-runs the user's unfinished vendor purchases, then hands over the stamps the server
     * consumed and the game has not had delivered.
     */
    public static void restore(String userId, final RestoreCallback callback) {
        Restore.restore(userId, new Restore.RestoreCallback() {
            @Override
            public void onRestored(List<Transaction> list) {
                callback.onRestored(list);
            }
        });
    }
}
