/*
 * Shows the member information and terms web page for signup. newInstance stores the session
 * string, email and nickname in the arguments. onCreateDialog reads the email and nickname back
 * and hands them to initNXJoin once the base dialog is built. NPNXComSignUpSelectDialog creates it
 * after reading a Google account's name and email.
 */
package com.callalin.android.ui;

import android.app.Dialog;
import android.os.Bundle;

import com.callalin.npaccount.R;

/**
 * 회원정보 입력 및 회원약관동의 페이지를 Web View로 보여주는 클래스.
 */
public class NPNXComSignUpWebDialog extends NPNXComWebDialog {
    public static final String TAG = "NPNXComSignUpWebDialog";
    public static final String KEY_EMAIL_ID = "emailId";
    public static final String KEY_NICK_NAME = "nickName";

    public static NPNXComSignUpWebDialog newInstance(String strSession, String emailId, String nickname) {
        NPNXComSignUpWebDialog fragment = new NPNXComSignUpWebDialog();

        Bundle arguments = new Bundle();
        arguments.putInt("android:theme", R.style.ToyDialogTheme);
        arguments.putString("session", strSession);
        arguments.putString(KEY_EMAIL_ID, emailId);
        arguments.putString(KEY_NICK_NAME, nickname);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        String emailId = getArguments().getString(KEY_EMAIL_ID);
        String nickname = getArguments().getString(KEY_NICK_NAME);
        // Only the email and nickname are passed on here; the session stays in the arguments under
        // "session".
        initNXJoin(emailId, nickname);

        return dialog;
    }
}
