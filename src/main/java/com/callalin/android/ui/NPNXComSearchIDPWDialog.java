/*
 * Web dialog subclass that opens either the ID-search or the password-search flow, chosen by a
 * search type stored in its arguments along with the session JSON.
 */
package com.callalin.android.ui;

import android.app.Dialog;
import android.os.Bundle;

import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;

public class NPNXComSearchIDPWDialog extends NPNXComWebDialog {

    public static final int CODE_SEARCH_TYPE_ID = 0;
    public static final int CODE_SEARCH_TYPE_PW = 1;

    public static final String KEY_SEARCH_TYPE = "searchType";

    public static final String TAG = "NPNXComSearchIDPWDialog";

    private NPAuthListener resultListener;

    public static NPNXComSearchIDPWDialog newInstance(String session, int searchType){
        NPNXComSearchIDPWDialog dialog = new NPNXComSearchIDPWDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", R.style.ToyDialogTheme);
        bundle.putInt(KEY_SEARCH_TYPE, searchType);
        bundle.putString("session", session);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base dialog is built first, then the chosen init method runs.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // A missing type falls back to ID search; any value other than 0 or 1 runs neither init
        // method.
        int searchType = getArguments().getInt(KEY_SEARCH_TYPE, CODE_SEARCH_TYPE_ID);

        if(searchType == CODE_SEARCH_TYPE_ID){
            initSearchID();
        }else if(searchType == CODE_SEARCH_TYPE_PW){
            initSearchPW();
        }
        return dialog;
    }

    @Override
    public void setResultListener(NPAuthListener listener) {
        // Keeps its own reference and also passes the listener to the base class.
        resultListener = listener;
        super.setResultListener(listener);
    }

    @Override
    public String loadingMessage() {
        // The progress text comes from the progress_loading resource through getString rather than
        // NXLocalizedString.
        return getString(R.string.progress_loading);
    }
}
