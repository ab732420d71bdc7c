// Stand-in for the Daum OAuth SDK's library entry (SDK that can't be had here). The SDK's own authorization
// cache is not used here: the app keeps its token in AccessTokenStore, so expiring it has nothing to clear.
package net.daum.mf.oauth;

public class MobileOAuthLibrary {
    private static final MobileOAuthLibrary INSTANCE = new MobileOAuthLibrary();

    private MobileOAuthLibrary() {
    }

    public static MobileOAuthLibrary getInstance() {
        return INSTANCE;
    }

    public void expireAuthorization() {
    }
}
