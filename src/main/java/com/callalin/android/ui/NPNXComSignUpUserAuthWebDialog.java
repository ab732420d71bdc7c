/*
 * Shows a web dialog for user authentication during signup. newInstance stores the session string,
 * target url and post data in the arguments. onCreateDialog reads the url and post data back and
 * passes them to initNXJoinAuth once the base dialog is built.
 */
package com.callalin.android.ui;

import android.app.Dialog;
import android.os.Bundle;

import com.callalin.npaccount.R;

/**
 * 유저 인증을 수행하는 페이지를 보여주는 클래스입니다.
 */
public class NPNXComSignUpUserAuthWebDialog extends NPNXComWebDialog {
    public static final String TAG = "NPNXComSignUpUserAuthWebDialog";
    public static final String KEY_URL = "url";
    public static final String KEY_POST_DATA = "postData";

    public static NPNXComSignUpUserAuthWebDialog newInstance(String strSession,final String url, String postData) {
        NPNXComSignUpUserAuthWebDialog fragment = new NPNXComSignUpUserAuthWebDialog();

        Bundle arguments = new Bundle();
        arguments.putInt("android:theme", R.style.ToyDialogTheme);
        // The "session" key is written as a literal here, the same key the other web dialogs use
        // for the session string.
        arguments.putString("session", strSession);
        arguments.putString(KEY_URL, url);
        arguments.putString(KEY_POST_DATA, postData);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        String url = getArguments().getString(KEY_URL);
        String postData = getArguments().getString(KEY_POST_DATA);

        // Both values are forwarded as stored, so a null passed to newInstance reaches
        // initNXJoinAuth as null.
        initNXJoinAuth(url, postData);

        return dialog;
    }
}
