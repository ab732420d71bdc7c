/*
 * Offers a full-screen list of six share targets and sends one text, built from the title, content
 * and URL arguments, to whichever target the user taps. onCreateDialog tags each button with its
 * index, and onClick maps that tag to a ShareType. SMS and email go through SENDTO intents. The
 * other four use a SEND intent restricted to the target app's package, falling back to its store
 * page when no activity can take it. Each path then reports an NXToyShareResult carrying the
 * chosen index to the listener, if one is set. The dialog dismisses itself only after the package
 * path or the close button.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.facebook.NPFacebook;
import kr.co.callalin.mdev.android.util.NXActivityUtil;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.api.result.NXToyShareResult;
import kr.co.callalin.toy.listener.NPListener;

public class NPShareDialog extends NPDialogFragment implements android.view.View.OnClickListener {
	public final static String TAG = "NPShareDialog";
	public final static String KEY_TITLE = "title";
	public final static String KEY_CONTENT = "content";
	public final static String KEY_URL = "url";

	private String title;
	private String content;
	private String url;
	private NPListener resultListener;

	/**
	 * The type values 0 to 5 also serve as button tags and as positions in the three id arrays in
	 * onCreateDialog, so their order and values must stay in step.
	 */
	public enum ShareType {
		BAND(0, "com.nhn.android.band"),
		LINE(1, "jp.naver.line.android"),
		TWITTER(2, "com.twitter.android"),
		FACEBOOK(3, "com.facebook.katana"),
		/**
		 * SMS and EMAIL are not package names; onClick sends these two to their own methods before
		 * any package lookup.
		 */
		SMS(4, "sms"),
		EMAIL(5, "email");

		int type;
		String packageName;

		ShareType(int type, String packageName) {
			this.type = type;
			this.packageName = packageName;
		}

		public final int getType() { return type; }
		public final String getPackageName() { return packageName; }
    };

	public NPShareDialog() {}

	public static NPShareDialog newInstance(String title, String content, String url) {
		NPShareDialog dialog = new NPShareDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("android:theme", R.style.ToyDialogTheme);
		bundle.putString(KEY_TITLE, title);
		bundle.putString(KEY_CONTENT, content);
		bundle.putString(KEY_URL, url);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setContentView(R.layout.npshare);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

		title = getArguments().getString(KEY_TITLE);
		content = getArguments().getString(KEY_CONTENT);
		url = getArguments().getString(KEY_URL);

		// The three arrays are indexed together by ShareType value: index i gives the label,
		// button and string for the type whose getType() is i.
		int[] idLinearLayout = {R.id.npshare_band,
								R.id.npshare_line,
								R.id.npshare_twitter,
								R.id.npshare_facebook,
								R.id.npshare_sms,
								R.id.npshare_email};

		int[] idImageButton = {	R.id.npshare_band_btn,
								R.id.npshare_line_btn,
								R.id.npshare_twitter_btn,
								R.id.npshare_facebook_btn,
								R.id.npshare_sms_btn,
								R.id.npshare_email_btn};

		int[] stringID = {R.string.npshare_band,
						  R.string.npshare_line,
						  R.string.npshare_twitter,
						  R.string.npshare_facebook,
						  R.string.npshare_sms,
						  R.string.npshare_email};

		TextView textTitle = (TextView) dialog.findViewById(R.id.npshare_title);
		Button btnClose = (Button) dialog.findViewById(R.id.npshare_close_btn);

		// The title goes through the locale manager, while the row labels below are set straight
		// from their resource ids.
		textTitle.setText(localeManager.getString(R.string.npshare_text));

		for (int i = 0; i < idLinearLayout.length; i++) {
			TextView text = (TextView) dialog.findViewById(idLinearLayout[i]);
			Button button = (Button) dialog.findViewById(idImageButton[i]);
			text.setText(stringID[i]);

			// The loop index becomes the tag that onClick parses back into a share type.
			button.setTag(i);
			button.setOnClickListener(this);
		}

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return dialog;
	}

	@Override
	public void onClick(View v) {
		// The tag is read back through toString and parseInt, so it must stay an integer. Example:
		// the second button has tag 1, which is neither SMS (4) nor EMAIL (5), so the chain below
		// picks LINE's package and share() runs.
		int shareType = Integer.parseInt(v.getTag().toString());
		if (shareType == ShareType.SMS.getType())
			SMS(shareType);
		else if (shareType == ShareType.EMAIL.getType())
			Email(shareType);
		else {
			// A tag that matches none of the four app types gives an empty package name.
			String packageName = shareType == ShareType.BAND.getType() ? ShareType.BAND.getPackageName() :
								 shareType == ShareType.LINE.getType() ? ShareType.LINE.getPackageName() :
								 shareType == ShareType.TWITTER.getType() ? ShareType.TWITTER.getPackageName() :
								 shareType == ShareType.FACEBOOK.getType() ? ShareType.FACEBOOK.getPackageName() : "";

			share(shareType, packageName);
		}
	}

	public void setResultListener(NPListener listener) {
		resultListener = listener;
	}

	private void share(int shareType, String packageName) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		Activity activity = getActivity();
		// The shared text is "[title]", followed by the content and the url on their own lines.
		// SMS and Email build the same string.
		shareIntent.putExtra(Intent.EXTRA_TEXT, "[" + title + "]\n" + content + "\n" + url);
		shareIntent.setPackage(packageName);

		// Availability is checked with the package already set, so an app that is not installed
		// sends the user to its store listing instead.
		if (NXActivityUtil.isIntentAvailable(activity, shareIntent)) {
			if (packageName.equals(ShareType.FACEBOOK.getPackageName())) {
				// Facebook skips the intent and shares through NPFacebook, passing it the dialog's
				// saved instance state.
				new NPFacebook(activity).share(activity, getDialog().onSaveInstanceState(), title, content, url);
			} else {
				startActivity(shareIntent);
			}
		} else {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse("market://details?id="+ packageName));
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
		}

		// The listener is called whichever branch ran, with code 0 and shareAppNo set to the
		// tapped index.
		if (resultListener != null) {
			NXToyShareResult result = new NXToyShareResult(0, "", "");
			result.result.shareAppNo = shareType;

			resultListener.onResult(result);
		}

		dismiss();
	}

	/**
	 * Unlike share, this method and Email leave the dialog open. If no app handles the intent,
	 * nothing launches, but the listener is still told.
	 */
	private void SMS(int shareType) {
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		sendIntent.putExtra("sms_body", "[" + title + "]\n" + content + "\n" + url);
		if (NXActivityUtil.isIntentAvailable(getActivity(), sendIntent))
			startActivity(sendIntent);

		if (resultListener != null) {
			NXToyShareResult result = new NXToyShareResult(0, "", "");
			result.result.shareAppNo = shareType;

			resultListener.onResult(result);
		}
	}

	private void Email(int shareType) {
		// mailto: with no address leaves the recipient to the user; only the body is filled,
		// through EXTRA_TEXT.
		Intent emailIntent  = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		emailIntent.putExtra(Intent.EXTRA_TEXT, "[" + title + "]\n" + content + "\n" + url);
		if (NXActivityUtil.isIntentAvailable(getActivity(), emailIntent))
			startActivity(emailIntent);

		if (resultListener != null) {
			NXToyShareResult result = new NXToyShareResult(0, "", "");
			result.result.shareAppNo = shareType;

			resultListener.onResult(result);
		}
	}

}
