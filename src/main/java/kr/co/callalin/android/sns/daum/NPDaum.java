/*
 * Implements the plugin for Daum's OAuth2 implicit grant: login opens a web dialog on the
 * authorize URL, and the redirect carrying the token in its fragment comes back through a static
 * message handler to handleUrlScheme, which stores the token in an AccessTokenStore and calls the
 * listener. getUserInfo reruns the same authorize request off the main thread with the WebView's
 * daum.net cookies, so an existing web session yields a fresh token without showing any UI. The
 * constructor must succeed first, since it reads the client ID from manifest meta-data and builds
 * the handler, the token store and the CookieSyncManager.
 */
package kr.co.callalin.android.sns.daum;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.util.NXStringUtil;

import net.daum.mf.oauth.MobileOAuthLibrary;
import net.daum.mf.oauth.impl.AccessTokenStore;
import net.daum.mf.oauth.impl.OAuthUtils;

public class NPDaum extends NPAuthPlugin {

    public final static int REQ_DAUM_CODE = 38951;

    public static final int CODE_DAUM_INVALID_AUTH_REQUEST = 90701;//invalid authrization request
    public static final int CODE_DAUM_TOKEN_EXPIRED = 90702;//token expired
    public static final int CODE_DAUM_GET_TOKEN_FAILED = 90703;//get token failed
    public static final int CODE_DAUM_NOT_CONNECTED = 90704;//not connected
    public static final int CODE_DAUM_UNAUTH_CLIENT = 90705;//unauthorized_client request
    public static final int CODE_DAUM_ACCESS_DENIED = 90706;//access_denied
    public static final int CODE_DAUM_UNSUPPORTED_RESPONSE_TYPE = 90707;//unsupported_response_type
    public static final int CODE_DAUM_INVALID_SCOPE = 90708;//invalid_scope
    public static final int CODE_DAUM_UNKNOWN = 90709;
    public static final int CODE_DAUM_NETWORK_FAIL = 90710;


    public static String SERVICE_NAME = "daum";

    private String clientID;

    private AccessTokenStore accessTokenStore;

    /**
     * Listener of the latest login call; the shared handler reports through this field, while the
     * dialog's own listener only hears cancellations.
     */
    NPAuthListener mLoginListener;

    /**
     * Static so the dialog, which holds no reference to this object, can post the redirect to it.
     */
    public static NPDaumOAuthLoginHandler mDaumOAuthLoginHandler;

    public NPDaum(Context appContext) throws Exception {
        super(appContext);

        try {
            // Reads DAUM_OAUTH_CLIENT_ID from the application's manifest meta-data; a missing
            // package or an ID that NXStringUtil.isNull rejects makes construction fail.
            clientID = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("DAUM_OAUTH_CLIENT_ID");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new Exception("Daum clientID CHECK!");
        }

        if (NXStringUtil.isNull(clientID)) {
            throw new Exception("Daum clientID CHECK!");
        }

        init(appContext);

        CookieSyncManager.createInstance(appContext);
    }

    private void init(Context appContext) {
        makeOAuthLoginHandler();
        accessTokenStore = new AccessTokenStore(appContext, clientID);
    }

    private void makeOAuthLoginHandler()
    {
        // Built only while the static field is null, so the handler created by the first NPDaum
        // instance, bound to that instance's listener field and client ID, serves every later
        // instance.
        if(mDaumOAuthLoginHandler == null)
        {
            mDaumOAuthLoginHandler = new NPDaumOAuthLoginHandler(){
                @Override
                public void run(int success, Uri uri)
                {
                    // 1: success, -2: token expired
                    if (success == 1) {
                        handleUrlScheme(uri, mLoginListener);
                    } else {
                        if (uri != null) {
                            handleUrlScheme(uri, mLoginListener);
                        } else if (success == -2) {
                            if (mLoginListener != null) {
                                mLoginListener.onResult(CODE_DAUM_TOKEN_EXPIRED, "daum token expired", null);
                            }
                        }
                    }
                }
            };
        }
    }

    public void handleUrlScheme(Uri uri, NPAuthListener listener)
    {
        // Only the URI's scheme is checked against the client ID's callback scheme; any other
        // scheme is reported as an invalid request.
        boolean isCallback = OAuthUtils.isAuthrizationCallbackUrl(uri.getScheme(), clientID, null);

        if (isCallback) {
            Uri resultUri = Uri.parse(uri.toString().replace("#", "?"));
            String error = resultUri.getQueryParameter("error");
            if (error != null) {
                if (error.equals("invalid_request")) {
                    listener.onResult(CODE_DAUM_INVALID_AUTH_REQUEST, "", null);
                }
                else if (error.equals("unauthorized_client")) {
                    listener.onResult(CODE_DAUM_UNAUTH_CLIENT, "", null);
                }
                else if (error.equals("access_denied")) {
                    listener.onResult(CODE_DAUM_ACCESS_DENIED, "", null);
                }
                else if (error.equals("unsupported_response_type")) {
                    listener.onResult(CODE_DAUM_UNSUPPORTED_RESPONSE_TYPE, "", null);
                }
                else if (error.equals("invalid_scope")) {
                    listener.onResult(CODE_DAUM_INVALID_SCOPE, "", null);
                }
                else {
                    listener.onResult(CODE_DAUM_UNKNOWN, error, null);
                }
            } else {
                // Replaces the current store with one built from the redirect parameters, so
                // getAccessToken and isConnected see the new token.
                accessTokenStore = new AccessTokenStore(applicationContext, clientID, resultUri);
                Bundle extra = new Bundle();
                extra.putString(KEY_ID, "DAUM_CHANNEL_LOGIN");
                extra.putString(KEY_ACCESSTOKEN, accessTokenStore.getAccessToken());
                listener.onResult(0, "", extra);
            }
        } else {
            listener.onResult(CODE_DAUM_INVALID_AUTH_REQUEST, "AuthrizationCallbackUrl invalid", null);
        }
    }

    @Override
    public void login(Activity activity, final NPAuthListener listener) {
        mLoginListener = listener;
        String requestUrl;
        try {
            String callbackUrl = OAuthUtils.getAuthrizationCallbackUrl(clientID, null);
            // Implicit-grant request: response_type=token makes the server return the token
            // directly in the redirect, and the callback URL is URL-encoded because it sits inside
            // a query parameter.
            requestUrl = String.format("https://apis.daum.net/oauth2/authorize?response_type=token&client_id=%s&redirect_uri=%s", clientID, URLEncoder.encode(callbackUrl, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            listener.onResult(CODE_DAUM_INVALID_AUTH_REQUEST, "invaild auth request", null);
            return;
        }

        NPDaumLoginWebDialog webDialog = NPDaumLoginWebDialog.newInstance(requestUrl, clientID);
        webDialog.setResultListener(listener);
        webDialog.show(activity.getFragmentManager(), NPDaumLoginWebDialog.TAG);
    }

    @Override
    public void logout(Context context, final NPAuthListener listener) {
        // Token removal and library expiry happen only when a store exists; cookies are cleared
        // either way.
        if (accessTokenStore != null) {
            accessTokenStore.removeToken(context);
            MobileOAuthLibrary.getInstance().expireAuthorization();
        }

        CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // Clears every WebView cookie, not only the daum.net ones, so the next login dialog starts
        // without a session and getUserInfo sends no cookie; sync then writes the cleared store
        // through.
        cookieManager.removeAllCookie();
        cookieSyncMngr.sync();

        if (listener != null) {
            listener.onResult(0, null, null);
        }
    }

    @Override
    public void getUserInfo(final Context context, final NPAuthListener listener) {
        String requestUrl;
        try {
            String callbackUrl = OAuthUtils.getAuthrizationCallbackUrl(clientID, null);
            requestUrl = String.format("https://apis.daum.net/oauth2/authorize?response_type=token&client_id=%s&redirect_uri=%s", clientID, URLEncoder.encode(callbackUrl, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            listener.onResult(CODE_DAUM_INVALID_AUTH_REQUEST, "invaild auth request", null);
            return;
        }

        CookieManager cookieManager = CookieManager.getInstance();
        // The daum.net session cookie from an earlier web login is what lets this request be
        // authorized without user input.
        String cookieString = cookieManager.getCookie(".daum.net");


        final String cookie = cookieString;
        final String url = requestUrl;

        // Network I/O runs on a new thread, so the listener is called from that background thread,
        // not the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                HttpURLConnection httpURLConnection = null;
                try {
                    URL myUrl = new URL(url);
                    httpURLConnection = (HttpURLConnection) myUrl.openConnection();
                    httpURLConnection.setReadTimeout(30000);
                    httpURLConnection.setConnectTimeout(30000);
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setRequestProperty("Cookie", cookie);
                    httpURLConnection.connect();
                    if (httpURLConnection.getResponseCode() == 200){
                        // getURL gives the address after any redirects the connection followed,
                        // which is where the outcome of the request shows.
                        String resultUrl = httpURLConnection.getURL().toString();
                        // Landing on the login host means the cookie session was not accepted,
                        // which is reported as an expired token.
                        if (resultUrl.startsWith("https://logins.daum.net")) {
                            listener.onResult(CODE_DAUM_TOKEN_EXPIRED, "daum token expired", null);
                        } else {
                            // Takes the text after redirect_uri= as the callback URI; if that
                            // marker is absent, the index throws and the catch reports
                            // CODE_DAUM_UNKNOWN.
                            String[] frag = resultUrl.split("redirect_uri=");
                            handleUrlScheme(Uri.parse(frag[1].replace("#", "?")), listener);
                        }
                    } else {
                        listener.onResult(CODE_DAUM_NETWORK_FAIL, "Request failed. Please check your network settings", null);
                    }

                } catch (Exception ex) {
                    listener.onResult(CODE_DAUM_UNKNOWN, ex.getMessage(), null);
                } finally {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
            }
        }).start();
    }

    @Override
    public void getFriends(Context context, boolean hasNext, final NPAuthFriendsListener listener) {
        // Friends lists are not offered for this service; the callback comes at once with
        // CODE_NOT_SUPPORT.
        listener.onResult(CODE_NOT_SUPPORT, null, false, null);
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        String accessToken ="";

        if (accessTokenStore!=null) {
            accessToken = accessTokenStore.getAccessToken();
        }

        if (NXStringUtil.isNotNull(accessToken)) {
            Bundle bundle = new Bundle();
            // The token is returned with the Bearer prefix, ready to use as an Authorization
            // header value.
            bundle.putString(KEY_ACCESSTOKEN, "Bearer " + accessToken);
            listener.onResult(0, null, bundle);
        } else {
            listener.onResult(CODE_DAUM_GET_TOKEN_FAILED, null, null);
        }
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        // Only a null token gives CODE_DAUM_NOT_CONNECTED; with no store the empty starting string
        // is kept and the result is 0. isConnected below applies the same rule synchronously.
        String accessToken ="";

        if (accessTokenStore!=null) {
            accessToken = accessTokenStore.getAccessToken();
        }

        if (accessToken!=null) {
            listener.onResult(0, null, null);
        } else {
            listener.onResult(CODE_DAUM_NOT_CONNECTED, null, null);
        }
    }

    @Override
    public boolean isConnected() {
        String accessToken ="";

        if (accessTokenStore!=null) {
            accessToken = accessTokenStore.getAccessToken();
        }

        if (accessToken!= null) {
            return true;
        }

        return false;
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
