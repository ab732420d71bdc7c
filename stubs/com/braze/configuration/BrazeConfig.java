// Stand-in for the Braze SDK's BrazeConfig (CRM service that can't be had here): holds the settings it is built with.
package com.braze.configuration;

public final class BrazeConfig {
    public final String apiKey;
    public final String customEndpoint;
    public final Boolean firebaseCloudMessagingRegistrationEnabled;
    public final String firebaseCloudMessagingSenderIdKey;
    public final Boolean optInWhenPushAuthorized;
    public final Boolean handlePushDeepLinksAutomatically;

    private BrazeConfig(Builder builder) {
        this.apiKey = builder.apiKey;
        this.customEndpoint = builder.customEndpoint;
        this.firebaseCloudMessagingRegistrationEnabled = builder.firebaseCloudMessagingRegistrationEnabled;
        this.firebaseCloudMessagingSenderIdKey = builder.firebaseCloudMessagingSenderIdKey;
        this.optInWhenPushAuthorized = builder.optInWhenPushAuthorized;
        this.handlePushDeepLinksAutomatically = builder.handlePushDeepLinksAutomatically;
    }

    public static final class Builder {
        private String apiKey;
        private String customEndpoint;
        private Boolean firebaseCloudMessagingRegistrationEnabled;
        private String firebaseCloudMessagingSenderIdKey;
        private Boolean optInWhenPushAuthorized;
        private Boolean handlePushDeepLinksAutomatically;

        public Builder() {
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setCustomEndpoint(String customEndpoint) {
            this.customEndpoint = customEndpoint;
            return this;
        }

        public Builder setIsFirebaseCloudMessagingRegistrationEnabled(boolean enabled) {
            this.firebaseCloudMessagingRegistrationEnabled = enabled;
            return this;
        }

        public Builder setFirebaseCloudMessagingSenderIdKey(String senderIdKey) {
            this.firebaseCloudMessagingSenderIdKey = senderIdKey;
            return this;
        }

        public Builder setOptInWhenPushAuthorized(boolean optIn) {
            this.optInWhenPushAuthorized = optIn;
            return this;
        }

        public Builder setHandlePushDeepLinksAutomatically(boolean handle) {
            this.handlePushDeepLinksAutomatically = handle;
            return this;
        }

        /**
         * Settings never set stay null in the built config, whereas the Braze SDK lets an unset
         * setting fall back to the app's braze.xml resources, which this stub never reads.
         */
        public BrazeConfig build() {
            return new BrazeConfig(this);
        }
    }
}
