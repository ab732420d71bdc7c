package kr.co.callalin.toy.android.ui.board;

import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.callalin.npaccount.R;

/**
 * 파라미터 없이 URL 만 받아서 무조건 Full screen 으로 띄운다.
 *
 */
public class NPWebDialogFullScreen extends NPWebDialogBase {

    public static final String TAG = "NPWebDialogFullScreen";

    public static NPWebDialogFullScreen newInstance(String url) {
        NPWebDialogFullScreen frag = new NPWebDialogFullScreen();
        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putString(KEY_URL, url);
        frag.setArguments(args);
        return frag;
    }


    @Override
    public void initContent(Dialog dialog) {
        dialog.setContentView(R.layout.commonweb); // 진입지점, 웹화면 연결하는 부분
        webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
        currentWebView = (WebView) dialog.findViewById(R.id.npcommon_webview);
        backButton = (Button) dialog.findViewById(R.id.btnBack);
        closeButton = (Button) dialog.findViewById(R.id.btnClose);
        progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);
    }

    @Override
    protected String getURL() {
        return getArguments().getString(KEY_URL, "");
    }
}
