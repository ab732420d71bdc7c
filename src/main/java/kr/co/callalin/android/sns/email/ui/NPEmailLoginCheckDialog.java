/*
 * Shows a full-screen dialog where the user types an e-mail address, checks its format locally,
 * and asks the server whether an account is registered under it. onCreate restores the session
 * from a JSON string in the fragment arguments, onCreateDialog builds and wires the views, and
 * onContinue sends the asynchronous check. The check's callback passes the code, text,
 * registration flag and address to the result listener, then dismisses the dialog. Back and close
 * report a cancel code instead. A keyboard detector view hides the top container shortly after the
 * soft keyboard appears and shows it after it hides, through posted runnables that onDestroy
 * removes.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.callalin.npaccount.R;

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
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.api.request.NXToyCheckEmailAccountRegisteredRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyCheckEmailAccountRegisteredResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.app.NXToyRequestFactory;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Listens to its own edit text for text changes and the IME Done action, so typing enables or
 * disables the continue button and Done acts like pressing it.
 */
public class NPEmailLoginCheckDialog extends NPDialogFragment implements OnEditorActionListener, NPTextChangedListener
{
	public static final String	TAG					= "NPEmailLoginCheckDialog";
	/**
	 * Argument key for the session JSON string written by newInstance and read in onCreate.
	 */
	public static final String	KEY_SESSION			= "session";

	private NPLocalizedStringWrapper		stringWrapper;
	NXEditText				emailIdInputEditText;

	private View			midContainer;
	private TextView		messageAreaTextView;
	private NXCommmonButton	continueButton;

	/**
	 * Handler for the two IME runnables; onDestroy removes their callbacks and then drops it.
	 */
	private Handler			handler				= new Handler();

	/**
	 * Prefilled address set through setEmailId; it only reaches the field, and enables the
	 * continue button, if set before onCreateDialog runs.
	 */
	private String			emailId;

	/**
	 * Session parsed from the arguments, or an empty session when none was passed; onContinue
	 * hands it to the request factory.
	 */
	private NXToySession	session;

	NPLoadingDialog		progressDialog;
	NXPEmailLoginCheckListener	resultListener;

	private NXSoftKeyboardDectectorView	softKeyboardDecectorView;

	/**
	 * Packs the theme resource and the session string into the arguments so both survive fragment
	 * recreation; a null session string leads to a fresh NXToySession in setSession.
	 */
	public static NPEmailLoginCheckDialog newInstance(String session)
	{
		NPEmailLoginCheckDialog fragment = new NPEmailLoginCheckDialog();
		Bundle arg = new Bundle();
		arg.putInt("android:theme", R.style.ToyDialogTheme);
		arg.putString(KEY_SESSION, session);
		fragment.setArguments(arg);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Activity activity = getActivity();

		// onCreateDialog reads these objects, so they must be created here first.
		stringWrapper = new NPLocalizedStringWrapper(activity);

		softKeyboardDecectorView = new NXSoftKeyboardDectectorView(activity);
		progressDialog = new NPLoadingDialog(activity);

		Bundle arg = getArguments();
		// Assumes arguments exist, which holds when the fragment comes from newInstance.
		setSession(arg.getString(KEY_SESSION));
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setContentView(R.layout.nplogin_email_check);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// ANDing keeps only the inset-decor and fullscreen bits that are already set and clears
		// every other window flag.
		lp.flags &= (WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.getWindow().setAttributes(lp);

		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		topContainer = dialog.findViewById(R.id.topContainer);
		midContainer = dialog.findViewById(R.id.midContainer);

		TextView titleTextView = (TextView) dialog.findViewById(R.id.title);
		messageAreaTextView = (TextView) dialog.findViewById(R.id.tvMessageArea);

		emailIdInputEditText = (NXEditText) dialog.findViewById(R.id.etEmailInput);

		continueButton = (NXCommmonButton) dialog.findViewById(R.id.btContinue);

		RelativeLayout backButtonLayout = (RelativeLayout) dialog.findViewById(R.id.backBtn);
		RelativeLayout closeButtonLayout = (RelativeLayout) dialog.findViewById(R.id.closeBtn);

		titleTextView.setText(stringWrapper.getString(R.string.np_email_login_title));
		// The warning area stays hidden until onContinue rejects an address.
		messageAreaTextView.setVisibility(View.GONE);

		emailIdInputEditText.setTextColorHint(Color.GRAY);
		emailIdInputEditText.setListener(this);
		emailIdInputEditText.setEditorActionListener(this);
		// No extract UI keeps the input inline in landscape, and the Done action routes into
		// onEditorAction.
		emailIdInputEditText.setImeOption(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		emailIdInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		
		emailIdInputEditText.setHint(stringWrapper.getString(R.string.np_email_login_email_input_hint));
		emailIdInputEditText.setFocus();

		continueButton.setText(stringWrapper.getString(R.string.np_btn_continue));
		// Disabled until text is entered; onTextChanged toggles it from here on.
		continueButton.setEnabled(false);

		if (NXStringUtil.isNotNull(emailId))
		{
			emailIdInputEditText.setText(emailId);
			continueButton.setEnabled(true);
		}

		// The detector covers the whole content so it can notice layout changes caused by the
		// keyboard.
		dialog.addContentView(softKeyboardDecectorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		softKeyboardDecectorView.setOnShownKeyboard(new OnShownKeyboardListener()
		{
			@Override
			public void onShowSoftKeyboard()
			{
				// Hides the top area about 100 ms after the keyboard appears, leaving more room
				// for the form.
				topLayoutHandler.postDelayed(topLayoutGoneRunnable, 100);
			}
		});
		softKeyboardDecectorView.setOnHiddenKeyboard(new OnHiddenKeyboardListener()
		{
			@Override
			public void onHiddenSoftKeyboard()
			{
				topLayoutHandler.postDelayed(topLayoutShowRunnable, 100);
			}
		});

		continueButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View vw)
			{
				onContinue();
			}
		});

		// Back and close both go through the same cancel path.
		backButtonLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View vw)
			{
				onBackPressed();
			}
		});

		closeButtonLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View vw)
			{
				onBackPressed();
			}
		});

		return dialog;
	}

	@Override
	public void onBackPressed()
	{
		// Reports cancellation with code 90201, isRegistered false and an empty address before the
		// dialog closes.
		if (null != resultListener)
		{
			Bundle result = new Bundle();
			result.putString("toyresult", NXJsonUtil.toJsonString(new NXToyResult(90201, "user canceled", "")));

			resultListener.onComplete(90201, "user cancel", false,"");
		}

		super.onBackPressed();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Shows again what onPause hid.
		topContainer.setVisibility(View.VISIBLE);
		midContainer.setVisibility(View.VISIBLE);
		softKeyboardDecectorView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		topContainer.setVisibility(View.GONE);
		midContainer.setVisibility(View.GONE);
		softKeyboardDecectorView.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Pending runnables are removed so none touches views after the fragment is destroyed.
		handler.removeCallbacks(hideImeRunnable);
		handler.removeCallbacks(showImeRunnable);
		handler = null;

		topLayoutHandler.removeCallbacks(topLayoutShowRunnable);
		topLayoutHandler.removeCallbacks(topLayoutGoneRunnable);
		topLayoutHandler = null;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		boolean handled = false;
		// Only Done is consumed; other actions return false so default handling continues.
		if (actionId == EditorInfo.IME_ACTION_DONE)
		{
			onContinue();
			handled = true;
		}
		return handled;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Any non-empty text enables the button; clearing the field also hides the warning and
		// restores the normal background left by a failed check.
		if(s.length()>0) 
		{
			continueButton.setEnabled(true);
		}
		else {
			messageAreaTextView.setVisibility(View.GONE);
		
			continueButton.setEnabled(false);
			emailIdInputEditText.setBackgroundResource(R.drawable.form_nor);
		}
	}

	public void setResultListener(NXPEmailLoginCheckListener resultListener)
	{
		this.resultListener = resultListener;
	}

	public void setEmailId(String emailId)
	{
		this.emailId = emailId;
	}

	final void onContinue()
	{
		String email = emailIdInputEditText.getText();

		// at most 50 characters and a valid e-mail format
		boolean isValidEmail = email.length() <= 50;
		// Length is checked first, so the format check runs only on addresses of 50 characters or
		// fewer; a 51-character address goes straight to the warning branch.
		if (isValidEmail)
		{
			isValidEmail = NXStringUtil.isValidEmail(email);
		}
		if (isValidEmail)
		{
			// The loading dialog stays up until the request callback dismisses it.
			progressDialog.show();

			// The factory returns a general request type, so the cast relies on
			// CheckEmailAccountRegistered producing this class.
			NXToyCheckEmailAccountRegisteredRequest request = (NXToyCheckEmailAccountRegisteredRequest) NXToyRequestFactory.createRequest(NXToyRequestType.CheckEmailAccountRegistered, session);
			request.setUserID(email);
			request.setListener(new NXToyRequestListener()
			{
				@Override
				public void onComplete(NXToyResult nxToyResult)
				{
					progressDialog.dismiss();

					// Only error code 0 carries a result; any other code shows the server's error
					// text as a toast and leaves the dialog open for another try.
					if (nxToyResult.errorCode == 0)
					{
						NXToyCheckEmailAccountRegisteredResult result = (NXToyCheckEmailAccountRegisteredResult) nxToyResult;
						boolean isRegistered = false;
						// The flag is an integer: only 1 counts as registered, so 0 or any other
						// value reports false.
						if (1 == result.result.isRegistered)
							isRegistered = true;

						if (null != resultListener)
							resultListener.onComplete(result.errorCode, result.errorText, isRegistered,email);
						// The listener is told before the dialog closes.
						dismiss();
					}
					else
					{
						showToastMessage(nxToyResult.errorText);
					}
				}
			});
			// Runs in the background; the listener above receives the outcome.
			request.execAsync();
		}
		else
		{
			// Rejected addresses show the format warning and the failure background; emptying the
			// field resets both through onTextChanged.
			messageAreaTextView.setText(stringWrapper.getString(R.string.np_email_login_check_email_format_warning_msg));
			messageAreaTextView.setVisibility(View.VISIBLE);
			emailIdInputEditText.setBackgroundResource(R.drawable.form_fail);
		}
	}

	/**
	 * Top area toggled by the keyboard runnables below and by onPause and onResume.
	 */
	View			topContainer;
	Handler			topLayoutHandler	= new Handler();

	/**
	 * Posted 100 ms after the keyboard hides; the runnable that runs last decides whether the top
	 * area ends up visible.
	 */
	Runnable		topLayoutShowRunnable	= new Runnable()
	{
		@Override
		public void run()
		{
			topContainer.setVisibility(View.VISIBLE);
		}
	};
	Runnable		topLayoutGoneRunnable	= new Runnable()
	{
		@Override
		public void run()
		{
			topContainer.setVisibility(View.GONE);
		}
	};

	/**
	 * Hides or shows the soft keyboard through the edit text; onDestroy removes both from the
	 * handler.
	 */
	private Runnable	hideImeRunnable		= new Runnable()
	{
		@Override
		public void run()
		{
			emailIdInputEditText.hideSoftKeyBoard();
		}
	};

	private Runnable	showImeRunnable		= new Runnable()
	{
		@Override
		public void run()
		{
			emailIdInputEditText.showSoftKeyBoard();
		}
	};

	final void showToastMessage(final String message)
	{
		// The toast needs a context, so it is skipped once the fragment is detached; runOnUiThread
		// puts the toast on the UI thread whatever thread the request callback runs on.
		final Activity activity = getActivity();
		if (null == activity)
		{
			return;
		}
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void setSession(String strSession)
	{
		// A non-empty string is parsed as JSON into a session; otherwise an empty session is used
		// so the request factory still receives an object.
		if (NXStringUtil.isNotNull(strSession))
			session = NXJsonUtil.fromObject(strSession, NXToySession.class);
		else
			session = new NXToySession();
	}

	/**
	 * Receives the outcome: server code and text with the registration flag and address after a
	 * successful check, or 90201 with false and an empty address on cancel.
	 */
	public interface NXPEmailLoginCheckListener
	{
		void onComplete(int errorCode, String errorText, boolean isRegistered, String emailId);
	}
}
