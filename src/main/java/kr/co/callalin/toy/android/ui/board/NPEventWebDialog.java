/*
 * Opens an event page full screen, and every URL it loads carries session, locale and OS headers
 * built from the current account and session.
 */
package kr.co.callalin.toy.android.ui.board;

import android.os.Build;
import android.os.Bundle;

import com.callalin.npaccount.R;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.session.NXToySession;

public class NPEventWebDialog extends NPWebDialogFullScreen {
    public static final String TAG = "NPEventWebDialog";

    public static NPEventWebDialog newInstance(String url) {
        NPEventWebDialog dialog = new NPEventWebDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putString("url", url);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * 이벤트 웹뷰 요청에 붙는 토이 헤더
     */
    private Map<String, String> getEventToyExtraHeader() {
        Map<String, String> headers = new HashMap<String, String>();

        NPAccount account = NPAccount.getInstance();
        NXToySessionManager sessionManager = NXToySessionManager.getInstance(getActivity());
        NXToySession session = sessionManager.getSession();
        headers.put("x-toy-npsn", String.valueOf(session.getNpsn()));
        headers.put("x-toy-nptoken", session.getNptoken());
        headers.put("x-toy-npacode", session.getNpaCode());

        headers.put("x-toy-country", account.getCountry().getCountryCode());
        headers.put("x-toy-language", account.getLocale().getLocaleCode());
        headers.put("x-toy-os", "Android_" + Build.VERSION.RELEASE);

        return headers;
    }
    
    @Override
    protected void loadURL(String url) {
        // Replaces the inherited loading so that every page loaded through loadURL gets the event
        // headers.
        currentWebView.loadUrl(url, getEventToyExtraHeader());
    }

}
