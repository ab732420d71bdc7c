/*
 * Presents a full-screen dialog where the user sets a password to create an email account for an
 * address passed in at creation. The address and a JSON-encoded session arrive in the fragment
 * arguments: onCreate decodes the session, and onCreateDialog binds the views and handlers. The
 * sign-up button and the keyboard's done action both call onSignUp, which checks the password
 * length and sends an asynchronous sign-up request. Every outcome that closes the dialog (success,
 * some request errors, close, back) is reported to the NPEmailListener given to setResultListener,
 * so it must be set before the dialog is shown.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.email.NPEmailListener;
import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.mdev.android.view.NXCommmonButton;
import kr.co.callalin.mdev.android.view.NXEditText;
import kr.co.callalin.mdev.android.view.NXSoftKeyboardDectectorView;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.locale.NXLocale;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.api.request.NXToyEmailAccountSignUpRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.request.tools.platforminfo.NXToyPlatformInfo;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.app.NXToyRequestFactory;
import kr.co.callalin.toy.session.NXToySession;

public class NPEmailSignUpDialog extends NPDialogFragment implements NXEditText.NPTextChangedListener, TextView.OnEditorActionListener{
	public static final String KEY_EMAIL_ID = "emailId";
	public static final String TAG = "NPEmailSignUpDialog";
	public static final String KEY_SESSION = "session";
	/**
	 * Shown while the sign-up request is in flight; onBackPressed checks it so a back press during
	 * a request is ignored.
	 */
	NPLoadingDialog progressDialog;
	private NPLocalizedStringWrapper stringWrapper;
	private NXCommmonButton signUpButton;
	private NXEditText passwordInputEditText;
	private TextView messageAreaTextView;
	private NXSoftKeyboardDectectorView softKeyboardDecectorView;
	/**
	 * Decoded from the arguments in onCreate; it is passed to the request factory and, on success,
	 * serialized back to the listener.
	 */
	NXToySession session;
	/**
	 * Used without a null check by the close, back and request callbacks.
	 */
	NPEmailListener resultListener;
	View topContainer;

	/**
	 * The session is expected as a JSON string, or null/empty to start with a fresh session (see
	 * setSession).
	 */
	public static NPEmailSignUpDialog newInstance(String emailId, String session) {
		Bundle args = new Bundle();
		// Stores the theme resource in the arguments under the "android:theme" key.
		args.putInt("android:theme", R.style.ToyDialogTheme);
		args.putString(KEY_EMAIL_ID, emailId);
		args.putString(KEY_SESSION, session);

		NPEmailSignUpDialog newInstance = new NPEmailSignUpDialog();
		newInstance.setArguments(args);

		return newInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Activity activity = getActivity();
		stringWrapper = new NPLocalizedStringWrapper(activity);
		softKeyboardDecectorView = new NXSoftKeyboardDectectorView(activity);
		progressDialog = new NPLoadingDialog(activity);
		// Runs here rather than in onCreateDialog so the session exists before any request can be
		// built.
		setSession(getArguments().getString(KEY_SESSION));
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setContentView(R.layout.npemail_signup);

		LayoutParams lp = dialog.getWindow().getAttributes();
		// The AND keeps only the flag bits set in this mask and clears every other window flag the
		// base dialog had.
		lp.flags &= 0x10400;
		dialog.getWindow().setAttributes(lp);

		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		String emailId = getArguments().getString(KEY_EMAIL_ID);

		topContainer = dialog.findViewById(R.id.topContainer);
		TextView title = (TextView)dialog.findViewById(R.id.title);
		TextView tvEmail = (TextView)dialog.findViewById(R.id.tvEmail);
		passwordInputEditText = (NXEditText)dialog.findViewById(R.id.etPasswordInput);
		messageAreaTextView = (TextView)dialog.findViewById(R.id.tvMessageArea);
		signUpButton = (NXCommmonButton)dialog.findViewById(R.id.btSignUp);
		TextView tvTermsPolicy = (TextView)dialog.findViewById(R.id.tvTermsPolicy);
		ImageView emailBackBtn = (ImageView)dialog.findViewById(R.id.emailBackBtn);
		RelativeLayout backBtn = (RelativeLayout)dialog.findViewById(R.id.backBtn);
		RelativeLayout closeBtn = (RelativeLayout)dialog.findViewById(R.id.closeBtn);

		title.setText(stringWrapper.getString(R.string.np_email_sign_up_title));
		tvEmail.setText(emailId);
		passwordInputEditText.setHint(stringWrapper.getString(R.string.np_email_login_create_password_input_hint));
		passwordInputEditText.setTextColorHint(Color.GRAY);

		passwordInputEditText.setListener(this);
		passwordInputEditText.setEditorActionListener(this);
		passwordInputEditText.setImeOption(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		passwordInputEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInputEditText.setTransformationMethod();
		passwordInputEditText.setFocus();
		signUpButton.setText(stringWrapper.getString(R.string.np_btn_signup));
		tvTermsPolicy.setText(stringWrapper.getString(R.string.np_login_terms_and_policy));
		messageAreaTextView.setVisibility(View.GONE);

		// The detector is laid over the whole content so it can notice size changes caused by the
		// soft keyboard.
		dialog.addContentView(softKeyboardDecectorView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		softKeyboardDecectorView.setOnShownKeyboard(new NXSoftKeyboardDectectorView.OnShownKeyboardListener() {

			@Override
			public void onShowSoftKeyboard() {
				// The 100 ms delay lets the layout settle before the top container is hidden.
				topLayoutHandler.postDelayed(topLayoutGoneRunnable, 100);
			}
		});
		softKeyboardDecectorView.setOnHiddenKeyboard(new NXSoftKeyboardDectectorView.OnHiddenKeyboardListener() {

			@Override
			public void onHiddenSoftKeyboard() {
				// Same 100 ms delay, this time making the top container visible again.
				topLayoutHandler.postDelayed(topLayoutShowRunnable, 100);
			}
		});

		signUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSignUp();
			}
		});

		tvTermsPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTerms();
			}
		});

		emailBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				// Reports a cancel with code 90201 and request tag 4, serialized under "toyresult"
				// like the error results of onSignUp.
				NXToyResult result = new NXToyResult(90201, "user cancel", "user cancel");
                result.requestTag = 4;
				data.putString("toyresult", NXJsonUtil.toJsonString(result));
				resultListener.onComplete(result.errorCode, result.errorText, data);
				dismiss();
			}
		});


		return dialog;
	}

	@Override
	public void onBackPressed() {
		// While the progress dialog shows, back does nothing, so no cancel is reported for a
		// request that is still running and the dialog stays open.
		if(!progressDialog.isShowing()){
			// Back reports code 90204 with no data bundle, unlike the close button, which sends a
			// serialized result.
			resultListener.onComplete(90204, "user cancel(onClickBackButton)", null);
			super.onBackPressed();
		}	
	}

	// Shows or hides the top container shortly after the soft keyboard toggles
	Handler topLayoutHandler = new Handler();
	/**
	 * Both runnables read topContainer, which is only assigned in onCreateDialog.
	 */
	Runnable topLayoutShowRunnable = new Runnable() {

		@Override
		public void run() {
			topContainer.setVisibility(View.VISIBLE);
		}
	};
	Runnable topLayoutGoneRunnable = new Runnable() {

		@Override
		public void run() {
			topContainer.setVisibility(View.GONE);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending keyboard-driven visibility changes so they do not run after the fragment
		// is destroyed.
		topLayoutHandler.removeCallbacks(topLayoutShowRunnable);
		topLayoutHandler.removeCallbacks(topLayoutGoneRunnable);
		topLayoutHandler = null;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;

		switch(actionId){
		case EditorInfo.IME_ACTION_DONE:
			// Takes the same path as tapping the sign-up button.
			onSignUp();
			handled = true;
			break;
		}

		return handled;
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any input enables the button; clearing the field also hides any earlier warning and
		// disables the button again.
		if(s.length() > 0){
			signUpButton.setEnabled(true);
		}else{
			messageAreaTextView.setText("");
			messageAreaTextView.setVisibility(View.GONE);
			passwordInputEditText.setVisibility(View.VISIBLE);
			signUpButton.setEnabled(false);
		}
	}


	public void setResultListener(NPEmailListener resultListener) {
		this.resultListener = resultListener;
	}

	/**
	 * The password must have at least six characters: "abcde" (length 5) hits the warning branch,
	 * "abcdef" (length 6) sends the request.
	 */
	final void onSignUp() {
		String password = passwordInputEditText.getText();
		if(password.length() <= 5){
			messageAreaTextView.setText(stringWrapper.getString(R.string.np_email_login_password_length_warning_msg));
			messageAreaTextView.setVisibility(View.VISIBLE);
			// Marks the field with the failure background; the else branch restores the normal
			// one.
			passwordInputEditText.setBackgroundResource(R.drawable.form_fail);
		}else{
			String emailId = getArguments().getString(KEY_EMAIL_ID);
			messageAreaTextView.setText("");
			messageAreaTextView.setVisibility(View.GONE);
			passwordInputEditText.setBackgroundResource(R.drawable.form_nor);

			// Shown before the request starts, and dismissed first in the callback so it closes on
			// every result code.
			progressDialog.show();
            NXToyEmailAccountSignUpRequest request = (NXToyEmailAccountSignUpRequest)NXToyRequestFactory.createRequest(NXToyRequestType.EmailAccountSignUp, session);
			request.set(emailId, password);
			request.setListener(new NXToyRequestListener() {
				@Override
				public void onComplete(NXToyResult result) {
					progressDialog.dismiss();
					Bundle data = new Bundle();

					int errorCode = result.errorCode;
					String errorText = result.errorText;
					// Code 0 returns the session and result, and codes 1301, 1202 and 1201 return
					// only the result; all of these close the dialog. Any other code shows a toast
					// and leaves the dialog open so the user can try again.
					switch (errorCode) {
					case 0:
						// Serializes the session object that was used for the request.
						data.putString("toysession", NXJsonUtil.toJsonString(session));
						data.putString("toyresult", NXJsonUtil.toJsonString(result));
						resultListener.onComplete(errorCode, errorText, data);
						dismiss();
						break;

					case 1301:
					case 1202:
					case 1201:{
						data.putString("toyresult", NXJsonUtil.toJsonString(result));
						resultListener.onComplete(result.errorCode, result.errorText, data);
						dismiss();
					}	
					break;
					default:{
						showToastMessage(result.errorText);
					}

					break;
					}
				}
			});
			request.execAsync();
		}		
	}


	/**
	 * Opens the terms page in a web dialog, using a code from the app's manifest meta-data when
	 * one is set.
	 */
	final void showTerms() {
        String termsCode = null;
        try {
            PackageManager pm = getActivity().getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                termsCode = info.metaData.getString("NPUILoginEmailSignupTermsCode");
            }
        } catch (PackageManager.NameNotFoundException e) {}
        if (NXStringUtil.isNull(termsCode)) {
            // With no manifest value, a Japanese locale gives code "2" and any other locale gives
            // "3".
            if (NXToyPlatformInfo.getDefaultPlatformInfo().getLocale() == NXLocale.LOCALE.JA_JP) {
                termsCode = "2";
            } else {
                termsCode = "3";
            }
        }
        // For example, code "3" yields the page server URL followed by "/term/3".
        String termsURL = NXToyRequestType.getPageServerURL() + "/term/" + termsCode;

		NPEmailWebDialog dialog = NPEmailWebDialog.newInstance(termsURL);
		dialog.show(getActivity().getFragmentManager(), "NPEmailWebDialog");
	}

	final void showToastMessage(final String message){
		Activity activity = getActivity();
		// Returns without showing anything once the fragment is detached, since there is no
		// activity to show the toast on.
		if(activity == null) {
			return;
		}
		Runnable runnable = new Runnable() {
			public void run() {
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			}
		};
		// Posting through runOnUiThread lets this be called from any thread, such as the request
		// callback.
		activity.runOnUiThread(runnable);
	}

    private void setSession(String session) {
        // A null or empty string yields a new empty session instead of a parse attempt.
        if (NXStringUtil.isNotNull(session))
            this.session = NXJsonUtil.fromObject(session, NXToySession.class);
        else
            this.session = new NXToySession();
    }

}
