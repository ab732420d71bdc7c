/*
 * Shows a full-screen dialog that hosts a WebView and loads the URL given to newInstance, sending
 * an x-toy-locale header with the first load and with each navigation that reaches
 * shouldOverrideUrlLoading. A loading dialog created in onCreate is shown while each page loads.
 * The inner WebViewClient hides the back and close buttons when a page starts and restores them
 * when it finishes. It shares webViewErrorFlag with the dialog so that a failed page stays hidden,
 * and it either toasts a network message or shows an alert that closes this dialog.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.callalin.npaccount.R;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.api.request.tools.platforminfo.NXToyPlatformInfo;

public class NPEmailWebDialog extends NPDialogFragment {
    public static final String TAG = "NPEmailWebDialog";
    public static final String KEY_URL = "url";
    Button backButton;
    WebView webView;
    Button closeButton;
    private WebViewClient webViewClient;
    NPLoadingDialog progressDialog;

    /**
     * Set by onReceivedError and cleared by onPageStarted; onPageFinished reads it to decide
     * whether the WebView is shown again.
     */
    boolean webViewErrorFlag;

    NPLocalizedStringWrapper stringWrapper;

    /**
     * Use this factory rather than the constructor: onCreateDialog reads the URL only from these
     * arguments.
     */
    public static NPEmailWebDialog newInstance(String url) {
        NPEmailWebDialog dialog = new NPEmailWebDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", R.style.ToyDialogTheme);
        bundle.putString(KEY_URL, url);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = this.getActivity();
        // Created here because onCreateDialog, which the fragment lifecycle runs after onCreate,
        // shows it before the first load.
        this.progressDialog = new NPLoadingDialog(activity);
        this.stringWrapper = new NPLocalizedStringWrapper(activity);
    }

    @Override
    public void onDestroy() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.commonweb);
        // -1 is MATCH_PARENT, so the dialog window fills the screen in both directions.
        dialog.getWindow().setLayout(-1, -1);
        Bundle bundle = this.getArguments();
        String url = bundle.getString(KEY_URL);

        this.webView = (WebView) dialog.findViewById(R.id.npcommon_webview);

        this.backButton = (Button) dialog.findViewById(R.id.btnBack);
        this.closeButton = (Button) dialog.findViewById(R.id.btnClose);

        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // The client is set before loadUrl below so the first page already goes through its start,
        // finish and error handling.
        this.webView.setWebViewClient(new NXPWebViewClient());
        webSettings = this.webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NPEmailWebDialog.this.webView.goBack();
            }
        });
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NPEmailWebDialog.this.dismiss();
            }
        });

        // Shown before loading; onPageFinished dismisses it, and only that dismissal brings the
        // close button back.
        progressDialog.show();
        this.webView.loadUrl(url, this.getToyExtraHeader());

        return dialog;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a page is loading; otherwise it steps back through WebView
        // history, and the base behaviour runs only when there is no earlier page.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            return;
        }

        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only host-lookup, connect and unknown errors map to the localized network message; any other
     * code returns an empty string, which onReceivedError tests with NXStringUtil.isNotNull to
     * choose between a toast and an alert.
     */
    protected String getWebViewClientErrorText(int errorCode) {
        String errorText = "";
        switch (errorCode) {
            case WebViewClient.ERROR_HOST_LOOKUP:
            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_UNKNOWN:
                errorText = stringWrapper.getString(R.string.npres_check_network);
                break;
            default:
                break;
        }

        return errorText;
    }

    /*
     * X-TOY-LOCALE =  ko-KR. ko_KR 형태로 들어온다.
     * */
    final Map<String, String> getToyExtraHeader() {
        // For example, a locale code of en_US goes out as en-US.
        Map<String, String> header = new HashMap<String, String>();
        header.put("x-toy-locale",
                NXToyPlatformInfo.getDefaultPlatformInfo().getLocale().getLocaleCode().replace("_", "-"));
        return header;
    }

    public class NXPWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap facIcon) {
            // Each new page resets the error state and hides both buttons until it finishes.
            NPEmailWebDialog.this.webViewErrorFlag = false;
            NPEmailWebDialog.this.closeButton.setVisibility(View.GONE);
            if (NPEmailWebDialog.this.backButton != null) {
                NPEmailWebDialog.this.backButton.setVisibility(View.GONE);
            }

            // Skips showing the loading window when the host activity is already finishing, to
            // avoid attaching a window to an activity that is going away.
            if (!NPEmailWebDialog.this.getActivity().isFinishing()) {
                NPEmailWebDialog.this.progressDialog.show();
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // Buttons come back only when this call dismisses the loading dialog; if the dialog
            // was already gone, the close button stays hidden.
            if (NPEmailWebDialog.this.progressDialog != null && NPEmailWebDialog.this.progressDialog.isShowing()) {
                NPEmailWebDialog.this.progressDialog.dismiss();
                NPEmailWebDialog.this.closeButton.setVisibility(View.VISIBLE);
                this.checkCanGoBack(webView, url);
            }

            // webViewErrorFlag is cleared when each page starts, so an error keeps the WebView
            // hidden only for the page that failed.
            if (!NPEmailWebDialog.this.webViewErrorFlag) {
                webView.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Every followed link is reloaded here with the locale header, and true is returned so
            // the WebView does not also load it without the header.
            NPEmailWebDialog.this.webView.loadUrl(url, NPEmailWebDialog.this.getToyExtraHeader());

            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e("WebViewERROR", "errorCode " + errorCode + " description " + description + " url " + failingUrl);
            // The flag keeps onPageFinished, if it runs for the failed page, from making the
            // hidden WebView visible again.
            NPEmailWebDialog.this.webViewErrorFlag = true;
            view.setVisibility(View.GONE);

            String errorText = NPEmailWebDialog.this.getWebViewClientErrorText(errorCode);

            // Network errors only toast and leave this dialog open; any other error shows an alert
            // titled with the WebView's description, whose confirm button closes this dialog.
            if (NXStringUtil.isNotNull(errorText)) {
                Toast.makeText(NPEmailWebDialog.this.getActivity(), errorText, Toast.LENGTH_SHORT).show();
                return;
            }


            new AlertDialog.Builder(NPEmailWebDialog.this.getActivity())
                    .setTitle(description)
                    .setPositiveButton(NPEmailWebDialog.this.stringWrapper.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int position) {
                            NPEmailWebDialog.this.dismiss();
                        }
                    })
                    .create().show();
        }

        public void checkCanGoBack(WebView webView, String url) {
            // The back button is shown only when the WebView has history to return to.
            if (webView.canGoBack() && NPEmailWebDialog.this.backButton != null) {
                NPEmailWebDialog.this.backButton.setVisibility(View.VISIBLE);
            }

        }
    }
}
