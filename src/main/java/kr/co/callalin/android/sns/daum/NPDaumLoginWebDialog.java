/*
 * Shows the Daum sign-in page in a full-screen dialog and turns its outcome into a callback. The
 * WebView loads the URL passed to newInstance; when navigation reaches the daum-<clientId>
 * redirect, the URI and a 1 or -1 flag are posted to NPDaum's static handler and the dialog
 * closes. The close button, or back with no history left, reports CODE_USER_CANCEL to the result
 * listener. A loading dialog covers each page load, and a load error hides the WebView.
 */
package kr.co.callalin.android.sns.daum;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;

public class NPDaumLoginWebDialog extends NPDialogFragment {
    public static final String TAG = "NPDaumLoginWebDialog";

    public static final String KEY_URL= "url";
    public static final String KEY_CLIENT_ID = "clientId";

    private WebView webView;
    NPLoadingDialog progressDialog;
    /**
     * Set by onReceivedError and cleared at each page start, so onPageFinished only shows the
     * WebView for pages that loaded without error.
     */
    boolean webViewErrorFlag;

    NPAuthListener resultListener;
    String clientId;

    /**
     * Use this factory: onCreateDialog reads the URL and client ID from the arguments it sets.
     */
    public static NPDaumLoginWebDialog newInstance(String url, String clientId)
    {
        NPDaumLoginWebDialog newDialog = new NPDaumLoginWebDialog();

        Bundle extras = new Bundle();
        extras.putInt("android:theme", R.style.ToyDialogTheme);
        extras.putString(KEY_URL, url);
        extras.putString(KEY_CLIENT_ID, clientId);
        newDialog.setArguments(extras);

        return newDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog =  super.onCreateDialog(savedInstanceState);

        dialog.setContentView(R.layout.login);
        // -1 is MATCH_PARENT for both dimensions, so the window fills the screen.
        dialog.getWindow().setLayout(-1, -1);

        String url = getArguments().getString(KEY_URL);
        clientId = getArguments().getString(KEY_CLIENT_ID);

        TextView tvWebTitle = (TextView)dialog.findViewById(R.id.tvWebtitle);
        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);

        tvWebTitle.setText("Daum Login");

        webView = (WebView) dialog.findViewById(R.id.npcommon_webview);
        webView.setWebViewClient(new NPWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        WebSettings set = webView.getSettings();
        set.setJavaScriptEnabled(true);

        set.setUseWideViewPort(true);
        set.setLoadWithOverviewMode(true);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(resultListener != null)
                {
                    resultListener.onResult(NPAuthPlugin.CODE_USER_CANCEL, "user cancel", null);
                }
                dismiss();
            }
        });

        progressDialog = new NPLoadingDialog(getActivity());

        webView.loadUrl(url);

        return dialog;
    }

    /**
     * Back is swallowed while a page loads, steps back through WebView history when it can, and
     * only then counts as a cancel.
     */
    @Override
    public void onBackPressed() {
        if(progressDialog != null && progressDialog.isShowing())
        {
            // ignore back while a page is loading
        }
        else if(webView.canGoBack() == true)
        {
            webView.goBack();
        }
        else
        {
            if(resultListener != null)
            {
                resultListener.onResult(NPAuthPlugin.CODE_USER_CANCEL, "user cancel", null);
            }

            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy()
    {
        if(progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    class NPWebViewClient extends WebViewClient
    {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            webViewErrorFlag = false;
            // The loading dialog is not shown once the host activity is finishing, as it could no
            // longer attach a window.
            if(!getActivity().isFinishing())
                progressDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            if(progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            if(webViewErrorFlag == false)
            {
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean override = false;
            // Redirects to the custom scheme daum-<clientId> carry the result; returning true
            // keeps the WebView from trying to load that scheme itself.
            if (url.startsWith("daum-" + clientId)) {
                Uri uri = Uri.parse(url.replace("#", "?"));
                String expireIn = uri.getQueryParameter("expires_in");
                String error = uri.getQueryParameter("error");
                NXLog.info("expires_in:" + expireIn);
                // 1: success, -1: error
                int result = -1;
                // Any error parameter makes the result -1; expires_in is only logged.
                if (error == null) {
                    result = 1;
                }
                sendDaumChannelInfo(uri, result);
                dismiss();
                override = true;
            } else {
                override = super.shouldOverrideUrlLoading(view, url);;
            }

            return override;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);

            NXLog.error("errorCode " + errorCode + " " + "description " + description + " " + "url " + failingUrl);

            webViewErrorFlag = true;
            // Hiding the view keeps the error page out of sight, and the flag stops onPageFinished
            // from showing it again.
            view.setVisibility(View.GONE);

            if(progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
    }

    public void sendDaumChannelInfo(Uri resultUri, int result)
    {
        // When no NPDaum has been created, the handler is null and the result is dropped.
        if (NPDaum.mDaumOAuthLoginHandler != null) {
            Message msg = new Message();
            msg.obj = resultUri;
            msg.what = result;
            NPDaum.mDaumOAuthLoginHandler.sendMessage(msg);
        }
    }

    /**
     * Call before the dialog is shown; in this class the listener only receives cancellations,
     * since successes and errors go through NPDaum's handler.
     */
    public void setResultListener(NPAuthListener resultListener)
    {
        this.resultListener = resultListener;
    }
}
