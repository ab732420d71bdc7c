/*
 * Wraps LEGO SDK requests for cookies, endpoint configuration, login, logout and the current user.
 * Each reports through a single NPAuthListener call: code 0 on success, a fixed non-zero code per
 * failure path, and data in a Bundle under string keys. Connection failures from configuration,
 * login, logout and the user request share handleConnectionError's mapping. The user record
 * arrives as JSON and is flattened into profile keys, with the birth date reformatted and gender
 * turned into an int. A completed logout deletes the SDK cookies and then calls the one registered
 * LegoIdLogoutListener.
 */
package kr.co.callalin.android.sns.legoid.request;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lego.android.sdk.core.ConnectionErrors;
import com.lego.android.sdk.core.CoreSettings;
import com.lego.android.sdk.legoid.Cookies;
import com.lego.android.sdk.legoid.CurrentUser;
import com.lego.android.sdk.legoid.EndpointConfigurator;
import com.lego.android.sdk.legoid.Interfaces.ICookies;
import com.lego.android.sdk.legoid.Interfaces.ICurrentUser;
import com.lego.android.sdk.legoid.Interfaces.IEndpointConfigurator;
import com.lego.android.sdk.legoid.Interfaces.ILogin;
import com.lego.android.sdk.legoid.Interfaces.ILogout;
import com.lego.android.sdk.legoid.Login;
import com.lego.android.sdk.legoid.Logout;

import java.util.Date;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXDateUtil;

import org.json.JSONObject;

public class NPLegoIdReqeustManager 
{
	private static final String BIRTH_DAY_DATE_FORMAT = "yyyy.MM.dd";
	/**
	 * Applied to both the connection and the socket timeout in executeEndpointConfigurator.
	 */
	private static final int END_POINT_CONNECTION_TIMEOUT = 30000;

	private static NPLegoIdReqeustManager instance;

	/**
	 * Prefix for every log line here: the fully qualified class name in brackets, followed by ",
	 * ".
	 */
	static final String TAG = "["+NPLegoIdReqeustManager.class.getName()+"], ";
	
	public static final String KEY_LOGIN_RESULT = "key_legoId_login_result";
	/**
	 * NPLegoIdAccessToken reads this key to build the Cookie header of its partner token request.
	 */
	public static final String KEY_LEGOID_COOKIES = "key_legoId_cookies";

	/**
	 * Holds at most one listener; each setLegoIdLogoutListener call replaces the previous one, and
	 * setting null turns the notification off.
	 */
	LegoIdLogoutListener legoIdLogoutListener;
	
	public static NPLegoIdReqeustManager getInstance() 
	{
		if(instance == null) 
		{
			synchronized(NPLegoIdReqeustManager.class) 
			{
				if(instance == null) 
				{
					instance = new NPLegoIdReqeustManager();
				}
			}
		}

		return instance;
	}
	
	/**
	 * 인스턴스 메모리 해제
	 */
	public static void disposeOfInstance() 
	{
		// A later getInstance builds a fresh manager whose logout listener is null until set
		// again.
		if(instance != null) 
		{
			instance = null;
		}
	}
	
	public void setLegoIdLogoutListener(LegoIdLogoutListener legoIdLogoutListener)
	{
		this.legoIdLogoutListener = legoIdLogoutListener;
	}
	
	/**
	 * LegoId 쿠키값 요청
	 * @param listener 쿠키값 요청 리스너
	 */
	public void requestCookie(final NPAuthListener listener)
	{
		// Without a listener the SDK cookie request is never started.
		if(listener == null)
		{
			NXLog.info(TAG+"requestCookie listener is null!");
			return;
		}
		
		try
		{

			// A missing cookie yields 90909; a found one yields code 0 with the raw cookie string
			// under KEY_LEGOID_COOKIES.
			Cookies LEGOICookies = new Cookies(new ICookies()
			{
				@Override
				public void onLEGOIdCookiesNoCookieValue()
				{
					NXLog.info(TAG+" onLEGOIdCookiesNoCookieValue");
					listener.onResult(90909, "onLEGOIdCookiesNoCookieValue", null);
				}

				@Override
				public void onLEGOICookiesComplete(String cookies)
				{
					Bundle bundle = new Bundle();
					bundle.putString(KEY_LEGOID_COOKIES, cookies);
					listener.onResult(0, "success", bundle);
				}
			});

			LEGOICookies.getAll();
		}
		catch(Exception e)
		{
			// Only exceptions thrown while building the Cookies object or starting getAll end up
			// here, reported as 90900.
			listener.onResult(90900, e.getMessage(), null);
		}
	}
	
	/**
	 * Lego Id Endpoint 설정
	 * @param context
	 * @param experience LEGOId Experience
	 * @param clientApp  LEGOId ClientApp
	 * @param listener
	 */
	public void executeEndpointConfigurator(Context context, String experience, String clientApp, final NPAuthListener listener)
	{
		try{

			// These are static SDK settings shared by the whole process, so they stay as set here
			// until another call changes them.
			CoreSettings.EXPERIENCE = experience;
			CoreSettings.TIME_OUT_CONNECTION = END_POINT_CONNECTION_TIMEOUT;
			CoreSettings.TIME_OUT_SOCKET = END_POINT_CONNECTION_TIMEOUT;
			
			EndpointConfigurator endPointConfigurator = new EndpointConfigurator(new IEndpointConfigurator()
			{
				@Override
				public void onEndpointConfiguratorComplete()
				{
					NXLog.info(TAG+" onEndpointConfiguratorComplete.");
					if(listener != null)
					{
						listener.onResult(0, "success", null);
					}
				}

				@Override
				public void onEndpointConfiguratorFailed(String message)
				{
					NXLog.error(TAG+" onEndpointConfiguratorFailed. errorMsg:"+message);
					if(listener != null)
					{
						listener.onResult(90902, message, null);
					}
				}

				@Override
				public void onEndpointConfiguratorRequestFailed(
						ConnectionErrors error, String errorMsg)
				{
					NXLog.error(TAG+" onEndpointConfiguratorRequestFailed. error:"+error.toString()+"  errorMsg:"+errorMsg);
					// Request failures use the shared error mapping, unlike a plain failure
					// (90902) or a cancellation (90903).
					handleConnectionError(error, errorMsg, listener);
				}

				@Override
				public void onEndpointConfiguratorRequestCancelled(Boolean success)
				{
					NXLog.info(TAG+" onEndpointConfiguratorRequestCancelled. success:"+success);
					if(listener != null)
					{
						listener.onResult(90903, "cancelled", null);
					}
				}
			}, context, clientApp);

			endPointConfigurator.executeRequest();
		}
		catch(Exception e)
		{
			NXLog.error(TAG+"exception message:"+e.toString());
			
			// Exceptions from setting up or starting the configurator are reported as 90900 with
			// the exception text.
			if(listener != null)
			{
				listener.onResult(90900, e.toString(), null);
			}		
		}

	}
	/**
	 * Lego Id 에 Login 요청
	 * @param activity Login을 처리할 Activity
	 * @param listener Login 요청 결과를 반환받을 콜백 리스너
	 */
	public void login(Activity activity, final NPAuthListener listener)
	{
		// Each outcome reaches the caller only if listener is non-null: dismissal gives 90906, a
		// page load error gives 90905 with the failing URL as the message, and success gives 0.
		final Login login = new Login(activity, new ILogin()
		{
			@Override
			public void onLEGOIdLoginDismissed()
			{
				NXLog.info(TAG+" onLEGOIdLoginDismissed");
				if(listener != null)
				{
					listener.onResult(90906,"login dismissed",null);
				}
			}

			@Override
			public void onLEGOIdLoginConnectionError(ConnectionErrors error, String errorMsg)
			{
				NXLog.error(TAG+" onLEGOIdLoginConnectionError. error:"+error.toString()+"  errorMsg:"+errorMsg);
				handleConnectionError(error, errorMsg, listener);
			}

			@Override
			public void onLEGOIdLoginComplete(String result)
			{
				NXLog.info(TAG+" onLEGOIdLoginComplete. result:"+result);	
				if(listener != null)
				{
					Bundle bundle = new Bundle();
					bundle.putString(KEY_LOGIN_RESULT, result);
					// Success passes the SDK's raw result string with an empty message, unlike the
					// "success" message used elsewhere here.
					listener.onResult(0, "", bundle);
				}
			}

			@Override
			public void onLEGOIdLoginLoadUrlErrorReceived(int errorCode, String failingUrl)
			{
				NXLog.error(TAG+" onLEGOIdLoginLoadUrlErrorReceived. errorCode:"+String.valueOf(errorCode)+"  failingUrl:"+failingUrl);
				if(listener != null)
				{
					listener.onResult(90905, failingUrl, null);
				}
			}
		});

		// Results arrive later through the callbacks above, not from this call.
		login.presentLogin();
	}
	/**
	 * Lego Id Logout 처리
	 * @param context
	 * @param listener 로그아웃 결과를 반환받을 콜백 리스너
	 */
	public void logout(final Context context, final NPAuthListener listener)
	{
		Logout logout = new Logout(context, new ILogout()
		{
			@Override
			public void onLEGOIdLogOutRequestCancelled(Boolean success)
			{
				NXLog.info(TAG+" onLEGOIdLogOutRequestCancelled success:"+success);
				if(listener != null)
				{
					listener.onResult(90907, "logout request was cancelled. success:"+success, null);
				}
			}

			@Override
			public void onLEGOIdLogOutRequestFailed(ConnectionErrors error, String message)
			{
				NXLog.error(TAG+" onLEGOIdLogOutRequestFailed error:"+error.toString()+"  errorMsg:"+message);
				handleConnectionError(error, message, listener);
			}

			@Override
			public void onLEGOIdLogOutComplete(boolean isSuccess)
			{
				NXLog.info(TAG+" onLEGOIdLogOutComplete  isSuccessed:"+isSuccess);
				// Cookies are deleted and the logout listener is fired whatever isSuccess is, so
				// NPLegoIdAccessToken drops its token after any completed logout.
				clearCookie(context);
				
				if(legoIdLogoutListener != null)
				{
					legoIdLogoutListener.onLogout();
				}

				if(listener == null)
				{
					NXLog.info(TAG+" Logout listener is null");
				}
				else
				{
					listener.onResult(0, null, null);			
				}
			}
		});
		logout.executeRequest();
	}
	
	/**
	 * LEGOId 유저 정보 요청
	 * @param context
	 * @param listener LEGOId 유저 정보 요청 리스너
	 */
	public void getCurrentUser(Context context, final NPAuthListener listener)
	{
		CurrentUser currentUser = new CurrentUser(new ICurrentUser()
		{
			@Override
			public void onCurrentUserRequestComplete(String result)
			{
				// handleGetCurrentUserResult also deals with a null listener.
				handleGetCurrentUserResult(result, listener);

			}

			@Override
			public void onCurrentUserRequestCancelled(Boolean success)
			{
				NXLog.info(TAG+" onCurrentUserRequestCancelled success:"+success);
				if(listener != null)
				{
					// Cancellation uses 90910, the same code handleGetCurrentUserResult gives an
					// unauthenticated user.
					listener.onResult(90910, "getUserInfo request was cancelled. success:"+success, null);
				}					
			}

			@Override
			public void onCurrentUserRequestFailed(ConnectionErrors error, String errorMsg)
			{
				NXLog.error(TAG+" onLEGOIdLogOutRequestFailed error:"+error.toString()+"  errorMsg:"+errorMsg);
				handleConnectionError(error, errorMsg, listener);
			}
		}, context);
		currentUser.executeRequest();
	}
	
	final void handleGetCurrentUserResult(String result, NPAuthListener listener)
	{
		if(listener == null)
		{
			NXLog.info(TAG+" getLegoIdUserInfo, listener is null");
			return;
		}

		try
		{
			// Profile fields sit under the top-level "Data" object; a missing field or wrong type
			// throws, which the catch below reports as 90202.
			JSONObject resultJSONObj = new JSONObject(result).getJSONObject("Data");

			// An unauthenticated user yields 90910 and no profile, even if the other fields are
			// present.
			if(!resultJSONObj.getBoolean("Authenticated"))
			{
				listener.onResult(90910, "Failed to authenticated.", null);
				return;
			}


			String publicUserId = resultJSONObj.getString("PublicUserId");
			String email = resultJSONObj.getString("Email");

			String gender = resultJSONObj.getString("Gender");
			String avatarUrl = resultJSONObj.getString("Avatar");
			String userName = resultJSONObj.getString("UserName");
			int age = resultJSONObj.getInt("Age");
			String birthDay = resultJSONObj.getString("DateOfBirth");

			// Becomes a yyyy.MM.dd string, or null when parsing fails, which is stored as ""
			// below.
			birthDay = parseBirthDay(birthDay);
			
			Bundle bundle = new Bundle();

			bundle.putString("KEY_ID", publicUserId == null ? "" : publicUserId);
			bundle.putString("KEY_PERSON_NAME", userName == null ? "" : userName);
			bundle.putString("KEY_PICTURE_URL", avatarUrl == null ? "" : avatarUrl);
			bundle.putString("KEY_EMAIL", email == null ? "" : email);
			
			//대략적인 나이를 반환.
			bundle.putInt("KEY_AGERANGE_MAX", age);
			// The single age fills both bounds, so an age of 9 gives a minimum of 9 and a maximum
			// of 9.
			bundle.putInt("KEY_AGERANGE_MIN", age);
			bundle.putString("KEY_BIRTHDAY", birthDay == null ? "" : birthDay);

			// Gender codes: 0 for "male" and 1 for "female" (case ignored), 2 for any other
			// string, 3 for null.
			if(gender == null)
			{
				bundle.putInt("KEY_GENDER", 3);
			}
			else if("male".equalsIgnoreCase(gender))
			{
				bundle.putInt("KEY_GENDER", 0);
			}
			else if("female".equalsIgnoreCase(gender))
			{
				bundle.putInt("KEY_GENDER", 1);
			}
			else
			{
				bundle.putInt("KEY_GENDER", 2);
			}

			listener.onResult(0, "success", bundle);
		}
		catch(Exception e)
		{
			listener.onResult(90202, e.getMessage(), null);
		}
	}
	
	private String parseBirthDay(String input)
	{
		String output = null;
		
		if(input != null)
		{
			try
			{
				StringBuilder strBuilder = new StringBuilder(input);

				// Only the first "(" and the first ")" count; for "/Date(1000)/" the text between
				// them is "1000", read as milliseconds since the epoch.
				int prefix = strBuilder.indexOf("(");
				int suffix = strBuilder.indexOf(")");

				// If either parenthesis is missing, output stays null; a non-numeric value or ")"
				// before "(" throws, is logged, and also leaves null.
				if (prefix != -1 && suffix != -1)
				{
					String birthDayValue = strBuilder.substring(prefix + 1, suffix);
					output = NXDateUtil.formattedDate(new Date(Long.valueOf(birthDayValue)), BIRTH_DAY_DATE_FORMAT);
				}
			}
			catch(Exception e)
			{
				NXLog.error(TAG+" parseBirthDay, exception:"+e.toString());
			}
		}
		
		return output;
	}
	
	final void clearCookie(Context context)
	{
		try
		{
			// Failures are only logged, so logout completion still goes on to notify the
			// listeners.
			Cookies.deleteAll(context);
		}
		catch(Exception e)
		{
			NXLog.info(TAG+" clearCookie exception:"+e.toString());
		}
	}
	
	final void handleConnectionError(com.lego.android.sdk.core.ConnectionErrors error, String errMsg, NPAuthListener listener)
	{
		if(listener == null)
		{
			NXLog.info(TAG+" handleConnectionError, listener parameter is null");
			return;
		}

		// 10008 is kept only for the two timeout cases; ResponseError maps to 90901 and every
		// other error to 90202.
		int errorCode = 10008;

		switch(error)
		{
		case ResponseError:
			errorCode = 90901;
			break;
			
		case HttpConnectionTimeout:
		case SocketTimeout:
			break;
		default:
			errorCode = 90202;
			break;				
		}

		listener.onResult(errorCode, errMsg, null);

	}

	/**
	 * Told when a LEGO ID logout has completed.
	 */
	public interface LegoIdLogoutListener
	{
		void onLogout();
	}
}
