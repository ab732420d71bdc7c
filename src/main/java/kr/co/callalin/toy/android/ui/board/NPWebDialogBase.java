/*
 * Shows a web page in a full-window dialog fragment and keeps a stack of WebViews for pages that
 * open new windows. onCreateDialog lets the subclass bind its views through initContent, sets up
 * the bound WebView with initWebView, and then loads getURL() as a UTF-8 POST, with extra headers,
 * or as a plain GET. Each window a page opens gets a fresh WebView, which is pushed onto
 * webViewList and shown in webViewContainer; back and close-window requests pop it and bring back
 * the one below. Page JavaScript can call Android.open to pick a gallery image, and the picked
 * file's content is injected back into the page. File-chooser and gallery results return through
 * callbacks registered per request code.
 */
package kr.co.callalin.toy.android.ui.board;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.callalin.npaccount.R;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.util.NXFileUtil;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.android.web.NXWebChromeClient;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;

abstract public class NPWebDialogBase extends NPDialogFragment {
    public static final String TAG = "NPWebDialog";

    public static final String KEY_TITLE = "title";
    public static final String KEY_URL = "url";

    protected ProgressBar progressBar;
    protected Button backButton;
    protected Button closeButton;
    protected WebView currentWebView;
    protected WebViewClient webViewClient;
    /**
     * Stack of live WebViews; after initWebView or closeWindow, its last element is the one held
     * in currentWebView.
     */
    protected ArrayList<WebView> webViewList;
    protected NXWebChromeClient webChromeClient;
    protected FrameLayout webViewContainer;
    protected NXToyLocaleManager localeManager;

    /**
     * Gates the file chooser and the gallery; when false, each of them shows the permission toast
     * instead.
     */
    protected boolean hasFilePermission = true;
    /**
     * Set by onReceivedError and cleared when each page starts, so onPageFinished does not re-show
     * a WebView hidden because of an error.
     */
    boolean webViewErrorFlag;

    // extra http header for request
    private Map<String, String> extraHeader;
    /**
     * Holds getURL()'s result from onCreateDialog; shouldOverrideUrlLoading compares link hosts
     * against it.
     */
    private String url;
    private String postData;
    /**
     * Element id passed to the last Android.open call; uploadImage writes the picked image into
     * that element.
     */
    String tagId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because initWebView, run from onCreateDialog, pushes onto it.
        webViewList = new ArrayList<WebView>();
        localeManager = NXToyLocaleManager.getInstance();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // initContent must assign currentWebView and the other view fields first, because
        // initWebView dereferences the WebView it is given.
        initContent(dialog);
        initWebView(currentWebView);

        url = getURL();
        // loadURL works on currentWebView, which initWebView has just set.
        loadURL(url);

        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onClose();
                }
            });
        }

        return dialog;
    }

    /**
     * Subclasses set the dialog's content and assign the protected view fields; backButton,
     * closeButton and progressBar may stay null, since each use of them is null-checked.
     */
    abstract void initContent(Dialog dialog);

    @Override
    public void onBackPressed() {
        // Steps back through the current WebView's history first, then pops a child window, and
        // only with a single WebView left clears the stack and defers to the superclass.
        if (currentWebView.canGoBack()) {
            currentWebView.goBack();
        } else if (webViewList.size() > 1) {
            closeWindow();
        } else {
            webViewList.clear();
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Tears down every WebView on the stack: stops it, blanks it, clears its cache and
        // destroys it, after emptying the container so none stays attached.
        for (int i = 0; i < webViewList.size(); i++) {
            if (webViewContainer != null) {
                webViewContainer.removeAllViews();
            }
            WebView destroy = webViewList.get(i);
            destroy.stopLoading();
            destroy.loadUrl("about:blank");
            destroy.clearCache(true);
            destroy.destroyDrawingCache();
            destroy.removeAllViews();
            destroy.destroy();
        }
        webViewList.clear();
        super.onDestroy();
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public void setExtraHeader(Map<String, String> header) {
        extraHeader = header;
    }

    // load web page
    protected void loadURL(String url) {
        // POST wins over headers: with postData "a=1" and extraHeader also set, the page is POSTed
        // as UTF-8 bytes and the headers are not sent.
        if (NXStringUtil.isNotNull(postData) == true) {
            currentWebView.postUrl(url, postData.getBytes(Charset.forName("UTF-8")));
        } else if (extraHeader != null) {
            currentWebView.loadUrl(url, extraHeader);
        } else {
            currentWebView.loadUrl(url);
        }
    }

    // url for display
    protected String getURL() {
        // Subclasses override this to read the URL from their arguments.
        return url;
    }

    // on close button click
    protected void onClose() {
        dismiss();
    }

    // sub class return new WebViewClient
    protected WebViewClient getWebViewClient() {
        // Called once per initWebView call, so each window gets its own client; the webViewClient
        // field keeps the most recent one.
        return new NPWebViewClient();
    }

    protected Map<String, String> getToyHeader() {
        Map<String, String> header = new HashMap<String, String>();
        // Underscores become hyphens, so a locale code "ko_KR" is sent as "ko-KR".
        String currentLocaleToyFormat = NXToyLocaleManager.getInstance().getLocale().getLocaleCode();
        header.put("x-toy-locale", currentLocaleToyFormat.replace("_", "-"));
        NPCommonPrefCtl prefCtl = NPCommonPrefCtl.getInstance();
        header.put("x-toy-client-id", prefCtl.getServiceClientId());
        return header;
    }

    /**
     * Every WebView that is shown, popup windows included, must pass through here so that it is
     * configured, pushed onto webViewList and made current.
     */
    final void initWebView(WebView webView) {

        // A single chrome client is created and shared by all WebViews in the stack.
        if (webChromeClient == null) {
            webChromeClient = new NPChromeClient(getActivity());
        }

        // WebView 설정
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);

        // create new window for webview (NPChromeClient)
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Together with automatic window opening, this makes the WebView call onCreateWindow for
        // new windows instead of navigating in place.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // setMixedContentMode exists only from Lollipop onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // 웹뷰 생성중 팝업이 뜬다던지 다른 페이지로 넘어 갈때 호출됨
        webViewClient = getWebViewClient();
        webView.setWebViewClient(webViewClient);
        // The page sees this object as window.Android.
        webView.addJavascriptInterface(new NPWebViewJavaScriptInterface(), "Android");

        webView.setWebChromeClient(webChromeClient);
        // fit the page to the screen width
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webViewList.add(webView);
        currentWebView = webView;
    }

    /**
     * Pops the top WebView, tears it down, and puts the one below back into the container; any
     * exception during this is caught and printed.
     */
    protected void closeWindow() {
        try {
            webViewList.remove(webViewList.size() - 1);
            currentWebView.stopLoading();
            currentWebView.loadUrl("about:blank");
            currentWebView.clearCache(true);
            currentWebView.destroyDrawingCache();
            currentWebView.removeAllViews();
            webViewContainer.removeView(currentWebView);
            currentWebView.destroy();
            currentWebView = webViewList.get(webViewList.size() - 1);
            webViewContainer.addView(currentWebView);
            ((NPWebViewClient) webViewClient).checkCanGoBack(currentWebView, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class NPChromeClient extends NXWebChromeClient {
        public NPChromeClient(Activity activity) {
            super(activity);
        }

        @Override
        // 윈도우가 생성중일때 호출되는 메소드
        public boolean onCreateWindow(WebView view, boolean dialog,
                                      boolean userGesture, Message resultMsg) {
            // Returns true only after the new WebView has been handed to the engine through the
            // WebViewTransport message; an exception leaves it false, which tells WebView that no
            // window was created.
            boolean result = false;
            try {
                // Only the new window, plus the progress bar, is displayed; the WebViews below it
                // stay alive in webViewList.
                webViewContainer.removeAllViews();
                webViewContainer.setVisibility(View.VISIBLE);
                WebView newWebView = new WebView(getActivity());
                initWebView(newWebView);
                newWebView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                webViewContainer.addView(newWebView);
                if (progressBar != null) {
                    // Added after the WebView so that the bar draws on top of it.
                    webViewContainer.addView(progressBar);
                }
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        //Window가 닫힐때 호출되는 메소드
        public void onCloseWindow(WebView window) {
            NXLog.debug("============onCloseWindow================");
            closeWindow();
        }

        @Override
        protected void showFileSelector() {
            if (hasFilePermission == true) {
                // The request-code-1 callback is registered before the chooser launches, so its
                // result reaches registerFilInputResult's handler.
                registerFilInputResult(1);
                super.showFileSelector();
            } else {
                showPermissionDenyMsgToast();
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            // Stays false when permission is missing, which tells WebView that no chooser was
            // shown.
            boolean result = false;
            if (hasFilePermission == true) {
                registerFilInputResult(1);
                result = super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            } else {
                showPermissionDenyMsgToast();
            }
            return result;
        }
    }

    final void callGallery(final String inputTagId) {
        if (hasFilePermission == true) {

            // Kept for uploadImage, which runs later when the pick result arrives.
            NPWebDialogBase.this.tagId = inputTagId;

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.setType("image/*");
            registerFilInputResult(10002);
            // Started through the activity with code 10002 so that the result comes back through
            // NPActivityResultManager.
            getActivity().startActivityForResult(Intent.createChooser(intent, "Select Image"), 10002);
        } else {
            showPermissionDenyMsgToast();
        }
    }

    final void showPermissionDenyMsgToast() {
        // Produces "[<storage group name>] <message>" from two localized strings.
        String toastMsg = String.format("[%s] %s", localeManager.getString(R.string.npres_runtime_permission_group_storage), localeManager.getString(R.string.npres_runtime_permission_message_after));
        Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the picked file into a string off the UI thread, builds a javascript: URL that fills
     * the element tagId with two hidden inputs, one holding the file content and one the file
     * name, and then calls the page's addImage; the URL is loaded on the UI thread in
     * onPostExecute.
     */
    final void uploadImage(final Uri selectedImage) {

        final File file = NXFileUtil.uriToFile(getActivity(), selectedImage);

        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... arg0) {
                String base64StringValue = NXFileUtil.fileToString(file);
                // tagId goes through escapeJsString, and the file name is HTML-escaped and then
                // JS-escaped, so neither can close the surrounding string literal; String.valueOf
                // turns a null tagId into "null".
                String jsFunctionString = "javascript:$(\"#" + escapeJsString(String.valueOf(tagId)) + "\").html(\"<input id='image' name='image_base64' type='text' style='display:none !important;' value='" + base64StringValue + "' />" +
                        " <input id='image-name' name='image_name' type='text' style='display:none !important;' value='" + escapeJsString(escapeHtmlAttribute(file.getName())) + "' />\");addImage($('#image-name'));";
                return jsFunctionString;
            }

            @Override
            protected void onPostExecute(String jsFunctionString) {
                super.onPostExecute(jsFunctionString);
                currentWebView.loadUrl(jsFunctionString);
            }


        }.execute();
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private static String escapeHtmlAttribute(String value) {
        // '&' is replaced first so that the entities added by the later replacements are not
        // escaped again; "a<b'" becomes "a&lt;b&#39;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    public class NPWebViewClient extends WebViewClient {

        public NPWebViewClient() {
            super();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap facIcon) {
            // The back button is hidden while a page loads; checkCanGoBack restores it when the
            // page finishes.
            webViewErrorFlag = false;

            if (backButton != null) {
                backButton.setVisibility(View.GONE);
            }

            Activity activity = getActivity();

            // The progress bar is shown only while the activity is alive and not finishing.
            if (activity != null && activity.isFinishing() == false && progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            checkCanGoBack(view, url);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // A WebView hidden by onReceivedError stays hidden until the next page starts.
            if (!webViewErrorFlag) {
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http")) {
                // Links on the dialog's own host keep its headers; none is re-sent as a POST.
                String host = Uri.parse(url).getHost();
                if (NXStringUtil.isNull(postData) && host != null && host.equals(Uri.parse(String.valueOf(NPWebDialogBase.this.url)).getHost())) {
                    loadURL(url);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
            try {
                // Other schemes are handed to whatever activity handles ACTION_VIEW; a failure
                // such as no handler is only logged, and true is returned either way so that
                // WebView never loads them itself.
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
            } catch (Exception ex) {
                NXLog.debug("" + ex.getMessage());
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e("WebViewERROR", "errorCode " + errorCode + " description " + description + " url " + failingUrl);
            webViewErrorFlag = true;
            // The failed page is hidden; the three network codes show a toast, and any other error
            // shows an alert titled with the description, whose confirm button dismisses the
            // dialog.
            view.setVisibility(View.GONE);
            String errorText = getWebViewClientErrorText(errorCode);
            if (NXStringUtil.isNotNull(errorText)) {
                Toast.makeText(getActivity(), errorText, Toast.LENGTH_SHORT).show();
            } else {
                new AlertDialog.Builder(getActivity())
                        .setTitle(description)
                        .setPositiveButton(localeManager.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                            }
                        }).create().show();
            }
        }

        public void checkCanGoBack(WebView view, String url) {
            if (backButton != null) {
                // The back button is shown while a child window exists or the WebView has history.
                if (webViewList.size() > 1) {
                    backButton.setVisibility(View.VISIBLE);
                } else if (view.canGoBack()) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.GONE);
                }
            }
        }
    }

    public class NPWebViewJavaScriptInterface {
        @JavascriptInterface
        public void open(String inputTagId) {
            callGallery(inputTagId);
        }
    }

    final String getWebViewClientErrorText(int errorCode) {
        // Returns localized network text for the three connection codes and "" for any other,
        // which makes onReceivedError show an alert instead.
        switch (errorCode) {
            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_HOST_LOOKUP:
            case WebViewClient.ERROR_UNKNOWN:
                return localeManager.getString(R.string.npres_check_network);
            default:
                return "";
        }
    }

    final void registerFilInputResult(int aRequestCode) {
        // Routes the result by request code: 1 on Lollipop and later delivers a Uri[] to the file
        // path callback, 1 before Lollipop delivers a single Uri, and 10002 reaches uploadImage on
        // any API level, because the outer test sends it to the else branch.
        NPActivityResultManager.getInstance().registerActivityResultCallback(aRequestCode, new NPActivityResultManager.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && requestCode == 1) {
                    if (requestCode == 1 && webChromeClient.getFilePathCallback() != null) {
                        Uri[] result = null;
                        // A cancelled or empty pick leaves result null, which is still delivered
                        // so that the page's file input completes.
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            String dataString = data.getDataString();
                            if (dataString != null) {
                                result = new Uri[]{Uri.parse(dataString)};
                            }
                        }
                        // Lollipop(L)
                        if (webChromeClient.getFilePathCallback() != null) {
                            webChromeClient.getFilePathCallback().onReceiveValue(result);
                            // Cleared so that the same callback is not invoked twice.
                            webChromeClient.setFilePathCallback(null);
                        }
                    }
                } else {
                    // Only RESULT_OK results are handled in this branch.
                    if (resultCode == Activity.RESULT_OK) {
                        // file input
                        if (requestCode == 1) {
                            // Pre-Lollipop(L)
                            if (webChromeClient.getUploadMessage() != null) {
                                Uri result = null;
                                if (data != null && resultCode == Activity.RESULT_OK) {
                                    result = data.getData();
                                }
                                webChromeClient.getUploadMessage().onReceiveValue(result);
                                webChromeClient.setUploadMessage(null);
                            }
                            // select image
                        } else if (requestCode == 10002) {
                            Uri selectedImage = null;
                            if (data != null && resultCode == Activity.RESULT_OK) {
                                selectedImage = data.getData();
                            }
                            if (selectedImage != null) {
                                uploadImage(selectedImage);
                            }
                        } else {
                            // some error
                            if (webChromeClient.getUploadMessage() != null) {
                                webChromeClient.getUploadMessage().onReceiveValue(null);
                                webChromeClient.setUploadMessage(null);
                            }
                        }
                    }
                }
            }
        });
    }
}
