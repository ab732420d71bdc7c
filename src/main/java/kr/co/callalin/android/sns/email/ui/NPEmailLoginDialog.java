/*
 * Shows a full-screen dialog that asks for the password of a given email, then either logs in or
 * queries the npsn depending on the mode argument, and reports the outcome through an
 * NPEmailListener. newInstance packs mode, email and serialized session into the arguments;
 * onCreate rebuilds the session from them, and onCreateDialog wires the views, keyboard detection
 * and buttons. The login button or the keyboard Done action shows the loading dialog and starts an
 * async request. The request callback maps the error code to one of three outcomes: a listener
 * call followed by dismissal, an inline password message, or a toast. The forgot button replaces
 * this dialog with a reset-password dialog, and a new login dialog is created if the reset dialog
 * reports code 90204.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.email.NPEmailListener;
import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.mdev.android.view.NXCommmonButton;
import kr.co.callalin.mdev.android.view.NXEditText;
import kr.co.callalin.mdev.android.view.NXEditText.NPTextChangedListener;
import kr.co.callalin.mdev.android.view.NXSoftKeyboardDectectorView;
import kr.co.callalin.mdev.android.view.NXSoftKeyboardDectectorView.OnHiddenKeyboardListener;
import kr.co.callalin.mdev.android.view.NXSoftKeyboardDectectorView.OnShownKeyboardListener;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.stats.NPMapWrapper;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.api.request.NXToyGetNpsnRequest;
import kr.co.callalin.toy.api.request.NXToyLoginRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.app.NXToyRequestFactory;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Registers itself on the password field both as the editor action listener and as the text change
 * listener, so typing and the Done key are handled by the two overrides below.
 */
public class NPEmailLoginDialog extends NPDialogFragment implements TextView.OnEditorActionListener, NPTextChangedListener{
	
	/**
	 * Argument keys written by newInstance and read back in onCreate, onCreateDialog,
	 * onEditorAction, onLoginButtonClick and onResetPassword.
	 */
	public final static String KEY_LOGIN_MODE = "mode";
	public final static String KEY_EMAIL_ID = "emailId";
	public final static String KEY_SESSION = "session";
	
	/**
	 * Used as the fragment tag when onResetPassword shows a new login dialog.
	 */
	public final static String TAG = NPEmailLoginDialog.class.getSimpleName();
	
	/**
	 * Hidden at start; it becomes visible only for error code 1405 and is cleared and hidden again
	 * when the password field becomes empty.
	 */
	TextView messageAreaTextView;
	
	private NXEditText passwordInputEditText;
	private NXCommmonButton loginButton;
	private TextView forgotButton;
	
	/**
	 * Hidden 100 ms after the soft keyboard appears and shown again 100 ms after it hides.
	 */
	View topContainer;
	private View midContainer;
	
	//login result listener
	NPEmailListener resultListener;
	
	/**
	 * Added over the dialog content in onCreateDialog; its shown and hidden callbacks drive
	 * topContainer's visibility.
	 */
	private NXSoftKeyboardDectectorView softKeyboardDecectorView;
	/**
	 * Shown before each request and dismissed first in every request callback; onBackPressed does
	 * nothing while it is showing.
	 */
	NPLoadingDialog progressDialog;
	
	/**
	 * Passed to the request factory, and serialized with Gson into the result bundle under
	 * "toysession" on successful codes.
	 */
	NXToySession session;
	
	NPLocalizedStringWrapper stringWrapper;
	
	/**
	 * @param loginMode 0 to log in, any other value to query the npsn
	 * @param emailId email shown and used for the request
	 * @param sessionJson serialized session, may be empty
	 */
	public static NPEmailLoginDialog newInstance(int loginMode, String emailId, String sessionJson){
		NPEmailLoginDialog emailLoginDialog = new NPEmailLoginDialog();
		
		Bundle args = new Bundle();
		// The theme style travels in the same arguments bundle, under the "android:theme" key,
		// next to the three values this class reads itself.
		args.putInt("android:theme", R.style.ToyDialogTheme);
		args.putInt(KEY_LOGIN_MODE, loginMode);
		args.putString(KEY_EMAIL_ID, emailId);
		args.putString(KEY_SESSION, sessionJson);
		emailLoginDialog.setArguments(args);
		
		return emailLoginDialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Activity activity = getActivity();
		
		stringWrapper = new NPLocalizedStringWrapper(activity);
		
		softKeyboardDecectorView = new NXSoftKeyboardDectectorView(activity);
		progressDialog = new NPLoadingDialog(activity);
		
		String sessionString = getArguments().getString(KEY_SESSION);
		
		// An empty or null session string yields a new NXToySession, so later requests always
		// receive a non-null session.
		setSession(sessionString);
	}
	
	/**
	 * Created when the fragment is constructed; onDestroy removes both runnables from it before
	 * dropping the reference.
	 */
	Handler topLayoutHandler = new Handler();
	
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
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		dialog.setContentView(R.layout.npemail_login);
		
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		
		// The bitwise AND keeps only the bits of the existing window flags that are also set in
		// the mask, clearing every other flag.
		params.flags &= 0x10400;
		dialog.getWindow().setAttributes(params);
		
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		
		Bundle arguments = getArguments();
		
		final String emailId = arguments.getString(KEY_EMAIL_ID);
		
		topContainer = dialog.findViewById(R.id.topContainer);
		midContainer = dialog.findViewById(R.id.midContainer);
		
		TextView titleTextView = (TextView) dialog.findViewById(R.id.title);
		TextView emailTextView = (TextView) dialog.findViewById(R.id.tvEmail);
		
		messageAreaTextView = (TextView) dialog.findViewById(R.id.tvMessageArea);
		passwordInputEditText = (NXEditText) dialog.findViewById(R.id.etPasswordInput);
		
		forgotButton = (TextView) dialog.findViewById(R.id.forgot_btn);
		loginButton = (NXCommmonButton) dialog.findViewById(R.id.btLogin);
		
		ImageView emailBackBtn = (ImageView) dialog.findViewById(R.id.emailBackBtn);
		RelativeLayout backBtn = (RelativeLayout) dialog.findViewById(R.id.backBtn);
		RelativeLayout closeBtn = (RelativeLayout) dialog.findViewById(R.id.closeBtn);

		titleTextView.setText(stringWrapper.getString(R.string.np_email_login_title));
		emailTextView.setText(emailId);
		
		forgotButton.setText(stringWrapper.getString(R.string.np_btn_forgot));
		loginButton.setText(stringWrapper.getString(R.string.np_btn_login));
		
		// Login stays disabled until onTextChanged sees at least one character.
		loginButton.setEnabled(false);
		messageAreaTextView.setVisibility(View.GONE);

		passwordInputEditText.setHint(stringWrapper.getString(R.string.np_email_login_password_input_hint));
		passwordInputEditText.setTextColorHint(Color.GRAY);
		passwordInputEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInputEditText.setTransformationMethod();
		passwordInputEditText.setListener(this);
		
		passwordInputEditText.setEditorActionListener(this);
		
		// IME_ACTION_DONE makes the keyboard's action key reach onEditorAction; the flag is OR-ed
		// in alongside it.
		passwordInputEditText.setImeOption(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		
		dialog.addContentView(softKeyboardDecectorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		softKeyboardDecectorView.setOnShownKeyboard(new OnShownKeyboardListener() {
			@Override
			public void onShowSoftKeyboard() {
				// The visibility change is posted with a 100 ms delay instead of being applied
				// inside the keyboard callback.
				topLayoutHandler.postDelayed(topLayoutGoneRunnable, 100);
			}
		});
		
		softKeyboardDecectorView.setOnHiddenKeyboard(new OnHiddenKeyboardListener() {
			@Override
			public void onHiddenSoftKeyboard() {
				topLayoutHandler.postDelayed(topLayoutShowRunnable, 100);
			}
		});
		
		forgotButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// Leaving for the reset flow dismisses this dialog; see onResetPassword.
						onResetPassword(emailId);
					}
				});
			}
		});
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// Uses the email captured from the arguments, the same value
						// onEditorAction reads.
						onLoginButtonClick(emailId);
					}
				});
			}
		});
		
		emailBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both back controls go through onBackPressed, so they are ignored while a request
				// is loading and report 90204 otherwise.
				onBackPressed();
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				// Closing reports code 90201 with requestTag 4. The serialized result is stored
				// under "toyresult", and no "toysession" entry is added.
				NXToyResult result = new NXToyResult(90201, "user cancel", "user cancel");
				result.requestTag = 4;
				
				bundle.putString("toyresult", NXJsonUtil.toJsonString(result));
				
				resultListener.onComplete(result.errorCode, result.errorText, bundle);
				dismiss();
			}
		});

		return dialog;
	}
	
	@Override
	public void onBackPressed() {
		// Only when no request is in progress is cancellation reported, with code 90204 and a null
		// bundle, before the fragment's own back handling runs.
		if(progressDialog.isShowing() == false) {
			resultListener.onComplete(90204, "user cancel(onClickBackButton)", null);
			super.onBackPressed();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// onResume and onPause toggle the same three views in opposite directions, so the layout
		// is hidden whenever the dialog is paused.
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
		
		// Removing pending runnables prevents a delayed visibility change from reaching
		// topContainer after destruction.
		topLayoutHandler.removeCallbacks(topLayoutShowRunnable);
		topLayoutHandler.removeCallbacks(topLayoutGoneRunnable);
		topLayoutHandler = null;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Done starts a request only while the button is enabled, that is when the password is
		// non-empty; otherwise false is returned so the key gets its default handling.
		if (actionId == EditorInfo.IME_ACTION_DONE && loginButton.isEnabled()) {
			onLoginButtonClick(getArguments().getString(KEY_EMAIL_ID));
			handled = true;
		}
		
		return handled;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// For example, typing "a" hides the forgot link and enables login, and deleting it back to
		// length 0 restores the link, disables login and clears any inline message.
		if(s.length() > 0) {
			forgotButton.setVisibility(View.INVISIBLE);
			loginButton.setEnabled(true);
		} else {
			messageAreaTextView.setText("");
			messageAreaTextView.setVisibility(View.GONE);
			
			forgotButton.setVisibility(View.VISIBLE);
			loginButton.setEnabled(false);
		}
	}
	
	public void setResultListener(NPEmailListener resultListener) {
		this.resultListener = resultListener;
	}
	
	/**
	 * Reached from both the button click and the Done action. The work is posted to the UI thread,
	 * where the loading dialog is shown before the request starts.
	 */
	final void onLoginButtonClick(final String emailId) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int mode = getArguments().getInt(KEY_LOGIN_MODE);
				
				progressDialog.show();
				
				// Mode 0 logs in; any other value queries the npsn with the same email and
				// password.
				if(mode == 0) {
					onLogin(emailId);
				} else {
					queryNpsn(emailId);
				}
			};
		});
	}
	
	final void onLogin(String emailId) {
		// Login type 4 selects the request type here and is also passed to set.
		NXToyLoginRequest loginRequest = (NXToyLoginRequest)NXToyRequestFactory.createRequest(NXToyRequestType.getTypeFromLoginType(4), session);
		loginRequest.set(emailId, passwordInputEditText.getText(), 4, NPMapWrapper.base64JSONClientMetadata());
		loginRequest.setListener(new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				progressDialog.dismiss();
				
				Bundle bundle = new Bundle();
				bundle.putString("toyresult", NXJsonUtil.toJsonString(result));
				
				// Codes 0, 1202 and 1301 return the session with the result; 1201 returns the
				// result only. 1405 shows an inline message and keeps the dialog open. Any other
				// code shows a toast with the error text and also leaves the dialog open for
				// another try.
				switch(result.errorCode) {
				case 0:
				case 1202:
				case 1301:
					bundle.putString("toysession", new Gson().toJson(session, NXToySession.class));
					resultListener.onComplete(result.errorCode, result.errorText, bundle);
					
					dismiss();
					break;
				case 1201:
					resultListener.onComplete(result.errorCode, result.errorText, bundle);
					
					dismiss();
					break;
				case 1405:
					// A detached fragment has no activity, so the inline message is skipped.
					if(getActivity() == null) {
						break;
					}
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							messageAreaTextView.setText(stringWrapper.getString(R.string.np_email_login_check_password_msg));
							messageAreaTextView.setVisibility(View.VISIBLE);
						}
					});
					break;
				default:
					showToastMessage(result.errorText);
					break;
				}
			}
		});

		loginRequest.execAsync();
	}
	
	final void queryNpsn(String emailId) {
		// Uses the same session and password field as onLogin, but only code 0 adds the session
		// and 1203 returns the result alone.
		NXToyGetNpsnRequest getNpsnRequest = (NXToyGetNpsnRequest)NXToyRequestFactory.createRequest(NXToyRequestType.GetNpsnWithEmail, session);
		getNpsnRequest.set(emailId, passwordInputEditText.getText(), 4);
		getNpsnRequest.setListener(new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				progressDialog.dismiss();
				
				Bundle bundle = new Bundle();
				bundle.putString("toyresult", NXJsonUtil.toJsonString(result));
				
				switch(result.errorCode) {
				case 0:
					bundle.putString("toysession", new Gson().toJson(session, NXToySession.class));
					resultListener.onComplete(result.errorCode, result.errorText, bundle);
					
					dismiss();
					break;
				case 1203:
					resultListener.onComplete(result.errorCode, result.errorText, bundle);
					
					dismiss();
					break;
				case 1405:
					if(getActivity() == null) {
						break;
					}
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							messageAreaTextView.setText(stringWrapper.getString(R.string.np_email_login_check_password_msg));
							messageAreaTextView.setVisibility(View.VISIBLE);
						}
					});
					break;
				default:
					showToastMessage(result.errorText);
					break;
				}
			}
		});
		
		getNpsnRequest.execAsync();
	}
	
	final void onResetPassword(final String emailId) {
		// The session is serialized once and used both by the reset dialog and by any login dialog
		// recreated below.
		final String sessionString = new Gson().toJson(session);
		final Activity activity = getActivity();
		final NPEmailResetPasswordDialog dialog = NPEmailResetPasswordDialog.newInstance(emailId, sessionString);

		dialog.setResultListener(new NPEmailListener() {
			@Override
			public void onComplete(int errorCode, String errorText, Bundle data) {
				// Code 90204 from the reset dialog starts a new login dialog with this dialog's
				// mode, email, session and listener. It uses the activity captured before this
				// dialog was dismissed.
				if(errorCode == 90204) {
					NPEmailLoginDialog emailDialog = NPEmailLoginDialog.newInstance(getArguments().getInt(KEY_LOGIN_MODE), emailId, sessionString);
					emailDialog.setResultListener(resultListener);
					emailDialog.show(activity.getFragmentManager(), NPEmailLoginDialog.TAG);
				} else {
					// A null bundle from the reset dialog is replaced by one holding a result with
					// tag 4, so the listener always receives "toyresult".
					if(data == null) {
						NXToyResult result = new NXToyResult(errorCode, errorText, errorText, 4);
						
						data = new Bundle();
						data.putString("toyresult", NXJsonUtil.toJsonString(result));
					}
					
					if(resultListener != null) {
						resultListener.onComplete(errorCode, errorText, data);
					}
				}
			}
		});
		
		dialog.show(activity.getFragmentManager(), "NPEmailResetPasswordDialog");
		// The reset dialog is shown before this one is dismissed, so one of the two is on screen
		// throughout.
		dismiss();
	}
	
	final void showToastMessage(final String message) {
		// The toast is posted to the UI thread and uses the activity current when it is posted.
		final Activity activity = getActivity();
		// Without an attached activity the message is dropped silently.
		if(activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	private void setSession(String sessionString) {
		// A present string is parsed as JSON into NXToySession; otherwise a new session is used.
		if(NXStringUtil.isNotNull(sessionString)) {
			session = NXJsonUtil.fromObject(sessionString, NXToySession.class);
		} else {
			session = new NXToySession();
		}
	}
}
