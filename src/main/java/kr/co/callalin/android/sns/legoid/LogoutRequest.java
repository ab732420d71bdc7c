/*
 * Signs the user out through the request manager once endpoint configuration is done, and sends
 * the manager's callback straight to the caller's listener. An exception thrown while starting the
 * call is reported as CODE_LEGOID_NOT_SUPPORT_ERROR with the exception's message.
 */
package kr.co.callalin.android.sns.legoid;

import android.os.Bundle;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.legoid.request.NPLegoIdReqeustManager;
import kr.co.callalin.mdev.log.NXLog;

/**
 * 레고 로그아웃 요청
 * 
 */
class LogoutRequest extends LegoIdRequest {
	final NPLegoId legoId;

	public LogoutRequest(NPLegoId legoId, NPAuthListener listener) {
		super(legoId, listener);
		this.legoId = legoId;
	}

	/*
	 * LegoId request
	 * @see kr.co.callalin.android.sns.legoid.LegoIdRequest#doJob()
	 */
	@Override
	public void doJob() {
		try {
			NPLegoIdReqeustManager.getInstance().logout(legoId.applicationContext, new NPAuthListener() {

				@Override
				public void onResult(int result, String message, Bundle data) {
					// Result, message and data pass through unchanged.
					handleResult(result, message, data);
				}
			});

		} catch (Exception e) {
			// 예외 처리
			NXLog.error("logoutLegoId exception:" + e.getMessage());
			handleResult(NPLegoId.CODE_LEGOID_NOT_SUPPORT_ERROR, e.getMessage(), null);
		}
	}
}
