package kr.co.callalin.android.sns.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;

/**
 * Facebook login through the Facebook SDK, and link sharing. The login screen's result comes back
 * through NPActivityResultManager under the SDK's login request code. Not being logged in is
 * reported as 90200.
 */
public class NPFacebook extends NPAuthPlugin {

	public static final String SERVICE_NAME = "facebook";

	public static final int RC_LOGIN = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();

	private final CallbackManager callbackManager = CallbackManager.Factory.create();

	public NPFacebook(Context context) {
		super(context.getApplicationContext());
		FacebookSdk.sdkInitialize(context);
	}

	@Override
	public void login(Activity activity, final NPAuthListener listener) {
		addPermission(activity, "public_profile", listener);
	}

	/** Asks for a read permission on Facebook's login screen; answered like login. */
	public void addPermission(Activity activity, String permission, final NPAuthListener listener) {
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				AccessToken token = result.getAccessToken();
				Bundle bundle = new Bundle();
				bundle.putString(KEY_ID, token.getUserId());
				bundle.putString(KEY_SNS_NAME, SERVICE_NAME);
				bundle.putString(KEY_ACCESSTOKEN, token.getToken());
				listener.onResult(0, "", bundle);
			}

			@Override
			public void onCancel() {
				listener.onResult(CODE_USER_CANCEL, "user cancel", null);
			}

			@Override
			public void onError(FacebookException error) {
				listener.onResult(CODE_UNKNOWN_ERROR, error.getMessage(), null);
			}
		});
		NPActivityResultManager.getInstance().registerActivityResultCallback(RC_LOGIN, new NPActivityResultManager.ActivityResultCallback() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				callbackManager.onActivityResult(requestCode, resultCode, data);
			}
		});
		LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(permission));
	}

	@Override
	public void logout(Context context, NPAuthListener listener) {
		LoginManager.getInstance().logOut();
		if (listener != null) {
			listener.onResult(0, "", null);
		}
	}

	@Override
	public void getUserInfo(Context context, NPAuthListener listener) {
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token == null) {
			listener.onResult(CODE_NOT_SUPPORT, "not connected", null);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString(KEY_ID, token.getUserId());
		listener.onResult(0, "", bundle);
	}

	@Override
	public void getFriends(Context context, boolean hasNext, NPAuthFriendsListener listener) {
		listener.onResult(CODE_NOT_SUPPORT, "not support", false, null);
	}

	@Override
	public void getAccessToken(Context context, NPAuthListener listener) {
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token == null) {
			listener.onResult(CODE_NOT_SUPPORT, "not connected", null);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString(KEY_SNS_NAME, SERVICE_NAME);
		bundle.putString(KEY_ACCESSTOKEN, token.getToken());
		listener.onResult(0, "", bundle);
	}

	@Override
	public void isConnect(Context context, NPAuthListener listener) {
		if (isConnected()) {
			listener.onResult(0, "", null);
		} else {
			listener.onResult(CODE_NOT_SUPPORT, "not connected", null);
		}
	}

	@Override
	public boolean isConnected() {
		return AccessToken.getCurrentAccessToken() != null;
	}

	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}

	/**
	 * Opens Facebook's share dialog on the link, quoting the title and content. savedInstanceState
	 * is the caller's dialog state; the share dialog keeps none.
	 */
	public void share(Activity activity, Bundle savedInstanceState, String title, String content, String url) {
		ShareLinkContent linkContent = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(url))
				.setQuote(title + "\n" + content)
				.build();
		new ShareDialog(activity).show(linkContent);
	}
}
