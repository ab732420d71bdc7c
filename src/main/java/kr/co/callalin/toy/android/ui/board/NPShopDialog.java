/*
 * Shows a full-screen web shop page for the shop id given to newInstance, and turns links that use
 * the web shop prefix into app actions. onCreate must run before getURL, because getURL reads the
 * account and also registers country, locale, session number and service id as extra headers with
 * the parent dialog. The WebViewClient built here sends URL_SCHEME links to an ACTION_VIEW intent
 * and passes META links to the listener from setResultListener, which onDestroy drops along with
 * every WebView.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyWebShopResult;
import kr.co.callalin.toy.listener.NPListener;

public class NPShopDialog extends NPWebDialogFullScreen {

    private static final String NP_COMMON_PREFIX = "webshop://shop.mp.callalin.com?";
    private static final String NP_QUERY_PARAMETER_LINK = "link";
    private static final String NP_QUERY_PARAMETER_LINKTYPE = "linktype";
    private static final String NP_LINKTYPE_META = "META";
    private static final String NP_LINKTYPE_URL_SCHEME = "URL_SCHEME";


    public static final String KEY_SHOP_ID = "shopid";
    NPAccount account;


    /**
     * Stores the theme and shop id in the argument bundle so that they survive fragment
     * recreation. getURL reads the id back and falls back to 0 when it is missing.
     */
    public static NPShopDialog newInstance(int shopId) {

        NPShopDialog frag = new NPShopDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putInt(KEY_SHOP_ID, shopId);

        frag.setArguments(args);

        return frag;
    }

    public static final String TAG = "NPShopDialog";

    TextView tvTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        account = NPAccount.getInstance();
    }

    /**
     * Adds the headers as a side effect and then returns the web shop server URL with a query. For
     * example, shopId 7 gives base + "?shopId=7&market=GOOGLE".
     */
    @Override
    public String getURL() {
        /************* Secondary Header 적용 *********************/
        currentWebView.getSettings().setUseWideViewPort(false);
        int shopId = getArguments().getInt(KEY_SHOP_ID, 0);
        String locale = account.getLocale().getLocaleCode();
        String baseURL = NXToyRequestType.getWebShopPageServerURL();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("country", account.getCountry().getCountryCode());
        headers.put("locale", locale);
        headers.put("npsn", String.valueOf(NXToySessionManager.getInstance(this.getActivity()).getSession().getNpsn()));
        headers.put("svcId", account.serviceID);
        super.setExtraHeader(headers);

        return baseURL + "?shopId=" + shopId +"&market=GOOGLE";
    }

    /**
     * Shows a plain notice with no buttons, attached to the hosting activity.
     */
    final void showAlert(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Notice");
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.show();
    }

    /**
     * Stops each WebView in the list, points it at a blank page, clears its cache and destroys it.
     * The list and the listener are then emptied before the parent's teardown runs.
     */
    @Override
    public void onDestroy() {

        for (int i = 0; i < webViewList.size(); i++) {
            if (webViewContainer != null) {
                webViewContainer.removeAllViews();
            }
            WebView mWebView = webViewList.get(i);
            mWebView.stopLoading();
            mWebView.loadUrl("about:blank");
            mWebView.clearCache(true);
            mWebView.destroyDrawingCache();
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        webViewList.clear();

        if (null != resultListener) {
            resultListener = null;
        }
        super.onDestroy();
    }


    @Override
    public WebViewClient getWebViewClient() {
        return new NPWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only accounts that are not global get the loaded page's title copied into the
                // dialog's title view.
                super.onPageFinished(view, url);
                if (view != null) {
                    if (!account.isGlobal()) {
                        tvTitle = (TextView) getDialog().findViewById(R.id.title);
                        tvTitle.setText(view.getTitle());
                    }
                }
            }

            // Returning true keeps the WebView from navigating. URLs that do not start with the
            // shop prefix, or whose linktype is neither known value, go to the parent client.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = true;

                if (url.startsWith(NP_COMMON_PREFIX)) {

                    String linktype = Uri.parse(url).getQueryParameter(NP_QUERY_PARAMETER_LINKTYPE);

                    // A link with no linktype can't be routed, so the dialog closes after the
                    // alert.
                    if (linktype == null || linktype.isEmpty() ){
                        showAlert("Linktype is empty.");
                        dismiss();
                        return true;
                    }

                    String uriLink = Uri.parse(url).getQueryParameter(NP_QUERY_PARAMETER_LINK);

                    // The alert names the missing part only for the two known linktypes. Any other
                    // type with an empty link just closes the dialog.
                    if (uriLink == null || uriLink.isEmpty()) {

                        if (linktype.equals(NP_LINKTYPE_URL_SCHEME)) {
                            showAlert("Scheme is empty.");
                        } else if (linktype.equals(NP_LINKTYPE_META)) {
                            showAlert("Meta is empty.");
                        }
                        dismiss();
                        return true;
                    }

                    if (linktype.equals(NP_LINKTYPE_URL_SCHEME)) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(uriLink));
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            dismiss();
                            return true;
                        } catch (Exception e) {
                            showAlert("Scheme that can not be called.");
                            dismiss();
                            return true;
                        }
                    } else if (linktype.equals(NP_LINKTYPE_META)) {

                        // The META value goes to the listener tagged with the WebShop request
                        // code. The dialog stays open so that the page can go on.
                        if (resultListener != null) {
                            NXToyWebShopResult webShopResult = new NXToyWebShopResult();
                            webShopResult.result.meta = uriLink;
                            webShopResult.requestTag = NXToyRequestType.WebShop.getCode();
                            resultListener.onResult(webShopResult);
                        } else {
                            showAlert("The listener is not registered.");
                        }

                        return true;
                    }
                }
                result = super.shouldOverrideUrlLoading(view, url);

                return result;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        };
    }

    /**
     * Set by setResultListener and cleared in onDestroy. A META link that arrives while this is
     * null only shows an alert.
     */
    NPListener resultListener;

    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }
}
