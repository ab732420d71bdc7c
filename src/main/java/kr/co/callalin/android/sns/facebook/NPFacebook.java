/*
 * Runs Facebook login, Graph friend paging, link sharing and app invites for the plugin interface,
 * answering every call through the given listener. Login, share and invite share one pattern: each
 * registers its FacebookCallback on the shared callbackManager, then awaitResult routes the
 * matching activity result into that manager, and only after both is the Facebook screen opened.
 * NPActivityResultManager delivers the screen's result, callbackManager hands it to the registered
 * callback, and that callback calls the listener. The nextFriends field carries the friends paging
 * cursor from one getFriends call to the next.
 */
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
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.NPAuthUser;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.log.NXLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facebook login through the Facebook SDK, the user's friends from the Graph API, link sharing and
 * app invites. The login screen's and dialogs' results come back through NPActivityResultManager
 * under the SDK's request codes. Not being logged in is reported as 90200.
 */
public class NPFacebook extends NPAuthPlugin {

	/**
	 * Put in result bundles under KEY_SNS_NAME and returned by getServiceName.
	 */
	public static final String SERVICE_NAME = "facebook";

	/**
	 * Request codes the Facebook SDK uses for its login, share and app-invite screens; awaitResult
	 * registers under these so their results reach callbackManager.
	 */
	public static final int RC_LOGIN = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
	public static final int RC_SHARE = CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode();
	public static final int RC_APP_INVITE = CallbackManagerImpl.RequestCodeOffset.AppInvite.toRequestCode();

	/**
	 * Shared by login, share and appInvite: each flow registers its own callback here, and
	 * awaitResult feeds activity results into it.
	 */
	private final CallbackManager callbackManager = CallbackManager.Factory.create();

	/** The page of friends after the last one given, or null when that was the last. */
	private GraphRequest nextFriends;

	public NPFacebook(Context context) {
		// The superclass keeps the application context, while the SDK is initialized with the
		// context given, before any token lookup below.
		super(context.getApplicationContext());
		FacebookSdk.sdkInitialize(context);
	}

	@Override
	public void login(Activity activity, final NPAuthListener listener) {
		// Login is a request for the basic "public_profile" read permission.
		addPermission(activity, "public_profile", listener);
	}

	/** Asks for a read permission on Facebook's login screen; answered like login. */
	public void addPermission(Activity activity, String permission, final NPAuthListener listener) {
		// Registered before the login screen opens, so the result that comes back through
		// callbackManager has a receiver.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				AccessToken token = result.getAccessToken();
				Bundle bundle = new Bundle();
				// The success bundle carries the user id, service name and token, the same keys
				// getUserInfo and getAccessToken fill separately.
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
		// Result routing must be in place before the screen is launched on the next line.
		awaitResult(RC_LOGIN);
		LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(permission));
	}

	/** The screen's result under requestCode goes to the callback manager. */
	private void awaitResult(int requestCode) {
		NPActivityResultManager.getInstance().registerActivityResultCallback(requestCode, new NPActivityResultManager.ActivityResultCallback() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				// callbackManager dispatches the result to the FacebookCallback registered for
				// this request code.
				callbackManager.onActivityResult(requestCode, resultCode, data);
			}
		});
	}

	@Override
	public void logout(Context context, NPAuthListener listener) {
		LoginManager.getInstance().logOut();
		// The listener is optional here, unlike the other calls, which call it without a check.
		if (listener != null) {
			listener.onResult(0, "", null);
		}
	}

	@Override
	public void getUserInfo(Context context, NPAuthListener listener) {
		// A null current token means no one is logged in.
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token == null) {
			listener.onResult(CODE_NOT_SUPPORT, "not connected", null);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString(KEY_ID, token.getUserId());
		listener.onResult(0, "", bundle);
	}

	/** A page of the user's Graph friends, each marked installed when the friend plays the game too. */
	@Override
	public void getFriends(Context context, boolean hasNext, final NPAuthFriendsListener listener) {
		// hasNext false starts over from the first page; true continues with the stored request,
		// or answers an empty last page at once, with no network call, when none is stored.
		GraphRequest request = nextFriends;
		if (!hasNext) {
			Bundle parameters = new Bundle();
			// These fields are the ones the callback reads into each NPAuthUser.
			parameters.putString("fields", "id,name,installed");
			request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "me/friends", null);
			request.setParameters(parameters);
		} else if (request == null) {
			listener.onResult(0, "", false, new ArrayList<NPAuthUser>());
			return;
		}
		request.setCallback(new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				FacebookRequestError error = response.getError();
				if (error != null) {
					// On error the list is null and nextFriends keeps its earlier value.
					listener.onResult(CODE_UNKNOWN_ERROR, error.getErrorMessage(), false, null);
					return;
				}
				List<NPAuthUser> friends = new ArrayList<NPAuthUser>();
				// A missing "data" array gives an empty page; a friend without "installed" counts
				// as not installed.
				JSONArray data = response.getJSONObject().optJSONArray("data");
				for (int i = 0; data != null && i < data.length(); i++) {
					JSONObject friend = data.optJSONObject(i);
					friends.add(new NPAuthUser(friend.optString("id"), friend.optString("name"), friend.optBoolean("installed")));
				}
				// For example, a first call (hasNext false) whose response has a next page answers
				// hasNext true; the following getFriends(…, true) runs this stored request, and a
				// page without a next one answers false.
				nextFriends = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
				listener.onResult(0, "", nextFriends != null, friends);
			}
		});
		// The listener is called later from the request's callback, not from this method.
		request.executeAsync();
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
		// Same check as isConnected, answered through the listener.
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
	 * is the caller's dialog state; the share dialog keeps none. Its outcome is only logged.
	 */
	public void share(Activity activity, Bundle savedInstanceState, String title, String content, String url) {
		share(activity, savedInstanceState, title, content, url, new NPAuthListener() {
			@Override
			public void onResult(int code, String message, Bundle data) {
				NXLog.debug("facebook share: " + code);
			}
		});
	}

	/** As above, answered from the dialog: shared, cancelled or an error. */
	public void share(Activity activity, Bundle savedInstanceState, String title, String content, String url, final NPAuthListener listener) {
		ShareLinkContent linkContent = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(url))
				.setQuote(title + "\n" + content)
				.build();
		ShareDialog dialog = new ShareDialog(activity);
		// Share errors are reported with CODE_UNKNOWN_ERROR.
		dialog.registerCallback(callbackManager, NPFacebook.<Sharer.Result>dialogCallback(listener, CODE_UNKNOWN_ERROR));
		awaitResult(RC_SHARE);
		dialog.show(linkContent);
	}

	/** Opens Facebook's app-invite dialog; answered from it: sent, cancelled or an error (90203). */
	public void appInvite(Activity activity, String appLinkUrl, String previewImageUrl, final NPAuthListener listener) {
		AppInviteContent content = new AppInviteContent.Builder()
				.setApplinkUrl(appLinkUrl)
				.setPreviewImageUrl(previewImageUrl)
				.build();
		AppInviteDialog dialog = new AppInviteDialog(activity);
		// Invite errors use CODE_INVITE_FAIL instead of the generic error code.
		dialog.registerCallback(callbackManager, NPFacebook.<AppInviteDialog.Result>dialogCallback(listener, CODE_INVITE_FAIL));
		awaitResult(RC_APP_INVITE);
		dialog.show(content);
	}

	/** A dialog's outcome for the listener: done, cancelled, or errorCode with the error's message. */
	private static <RESULT> FacebookCallback<RESULT> dialogCallback(final NPAuthListener listener, final int errorCode) {
		return new FacebookCallback<RESULT>() {
			@Override
			public void onSuccess(RESULT result) {
				// A completed dialog answers with no data bundle.
				listener.onResult(0, "", null);
			}

			@Override
			public void onCancel() {
				listener.onResult(CODE_USER_CANCEL, "user cancel", null);
			}

			@Override
			public void onError(FacebookException error) {
				listener.onResult(errorCode, error.getMessage(), null);
			}
		};
	}
}
