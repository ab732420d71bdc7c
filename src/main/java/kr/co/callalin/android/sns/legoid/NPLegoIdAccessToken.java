/*
 * Keeps one LEGO ID partner access token in memory. When the first creation is given
 * SharedPreferences, the token is kept in those preferences too. requestAccessToken answers at
 * once from the cached token; otherwise it asks NPLegoIdReqeustManager for the LEGO ID cookies,
 * sends them to the partner token endpoint, stores the returned token and passes the result on.
 * The constructor registers a logout listener with the request manager singleton, so a completed
 * logout there clears this token.
 */
package kr.co.callalin.android.sns.legoid;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.legoid.request.NPLegoIdReqeustManager;
import kr.co.callalin.android.sns.legoid.request.NPLegoIdReqeustManager.LegoIdLogoutListener;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.network.NXHttpURLRequest;
import kr.co.callalin.mdev.network.NXHttpURLRequestDelegate;
import kr.co.callalin.mdev.network.NXHttpURLRequestResult;
import kr.co.callalin.mdev.util.NXStringUtil;

public class NPLegoIdAccessToken 
{
	private static final String LEGO_GET_ACCESSTOKEN_DOMAIN = "https://account2.lego.com/account/v1/partnertoken/";
	/**
	 * System property that, when set, replaces LEGO_GET_ACCESSTOKEN_DOMAIN (a server on this
	 * machine).
	 */
	public static final String PARTNER_TOKEN_URL_PROPERTY = "kr.co.callalin.legoid.partnerTokenURL";
	private static final String PREF_KEY_ACCESS_TOKEN = "legoId_pref_key_accessToken";

	/**
	 * Created lazily by the first getInstance call, and the pref passed by that call decides
	 * whether the token is persisted for the instance's whole life.
	 */
	private static NPLegoIdAccessToken instance;
	
	private SharedPreferences pref;
	private Editor editor;

	String accessToken;

	/**
	 * Only the first call's pref is used: once the instance exists, later calls return it
	 * unchanged whatever pref they pass, so calling getInstance() first leaves the instance
	 * without preferences.
	 */
	static NPLegoIdAccessToken getInstance(SharedPreferences pref) 
	{
		if(instance == null) 
		{
			synchronized(NPLegoIdAccessToken.class) 
			{
				if(instance == null)
				{
					instance = new NPLegoIdAccessToken(pref);
				}
			}
		}		

		return instance;
	}
	/**
	 * LegoId 인스턴스를 가져오기 위한 메소드
	 */
	public static NPLegoIdAccessToken getInstance() 
	{
		return getInstance(null);
	}

	/**
	 * With a null pref, editor stays null and accessToken starts null, so nothing is read from or
	 * written to preferences by this instance.
	 */
	private NPLegoIdAccessToken(SharedPreferences pref) 
	{
		if(pref != null)
		{
			this.pref = pref;
			editor = this.pref.edit();
			accessToken = this.pref.getString(PREF_KEY_ACCESS_TOKEN, "");			
		}
		
		// The manager holds a single logout listener, so this replaces any listener set on it
		// before.
		NPLegoIdReqeustManager.getInstance().setLegoIdLogoutListener(new LegoIdLogoutListener() 
		{
			@Override
			public void onLogout() 
			{
				clearAccessToken();
			}
		});
	}
	/**
	 * 인스턴스 메모리 해제
	 */
	public static void disposeOfInstance() 
	{
		// Only the reference is dropped; the next getInstance builds a new instance, which reloads
		// the token from its preferences and registers its own logout listener.
		if(instance != null) 
		{
			instance = null;
		}
	}
	
	String getAccessToken()
	{
		return accessToken;
	}
	/**
	 * AccessToken 요청
	 * @param experience LEGOId Experience
	 * @param listener AccessToken 요청 리스너
	 */
	public void requestAccessToken(final String experience, final NPAuthListener listener) 
	{
		// A null listener makes the whole call do nothing, including no network request.
		if(listener == null) 
		{
			return;
		}
		
		// A cached token skips the network entirely and is answered synchronously with code 0,
		// under the same "KEY_ACCESSTOKEN" key the network path uses.
		if(NXStringUtil.isNotNull(accessToken))
		{
			Bundle bundle = new Bundle();
			bundle.putString("KEY_ACCESSTOKEN", accessToken);
			
			listener.onResult(0, "success", bundle);
		}
		else
		{
			NPLegoIdReqeustManager.getInstance().requestCookie(new NPAuthListener()
			{
				@Override
				public void onResult(int resultCode, String resultMessage, Bundle bundle)
				{
					// A cookie failure is forwarded with the manager's own code and bundle, and no
					// token request is made.
					if(resultCode != 0)
					{
						listener.onResult(resultCode, resultMessage, bundle);
						return;
					}
					
					String legoIdCookies = bundle.getString(NPLegoIdReqeustManager.KEY_LEGOID_COOKIES);
					requestAccessTokenToLego(legoIdCookies, experience, new NPAuthListener()
					{
						@Override
						public void onResult(int resultCode, String resultMessage, Bundle resultBundle) 
						{
							if(resultCode == 0)
							{
								// Kept in the preferences too, where the constructor reads it back.
								accessToken = resultBundle.getString("KEY_ACCESSTOKEN");
								if(editor != null)
								{
									editor.putString(PREF_KEY_ACCESS_TOKEN, accessToken).commit();
								}
							}
							
							// The caller gets every token result, success or failure, and on
							// success only after the token has been stored above.
							listener.onResult(resultCode, resultMessage, resultBundle);
						}
					});
				}
				
			});					
		}
	}
	
	final void requestAccessTokenToLego(String legoIdCookies, String experience, NPAuthListener listener)
	{
		final NPAuthListener npListener = listener;
		// With the property unset and experience "abc", the URL is LEGO_GET_ACCESSTOKEN_DOMAIN
		// followed by "abc.json".
		String requestUrl = System.getProperty(PARTNER_TOKEN_URL_PROPERTY, LEGO_GET_ACCESSTOKEN_DOMAIN) + experience + ".json";
		
		final NXHttpURLRequest request = new NXHttpURLRequest("GET", new NXHttpURLRequestDelegate() 
		{
			
			@Override
			public void onDataReceive(byte[] data, int length, int progress) 
			{
				
			}
			
			@Override
			public void onError(Exception exception) 
			{
				NXLog.error("onError, onError : "+exception.getMessage());
				if(npListener != null)
				{
					npListener.onResult(90908, exception.getMessage(), null);
				}
			}
			
			@Override
			public void onComplete(NXHttpURLRequestResult result) 
			{
				try
				{
					// A transport error or any status other than 200 is reported as 90908 with the
					// request's error message, and parsing is skipped.
					if(result.bErr || result.httpStatus != 200)
					{
						if(npListener != null)
						{
							npListener.onResult(90908, result.errmsg, null);
						}
						
						return;
					}
					
					String respData = new String(result.bytes, "UTF-8");
					JSONObject JSONObj = new JSONObject(respData);
					
					// getString throws JSONException when "Token" is absent, which the catch below
					// reports as 90910.
					String accessToken = JSONObj.getString("Token");
					Bundle resultBundle = new Bundle();
					resultBundle.putString("KEY_ACCESSTOKEN", accessToken);
					
					if(npListener != null)
					{
						npListener.onResult(0, "success", resultBundle);
					}
				}
				catch(JSONException e)
				{
					NXLog.error("json parsing exceptoin : "+e.toString());
					e.printStackTrace();
					if(npListener != null)
					{
						npListener.onResult(90910, e.toString(), null);
					}
				}
				catch(UnsupportedEncodingException e)
				{
					NXLog.error("unsupportedEncodingException , :"+e.toString());
					e.printStackTrace();
					if(npListener != null)
					{
						npListener.onResult(90910, e.toString(), null);
					}
				}
				
			}
		}, requestUrl, -10);
		
		// The cookie string obtained by requestCookie is sent unchanged as the Cookie header.
		request.setHeader("Cookie", legoIdCookies);
		
		// exec runs on a new thread, so this method returns before the response arrives and the
		// listener is reached only through the delegate.
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				request.exec();
			}
		}).start();
	}
	
	final void clearAccessToken()
	{
		// Memory gets null but the preferences get "", so a constructor that later reads them back
		// gets an empty string rather than null.
		accessToken = null;
		
		if(editor != null)
		{
			editor.putString(PREF_KEY_ACCESS_TOKEN, "").commit();			
		}
	}
}
