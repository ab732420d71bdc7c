/*
 * Implements the Lego ID authentication plugin. The constructor reads the environment and
 * experience values from the app's manifest meta-data and initializes the access-token singleton.
 * Login, logout and user-info calls each build a request object that shares this instance's
 * configuration status, while the token queries go straight to the access-token singleton. The
 * environment string may hold a %s placeholder, which is filled with a locale code when
 * configuration starts.
 */
package kr.co.callalin.android.sns.legoid;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicInteger;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.locale.NXLocale;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * 레고 아이디 SNS 플러그인
 * 
 */
public class NPLegoId extends NPAuthPlugin {
	public final static String SERVICE_NAME = "legoid";

	/**
	 * Returned by login() when no activity is given.
	 */
	public final static int CODE_INVALID_ARGS = 10005;

	// 909xx Lego 에러 코드
	public final static int CODE_LEGOID_NOT_SUPPORT_ERROR = 90900;
	public final static int CODE_LEGOID_COMMON_RESPONSE_ERROR = 90901;
	public final static int CODE_LEGOID_CONFIGURATOR_FAILED = 90902;
	public final static int CODE_LEGOID_CONFIGURATOR_CANCELED = 90903;
	public final static int CODE_LEGOID_CONFIGURATOR_IN_PROGRESS = 90904;
	public final static int CODE_LEGOID_LOGIN_LOAD_URL_ERROR = 90905;
	public final static int CODE_LEGOID_USER_CANCELED = 90906;
	public final static int CODE_LEGOID_LOGOUT_CANCELED = 90907;
	public final static int CODE_LEGOID_GET_ACCESS_TOKEN_FAILED = 90908;
	public final static int CODE_LEGOID_GET_COOKIES_FAILED = 90909;
	public final static int CODE_LEGOID_GET_USERINFO_FAILED = 90910;

	/**
	 * 네트워크 Timeout 에러 코드
	 */
	public final static int CODE_NETWORK_TIMEOUT = 10008;

	// 레고 엔드포인트 설정 상태값
	public final static int LEGO_CONFIG_STATUS_COMPLETED = 0;
	public final static int LEGO_CONFIG_STATUS_IN_PROGRESS = 1;
	public final static int LEGO_CONFIG_STATUS_FAILED = 2;

	/**
	 * Holds the LEGO_ENVIRONMENT manifest value. setLocaleOfEnvironment() rewrites it in place, so
	 * after the first substitution it no longer contains the placeholder.
	 */
	String environment;
	/**
	 * Holds the LEGO_EXPERIENCE manifest value, which is passed to the configurator and to every
	 * access-token request.
	 */
	String experience;
	/**
	 * Set by each login() call and used by LoginRequest to reach the UI thread. Logout and
	 * user-info calls do not set it.
	 */
	Activity activity;

	/**
	 * Shared by every request built on this instance, and holds one of the LEGO_CONFIG_STATUS
	 * values.
	 */
	protected AtomicInteger endpointConfigStatus;

	/**
	 * 생성자
	 * 
	 * @param context
	 *            Context
	 */
	public NPLegoId(Context context) {
		super(context);

		// Any failure, including the exceptions thrown below or a missing meta-data bundle, is
		// caught as Throwable and rethrown unchanged by sneakyThrow. The constructor can therefore
		// fail with a checked exception it does not declare.
		try {
			try {
				PackageManager pack = context.getPackageManager();
				ApplicationInfo app = pack.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

				environment = app.metaData.getString("LEGO_ENVIRONMENT");
				experience = app.metaData.getString("LEGO_EXPERIENCE");

				endpointConfigStatus = new AtomicInteger();
				// Starting at FAILED makes the first request run endpoint configuration.
				endpointConfigStatus.set(LEGO_CONFIG_STATUS_FAILED);

				// Initializes the access-token singleton with this plugin's preferences. The other
				// methods here reach it through the no-argument getInstance().
				NPLegoIdAccessToken.getInstance(getPref());
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				throw (new Exception("Check LEGO_ENVIRONMENT, LEGO_EXPRIENCE meta-data in AndroidManifest.xml file!"));
			}

			// Checked after the lookup, so a key that is absent from the meta-data also fails
			// here, with a message that names the key.
			if (NXStringUtil.isNull(environment)) {
				throw (new Exception("Check LEGO_ENVIRONMENT meta-data in AndroidManifest.xml file!"));
			}

			if (NXStringUtil.isNull(experience)) {
				throw (new Exception("Check LEGO_EXPRIENCE meta-data in AndroidManifest.xml file!"));
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see kr.co.callalin.android.sns.NPAuthPlugin#login(android.app.Activity,
	 * kr.co.callalin.android.sns.NPAuthListener)
	 */
	@Override
	public void login(Activity activity, final NPAuthListener listener) {
		if (activity == null) {
			if (listener != null) {
				listener.onResult(CODE_INVALID_ARGS, "activity param is null", null);
			}
		} else {
			this.activity = activity;
			// The activity is stored before the request runs, because LoginRequest reads it from
			// this instance.
			LoginRequest request = new LoginRequest(this, listener);
			request.execute();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see kr.co.callalin.android.sns.NPAuthPlugin#logout(android.content.Context,
	 * kr.co.callalin.android.sns.NPAuthListener)
	 */
	@Override
	public void logout(final Context context, final NPAuthListener listener) {
		// The context argument is not used, because the request uses the application context held
		// by the plugin.
		LogoutRequest request = new LogoutRequest(this, listener);
		request.execute();
	}

	/*
	 * (non-Javadoc)
	 * @see kr.co.callalin.android.sns.NPAuthPlugin#getUserInfo(android.content.Context,
	 * kr.co.callalin.android.sns.NPAuthListener)
	 */
	@Override
	public void getUserInfo(final Context context, final NPAuthListener listener) {
		GetUserInfoRequest getUserInfo = new GetUserInfoRequest(this, listener);
		getUserInfo.execute();
	}

	/*
	 * (non-Javadoc)
	 * @see kr.co.callalin.android.sns.NPAuthPlugin#getFriends(android.content.Context,
	 * boolean, kr.co.callalin.android.sns.NPAuthFriendsListener)
	 */
	@Override
	public void getFriends(final Context context, final boolean reLoad, final NPAuthFriendsListener listener) {
		if (listener != null) {
			// Friends are not supported, so the listener always gets 90200 and no data.
			listener.onResult(90200, "not support", false, null);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see kr.co.callalin.android.sns.NPAuthPlugin#getAccessToken(android.content.Context,
	 * kr.co.callalin.android.sns.NPAuthListener)
	 */
	@Override
	public void getAccessToken(final Context context, final NPAuthListener listener) {
		// Without a listener the result has nowhere to go, so no token request is made.
		if (listener == null) {
			NXLog.info("getAccessToken, listener is null!");
			return;
		}

		NPLegoIdAccessToken.getInstance().requestAccessToken(experience, new NPAuthListener() {

			@Override
			public void onResult(int result, String message, Bundle data) {
				if (result != 0) {
					listener.onResult(result, message, data);
				} else {
					// The token is repacked so that the caller also gets the service name, in the
					// same shape as a login result.
					String token = data.getString("KEY_ACCESSTOKEN");
					Bundle resultData = new Bundle();
					resultData.putString("KEY_SNS_NAME", SERVICE_NAME);
					resultData.putString("KEY_ACCESSTOKEN", token);

					listener.onResult(0, "success", resultData);
				}
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * @see kr.co.callalin.android.sns.NPAuthPlugin#isConnect(android.content.Context,
	 * kr.co.callalin.android.sns.NPAuthListener)
	 */
	@Override
	public void isConnect(Context context, final NPAuthListener listener) {
		if (listener == null) {
			NXLog.info("isConnect, listener param is null");
			return;
		}

		// Connection is judged by whether a token request succeeds, and the result carries no data
		// either way.
		NPLegoIdAccessToken.getInstance().requestAccessToken(experience, new NPAuthListener() {

			@Override
			public void onResult(int result, String message, Bundle extra) {
				if (result != 0) {
					listener.onResult(result, "not connected", null);
				} else {
					listener.onResult(0, "connected", null);
				}
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * @see kr.co.callalin.android.sns.NPAuthPlugin#isConnected()
	 */
	@Override
	public boolean isConnected() {
		// Synchronous counterpart of isConnect: it checks only the currently held token and makes
		// no request.
		return NXStringUtil.isNotNull(NPLegoIdAccessToken.getInstance().getAccessToken());
	}

	/*
	 * (non-Javadoc)
	 * @see kr.co.callalin.android.sns.NPAuthPlugin#getServiceName()
	 */
	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}

	/**
	 * 인증 및 요청에 필요한 언어별 environement 문자열을 분석 및 처리한다.
	 */
	final void setLocaleOfEnvironment() {
		NXLog.debug("original lego environment:" + environment);

		// Every %s is replaced. For example, an environment of "prod-%s" becomes "prod-ko-kr" with
		// the Korean locale, or "prod-en-us" when there is no locale manager. After the first
		// replacement later calls leave the value as it is, so a locale change made after that
		// does not reach it.
		if (environment.contains("%s")) {
			NXToyLocaleManager toyLocale = NXToyLocaleManager.getInstance();

			if (toyLocale == null) {
				environment = environment.replace("%s", "en-us");
				NXLog.debug("default lego environment:" + environment);

			} else {
				NXLocale.LOCALE localeCode = toyLocale.getLocale();
				NXLog.debug("current toy localeCode:" + localeCode.getLocaleCode());

				String legoLocale = toLegoLocaleCode(localeCode);
				environment = environment.replace("%s", legoLocale);
				NXLog.debug("final lego environment:" + environment);
			}
		}
	}

	/**
	 * NXLocale's Locale to lego locale code.
	 * 
	 * @param locale
	 *            값
	 * @return 3rdsdk 출력시 필요한 Locale code
	 */
	private String toLegoLocaleCode(NXLocale.LOCALE locale) {
		// Maps each listed locale to a lowercase language-region code. MS_MY gives en-my, NO_NO
		// gives nb-no and ET_AR gives es-ar. Any unlisted locale, or null, falls back to en-us.
		if (NXLocale.LOCALE.KO_KR.equals(locale)) {
			return "ko-kr";
		} else if (NXLocale.LOCALE.ZH_CN.equals(locale)) {
			return "zh-cn";
		} else if (NXLocale.LOCALE.JA_JP.equals(locale)) {
			return "ja-jp";
		} else if (NXLocale.LOCALE.EN_US.equals(locale)) {
			return "en-us";
		} else if (NXLocale.LOCALE.EN_GB.equals(locale)) {
			return "en-gb";
		} else if (NXLocale.LOCALE.FR_FR.equals(locale)) {
			return "fr-fr";
		} else if (NXLocale.LOCALE.IT_IT.equals(locale)) {
			return "it-it";
		} else if (NXLocale.LOCALE.NL_NL.equals(locale)) {
			return "nl-nl";
		} else if (NXLocale.LOCALE.PT_BR.equals(locale)) {
			return "pt-br";
		} else if (NXLocale.LOCALE.DA_DK.equals(locale)) {
			return "da-dk";
		} else if (NXLocale.LOCALE.TR_TR.equals(locale)) {
			return "tr-tr";
		} else if (NXLocale.LOCALE.EN_SG.equals(locale)) {
			return "en-sg";
		} else if (NXLocale.LOCALE.NL_BE.equals(locale)) {
			return "nl-be";
		} else if (NXLocale.LOCALE.FR_BE.equals(locale)) {
			return "fr-be";
		} else if (NXLocale.LOCALE.DE_DE.equals(locale)) {
			return "de-de";
		} else if (NXLocale.LOCALE.ES_ES.equals(locale)) {
			return "es-es";
		} else if (NXLocale.LOCALE.EN_AU.equals(locale)) {
			return "en-au";
		} else if (NXLocale.LOCALE.CS_CZ.equals(locale)) {
			return "cs-cz";
		} else if (NXLocale.LOCALE.HU_HU.equals(locale)) {
			return "hu-hu";
		} else if (NXLocale.LOCALE.PL_PL.equals(locale)) {
			return "pl-pl";
		} else if (NXLocale.LOCALE.FI_FI.equals(locale)) {
			return "fi-fi";
		} else if (NXLocale.LOCALE.SV_SE.equals(locale)) {
			return "sv-se";
		} else if (NXLocale.LOCALE.RU_RU.equals(locale)) {
			return "ru-ru";
		} else if (NXLocale.LOCALE.MS_MY.equals(locale)) {
			return "en-my";
		} else if (NXLocale.LOCALE.NO_NO.equals(locale)) {
			return "nb-no";
		} else if (NXLocale.LOCALE.ET_AR.equals(locale)) {
			return "es-ar";
		} else {
			return "en-us";
		}
	}

	/**
	 * 선언되지 않은 checked 예외를 그대로 다시 던진다.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred at the call site as an unchecked type, so the language lets this method
		// throw any Throwable without a throws clause. The cast is erased at runtime, so the
		// original exception propagates unchanged. The RuntimeException return type lets callers
		// write throw sneakyThrow(t).
		throw (T) thrown;
	}
}
