package kr.co.callalin.toy.android.ui.auth.util;

import com.callalin.npaccount.R;

/**
 * Name and button icon of each login type: 1/8 NX ID, 3/104 Naver, 4 email, 5 Daum,
 * 101 Facebook, 102 Twitter, 103 Google, 106 LEGO ID, 9998 Play Games, 9999 guest.
 */
public class NPLoginUIUtil {

	public static String getNameFromLoginType(int loginType) {
		switch (loginType) {
			case 1:
			case 8:
				return "NX ID";
			case 3:
			case 104:
				return "Naver";
			case 4:
				return "Email";
			case 5:
				return "Daum";
			case 101:
				return "Facebook";
			case 102:
				return "Twitter";
			case 103:
				return "Google";
			case 106:
				return "LEGO ID";
			case 9998:
				return "Play Games";
			case 9999:
				return "Guest";
			default:
				return "";
		}
	}

	/**
	 * The drawable of the login type's button, or -1 for a type that has none.
	 */
	public static int loginIconType(int loginType) {
		switch (loginType) {
			case 1:
			case 8:
				return R.drawable.btn_account_nexon;
			case 3:
			case 104:
				return R.drawable.btn_account_naver;
			case 4:
				return R.drawable.btn_account_email;
			case 5:
				return R.drawable.btn_account_daum;
			case 101:
				return R.drawable.btn_account_facebook;
			case 102:
				return R.drawable.btn_account_twitter;
			case 103:
				return R.drawable.btn_account_google;
			case 106:
				return R.drawable.btn_account_legoid;
			case 9998:
				return R.drawable.btn_account_playgame_white;
			case 9999:
				return R.drawable.btn_account_guest;
			default:
				return -1;
		}
	}
}
