package com.fyber.offerwall;

/**
 * App id, user id and the secret key that signs request URLs. EMPTY stands for "not started".
 */
public final class Credentials {
    public static final Credentials EMPTY = new Credentials(null, null, null);

    public final String appId;
    public final String uid;
    public final String secretKey;

    public Credentials(final String appId, final String uid, final String secretKey) {
        this.appId = appId;
        this.uid = uid;
        this.secretKey = secretKey;
    }
}
