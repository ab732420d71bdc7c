package com.callalin.platform.store.billing;

/**
 * The hook Order asks before each state runs. No break point is set, so every state goes on
 * without an error.
 */
public class BreakPoint {

    public interface ActionCallback {
        void onContinued(Error error);
    }

    public static void checkContinue(String orderStateName, boolean isCompleted, ActionCallback callback) {
        callback.onContinued(null);
    }
}
