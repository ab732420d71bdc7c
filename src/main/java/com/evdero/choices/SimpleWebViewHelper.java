/*
 * Shows a full-screen web page with a close button over the app's content and reports its load
 * failures to Crashlytics. showWebViewURL posts to the UI thread, tears down any page already
 * shown, builds a black container holding a WebView and a corner button, resets the per-page
 * counters and loads the URL. The button only notifies native code; the page is removed by
 * hideWebView or disposeOnDestroy. s_webView and s_containerView are the shared state, and a
 * non-null s_webView means a page is showing. ReportingWebViewClient strips query strings and
 * fragments from logged URLs and limits reports by per-page and per-process counts.
 */
package com.evdero.choices;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evdero.darthkitty.DKCrashlyticsLogger;

import java.util.Collections;
import java.util.Set;
import java.util.regex.Pattern;

public class SimpleWebViewHelper
{
  /**
   * Native callback once the user clicks the close button (top-right "✕").
   */
  public static native void nativeOnWebViewClosed();

  private static final Set<String> ALLOWED_SCHEMES_MVP = Collections.singleton("*");

  /** Matches a URL followed by a query string or fragment. */
  public static final Pattern URL_QUERY_OR_FRAGMENT =
      Pattern.compile("([a-zA-Z][a-zA-Z0-9+.\\-]*://[^\\s\"'<>?#]*)[?#][^\\s\"'<>]*");

  public static WebView s_webView = null;
  public static FrameLayout s_containerView = null;

  /** Per-process caps on reported errors. */
  private static final int MAX_LOAD_ERROR_REPORTS_PER_PROCESS = 8;
  private static final int MAX_SSL_REPORTS_PER_PROCESS = 6;
  /**
   * Per-page counts, reset on each showWebViewURL: load and HTTP errors stop at 4 and SSL errors
   * stop at 3 per page.
   */
  public static int s_reportedLoadErrors;
  public static int s_reportedSslErrors;
  /**
   * Per-process counts, not reset in this class, capped by the constants above.
   */
  public static int s_loadReportsThisProcess;
  public static int s_sslReportsThisProcess;
  /**
   * Reset with the per-page counts on each new page.
   */
  public static int s_jsConsoleBreadcrumbs;

  /**
   * Drops the query and fragment so a logged URL keeps only scheme, host and path; a path ending
   * /page?x=1#top is logged ending /page. Returns "(null)" when the request or its URL is missing.
   */
  private static String safeUrl(WebResourceRequest request)
  {
    if (request == null || request.getUrl() == null) return "(null)";
    return request.getUrl().buildUpon().clearQuery().fragment(null).build().toString();
  }

  /**
   * Does the same for a raw string, returning "(null)" for null or empty input.
   */
  static String safeUrl(String raw)
  {
    if (raw == null || raw.isEmpty()) return "(null)";
    return Uri.parse(raw).buildUpon().clearQuery().fragment(null).build().toString();
  }

  /**
   * Rounds to the nearest pixel; for example, 40 dp at density 2.75 gives 110 px.
   */
  private static int dpToPx(int dp, Context context)
  {
    float density = context.getResources().getDisplayMetrics().density;
    return Math.round(dp * density);
  }

  /**
   * Close-button sizes and margins are in dp. The call does nothing without an activity, and a
   * second call replaces the page already shown.
   */
  public static void showWebViewURL(final String url, final int closeButtonRightMargin, final int closeButtonTopMargin,
                                    final int closeButtonWidth, final int closeButtonHeight)
  {
    final ChoicesActivity g_activity = ChoicesActivity.g_activity;
    if (g_activity == null) return;
    final Activity activity = g_activity;
    g_activity.runOnUiThread(new Runnable() {
      public void run() {
        // Tearing down the old page first keeps a single container attached.
        if (s_webView != null) {
          hideWebViewInternal(activity);
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        s_containerView = new FrameLayout(g_activity);
        s_containerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        s_containerView.setBackgroundColor(Color.BLACK);
        // Each new page gets a fresh allowance of reports.
        s_reportedLoadErrors = 0;
        s_reportedSslErrors = 0;
        s_jsConsoleBreadcrumbs = 0;
        s_webView = new WebView(g_activity);
        s_webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT));
        WebSettings settings = s_webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // With file and content access off, the page cannot load local files or content-provider
        // data through this WebView.
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        s_webView.setWebViewClient(new ReportingWebViewClient());
        s_webView.setWebChromeClient(new ChoicesWebChromeClient(2));
        s_webView.setBackgroundColor(Color.WHITE);
        s_containerView.addView(s_webView);

        Button closeButton = new Button(g_activity);
        closeButton.setText("\u2715");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        closeButton.setBackgroundColor(Color.argb(128, 0, 0, 0));
        FrameLayout.LayoutParams closeLp =
            new FrameLayout.LayoutParams(dpToPx(closeButtonWidth, activity), dpToPx(closeButtonHeight, activity));
        // Anchors the button to the top end corner; the margins push it down and in from that
        // corner.
        closeLp.gravity = Gravity.TOP | Gravity.END;
        closeLp.setMargins(0, dpToPx(closeButtonTopMargin, activity), dpToPx(closeButtonRightMargin, activity), 0);
        closeButton.setLayoutParams(closeLp);
        closeButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            // The click does not remove anything itself; removal happens through hideWebView or
            // disposeOnDestroy.
            nativeOnWebViewClosed();
          }
        });
        s_containerView.addView(closeButton);

        content.addView(s_containerView);
        s_webView.loadUrl(url);
      }
    });
  }

  /**
   * Posts the teardown to the UI thread and does nothing without an activity.
   */
  public static void hideWebView()
  {
    Activity activity = ChoicesActivity.g_activity;
    if (activity == null) return;
    activity.runOnUiThread(new Runnable() {
      public void run() { hideWebViewInternal(activity); }
    });
  }

  /**
   * Reads the field without posting, so it becomes true only after the posted show runnable has
   * run, and false after a hide has run.
   */
  public static boolean isWebViewShowing()
  {
    return s_webView != null;
  }

  /** Call when the Activity is destroyed. */
  public static void disposeOnDestroy()
  {
    // Tears down directly instead of posting and does not detach the container, since the activity
    // is being destroyed. Native code hears of the close only if a page was showing.
    boolean hadWebView = (s_webView != null);
    if (s_webView != null)
    {
      s_webView.stopLoading();
      s_webView.loadUrl("about:blank");
      s_webView.clearHistory();
      s_webView.destroy();
      s_webView = null;
    }
    s_containerView = null;
    if (hadWebView)
    {
      nativeOnWebViewClosed();
    }
  }

  /**
   * Runs on the UI thread and returns if nothing is showing. It stops and blanks the page,
   * detaches the container, and destroys the WebView last, after it has left the view tree.
   */
  private static void hideWebViewInternal(Activity activity)
  {
    if (s_webView == null) return;
    s_webView.stopLoading();
    s_webView.loadUrl("about:blank");
    s_webView.clearHistory();
    ViewGroup root = activity.findViewById(android.R.id.content);
    if (s_containerView != null)
    {
      root.removeView(s_containerView);
      s_containerView = null;
    }
    s_webView.destroy();
    s_webView = null;
  }

  /**
   * Reports main-frame load and HTTP errors and SSL errors to Crashlytics, capped per page and per process.
   * SSL failures always cancel the load (no {@link SslErrorHandler#proceed()}).
   */
  public static final class ReportingWebViewClient extends WebViewClient
  {
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
      // Only main-frame failures are reported; failing images, scripts or frames are ignored.
      if (request == null || !request.isForMainFrame()) return;
      String msg = "onReceivedError code=" + error.getErrorCode() + " desc="
          + error.getDescription() + " url=" + safeUrl(request);
      if (request != null && request.isForMainFrame())
      {
        Throwable t = new WebViewNetError();
        // Load and HTTP errors share both counters, up to 4 per page and 8 per process, so a fifth
        // failure on one page is dropped even when the process total is only 4.
        if (s_reportedLoadErrors < 4 && s_loadReportsThisProcess < MAX_LOAD_ERROR_REPORTS_PER_PROCESS)
        {
          ++s_reportedLoadErrors;
          ++s_loadReportsThisProcess;
          DKCrashlyticsLogger.report("SimpleWebViewHelper.onReceivedError", msg, t);
        }
      }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                    WebResourceResponse errorResponse)
    {
      if (request == null || !request.isForMainFrame()) return;
      String msg = "onReceivedHttpError status=" + errorResponse.getStatusCode() + " "
          + errorResponse.getReasonPhrase() + " url=" + safeUrl(request);
      if (request != null && request.isForMainFrame())
      {
        Throwable t = new WebViewHttpError();
        if (s_reportedLoadErrors < 4 && s_loadReportsThisProcess < MAX_LOAD_ERROR_REPORTS_PER_PROCESS)
        {
          ++s_reportedLoadErrors;
          ++s_loadReportsThisProcess;
          DKCrashlyticsLogger.report("SimpleWebViewHelper.onReceivedHttpError", msg, t);
        }
      }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
      // Cancelling first stops the load whether or not a report is sent.
      handler.cancel();
      String msg = "onReceivedSslError primary=" + error.getPrimaryError() + " url="
          + safeUrl(error.getUrl());
      Throwable t = new WebViewSslError();
      // Up to 3 SSL reports per page and 6 per process.
      if (s_reportedSslErrors < 3 && s_sslReportsThisProcess < MAX_SSL_REPORTS_PER_PROCESS)
      {
        ++s_reportedSslErrors;
        ++s_sslReportsThisProcess;
        DKCrashlyticsLogger.report("SimpleWebViewHelper.onReceivedSslError", msg, t);
      }
    }
  }

  /**
   * These exception types are created only to carry a message and stack trace into a report; this
   * class never throws them.
   */
  public static class WebViewNetError extends Exception
  {
    private static final long serialVersionUID = 1L;

    public WebViewNetError()
    {
      super("WebView main-frame network error");
    }
  }

  public static class WebViewHttpError extends Exception
  {
    private static final long serialVersionUID = 1L;

    public WebViewHttpError()
    {
      super("WebView main-frame HTTP error");
    }
  }

  public static class WebViewSslError extends Exception
  {
    private static final long serialVersionUID = 1L;

    public WebViewSslError()
    {
      super("WebView SSL error");
    }
  }
}
