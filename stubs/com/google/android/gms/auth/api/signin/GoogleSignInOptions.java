// Stand-in for Google Sign-In (sign-in service that can't be had here): the requested sign-in options.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Api;

public class GoogleSignInOptions implements Api.ApiOptions.Optional {
    /**
     * Requests nothing in this stub, unlike the real DEFAULT_SIGN_IN, which requests the user ID
     * and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false, false);

    private final boolean email;
    private final boolean id;
    private final boolean profile;

    private GoogleSignInOptions(boolean email, boolean id, boolean profile) {
        this.email = email;
        this.id = id;
        this.profile = profile;
    }

    public static final class Builder {
        private boolean email;
        private boolean id;
        private boolean profile;

        public Builder(GoogleSignInOptions options) {
            email = options.email;
            id = options.id;
            profile = options.profile;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestId() {
            id = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email, id, profile);
        }
    }
}
