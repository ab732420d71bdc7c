/*
 * Runs a full-screen dialog where the user enters an email address to ask for a password reset.
 * newInstance stores the email and a JSON session string in the fragment arguments. onCreate turns
 * that string into a session, and onCreateDialog wires the views and listeners. The Reset button
 * and the keyboard's Done action both call onResetPassword, which checks the address, shows a
 * loading dialog and sends an async reset request. On success it hands the email, the
 * re-serialized session and the same resultListener to the success dialog; on failure it shows a
 * toast. The close and back buttons report cancellation through resultListener, and a keyboard
 * detector hides the top area while the soft keyboard is up.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.email.NPEmailListener;
import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.mdev.android.view.NXEditText;
import kr.co.callalin.mdev.android.view.NXEditText.NPTextChangedListener;
import kr.co.callalin.mdev.android.view.NXSoftKeyboardDectectorView;
import kr.co.callalin.mdev.android.view.NXSoftKeyboardDectectorView.OnHiddenKeyboardListener;
import kr.co.callalin.mdev.android.view.NXSoftKeyboardDectectorView.OnShownKeyboardListener;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.api.request.NXToyEmailAccountResetPasswordRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.app.NXToyRequestFactory;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Acts as its own editor-action and text-change listener, so onEditorAction and onTextChanged
 * receive events from the email field once onCreateDialog registers this instance.
 */
public class NPEmailResetPasswordDialog extends NPDialogFragment implements TextView.OnEditorActionListener, NXEditText.NPTextChangedListener{

    public static final String KEY_SESSION = "session";
    public static final String KEY_EMAIL_ID= "emailId";
    public static final String TAG = "NPEmailResetPasswordDialog";

    private NXEditText emailInputEditText;
    private TextView resetPasswordButton;
    private TextView messageAreaTextView;
    private View midContainer;
    private NXToySession session;

    /**
     * Only the theme, the email and the session string go into the arguments; fields such as
     * resultListener must be set separately through setResultListener after construction.
     */
    public static NPEmailResetPasswordDialog newInstance(String emailId, String InitialSessionString) {
        NPEmailResetPasswordDialog dialog = new NPEmailResetPasswordDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putString(KEY_EMAIL_ID, emailId);
        args.putString(KEY_SESSION, InitialSessionString);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Created in onCreate, which runs before onCreateDialog in the DialogFragment lifecycle, so
     * the wrapper is ready when the labels are set.
     */
    private NPLocalizedStringWrapper stringWrapper;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        stringWrapper = new NPLocalizedStringWrapper(activity);
        softKeyboardDecectorView = new NXSoftKeyboardDectectorView(activity);
        progressDialog = new NPLoadingDialog(activity);
        // Parses the session string once here; the parsed object is later used for the reset
        // request and serialized again for the success dialog.
        setSession(getArguments().getString(KEY_SESSION));
    }

    private NXSoftKeyboardDectectorView softKeyboardDecectorView;
    View topContainer;
    /**
     * Both runnables toggle the top container and are posted with a 100 ms delay by the keyboard
     * callbacks; onDestroy removes any still pending.
     */
    Handler topLayoutHandler = new Handler();
    Runnable topLayoutShowRunnable = new Runnable(){
        @Override
        public void run() {
            topContainer.setVisibility(View.VISIBLE);
        }
    };
    Runnable topLayoutGoneRunnable = new Runnable(){
        @Override
        public void run() {
            topContainer.setVisibility(View.GONE);
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.reset_passwd);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // keeps only FLAG_FULLSCREEN and FLAG_LAYOUT_INSET_DECOR
        lp.flags &= 0x10400;

        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Prefills the field with the email passed to newInstance, which may be one returned from
        // the success dialog's back path.
        String email = getArguments().getString(KEY_EMAIL_ID);

        topContainer = dialog.findViewById(R.id.topContainer);
        midContainer = dialog.findViewById(R.id.midContainer);
        TextView titleTextView = (TextView) dialog.findViewById(R.id.title);
        messageAreaTextView = (TextView) dialog.findViewById(R.id.tvMessageArea);
        emailInputEditText = (NXEditText) dialog.findViewById(R.id.etEmailInput);
        resetPasswordButton = (TextView) dialog.findViewById(R.id.btResetPasswd);
        RelativeLayout backButton = (RelativeLayout) dialog.findViewById(R.id.backBtn);
        RelativeLayout closeButton = (RelativeLayout) dialog.findViewById(R.id.closeBtn);

        titleTextView.setText(stringWrapper.getString(R.string.np_email_reset_password_title));
        emailInputEditText.setHint(stringWrapper.getString(R.string.np_email_login_email_input_hint));
        emailInputEditText.setTextColorHint(Color.GRAY);
        // The text listener drives the enabled state of the Reset button and clears the warning
        // when the field is emptied.
        emailInputEditText.setListener(this);
        emailInputEditText.setEditorActionListener(this);
        // Done, not Next, so the keyboard action goes straight to onEditorAction and starts the
        // reset.
        int imeOption = EditorInfo.IME_ACTION_DONE |
                EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        emailInputEditText.setImeOption(imeOption);
        int inputType = InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        emailInputEditText.setInputType(inputType);
        emailInputEditText.setFocus();
        emailInputEditText.setText(email);

        resetPasswordButton.setText(stringWrapper.getString(R.string.np_btn_reset_password));
        messageAreaTextView.setVisibility(View.GONE);


        // hide the top container while the soft keyboard is shown
        dialog.addContentView(softKeyboardDecectorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        softKeyboardDecectorView.setOnShownKeyboard(new NXSoftKeyboardDectectorView.OnShownKeyboardListener() {
            @Override
            public void onShowSoftKeyboard() {
                // If the keyboard is shown and then hidden within 100 ms, both runnables stay
                // queued and run in posting order, so the container ends up visible.
                topLayoutHandler.postDelayed(topLayoutGoneRunnable, 100);
            }
        });
        softKeyboardDecectorView.setOnHiddenKeyboard(new NXSoftKeyboardDectectorView.OnHiddenKeyboardListener() {
            @Override
            public void onHiddenSoftKeyboard() {
                topLayoutHandler.postDelayed(topLayoutShowRunnable, 100);
            }
        });

        //이메일 입력 화면 resetPasswordButton 클릭시 이벤트 처리
        resetPasswordButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Activity activity = getActivity();
                        // onClick already runs on the UI thread, so runOnUiThread runs
                        // onResetPassword at once rather than deferring it.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onResetPassword();
                            }
                        });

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
                        Bundle resultBundle = new Bundle();

                        // Builds a cancel result with code 90201 and requestTag 4, serializes it
                        // as JSON under "toyresult", passes the code, text and bundle to the
                        // listener, and then dismisses the dialog.
                        NXToyResult toyResult = new NXToyResult(90201, "user cancel", "user cancel");
                        toyResult.requestTag = 4;
                        resultBundle.putString("toyresult", NXJsonUtil.toJsonString(toyResult));

                        resultListener.onComplete(toyResult.errorCode, toyResult.errorText, resultBundle);
                        NPEmailResetPasswordDialog.this.dismiss();
                    }
                }

        );



        return dialog;
    }

    @Override
    public void onBackPressed() {

        // Back is ignored while the loading dialog is up, so the user cannot leave while a reset
        // request is in flight; otherwise 90204 is reported with a null bundle before the default
        // back handling.
        if (progressDialog.isShowing()==false){

            resultListener.onComplete(90204, "user cancel(onClickBackButton)", null);

            super.onBackPressed();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause show and hide the containers and the detector together, so the
        // views are hidden while the dialog is not in the foreground.
        topContainer.setVisibility(View.VISIBLE);
        midContainer.setVisibility(View.VISIBLE);
        softKeyboardDecectorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        topContainer.setVisibility(View.GONE);
        midContainer.setVisibility(View.GONE);
        softKeyboardDecectorView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending show or hide runnables are removed so none runs on topContainer after the
        // fragment is destroyed.
        topLayoutHandler.removeCallbacks(topLayoutShowRunnable);
        topLayoutHandler.removeCallbacks(topLayoutGoneRunnable);
        topLayoutHandler = null;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = true;
        // Only IME_ACTION_DONE is consumed; any other action returns false so the editor's default
        // handling still applies.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onResetPassword();
        }
        else
            handled = false;
        return handled;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any non-empty text enables the button, even before the address is checked; an empty
        // field hides the warning and disables the button.
        if (s.length() > 0) {
            resetPasswordButton.setEnabled(true);
        }
        else{
            messageAreaTextView.setText("");
            messageAreaTextView.setVisibility(View.GONE);
            resetPasswordButton.setEnabled(false);
        }
    }

    NPEmailListener resultListener;
    public void setResultListener(NPEmailListener resultListener) {
        this.resultListener = resultListener;
    }

    NPLoadingDialog progressDialog;
    /**
     * Rejects addresses longer than 50 characters before the format check, so a 51-character
     * string counts as invalid without calling isValidEmail. Invalid input shows the format
     * warning and the form_fail background. Valid input clears the warning, shows the loading
     * dialog and sends the request.
     */
    final void onResetPassword() {
        String email;
        email = emailInputEditText.getText();

        boolean isValidEmail = (email.length() > 50) ? false : NXStringUtil.isValidEmail(email);
        if (isValidEmail) {
            messageAreaTextView.setText("");
            messageAreaTextView.setVisibility(View.GONE);
            progressDialog.show();
            // The factory builds the request from the stored session, and the result is cast to
            // the reset-password request type chosen by EmailAccountResetPassword.
            final NXToyEmailAccountResetPasswordRequest request = (NXToyEmailAccountResetPasswordRequest) NXToyRequestFactory.createRequest(NXToyRequestType.EmailAccountResetPassword, session);
            request.setUserID(email);

            // A final copy of the email so the anonymous callback can pass it to
            // moveToSuccessPage.
            final String text = email;
            request.setListener(new NXToyRequestListener() {
                @Override
                public void onComplete(NXToyResult result) {
                    // The loading dialog is dismissed on every completion; errorCode 0 counts as
                    // success, and any other code shows the server's errorText as a toast.
                    progressDialog.dismiss();
                    if(result.errorCode == 0){
                        moveToSuccessPage(text);
                    }else{
                        showToastMessage(result.errorText);
                    }
                }
            });
            request.execAsync();
        }
        else {
            messageAreaTextView.setText(stringWrapper.getString(R.string.np_email_reset_check_email_format_warning_msg));
            messageAreaTextView.setVisibility(View.VISIBLE);
            emailInputEditText.setBackgroundResource(R.drawable.form_fail);
        }

    }
    /**
     * Serializes the session with Gson, forwards the same listener, shows the success dialog and
     * then dismisses this one, so only the success page stays on screen.
     */
    final void moveToSuccessPage(String emailId) {
        Gson gson = new Gson();
        NPEmailResetPasswordSuccessDialog passwordSuccessDialog = NPEmailResetPasswordSuccessDialog.newInstance(emailId, gson.toJson(session, NXToySession.class));
        passwordSuccessDialog.setResultListener(resultListener);
        passwordSuccessDialog.show(getActivity().getFragmentManager(),"NPEmailResetPasswordSuccessDialog");
        dismiss();
    }

    final void showToastMessage(final String message){
        // Returns quietly when the fragment is no longer attached, and otherwise shows the toast
        // on the UI thread, whichever thread delivers the request result.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * When NXStringUtil.isNotNull accepts the string, it is parsed into an NXToySession; otherwise
     * a new empty session is used, so session is set either way.
     */
    private void setSession(String sessionJsonString) {
        if (NXStringUtil.isNotNull(sessionJsonString)) {
            session = NXJsonUtil.fromObject(sessionJsonString, NXToySession.class);
        }
        else {
            session = new NXToySession();
        }
    }
}
