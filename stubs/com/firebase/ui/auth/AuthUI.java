// Stand-in for FirebaseUI Auth (sign-in screens that can't be had here): builds a plain sign-in Intent.
package com.firebase.ui.auth;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static final class IdpConfig {
        private final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public String getProviderId() {
            return providerId;
        }

        public static final class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }

        public static final class FacebookBuilder {
            public IdpConfig build() {
                return new IdpConfig("facebook.com");
            }
        }

        public static final class AppleBuilder {
            public IdpConfig build() {
                return new IdpConfig("apple.com");
            }
        }
    }

    /** The built Intent carries the chosen options as extras, so a test can read them. */
    public final class SignInIntentBuilder {
        private final ArrayList<String> providers = new ArrayList<String>();
        /**
         * Stays 0 unless set, whereas FirebaseUI starts from its own default theme.
         */
        private int theme;
        private boolean credentialsEnabled = true;
        private boolean hintsEnabled = true;
        private boolean alwaysShowSignInMethodScreen;

        private SignInIntentBuilder() {
        }

        /**
         * Duplicate providers are kept here, where FirebaseUI throws. An empty list still builds
         * with no providers, where FirebaseUI falls back to email sign-in.
         */
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers.clear();
            for (IdpConfig config : idpConfigs) {
                providers.add(config.getProviderId());
            }
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enableCredentials, boolean enableHints) {
            credentialsEnabled = enableCredentials;
            hintsEnabled = enableHints;
            return this;
        }

        public SignInIntentBuilder setAlwaysShowSignInMethodScreen(boolean alwaysShow) {
            alwaysShowSignInMethodScreen = alwaysShow;
            return this;
        }

        /**
         * Builds an action-only Intent with plain extras, whereas FirebaseUI returns an Intent for
         * its own sign-in activity.
         */
        public Intent build() {
            return new Intent("com.firebase.ui.auth.SIGN_IN")
                    .putStringArrayListExtra("providers", new ArrayList<String>(providers))
                    .putExtra("theme", theme)
                    .putExtra("smart_lock_credentials", credentialsEnabled)
                    .putExtra("smart_lock_hints", hintsEnabled)
                    .putExtra("always_show_sign_in_method_screen", alwaysShowSignInMethodScreen);
        }
    }
}
