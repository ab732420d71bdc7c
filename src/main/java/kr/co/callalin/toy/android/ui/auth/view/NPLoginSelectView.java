/*
 * Builds the login picker in code: a close button at the end edge, then a centered vertical column
 * holding one button per login type. setMembershipList rebuilds that column on each call. Each
 * login button hands its click to the listener set at the time of the click, so the listener may
 * be set before or after the list.
 */
package kr.co.callalin.toy.android.ui.auth.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.callalin.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;

/**
 * The login-type picker's screen (root of np_login_select_view): a close button and one button per
 * login type of the membership list. Each login button's tag is its login type.
 */
public class NPLoginSelectView extends LinearLayout {

	private final Button closeButton;
	private final LinearLayout loginButtons;
	private View.OnClickListener loginButtonClickListener;

	public NPLoginSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		closeButton = new Button(context);
		closeButton.setText(R.string.np_close);
		LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeParams.gravity = Gravity.END;
		addView(closeButton, closeParams);

		loginButtons = new LinearLayout(context);
		loginButtons.setOrientation(VERTICAL);
		loginButtons.setGravity(Gravity.CENTER);
		// Height 0 with weight 1 lets the column take all the height left under the close button.
		addView(loginButtons, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public void setMembershipList(ArrayList<Integer> membershipList) {
		// Old buttons go first, so a second call replaces the list instead of adding to it; a null
		// list leaves the column empty.
		loginButtons.removeAllViews();
		if (membershipList == null) {
			return;
		}
		for (Integer loginType : membershipList) {
			Button button = new Button(getContext());
			button.setTag(loginType);
			// A type that NPLoginUIUtil does not know gets an empty label and, since its icon is
			// -1, no drawable.
			button.setText(NPLoginUIUtil.getNameFromLoginType(loginType));
			int icon = NPLoginUIUtil.loginIconType(loginType);
			if (icon != -1) {
				button.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (loginButtonClickListener != null) {
						// The view passed on is the button itself, whose tag holds its login type.
						loginButtonClickListener.onClick(v);
					}
				}
			});
			loginButtons.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public void setOnLoginButtonClickListener(View.OnClickListener listener) {
		loginButtonClickListener = listener;
	}

	public void setOnCloseButtonClickListener(View.OnClickListener listener) {
		closeButton.setOnClickListener(listener);
	}

	public void setHidden(boolean hidden) {
		// INVISIBLE keeps the view's space in the layout, unlike GONE.
		setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
