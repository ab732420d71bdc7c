/*
 * Hosts the customer-center web pages in the full-screen web dialog. It enters through the page
 * server's auth endpoint with the current session and is redirected to /cc. onCreate caches the
 * account, session, locale and country, which getURL and the injected scripts read later, so it
 * has to run first. After each page finishes loading, the web view client injects a JavaScript
 * object, npaInfo, whose functions return JSON with device, locale, game metadata and email data.
 * On report-writing pages it also asks for permission to read external storage and records the
 * result in hasFilePermission. The back button is hidden on the /cc root, where history is
 * cleared, and shown elsewhere when there is history to go back through.
 */
package kr.co.callalin.toy.android.ui.board;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.session.NXToySession;

import org.json.JSONException;
import org.json.JSONObject;

public class NPCSDialog extends NPWebDialogFullScreen {
    public static final String TAG = "NPCSDialog";

    /**
     * Argument key for the caller's game metadata, a JSON object as text, parsed in getMetaInfo.
     */
    private static final String KEY_META_DATA = "metaData";

    private String locale;
    private String country;

    private NPAccount account;
    private NXToySession session;

    public static NPCSDialog newInstance(String metaData) {
        NPCSDialog csDialog = new NPCSDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putString(KEY_META_DATA, metaData);
        csDialog.setArguments(args);
        return csDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation, so getURL and the script helpers use these values even if the
        // account's locale or country changes while the dialog is open.
        account = NPAccount.getInstance();
        NXToySessionManager sessionManager = NXToySessionManager.getInstance(getActivity());
        session = sessionManager.getSession();
        locale = account.getLocale().getLocaleCode();
        country = account.getCountry().getCountryCode();
    }

    @Override
    public void initContent(Dialog dialog) {
        super.initContent(dialog);
    }

    @Override
    public String getURL() {
        // The result looks like the page server URL followed by
        // /auth?client_id=<id>&npsn=<npsn>&np_token=<token>&redirect_uri=/cc.
        StringBuilder builder = new StringBuilder()
                .append(NXToyRequestType.getPageServerURL())
                .append("/auth?client_id=").append(NPCommonPrefCtl.getInstance().getServiceClientId())
                .append("&npsn=").append(session.getNpsn())
                .append("&np_token=").append(session.getNptoken())
                .append("&redirect_uri=/cc");
        return builder.toString();
    }

    @Override
    public WebViewClient getWebViewClient() {
        return new NPWebDialogBase.NPWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each helper returns JSON text, which is spliced in as a JavaScript object
                // literal, so getInfoData() returns an object, not a string. This is repeated on
                // every finished page because a new page load starts with fresh script globals.
                view.loadUrl("javascript:npaInfo = { " +
                        "getInfoData: function() { return " + getMetaInfo() + "; }," +
                        "getAcceptLanguage: function() { return " + getLanguage() + "; }," +
                        "getEmailAddr: function() {return " + getEmailAddress() + "; } }");

                // toyClientJS is defined only when the release string starts with "4."; its
                // popImage passes the popup id to window.Android.open.
                if (Build.VERSION.RELEASE.startsWith("4.")) {
                    view.loadUrl("javascript:toyClientJS = { popImage: function(popupId) { return window.Android.open(popupId); } }");
                }
                NXLog.debug("url : " + url);
                // This is a substring match, so the permission request runs each time any URL
                // containing the report-write path finishes loading.
                if (url.contains("cc/report/write?")) {
                    // 외부 저장소 읽기 권한 요청
                    requestExteralStoragePermission();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void checkCanGoBack(WebView view, String url) {
                String ccUrl = NXToyRequestType.getPageServerURL() + "/cc";

                // This is an exact string comparison, so /cc with a query string or a trailing
                // slash is handled as any other page.
                if (url.equals(ccUrl)) {
                    // Clearing history at the root makes the earlier pages, including the auth
                    // entry, unreachable with back.
                    view.clearHistory();
                    if (backButton != null) {
                        backButton.setVisibility(View.GONE);
                    }
                } else if (view.canGoBack()) {
                    if (backButton != null) {
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
    }

    final String getMetaInfo() {
        JSONObject info = new JSONObject();
        String metaData = getArguments().getString(KEY_META_DATA, "");

        try {
            info.put("language", locale);
            info.put("country", country);
            info.put("os", "Android " + android.os.Build.VERSION.RELEASE);
            info.put("device", android.os.Build.MODEL);
            info.put("sdk", "1.3.43");

            // For example, metaData {"server":1} becomes gameMetaInfo {"server":1}, and an empty
            // argument becomes {}. Text that is not a JSON object throws JSONException, which is
            // caught after the other five fields are set, so the result has no gameMetaInfo.
            if(NXStringUtil.isNotNull(metaData)) {
                info.put("gameMetaInfo", new JSONObject(metaData));
            } else {
                info.put("gameMetaInfo", new JSONObject());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }

    final String getEmailAddress() {
        JSONObject json = new JSONObject();
        try {
            // Login type 4 is the code NPUserInfoDialog pairs with the email icon. Only for that
            // code is the session account id sent as emailAddr; every other type sends an empty
            // string.
            if( account.getLoginType() == 4 ) {
                json.put("emailAddr", session.getAccountId());
            } else {
                json.put("emailAddr", "");
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return json.toString();
    }

    final String getLanguage() {
        JSONObject json = new JSONObject();
        try {
            json.put("language", locale);
            json.put("country", country);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    final void requestExteralStoragePermission() {
        final Activity activity = getActivity();
        NXRuntimePermissionManager manager = NXRuntimePermissionManager.getInstance();
        final String perm = Manifest.permission.READ_EXTERNAL_STORAGE;
        String[] permissions = {perm};
        // The request is made only when the manifest declares the permission; otherwise the flag
        // is set false without prompting.
        if(manager.isPermissionFromManifest(activity, perm)) {
            account.requestPermissions(activity, permissions, 100002, null, new NPRuntimePermissionListener() {
                @Override
                public void onResult(int requestCode, String[] permissions, int[] grantResults) {
                    // The flag becomes true only when every requested permission was granted.
                    if (NXRuntimePermissionManager.isGrantsAllPermission(grantResults)) {
                        NXLog.debug("Has External Storage");
                        hasFilePermission = true;
                    } else {
                        hasFilePermission = false;
                    }
                }
            });
        } else {
            hasFilePermission = false;
        }
    }

    @Override
    public void loadURL(String url) {
        // Every page load goes through the base class's getToyHeader map, not plain loadUrl.
        currentWebView.loadUrl(url, getToyHeader());
    }

}
