/*
 * Opens a titled web dialog at a URL given by the caller, with the device model, OS release and
 * question answers from a JSON argument appended. initUrl builds the full URL once in onCreate and
 * stores it, and getURL returns that stored value.
 */
package kr.co.callalin.toy.android.ui.board;

import android.os.Build;
import android.os.Bundle;

import com.google.gson.Gson;
import com.callalin.npaccount.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.util.NXStringUtil;

public class NPNCSDialog extends NPWebDialogTitleBar {
    public static final String TAG = "NPNCSDialog";
    private static final String KEY_EXTRA_DATA = "jsonParams";

    private String url;

    /**
     * jsonParams is expected to be a JSON object whose "questionInfos" entry is a list of strings.
     */
    public static NPNCSDialog newInstance(String title, String url, String jsonParams) {
        NPNCSDialog csDialog = new NPNCSDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putString("title", title);
        args.putString("url", url);
        args.putString(KEY_EXTRA_DATA, jsonParams);
        csDialog.setArguments(args);
        return csDialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getURL returns only the url built here, so this must run before the page is requested.
        initUrl();
    }

    public void initUrl() {
        String jsonParams = getArguments().getString(KEY_EXTRA_DATA);
        StringBuilder builder = new StringBuilder();
        builder.append(getArguments().getString("url", ""));
        // Without params the URL is the base unchanged, with no P1 or P2 added.
        if (NXStringUtil.isNotNull(jsonParams)) {
            Gson gson = new Gson();
            Map<String, List<String>> result = gson.fromJson(jsonParams, Map.class);
            List<String> info = result.get("questionInfos");
            // Parameters start with "&" rather than "?", so they extend a query string already
            // present in the base URL.
            builder.append("&P1=").append(Build.MODEL);
            builder.append("&P2=").append("Android+").append("OS").append(Build.VERSION.RELEASE);
            // If "questionInfos" is absent, only P1 and P2 are added.
            if (info != null) {
                for (int i = 0; i < info.size(); i++) {
                    // Numbering starts at P3; for example, two entries "a b" and "c" give
                    // &P3=a+b&P4=c, since URLEncoder turns spaces into "+".
                    builder.append("&").append("P").append(i + 3).append("=");
                    try {
                        builder.append(URLEncoder.encode(info.get(i), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        url = builder.toString();
    }

    @Override
    public String getURL() {
        return url;
    }
}
