/*
 * Base for the sign-in plugins: each subclass implements login, logout, profile, friends, token
 * and connection calls that report back through listener callbacks, where an errorCode of 0 means
 * success. The class holds the application context, a lazily opened private SharedPreferences
 * file, and the string keys and numeric codes used in result bundles and error reports.
 * getFriendsAll builds on the abstract getFriends by asking for the first page with hasNext false
 * and each later page with hasNext true, until a page reports no more.
 */
package kr.co.callalin.android.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public abstract class NPAuthPlugin {

	public static final String KEY_HAS_NEXT = "KEY_HAS_NEXT";

	public static final String KEY_BIRTHDAY = "KEY_BIRTHDAY";
	public static final String KEY_GENDER = "KEY_GENDER";
	public static final String KEY_LASTNAME = "KEY_LASTNAME";
	public static final String KEY_MIDDLENAME = "KEY_MIDDLENAME";
	public static final String KEY_FIRSTNAME = "KEY_FIRSTNAME";
	public static final String KEY_AGERANGE_MIN = "KEY_AGERANGE_MIN";
	public static final String KEY_AGERANGE_MAX = "KEY_AGERANGE_MAX";

	public static final String KEY_SNS_NAME = "KEY_SNS_NAME";
	public static final String KEY_ID = "KEY_ID";
    public static final String KEY_NAME = "KEY_PERSON_NAME";
	public static final String KEY_ACCOUNTNAME = "KEY_ACCOUNTNAME";
	public static final String KEY_EMAIL = "KEY_EMAIL";
	public static final String KEY_URL = "KEY_URL";
	public static final String KEY_PICTURE_URL = "KEY_PICTURE_URL";
	public static final String KEY_ACCESSTOKEN = "KEY_ACCESSTOKEN";
	public static final String KEY_SECRETTOKEN = "KEY_SECRETTOKEN";
	public static final String KEY_POST_ID = "KEY_POST_ID";

	public static final String KEY_ACH_LIST = "KEY_ACH_LIST";
	public static final String KEY_ACH_ID = "KEY_ACH_ID";
	public static final String KEY_ACH_NAME = "KEY_ACH_NAME";
	public static final String KEY_ACH_STATE = "KEY_ACH_STATE";
	public static final String KEY_ACH_TYPE = "KEY_ACH_TYPE";
	public static final String KEY_ACH_CUR_STEP = "KEY_ACH_CUR_STEP";
	public static final String KEY_ACH_TOTAL_STEP = "KEY_ACH_TOTAL_STEP";

	public static final String KEY_PLAYER_STATS = "KEY_PLAYER_STATS";
	public static final String KEY_PLAYER_SCORE = "KEY_PLAYER_SCORE";


	public static final String KEY_FRIENDS_JSON = "KEY_FRIENDS_JSON";
	public static final String KEY_FRIENDS_IDS_JSON = "KEY_FRIENDS_IDS_JSON";

	public static final String KEY_TOY_SESSION = "toysession";
	public static final String KEY_TOY_RESULT = "toyresult";

	public static final int GENDER_MALE = 0;
	public static final int GENDER_FEMALE = 1;
	public static final int GENDER_OTHER = 2;
	public static final int GENDER_NONE = 3;

	/**
	 * Error codes shared by all plugins and passed as errorCode; the Daum plugin adds its own
	 * range alongside these.
	 */
	public static final int CODE_NOT_SUPPORT = 90200;
	public static final int CODE_USER_CANCEL = 90201;
	public static final int CODE_UNKNOWN_ERROR = 90202;
	public static final int CODE_INVITE_FAIL = 90203;


	/**
	 * Kept so preferences can be opened later without a caller-supplied context.
	 */
	public Context applicationContext;

	private SharedPreferences pref;

	public NPAuthPlugin(Context appContext)
	{
		this.applicationContext = appContext;
	}

	public String extraData;

	public void setExtraData(String extraData)
	{
		this.extraData = extraData;
	}

	/**
	 * Collects every page into one list: the inner listener passes itself back to getFriends, so
	 * all pages append to the same userList. For example, pages of 3 and 2 users, the first with
	 * hasNext true and the second false, give one final callback with 5 users. An error on any
	 * page ends the walk and reports the code with a null list, dropping users already gathered;
	 * no friends at all gives an empty list, not null.
	 */
	public void getFriendsAll(final Context context, final NPAuthFriendsListener listener)
	{
		final ArrayList<NPAuthUser> userList = new ArrayList<NPAuthUser>();

		getFriends(context, false, new NPAuthFriendsListener() {
			@Override
			public void onResult(int errorCode, String errorInfo, boolean hasNext, List<NPAuthUser> appFriendList) {
				if(errorCode != 0)
				{
					listener.onResult(errorCode, errorInfo, false, null);
				}
				else
				{
					if(appFriendList != null && appFriendList.size() > 0)
					{
						userList.addAll(appFriendList);
					}

					if(hasNext)
					{
						getFriends(context, true, this);
					}
					else
					{
						listener.onResult(0, "", false, userList);
					}
				}
			}
		});

	}

	/**
	 * Opens the file NPSNSPref once per instance and caches it; because every plugin uses that
	 * name, values written by one plugin are visible to the others.
	 */
	protected SharedPreferences getPref()
	{
		if(pref == null)
		{
			synchronized (NPAuthPlugin.class)
			{
				pref = applicationContext.getSharedPreferences("NPSNSPref", Context.MODE_PRIVATE);
			}
		}

		return pref;
	}

	/**
	 * Returns a fresh editor on each call; changes take effect only after the caller commits or
	 * applies it.
	 */
	public SharedPreferences.Editor getEditor()
	{
		return getPref().edit();
	}

	public abstract void login(Activity activity, final NPAuthListener listener);
	public abstract void logout(Context context, final NPAuthListener listener);
	public abstract void getUserInfo(Context context, final NPAuthListener listener);
	/**
	 * hasNext is false for the first page and true to ask for the page after the last one
	 * delivered, as getFriendsAll calls it.
	 */
	public abstract void getFriends(Context context, boolean hasNext, final NPAuthFriendsListener listener);
	public abstract void getAccessToken(Context context, final NPAuthListener listener);
	public abstract void isConnect(Context context, final NPAuthListener listener);
	public abstract boolean isConnected();
	public abstract String getServiceName();
}
