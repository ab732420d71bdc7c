/*
 * Shows which kind of account the user is signed in with, as a full-screen panel with an icon and
 * a localized message picked from the login type code given to newInstance. All the work happens
 * in onCreateDialog, which reads the title and the code back from the arguments. Codes that share
 * a branch get the same icon and message. A code matched by no branch leaves the icon resource id
 * at 0 and the message empty.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NPUserInfoDialog extends NPDialogFragment {
	public static final String TAG = "NPUserInfoDialog";
	public static final String KEY_TITLE = "title";
    public static final String KEY_LOGIN_TYPE = "loginType";

	/**
	 * loginType is an integer code matched by the switch in onCreateDialog; an empty title is
	 * replaced with "Setting" when shown.
	 */
	public static NPUserInfoDialog newInstance(String title, int loginType) {
		NPUserInfoDialog dialog = new NPUserInfoDialog();
		Bundle args = new Bundle();
		args.putInt("android:theme", R.style.ToyDialogTheme);
		args.putString(KEY_TITLE, title);
        args.putInt(KEY_LOGIN_TYPE, loginType);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setContentView(R.layout.user_info);
		// -1 for both sides is MATCH_PARENT, making the panel fill the window.
		dialog.getWindow().setLayout(-1, -1);


        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
        TextView loginText = (TextView) dialog.findViewById(R.id.login_text);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        ImageView loginTypeIcon = (ImageView) dialog.findViewById(R.id.login_type_icon);
        RelativeLayout backBtn = (RelativeLayout) dialog.findViewById(R.id.backBtn);
        RelativeLayout closeBtn = (RelativeLayout) dialog.findViewById(R.id.closeBtn);
        String message = "";
        int loginTypeResId = 0;

        // A missing argument falls back to 0, which no case matches, so the icon id stays 0 and
        // the message stays empty.
        int loginType = getArguments().getInt(KEY_LOGIN_TYPE, 0);
        String titleText = getArguments().getString(KEY_TITLE, "");

        backBtn.setVisibility(View.GONE);
        // When NXStringUtil.isNotNull rejects the title, the fixed text "Setting" is shown
        // instead.
        if (NXStringUtil.isNotNull(titleText)) {
            title.setText(titleText);
        } else {
            title.setText("Setting");
        }
        // Some codes share a branch: 8 gets the same icon and message as 1, and 104 gets the same
        // as 3.
        switch (loginType) {
            case 1:
            case 8:
                loginTypeResId = R.drawable.btn_account_nexon;
                // Each template is formatted with an empty string, so a single string placeholder
                // in it comes out blank.
                message = String.format(localeManager.getString(R.string.nplogin_login_text_msg_nxcom), "");
                break;
            case 3:
            case 104:
                loginTypeResId = R.drawable.btn_account_naver;
                message = String.format(localeManager.getString(R.string.nplogin_login_text_msg_naver), "");
                break;
            case 4:
                loginTypeResId = R.drawable.btn_account_email;
                message = String.format(localeManager.getString(R.string.nplogin_login_text_msg_email), "");
                break;
            case 5:
                loginTypeResId = R.drawable.btn_account_daum;
                message = String.format(localeManager.getString(R.string.nplogin_login_text_msg_daum), "");
                break;
            case 101:
                loginTypeResId = R.drawable.btn_account_facebook;
                message = String.format(localeManager.getString(R.string.nplogin_login_text_msg_facebook), "");
                break;
            case 102:
                loginTypeResId = R.drawable.btn_account_twitter;
                message = String.format(localeManager.getString(R.string.nplogin_login_text_msg_twitter), "");
                break;
            case 103:
                loginTypeResId = R.drawable.btn_account_google;
                message = String.format(localeManager.getString(R.string.nplogin_login_text_msg_google), "");
                break;
            case 106:
                loginTypeResId = R.drawable.btn_account_legoid;
                message = String.format(localeManager.getString(R.string.nplogin_login_text_msg_lego), "");
                break;
            case 9999:
                loginTypeResId = R.drawable.btn_account_guest;
                // The guest message is used exactly as stored, without formatting.
                message = localeManager.getString(R.string.nplogin_login_text_msg_guest);
                break;
            case 9998:
                loginTypeResId = R.drawable.btn_account_playgame_white;
                message = String.format(localeManager.getString(R.string.nplogin_login_text_msg_gamecenter), "");
                break;
        }
        // Square brackets are removed from whichever message was chosen; for example, "[Name]
        // login" becomes "Name login".
        message = message.replace("[", "");
        message = message.replace("]", "");
        loginTypeIcon.setImageResource(loginTypeResId);
        loginText.setText(message);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
		
		return dialog;
	}
}
