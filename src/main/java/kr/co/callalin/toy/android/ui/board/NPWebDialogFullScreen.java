/*
 * A full-screen web dialog on NPWebDialogBase that binds the commonweb layout, back button
 * included, and takes its URL from the fragment arguments. The three-argument factory can also set
 * the host activity's orientation for the dialog's lifetime, restoring the previous one in
 * onDestroy, and can name a callback scheme. A link starting with that scheme dismisses the dialog
 * instead of loading.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.util.NXStringUtil;

/**
 * 파라미터 없이 URL 만 받아서 무조건 Full screen 으로 띄운다.
 *
 */
public class NPWebDialogFullScreen extends NPWebDialogBase {

    public static final String TAG = "NPWebDialogFullScreen";
    private static final String KEY_ORIENTATION = "orientation";
    private static final String KEY_CALLBACK_SCHEME = "callbackScheme";

    private int orientation;
    private int orientationBefore;

    public static NPWebDialogFullScreen newInstance(String url) {
        NPWebDialogFullScreen frag = new NPWebDialogFullScreen();
        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        // Stored under KEY_URL, which getURL reads back.
        args.putString(KEY_URL, url);
        frag.setArguments(args);
        return frag;
    }

    /**
     * The activity takes the orientation (an ActivityInfo.SCREEN_ORIENTATION_ value; UNSPECIFIED
     * leaves it) while the page is open, and a link that starts with callbackScheme closes it.
     */
    public static NPWebDialogFullScreen newInstance(String url, int orientation, String callbackScheme) {
        // Builds on the one-argument factory so that the theme and URL are already in the bundle,
        // then adds to that same bundle.
        NPWebDialogFullScreen frag = newInstance(url);
        frag.getArguments().putInt(KEY_ORIENTATION, orientation);
        frag.getArguments().putString(KEY_CALLBACK_SCHEME, callbackScheme);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orientation = getArguments().getInt(KEY_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // The activity's current request is saved before any change, so that onDestroy can put it
        // back.
        orientationBefore = getActivity().getRequestedOrientation();
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            getActivity().setRequestedOrientation(orientation);
        }
    }

    @Override
    public void onDestroy() {
        // Restores only when onCreate changed the orientation.
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            getActivity().setRequestedOrientation(orientationBefore);
        }
        super.onDestroy();
    }

    @Override
    protected WebViewClient getWebViewClient() {
        final String callbackScheme = getArguments().getString(KEY_CALLBACK_SCHEME);
        return new NPWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (NXStringUtil.isNotNull(callbackScheme) && url.startsWith(callbackScheme)) {
                    dismiss();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }


    @Override
    public void initContent(Dialog dialog) {
        // Assigns all five view fields that the base class uses.
        dialog.setContentView(R.layout.commonweb); // 진입지점, 웹화면 연결하는 부분
        webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
        currentWebView = (WebView) dialog.findViewById(R.id.npcommon_webview);
        backButton = (Button) dialog.findViewById(R.id.btnBack);
        closeButton = (Button) dialog.findViewById(R.id.btnClose);
        progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);
    }

    @Override
    protected String getURL() {
        // Returns "" when no URL argument was given.
        return getArguments().getString(KEY_URL, "");
    }
}
