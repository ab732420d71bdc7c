/*
 * Performs one authenticated GET against a resource API off the main thread and reports the
 * outcome to an OAuthListener. onPreExecute builds the User-Agent on the UI thread, doInBackground
 * sends the request and fills an OAuthRequestResult, and onPostExecute maps its status code to a
 * success or failure callback. Failures below HTTP are folded into status codes: 0 for no
 * connection, 408 for I/O errors or an unreadable body, and 400 for protocol errors.
 */
package net.daum.mf.oauth.impl;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.daum.mf.oauth.MobileOAuthLibrary.OAuthListener;
import net.daum.mf.oauth.OAuthError.OAuthErrorCodes;
import net.daum.mf.oauth.gen.DaumOAuthSDKAndroidMeta;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class OAuthRequestAsyncTask extends AsyncTask<Void, Void, OAuthRequestAsyncTask.OAuthRequestResult> {
    private final Context context;
    private final String path;
    private final String accessToken;
    private final OAuthListener oAuthListener;
    private boolean isCanceled;
    private String userAgent;

    public OAuthRequestAsyncTask(Context context, OAuthListener oAuthListener, String path, String accessToken) {
        // Keeps the application context rather than the caller's, since the task can outlive an
        // Activity that started it.
        this.context = context.getApplicationContext();
        this.oAuthListener = oAuthListener;
        this.path = path;
        this.accessToken = accessToken;
    }

    @Override
    protected void onPreExecute() {
        // A WebView must be created on the UI thread, which is where onPreExecute runs, so the
        // header is computed here before doInBackground reads it.
        userAgent = getUserAgent(context);
    }

    @Override
    protected OAuthRequestResult doInBackground(Void... params) {
        OAuthRequestResult result = new OAuthRequestResult();
        if (NetworkConnectionUtils.isNetworkConnected(context)) {
            String url = path.startsWith("http") ? path : "https://apis.daum.net" + path;
            StringBuilder queryString = new StringBuilder();
            if (url.contains("?")) {
                queryString.append("&");
            } else {
                queryString.append("?");
            }
            queryString.append(String.format("%s=%s", "access_token", accessToken));
            Logging.debug("url : " + url);
            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpParams httpParams = httpClient.getParams();
                // Both the connect timeout and the socket read timeout are 30000 ms, so a stalled
                // request ends in an IOException and becomes 408.
                HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
                HttpConnectionParams.setSoTimeout(httpParams, 30000);
                HttpGet httpGet = new HttpGet(url + queryString);
                httpGet.setHeader("User-Agent", userAgent);
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                // The status is recorded for every response, but the body is read only for 2xx
                // codes with an entity.
                result.statusCode = response.getStatusLine().getStatusCode();
                if (isSuccessStatusCode(result.statusCode) && entity != null) {
                    // getContentLength returns -1 when the length is unknown, and getContentString
                    // then falls back to a default-sized buffer.
                    result.contentString = getContentString(entity.getContent(), "utf-8", (int) entity.getContentLength());
                    if (result.contentString == null) {
                        // A null body means reading failed, so the request is reported as a
                        // network error even though the server answered 2xx.
                        result.statusCode = 408;
                    }
                }
            } catch (ClientProtocolException e) {
                result.statusCode = 400;
            } catch (IOException e) {
                result.statusCode = 408;
            } finally {
                // Runs on success and on both caught failures, releasing the client's connections.
                httpClient.getConnectionManager().shutdown();
            }
        } else {
            // 0 is not a real HTTP code and stands only for the no-connection case, which
            // onPostExecute handles together with 408.
            result.statusCode = 0;
        }
        return result;
    }

    @Override
    protected void onPostExecute(OAuthRequestResult result) {
        Logging.debug("onPostExecute : " + result);
        if (isCanceled) {
            Logging.debug("OAuthRequestResult is canceled");
            return;
        }

        // Only 200 reaches the success callback; another 2xx code such as 204 falls to the default
        // branch and is reported as unknown, even though its body was read.
        switch (result.statusCode) {
            case 0:
            case 408:
                //Network not connected or request timeout
                oAuthListener.onRequestResourceFail(OAuthErrorCodes.OAuthErrorNetwork, "네트워크가 원활하지 않습니다. 확인 후 다시 시도해 주세요.");
                break;
            case 200:
                // success
                oAuthListener.onRequestResourceSuccess(result.contentString);
                break;
            case 400:
                //Request resource invalid
                oAuthListener.onRequestResourceFail(OAuthErrorCodes.OAuthErrorInvalidResourceRequest, "정상적인 요청이 아닙니다.");
                break;
            case 401:
                //Invalid token
                oAuthListener.onRequestResourceFail(OAuthErrorCodes.OAuthErrorInvalidToken, "유효한 토큰이 아닙니다.");
                break;
            case 403:
                //Insufficient scope
                oAuthListener.onRequestResourceFail(OAuthErrorCodes.OAuthErrorInsufficientScope, "요청 권한이 부족합니다.");
                break;
            case 404:
                //Service not found
                oAuthListener.onRequestResourceFail(OAuthErrorCodes.OAuthErrorServiceNotFound, "서비스를 찾을 수 없습니다.");
                break;
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 507:
                //Internal server error
                oAuthListener.onRequestResourceFail(OAuthErrorCodes.OAuthErrorServer, "일시적인 오류로 접속하지 못했습니다. 잠시 후 다시 시도 해주세요.");
                break;
            default:
                //Unknown error
                oAuthListener.onRequestResourceFail(OAuthErrorCodes.OAuthErrorUnknown, "알 수 없는 이유로 성공하지 못했습니다. 잠시 후 다시 시도 해주세요.");
                break;
        }
    }

    @Override
    protected void onCancelled() {
        isCanceled = true;
    }

    /**
     * The WebView exists only to read the default user agent string and is destroyed immediately;
     * the result looks like "<default agent> DaumOAuthSDK/<sdk version>".
     */
    public String getUserAgent(Context context) {
        WebView webView = new WebView(context);
        String defaultUserAgent = webView.getSettings().getUserAgentString();
        webView.destroy();
        final String version = DaumOAuthSDKAndroidMeta.getVersion();
        return String.format("%s DaumOAuthSDK/%s", defaultUserAgent, version);
    }

    public boolean isSuccessStatusCode(int statusCode) {
        // Half-open range, so 200 through 299 count as success and 300 does not.
        return 200 <= statusCode && statusCode < 300;
    }

    /**
     * Returns the host app's versionName, or null if the lookup throws; the cast requires the
     * application context to be an Application.
     */
    public String getVersion(Context context) {
        final Application application = (Application) context.getApplicationContext();
        final PackageManager packageManager = application.getPackageManager();
        String version = null;
        try {
            final PackageInfo packageInfo = packageManager.getPackageInfo(application.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            Log.e("DaumOAuthSDK", null, e);
        }
        return version;
    }

    /**
     * Reads line by line and appends "\n" after each line, so "\r\n" endings become "\n" and a
     * trailing newline is always added. Any exception yields null, and the stream is closed in
     * every case.
     */
    public String getContentString(InputStream is, final String charset, final int contentLength) {
        String contentString = null;
        try {
            StringBuilder sb;

            // Presizes the buffer only for a positive length, so both 0 and the unknown length -1
            // use the default capacity.
            if (contentLength > 0) {
                sb = new StringBuilder(contentLength);
            } else {
                sb = new StringBuilder();
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset));
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }

            contentString = sb.toString();
        } catch (Exception e) {
            Log.e("DaumOAuthSDK", null, e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e("DaumOAuthSDK", null, e);
                }
            }
        }

        return contentString;
    }

    /**
     * Carries the outcome from the background thread to onPostExecute; statusCode stays 0 unless
     * set, matching the no-network sentinel.
     */
    class OAuthRequestResult {
        int statusCode;
        String contentString;

        @Override
        public String toString() {
            return "OAuthRequestResult{" +
                    "statusCode=" + statusCode +
                    ", contentString='" + contentString + '\'' +
                    '}';
        }
    }
}
