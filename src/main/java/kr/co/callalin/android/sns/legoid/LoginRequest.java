/*
 * Signs the user in. After configuration, login runs on the activity's UI thread and the request
 * manager runs its login flow. The returned JSON string is parsed for the public user id, an
 * access token is requested, and the id, service name and token are returned together. Every
 * outcome goes through handleLoginResult, which posts it to the handler created in login(), so the
 * listener is called on that thread's looper.
 */
package kr.co.callalin.android.sns.legoid;

import android.os.Bundle;
import android.os.Handler;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.legoid.request.NPLegoIdReqeustManager;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXStringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 레고 로그인 요청
 * 
 */
class LoginRequest extends LegoIdRequest {
	final NPLegoId legoId;
	private Handler handler;

	public LoginRequest(NPLegoId legoId, NPAuthListener listener) {
		super(legoId, listener);
		this.legoId = legoId;
	}

	/*
	 * LegoId request
	 * @see kr.co.callalin.android.sns.legoid.LegoIdRequest#doJob()
	 */
	@Override
	public void doJob() {
		// login() creates a Handler, which binds to the looper of the thread that creates it, so
		// running login() here ties the handler to the UI thread.
		legoId.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				login();
			}
		});
	}

	final void login() {
		try {
			handler = new Handler();

			NPLegoIdReqeustManager.getInstance().login(legoId.activity, new NPAuthListener() {

				@Override
				public void onResult(int result, String message, Bundle data) {
					if (result != 0) {
						handleLoginResult(result, message, data);

					} else {
						// On success the data bundle is read for the raw JSON login response under
						// this key.
						final String loginResult = data.getString("key_legoId_login_result");
						doLogin(loginResult);
					}
				}
			});

		} catch (Exception e) {
			// 예외 처리
			NXLog.error("loginLegoId exception:" + e.getMessage());
			handleLoginResult(NPLegoId.CODE_LEGOID_NOT_SUPPORT_ERROR, e.getMessage(), null);
		}
	}

	final void doLogin(final String loginResult) {
		NPLegoIdAccessToken.getInstance().requestAccessToken(legoId.experience, new NPAuthListener() {

			@Override
			public void onResult(int result, String message, Bundle data) {
				if (result != 0) {
					handleLoginResult(result, message, data);

				} else {
					String userId = "";

					try {
						// Expects a shape like {"Data":{"PublicUserId":"abc"}}, which gives userId
						// "abc". A missing Data object or a missing field throws, and the failure
						// is reported as 90202.
						JSONObject legoResultObject = new JSONObject(loginResult);
						JSONObject dataObject = legoResultObject.getJSONObject("Data");
						userId = dataObject.getString("PublicUserId");

					} catch (JSONException e) {
						NXLog.info("handleLoginResult, :" + e.toString());
						handleLoginResult(90202, e.toString(), null);
						return;
					}

					String accessToken = data.getString("KEY_ACCESSTOKEN");
					// An empty user id or an empty token also yields 90202, and the log shows only
					// whether the token was empty, never the token itself.
					if ((NXStringUtil.isNull(userId)) || (NXStringUtil.isNull(accessToken))) {
						NXLog.info("key field is invalid!.. => userId:" + userId + "  accessToken:" + (NXStringUtil.isNull(accessToken) ? "empty" : "****"));
						handleLoginResult(90202, "userId or accessToken is invalid", null);
						return;
					}

					NXLog.info("doLogin, userId:" + userId);

					Bundle resultData = new Bundle();
					resultData.putString("KEY_ID", userId);
					resultData.putString("KEY_SNS_NAME", NPLegoId.SERVICE_NAME);
					resultData.putString("KEY_ACCESSTOKEN", accessToken);
					handleLoginResult(0, "success", resultData);
				}
			}
		});
	}

	final void handleLoginResult(final int result, final String message, final Bundle data) {
		// handler is assigned only in login(), and both doLogin and every call here are reached
		// from login(), so it is set by the time a result is posted.
		handler.post(new Runnable() {
			@Override
			public void run() {
				handleResult(result, message, data);
			}
		});
	}
}
