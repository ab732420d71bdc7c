/*
 * Shows a series of full-screen banners one at a time and hands clicks and "don't show today"
 * choices to NXBannerManager. Before the dialog is created, the caller must supply the list
 * through setBannerInfoList, because onCreateDialog loads the banner at index 0 at once.
 * currentBannerIdx is the shared cursor that loadBanner, the click listeners, the back key and the
 * WebViewClient all read. The close button and the back key move to the next banner, and after the
 * last one they ask the manager to dismiss the dialog. Each image is rendered as HTML in a
 * WebView, and a tap on it comes back as a custom-scheme navigation that the client intercepts.
 */
package kr.co.callalin.toy.android.ui.banner;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.util.NXDateUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.banner.NXBannerManager;
import kr.co.callalin.toy.api.result.model.NXToyBanner;

public class NPFullBannerDialog extends NPDialogFragment {
    public static final String TAG = "NPFullBannerDialog";
    /**
     * A landType equal to this value means the banner has no go action, so loadBanner hides the go
     * button.
     */
    private static final int WORK_ON_BTN_TYPE_NONE = 2;

    private String formattedHtml = "<html><head><meta name=\"viewport\" content=\"initial-scale=1.0,minimum-scale=1.0,maximum-scale=1.0\"></head>"
            + "<body style='margin:0;padding:0; background-color:darkgray;'>" +
            "<script>" +
            "function c(){document.location.href='npbanner://clickimg';}" +
            "</script>" +
            "<style type='text/css'>img { width: 100%% ; height: auto; }</style>" +
            "<img onclick='c()' src=\"%s\"/></body></html>";

    //Views
    private WebView webView;
    private ImageView closeImageView;
    private LinearLayout toggleLinearLayout;
    private LinearLayout goLinearLayout;
    private TextView buttonTextView;

    ProgressBar progressBar;

    //Banner dialog properties
    List<NXToyBanner> bannerList;
    /**
     * Index into bannerList of the banner now shown; it is reset to 0 whenever the dialog is
     * created.
     */
    int currentBannerIdx;
    NXBannerManager bannerManager;
    LinearLayout toggleStatusLinearLayout;

    public static NPFullBannerDialog newInstance() {
        NPFullBannerDialog dialogFragment = new NPFullBannerDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", R.style.ToyDialogTheme);
        dialogFragment.setArguments(bundle);

        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager comes from the application context rather than the activity.
        bannerManager = NXBannerManager.getInstance(getActivity().getApplicationContext());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.banner);
        // Makes the dialog window fill the screen in both directions.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        Activity activity = getActivity();
        this.currentBannerIdx = 0;

        //Find banner dialog views
        webView = (WebView) dialog.findViewById(R.id.npbanner_webview);
        closeImageView = (ImageView) dialog.findViewById(R.id.npbanner_close_iv);
        toggleStatusLinearLayout = (LinearLayout) dialog.findViewById(R.id.npbanner_toggle_status_ll);
        toggleLinearLayout = (LinearLayout) dialog.findViewById(R.id.npbanner_toggle_ll);
        goLinearLayout = (LinearLayout) dialog.findViewById(R.id.npbanner_go_ll);
        buttonTextView = (TextView) dialog.findViewById(R.id.npbanner_go_text_tv);

        //webview setting
        webView.setWebViewClient(new NPBannerWebViewClient());
        webView.setVerticalScrollbarOverlay(true);
        webView.setBackgroundColor(Color.DKGRAY);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        //set button text max width
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Caps the go-button text at half the screen width; for example, 1080 px wide gives 540.
        int buttonTextMax = (int) (metrics.widthPixels * 0.5);

        buttonTextView.setMaxWidth(buttonTextMax);

        //Set dialog progressbar
        progressBar = (ProgressBar) dialog.findViewById(R.id.npbanner_progress_bar);

        //Set banner dialog onclick
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves to the next banner; with 3 banners, the index goes 0→1 and 1→2 and each
                // time loads a banner, then 2→3 dismisses the dialog.
                currentBannerIdx++;

                if (currentBannerIdx < bannerList.size()) {
                    loadBanner();
                } else {
                    bannerManager.dismissBannerDialog(getDialog());
                }
            }
        });

        toggleLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index check stops get() from running past the end of the list.
                if (currentBannerIdx < bannerList.size()) {
                    if (toggleStatusLinearLayout.getVisibility() == View.GONE) {
                        toggleOn();
                        Toast.makeText(activity, NXToyLocaleManager.getInstance().getString(R.string.dont_show_today), Toast.LENGTH_SHORT).show();
                        // Stores today's date as yyyyMMdd against the banner's sn; an empty string
                        // clears it when the toggle is turned off.
                        bannerManager.setNotShowDateForBanner(bannerList.get(currentBannerIdx).sn, NXDateUtil.getCurrentTimeFormat("yyyyMMdd"));
                    } else {
                        toggleOff();
                        bannerManager.setNotShowDateForBanner(bannerList.get(currentBannerIdx).sn, "");
                    }
                }

            }
        });

        goLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1 marks a tap on the go button, while a tap on the image sends 0.
                bannerManager.clickBanner(activity, NPFullBannerDialog.this, bannerList.get(currentBannerIdx), 1);
            }
        });

        loadBanner();

        return dialog;
    }

    @Override
    public void onBackPressed() {
        // Back works like the close button and never calls super, so the dialog closes only
        // through dismissBannerDialog after the last banner.
        currentBannerIdx++;

        if (currentBannerIdx < bannerList.size()) {
            loadBanner();
        } else {
            bannerManager.dismissBannerDialog(getDialog());
        }
    }

    /**
     * Must be called before the dialog is created; the list needs at least one entry, since
     * loadBanner reads index 0 without a check.
     */
    public void setBannerInfoList(List<NXToyBanner> bannerInfoList) {
        this.bannerList = bannerInfoList;
    }

    private class NPBannerWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            boolean isOverrideUri;
            // Catching the custom scheme and returning true keeps the WebView from trying to load
            // it; any other URL falls back to the default handling.
            if (url.startsWith("npbanner://clickimg")) {

                if (currentBannerIdx < bannerList.size()) {
                    bannerManager.clickBanner(getActivity(), NPFullBannerDialog.this, bannerList.get(currentBannerIdx), 0);
                }
                isOverrideUri = true;
            } else {
                isOverrideUri = super.shouldOverrideUrlLoading(view, url);
            }
            return isOverrideUri;
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description,
                                    final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e("BANNERERROR", "errorCode " + errorCode + " description " + description + " url " + failingUrl);
        }
    }

    /**
     * Renders the banner at currentBannerIdx; String.valueOf turns a null imgURL into the text
     * "null" rather than throwing.
     */
    final void loadBanner() {
        // the image URL is escaped so it cannot break out of the src attribute
        webView.loadDataWithBaseURL(null, String.format(formattedHtml, TextUtils.htmlEncode(String.valueOf(bannerList.get(currentBannerIdx).imgURL))), "text/html", "UTF8", null);

        // The toggle is shown as off for each newly loaded banner, whatever was saved for that
        // banner earlier.
        toggleOff();

        if (NXStringUtil.isNull(bannerList.get(currentBannerIdx).buttonText) || WORK_ON_BTN_TYPE_NONE == bannerList.get(currentBannerIdx).landType) {
            // INVISIBLE rather than GONE, so the button's space stays in the layout.
            goLinearLayout.setVisibility(View.INVISIBLE);
        } else {
            goLinearLayout.setVisibility(View.VISIBLE);
            buttonTextView.setText(bannerList.get(currentBannerIdx).buttonText);
        }
    }

    /**
     * The visible status view is what the toggle listener checks to decide between turning the
     * toggle on and off.
     */
    final void toggleOn() {
        this.toggleStatusLinearLayout.setVisibility(View.VISIBLE);
        this.toggleLinearLayout.setBackgroundResource(R.drawable.toggle_bg_t);
    }

    final void toggleOff() {
        this.toggleStatusLinearLayout.setVisibility(View.GONE);
        this.toggleLinearLayout.setBackgroundResource(R.drawable.toggle_bg_n);
    }
}
