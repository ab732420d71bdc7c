/*
 * Exercises the web views the game drives: SimpleWebViewHelper's page overlay with its close
 * button, load and console error reporting by its WebViewClient and ChoicesWebChromeClient, and
 * ChoicesActivity's hidden HTML WebView with its JavaScript bridge and helper calls. Calls meant
 * for the game are read from GameNatives, and Crashlytics log lines from FirebaseCrashlytics.LOGS.
 * Steps that change views are followed by idling the main looper before the checks.
 */
package com.evdero.choices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameNatives.App.class, GameNatives.WebViews.class})
public class ChoicesWebViewTest {
    // Runs everything queued on the main looper without moving the clock.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageOverlayWithCloseButton() {
        ChoicesActivity activity = Robolectric.buildActivity(ChoicesActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        GameNatives.reset();
        // The container goes on top of the activity's content as its last child, and the URL is
        // loaded unchanged, query included.
        SimpleWebViewHelper.showWebViewURL("https://example.org/news?id=1", 8, 8, 44, 44);
        idle();
        assertTrue(SimpleWebViewHelper.isWebViewShowing());
        assertEquals(SimpleWebViewHelper.s_containerView, content.getChildAt(content.getChildCount() - 1));
        assertEquals("https://example.org/news?id=1", shadowOf(SimpleWebViewHelper.s_webView).getLastLoadedUrl());

        // The close button and the back key ask the game, which decides when to hide the page.
        SimpleWebViewHelper.s_containerView.getChildAt(1).performClick();
        activity.onBackPressed();
        // There are two entries, one from the button and one from the back key, while the overlay
        // stays and the activity keeps running.
        assertEquals(List.of("WebViewClosed ", "WebViewClosed "), GameNatives.calls);
        assertTrue(SimpleWebViewHelper.isWebViewShowing());
        assertFalse(activity.isFinishing());

        SimpleWebViewHelper.hideWebView();
        idle();
        assertFalse(SimpleWebViewHelper.isWebViewShowing());
        // Hiding removes the container, leaving the content view with its single original child.
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void loadErrorsAndConsoleErrorsAreReportedWithoutQueries() {
        GameNatives.reset();
        FirebaseCrashlytics.LOGS.clear();
        // Both counters are static and bound how many load errors get reported, so they are zeroed
        // to let the count below start fresh.
        SimpleWebViewHelper.s_reportedLoadErrors = 0;
        SimpleWebViewHelper.s_loadReportsThisProcess = 0;
        SimpleWebViewHelper.ReportingWebViewClient client = new SimpleWebViewHelper.ReportingWebViewClient();
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "host lookup"; }
        };
        // A failed sub-resource, not in the main frame, produces no report.
        client.onReceivedError(null, request("https://example.org/img.png", false), error);
        for (int i = 0; i < 5; i++) {
            // Five main-frame failures give four reports, so reporting stops after the fourth.
            client.onReceivedError(null, request("https://example.org/page?token=secret", true), error);
        }
        List<String> reports = GameNatives.of("ReportError");
        assertEquals(4, reports.size());
        // Report layout: source method, 0, the error code and description, and the URL cut to
        // scheme, host and path, followed by the WebViewNetError class name and message; the query
        // is not included.
        assertEquals("ReportError SimpleWebViewHelper.onReceivedError 0 onReceivedError code=-2 desc=host lookup"
                + " url=https://example.org/page: " + SimpleWebViewHelper.WebViewNetError.class.getName()
                + ": WebView main-frame network error", reports.get(0));

        // For a console ERROR, the log line drops the query and fragment from the URL in the
        // message and the query from the source, then appends the line number after a colon.
        new ChoicesWebChromeClient(2).onConsoleMessage(new ConsoleMessage("failed https://x.example/a?t=1#f",
                "https://x.example/app.js?v=2", 3, ConsoleMessage.MessageLevel.ERROR));
        assertEquals("[JS][ERROR] failed https://x.example/a @https://x.example/app.js:3",
                FirebaseCrashlytics.LOGS.get(FirebaseCrashlytics.LOGS.size() - 1));
    }

    @Test
    public void hiddenHtmlViewLoadsScrollsAndPostsToTheGame() {
        Intent launch = new Intent().putExtra("hide_web_view", true);
        ChoicesActivity activity = Robolectric.buildActivity(ChoicesActivity.class, launch).setup().get();
        GameNatives.reset();
        // The hide_web_view launch extra turns shouldHideWebView on.
        assertTrue(ChoicesActivity.shouldHideWebView());
        assertFalse(ChoicesActivity.isDebugWebViewEnabled());
        ChoicesActivity.initWebView();
        idle();
        WebView webView = activity.m_webView;
        // Hidden means INVISIBLE rather than GONE, so the view keeps its layout and can still load
        // and scroll, as the next steps show.
        assertEquals(View.INVISIBLE, webView.getVisibility());

        ChoicesActivity.loadHtmlToWebView("<p>Chapter 1</p>");
        idle();
        // HTML goes through loadDataWithBaseURL with the data passed as given.
        assertEquals("<p>Chapter 1</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        ChoicesActivity.scrollWebViewTo(120f);
        // The clock is advanced 50 ms before the final idle, so a delayed scroll task can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        idle();
        assertEquals(120, webView.getScrollY());

        ((ChoicesJsInterface) shadowOf(webView).getJavascriptInterface("Android")).postMessage("{\"tap\":1}");
        // postMessage on the interface registered as Android forwards the JSON string unchanged to
        // DomEvent.
        assertEquals(List.of("DomEvent {\"tap\":1}"), GameNatives.calls);
        JsResult alert = new JsResult(result -> { });
        // onJsAlert returns true, so the WebView shows no dialog of its own, and the alert is left
        // unconfirmed.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, "", "hi", alert));
        assertFalse(alert.getResult());
    }

    @Test
    public void activityHelpersForTheGame() {
        ChoicesActivity activity = Robolectric.buildActivity(ChoicesActivity.class).setup().get();
        assertFalse(ChoicesActivity.isDebugWebViewEnabled());
        ChoicesActivity.goToWifiSettings();
        // goToWifiSettings starts an activity with the Wi-Fi settings action.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        ChoicesActivity.finishActivity();
        // finishActivity moves the task to the back and starts no other activity.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // Builds a GET request with no headers, no redirect and no gesture; only the URL and the
    // main-frame flag vary between calls.
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
