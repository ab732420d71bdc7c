/*
 * Shows a full-screen web page for the group code given to newInstance, with the stored service
 * client id placed in the query. The page loads with the toy header map.
 */
package kr.co.callalin.toy.android.ui.board;

import android.os.Bundle;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;

public class NPShowTodayDialog extends NPWebDialogFullScreen {
    private static final String KEY_GROUP_CODE = "groupCode";
    public static final String TAG = "NPShowTodayDialog";
    private static final String baseUrl = "https://m.callalin.com/today?client_id=%s&gruopCode=%d";


    public static NPShowTodayDialog newInstance(int groupCode) {
        NPShowTodayDialog frag = new NPShowTodayDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putInt(KEY_GROUP_CODE, groupCode);
        frag.setArguments(args);


        return frag;
    }

    @Override
    public String getURL() {
        int groupCode = getArguments().getInt(KEY_GROUP_CODE, 0);
        // A null client id is treated as empty. When the id is missing, getURL returns an empty
        // string rather than a formatted address.
        String clientId = (NPCommonPrefCtl.getInstance().getServiceClientId() == null) ? "" : NPCommonPrefCtl.getInstance().getServiceClientId();

        String url = "";
        if (NXStringUtil.isNotNull(clientId))
            url = String.format(baseUrl, clientId, groupCode);
        return url;
    }


    @Override
    public void loadURL(String uri) {
        currentWebView.loadUrl(uri, getToyHeader());
    }
}
