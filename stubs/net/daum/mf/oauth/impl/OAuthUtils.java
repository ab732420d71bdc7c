// Stand-in for the Daum OAuth SDK's URL helpers (SDK that can't be had here): the authorization callback
// of a client id is the app scheme "daum-" + clientId.
package net.daum.mf.oauth.impl;

public final class OAuthUtils {
    private OAuthUtils() {
    }

    public static String getAuthrizationCallbackUrl(String clientId, String path) {
        return "daum-" + clientId + "://" + (path == null ? "oauth" : path);
    }

    public static boolean isAuthrizationCallbackUrl(String scheme, String clientId, String path) {
        return scheme != null && scheme.equalsIgnoreCase("daum-" + clientId);
    }
}
