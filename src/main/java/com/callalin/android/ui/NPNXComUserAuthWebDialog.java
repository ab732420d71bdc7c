/*
 * Shows the user-authentication web view. newInstance stores the appcrypt value and the session
 * string in the arguments, and onCreateDialog builds the base dialog and then calls initNXAuth.
 */
package com.callalin.android.ui;

import android.app.Dialog;
import android.os.Bundle;

import com.callalin.npaccount.R;

/**
 *  유저인증을 수행하는 Web View를 보여주는 클래스.
 */
public class NPNXComUserAuthWebDialog extends NPNXComWebDialog {
    public static final String TAG = "NPNXComUserAuthWebDialog";

    public static NPNXComUserAuthWebDialog newInstance(String appcrypt, String strSession) {
        NPNXComUserAuthWebDialog fragment = new NPNXComUserAuthWebDialog();

        Bundle arguments = new Bundle();
        arguments.putInt("android:theme", R.style.ToyDialogTheme);
        arguments.putString("appcrypt", appcrypt);
        arguments.putString("session", strSession);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Unlike the signup dialogs, initNXAuth gets no parameters; the stored values stay in the
        // arguments.
        initNXAuth();

        return dialog;
    }
}
