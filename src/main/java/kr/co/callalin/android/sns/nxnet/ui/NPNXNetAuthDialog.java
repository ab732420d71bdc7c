/*
 * Shows a full-screen dialog whose WebView opens an account login page and captures the ticket
 * that comes back through a redirect. onCreate clears cookies and shows a progress dialog. It then
 * builds the WebView, which loads a login URL built from the product id and redirect URI in
 * NPNXNetInfo. The WebViewClient closes the dialog with the ticket once a load starts at the
 * redirect URI. The back key closes it with a cancel code instead. Either outcome is left in the
 * public fields bundle, errorCode and errorDetail.
 */
package kr.co.callalin.android.sns.nxnet.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import kr.co.callalin.android.sns.nxnet.NPNXNetInfo;
import kr.co.callalin.mdev.android.view.NXProgressDialog;
import kr.co.callalin.mdev.log.NXLog;

/**
 * 계정 로그인 다이얼로그
 */
public class NPNXNetAuthDialog extends Dialog {

    public static final String NX_NET_LOGIN_URL = "https://accounts.publisher.example/auth/login";

    public static final String NX_NET_LOGIN_PARAM_PROD_ID = "prod_id";
    public static final String NX_NET_LOGIN_PARAM_REDIRECT_URI = "redirect_uri";

    public static final String CODE_TICKET = "ticket";

    WebView mWebView;
    NPNXNetInfo nxNetInfo;
    private Activity activity;

    /**
     * Holds only the ticket after a redirect and is null after a cancel. It stays null until one
     * of them happens.
     */
    public Bundle bundle;

    /**
     * Set to 0 on redirect and 94022 on back press. As an int it also reads 0 before either runs,
     * so bundle is what tells success apart.
     */
    public int errorCode;
    public String errorDetail;

    public NPNXNetAuthDialog(Context context) {
        super(context);
    }

    public NPNXNetAuthDialog(Activity activity, NPNXNetInfo nxNetInfo) {
        // Only this constructor sets activity and nxNetInfo, which onCreate, getUrl and the
        // WebViewClient all read.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.nxNetInfo = nxNetInfo;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NXLog.debug("onDetachedFromWindow");
    }

    /**
     * Shown in onCreate and closed by the first onPageFinished. The null and isShowing checks make
     * later finished loads do nothing.
     */
    NXProgressDialog progressDialog;

    private void stopWebview() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.stopLoading();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        errorCode = 94022;
        errorDetail = "cancel";
        // Drops any ticket a redirect may already have stored, so a cancel never carries one.
        bundle = null;
        dismiss();
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            NXLog.debug("NXMP SDK URL: " + url);
            // Checked when a load starts, so the dialog closes as soon as navigation reaches the
            // redirect URI. The prefix match also accepts any path or query after it.
            if (url.startsWith(nxNetInfo.getRedirectUri())) {
                // Example: "<redirect>?ticket=abc&s=1" gives "ticket=abc&s=1" and ticket "abc".
                // With no '?' the empty string is parsed, the map is empty and the stored ticket
                // is null.
                String[] urls = url.split("\\?");
                HashMap<String, String> _M = NPNXNetAuthDialog.parseQueryString(urls.length > 1 ? urls[1] : "");
                errorCode = 0;
                errorDetail = "";
                bundle = new Bundle();
                bundle.putString(CODE_TICKET, _M.get(CODE_TICKET));
                dismiss();
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    private FrameLayout mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContent = new FrameLayout(getContext());
        removeCookie();
        progressDialog = new NXProgressDialog(activity);
        progressDialog.show();
        // setPadding takes pixels, so this is a 20-pixel margin on every side of the WebView.
        setUpWebView(20);
        addContentView(mContent, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void setUpWebView(int margin) {
        LinearLayout webViewContainer = new LinearLayout(getContext());
        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(webViewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(this.getUrl());
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        webViewContainer.setPadding(margin, margin, margin, margin);
        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer);
    }

    private String getUrl() {
        String url = String.format("%s?%s=%s&%s=%s", NX_NET_LOGIN_URL, NX_NET_LOGIN_PARAM_PROD_ID, nxNetInfo.getProductId(), NX_NET_LOGIN_PARAM_REDIRECT_URI, nxNetInfo.getRedirectUri());

        return url;
    }

    private void removeCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        // Above KITKAT_WATCH means API 21 or later, where removeAllCookies takes a callback (none
        // here). Older versions fall back to removeAllCookie.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
    }

    /**
     * Splits on '&', then on the first '=', so "a=1&b&c=&d=x=y" gives {a=1, c=, d=x=y}. Values are
     * URL-decoded as UTF-8 and keys are not. A repeated key keeps its last value.
     */
    public static HashMap<String, String> parseQueryString(String str) {
        HashMap<String, String> m = new HashMap<String, String>();
        String[] parameters = str.split("&");

        for (int i = 0; i < parameters.length; i++) {
            String[] q = parameters[i].split("=", 2);
            if (q.length == 2) {
                try {
                    m.put(q[0], URLDecoder.decode(q[1], "UTF8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return m;
    }

}
