/*
 * Shows a full-screen confirmation after a reset request has been sent, with the email formatted
 * into the sub message. The email and the session JSON string come unchanged from the arguments
 * and are passed on, together with resultListener, to whichever dialog comes next. The go-back and
 * close buttons both open NPEmailLoginDialog, while the back button reopens the reset dialog. Each
 * transition shows the new dialog before dismissing this one.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.email.NPEmailListener;
import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.mdev.android.view.NXCommmonButton;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;

public class NPEmailResetPasswordSuccessDialog extends NPDialogFragment {

    public static final String KEY_SESSION = "session";
    public static final String KEY_EMAIL_ID= "emailId";
    public static final String TAG = "NPEmailResetPasswordSuccessDialog";
    /**
     * Both fields are filled from the arguments in onCreateDialog and read later by the click
     * handlers and onBackPressed; session stays a JSON string and is never parsed here.
     */
    String emailId;
    String session;

    public static NPEmailResetPasswordSuccessDialog newInstance(String emailId, String InitialSessionString) {
        NPEmailResetPasswordSuccessDialog dialog = new NPEmailResetPasswordSuccessDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putString(KEY_EMAIL_ID, emailId);
        args.putString(KEY_SESSION, InitialSessionString);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.reset_passwd_success);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // keeps only FLAG_FULLSCREEN and FLAG_LAYOUT_INSET_DECOR
        lp.flags &= 0x10400;

        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        NPLocalizedStringWrapper stringWrapper = new NPLocalizedStringWrapper(getActivity());



        emailId = getArguments().getString(KEY_EMAIL_ID);
        session = getArguments().getString(KEY_SESSION);

        TextView titleTextView = (TextView) dialog.findViewById(R.id.title);
        TextView mainMessageTextView = (TextView) dialog.findViewById(R.id.tvMainMessage);
        TextView messageAreaTextView = (TextView) dialog.findViewById(R.id.tvMessageArea);

        NXCommmonButton goLoginButton = (NXCommmonButton) dialog.findViewById(R.id.btGoBack);
        RelativeLayout backButton = (RelativeLayout) dialog.findViewById(R.id.backBtn);
        RelativeLayout closeButton = (RelativeLayout) dialog.findViewById(R.id.closeBtn);

        titleTextView.setText(stringWrapper.getString(R.string.np_email_reset_password_title));
        mainMessageTextView.setText(stringWrapper.getString(R.string.np_email_reset_success_msg));
        // The localized sub-message is used as a String.format pattern with the email as its only
        // argument, so the resource is expected to hold one placeholder.
        messageAreaTextView.setText(String.format(stringWrapper.getString(R.string.np_email_reset_success_sub_msg), emailId));

        //로그인 화면 보기 버튼 클릭시 이벤트 처리
        goLoginButton.setText(stringWrapper.getString(R.string.np_btn_go_back));
        goLoginButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Passes 0, the email and the session string to the login dialog and
                        // forwards the listener, so the final result still reaches the original
                        // caller.
                        NPEmailLoginDialog easyDialog = NPEmailLoginDialog.newInstance(0,emailId, session);
                        easyDialog.setResultListener(resultListener);
                        easyDialog.show(getActivity().getFragmentManager(),"NPEmailLoginDialog");
                        NPEmailResetPasswordSuccessDialog.this.dismiss();

                    }
                }
        );

        //backBtn을 클릭시 이전 화면으로 뒤로 가기
        backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }
        );

        //이전 닫기 버튼을 클릭시 이벤트 처리
        closeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Close does the same as the go-back button and reports nothing to the
                        // listener, unlike the reset dialog's close, which sends a cancel result.
                        NPEmailLoginDialog easyDialog = NPEmailLoginDialog.newInstance(0,emailId, session);
                        easyDialog.setResultListener(resultListener);
                        easyDialog.show(getActivity().getFragmentManager(),"NPEmailLoginDialog");
                        NPEmailResetPasswordSuccessDialog.this.dismiss();
                    }
                }
        );

        return dialog;
    }

    @Override
    public void onBackPressed() {
        // Back reopens the reset dialog with the same email and session and does not call super,
        // so this handler never simply closes the flow.
        NPEmailResetPasswordDialog passwordDialog = NPEmailResetPasswordDialog.newInstance(emailId, session);
        passwordDialog.setResultListener(resultListener);
        passwordDialog.show(getActivity().getFragmentManager(),"NPEmailResetPasswordSuccessDialog");
        dismiss();
    }

    /**
     * Only forwarded to the next dialog and never called here, so it must be set before any button
     * is used for the chain to keep it.
     */
    NPEmailListener resultListener;
    public void setResultListener(NPEmailListener resultListener) {
        this.resultListener = resultListener;
    }


}
