package kr.co.callalin.android.sns.nxnet;

/**
 * What NPNXNetAuthDialog's login page needs: the product id and the redirect URI that ends the
 * login.
 */
public interface NPNXNetInfo {
    String getProductId();

    String getRedirectUri();
}
