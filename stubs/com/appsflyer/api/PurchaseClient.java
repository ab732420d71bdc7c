// Stand-in for the AppsFlyer purchase connector (not available here): records its settings and
// whether it observes transactions; it never sees any.
package com.appsflyer.api;

import android.content.Context;

public final class PurchaseClient {
    /** Test hooks: the settings built in, and whether observing was started. */
    public final Store store;
    public final boolean autoLogInApps;
    public final boolean logSubscriptions;
    public final boolean sandbox;
    public boolean observingTransactions = false;

    private PurchaseClient(Builder builder) {
        this.store = builder.store;
        this.autoLogInApps = builder.autoLogInApps;
        this.logSubscriptions = builder.logSubscriptions;
        this.sandbox = builder.sandbox;
    }

    public void startObservingTransactions() {
        observingTransactions = true;
    }

    public static final class Builder {
        private final Store store;
        private boolean autoLogInApps = false;
        private boolean logSubscriptions = false;
        private boolean sandbox = false;

        public Builder(Context context, Store store) {
            this.store = store;
        }

        public Builder autoLogInApps(boolean value) {
            autoLogInApps = value;
            return this;
        }

        public Builder logSubscriptions(boolean value) {
            logSubscriptions = value;
            return this;
        }

        public Builder setSandbox(boolean value) {
            sandbox = value;
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient(this);
        }
    }
}
