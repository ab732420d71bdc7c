/*
 * Base for the Lego ID requests. execute() reads the endpoint configuration status stored on
 * NPLegoId and takes one of three paths: it runs the subclass's doJob() at once, rejects the call
 * while configuration is running, or starts configuration and runs doJob() when that succeeds. The
 * status lives on the shared NPLegoId, so one successful configuration serves every later request
 * made on that instance.
 */
package kr.co.callalin.android.sns.legoid;

import android.os.Bundle;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.legoid.request.NPLegoIdReqeustManager;

/**
 * LegoId Request base class
 * 
 */
abstract class LegoIdRequest {
	final NPLegoId legoId;
	protected NPAuthListener listener;

	public LegoIdRequest(NPLegoId legoId, NPAuthListener listener) {
		this.legoId = legoId;
		this.listener = listener;
	}

	/**
	 * 레고 Endpoint Configurator를 수행한다. 설정이 완료 되어 있을 경우 doJob 메소드로 수행
	 */
	public void execute() {
		// The status starts as FAILED in NPLegoId, so the first request on a plugin goes through
		// init().
		switch (legoId.endpointConfigStatus.get()) {
			case NPLegoId.LEGO_CONFIG_STATUS_COMPLETED :
				doJob();
				break;

			case NPLegoId.LEGO_CONFIG_STATUS_IN_PROGRESS :
				// The request is not queued, so the caller gets this code and has to retry later.
				handleResult(NPLegoId.CODE_LEGOID_CONFIGURATOR_IN_PROGRESS,
					"Endpoint configration is not complete. try later.", null);
				break;

			case NPLegoId.LEGO_CONFIG_STATUS_FAILED :
			default :
				init();
				break;
		}
	}

	/**
	 * Endpoint Configurator 수행
	 */
	public void init() {
		// Set before the asynchronous configurator call, so a request that arrives in the meantime
		// takes the IN_PROGRESS branch instead of starting a second configuration.
		legoId.endpointConfigStatus.set(NPLegoId.LEGO_CONFIG_STATUS_IN_PROGRESS);
		// Has to run before the configurator call, because it fills the locale into the
		// environment string that the call receives.
		legoId.setLocaleOfEnvironment();

		NPLegoIdReqeustManager.getInstance().executeEndpointConfigurator(legoId.applicationContext, legoId.experience, legoId.environment,
			new NPAuthListener() {
				@Override
				public void onResult(int result, String message, Bundle data) {
					// On failure the listener is called directly instead of through handleResult,
					// so subclass delivery such as LoginRequest's handler post is skipped. Setting
					// FAILED makes the next execute() retry configuration.
					if (result != 0) {
						legoId.endpointConfigStatus.set(NPLegoId.LEGO_CONFIG_STATUS_FAILED);
						if (listener != null) {
							listener.onResult(result, message, null);
						}
					} else {
						legoId.endpointConfigStatus.set(NPLegoId.LEGO_CONFIG_STATUS_COMPLETED);
						doJob();
					}
				}
			});
	}

	/**
	 * 각 요청 클래스에서 구현
	 */
	public abstract void doJob();

	/**
	 * 결과 처리
	 * 
	 * @param result
	 *            결과 값
	 * @param message
	 *            메시지
	 * @param data
	 *            data
	 */
	protected void handleResult(int result, String message, Bundle data) {
		if (listener != null) {
			listener.onResult(result, message, data);
		}
	}
}
