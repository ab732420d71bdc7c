/*
 * Connects a Cocos2d-x game's native code to the NPAccount SDK on Android. Native code calls the
 * static methods here, and each one forwards to the SDK object returned by npaInstance(), usually
 * passing the Activity held by the singleton. Asynchronous SDK listeners turn each result into
 * JSON with the shared Gson. They hand that JSON, tagged with a key the caller chose, to the
 * native onNPAResult through returnResultToCocos on the UI thread. getInstance must run before
 * nearly every other static call, because those calls read the static instance field. Push data
 * takes a separate route, sendMessageToCocos2dx, which ends on the GL thread instead.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import kr.co.callalin.mdev.android.push.local.NPNotificationData;
import kr.co.callalin.mdev.locale.NXLocale;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.setting.NPOptions;
import kr.co.callalin.toy.api.result.model.NXToyBillingProduct;
import kr.co.callalin.toy.api.result.model.NXToyBillingTransaction;
import kr.co.callalin.toy.api.result.NXToyCloseResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

import org.json.JSONObject;

/**
 * Process-wide singleton: native code reaches the SDK through static methods, and the only
 * per-instance state is the current Activity and the listeners kept for later use.
 */
public class NPAForCocos2dx {

	/**
	 * Set once by getInstance and never cleared; any static method that reads it before then
	 * throws NullPointerException.
	 */
	static NPAForCocos2dx instance = null;
	/**
	 * Replaced by getInstance whenever a different Activity is passed, so SDK calls use the
	 * Activity given to the most recent getInstance call.
	 */
	Activity activity;
	/**
	 * Built lazily by getSharedGson; use that accessor rather than this field, which is null until
	 * the first call.
	 */
	private static Gson gson;
	/**
	 * Kept on the instance because onActivityResult passes it back to the SDK. Each login or
	 * loginWithKakao call replaces it, and it stays null until one of them has run.
	 */
	private NPListener loginListener;
	/**
	 * Holds the listener from the last enterToy call so it stays referenced while the SDK works;
	 * each call replaces it.
	 */
	private NPListener enterToyListener;
	/**
	 * Same role as enterToyListener, for showSettlementFund.
	 */
	private NPListener settlementFundListener;
	/**
	 * When null, npaInstance uses the one-argument NPAccount.getInstance; once set, every later
	 * call uses the overload that takes this ID.
	 */
	private static String serviceID = null;

	private NPAForCocos2dx(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Double-checked creation under the class lock, so concurrent first callers build one Gson and
	 * every later call reuses it with the adapters registered below.
	 */
	static Gson getSharedGson(){
		if(gson == null){
			synchronized (NPAForCocos2dx.class) {
				if(gson == null){
					GsonBuilder builder = new GsonBuilder();
					// Transaction State values are written by BillingStateSerializer instead of
					// Gson's default enum handling.
					builder.registerTypeAdapter(NXToyBillingTransaction.State.class, new BillingStateSerializer());
					// The two NXJsonUtil adapters for JSONObject are registered one after the
					// other, so reading goes through the deserializer and writing through the
					// serializer.
					builder.registerTypeAdapter(JSONObject.class, new NXJsonUtil.JSONObjectDeserializer());
					builder.registerTypeAdapter(JSONObject.class, new NXJsonUtil.JSONObjectSerializer());
					gson = builder.create();
				}
			}
		}

		return gson;
	}

	// NPAccount SDK 에서 Cocos2dx 로 응답하는 함수, 이 함수를 통해 로그인 성공 여부를 알 수 있음.
	// Method to respond to authentication, notice and etc...

	public native void onNPAResult(String key, String result);

	/**
	 * Native receiver for push payloads; it is called only from sendMessageToCocos2dx, on the GL
	 * thread.
	 */
	public native void onNPARecvPush(String data);

	/**
	 * Delivers a push message to native code in two hops. It first posts to the UI thread, then
	 * queues onto the Cocos2d-x GL thread, so onNPARecvPush runs where the engine's GL-side code
	 * runs.
	 */
	public static void sendMessageToCocos2dx(final String message) {

		instance.activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// queueEvent runs the Runnable on the GL render thread; without it the native
				// callback would run on the Android UI thread.
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					
					@Override
					public void run() {
						instance.onNPARecvPush(message);
					}
				});
			}
		});

	}



	/**
	 * Only affects npaInstance calls made afterwards, so call it before the first SDK operation
	 * that should use this ID.
	 */
	public static void setServiceID(String id) {
		serviceID = id;
	}
	
	/**
	 * The first call creates the singleton with the given Activity. Later calls keep the same
	 * object but switch its activity to the one passed. For example, after an Activity is
	 * recreated, calling getInstance(newActivity) makes every later SDK call use newActivity.
	 */
	public static NPAForCocos2dx getInstance(Activity activity) {
		NXLog.debug("getInstance");
		if (instance == null) {
			synchronized (NPAForCocos2dx.class) {
				if (instance == null) {
					instance = new NPAForCocos2dx(activity);
					// Returns at once on creation; the constructor has just stored this Activity,
					// so the rebind check below has nothing to do.
					return instance;
				}
			}
		}
		// Compares by reference, so only a different Activity object triggers the swap.
		if (instance.activity != activity) {
			instance.activity = activity;
		}

		return instance;
	}

	/**
	 * Resolves the SDK object on each call rather than caching it, so a setServiceID made between
	 * calls takes effect on the next one.
	 */
	public static NPAccount npaInstance() {
		if (serviceID == null)
			return NPAccount.getInstance(instance.activity);
		else
			return NPAccount.getInstance(instance.activity, serviceID);

	}

	/**
	 * The three make...Listener factories build identical listeners: each captures the key,
	 * serializes the full NXToyResult with the shared Gson, and calls onNPAResult directly on
	 * whatever thread the SDK uses for the callback.
	 */
	public NPListener makeLoginListener(final String callKeyForOnResult) {

		return new NPListener() {

			@Override
			public void onResult(NXToyResult result) {
				NXLog.debug("NPListener.onResult");
					
				// Unlike returnResultToCocos, this does not switch to the UI thread and does not
				// skip a null key or result.
				onNPAResult(callKeyForOnResult, getSharedGson().toJson(result));
			}
		};
	}

	public NPListener makeEnterToyListener(final String callKeyForOnResult) {

		return new NPListener() {

			@Override
			public void onResult(NXToyResult result) {
				NXLog.debug("NPListener.onResult");

				onNPAResult(callKeyForOnResult, getSharedGson().toJson(result));
			}
		};
	}

	public NPListener makeSettlementFundListener(final String callKeyForOnResult) {

		return new NPListener() {

			@Override
			public void onResult(NXToyResult result) {
				NXLog.debug("NPListener.onResult");

				onNPAResult(callKeyForOnResult, getSharedGson().toJson(result));
			}
		};
	}
	/**
	 * The projectID is passed straight to gcmInit along with the current Activity.
	 */
	public static void pushInit(String projectID) {
		npaInstance().gcmInit(instance.activity, projectID);
	}

	// Method to log in
	public static void login(String callKeyForOnResult, int type) {

		// The listener is stored before login starts, so a login flow that returns through
		// onActivityResult finds it in loginListener.
		instance.loginListener = instance.makeLoginListener(callKeyForOnResult);
		npaInstance().login(instance.activity, type, instance.loginListener);
	}

	// Method to log in using kakao
	public static void loginWithKakao(String callKeyForOnResult, String accessToken, String refreshToken) {

		// Replaces the stored login listener in the same way as login, so onActivityResult reports
		// to this call's key.
		instance.loginListener = instance.makeLoginListener(callKeyForOnResult);
		npaInstance().loginForKakao(instance.activity, accessToken, refreshToken, instance.loginListener);
	}

	public static void share(String subject, String imagePath, String text) {

		npaInstance().commonShare(instance.activity, subject, imagePath, text);
	}
	
	/**
	 * Most single-result calls from here on share one pattern: an anonymous listener serializes
	 * the whole result with the shared Gson and routes it through returnResultToCocos under the
	 * caller's key.
	 */
	public static void userinfo(final String callKeyForOnResult) {
		NPListener listener = new NPListener() {
			
			@Override
			public void onResult(NXToyResult result) {
				NXLog.debug("NPListener.onResult");
				returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(result));
			}
		};  
		npaInstance().getUserInfo(listener);
	}
	
	public static void friends(final String callKeyForOnResult , boolean isServiceUser, int pageNumber, String nickname) {

		NPListener listener = new NPListener() {
			
			@Override
			public void onResult(NXToyResult result) {
				NXLog.debug("NPListener.onResult");
				returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(result));
				
			}
		};
		// The boolean is sent to the SDK as an int, 1 for true and 0 for false, and it goes in the
		// second position after pageNumber.
		npaInstance().getFriends(pageNumber, isServiceUser? 1 : 0, nickname, listener);
	}

	/**
	 * The overload without paging options calls the SDK's listener-only getFriends.
	 */
	public static void friends(final String callKeyForOnResult) {

		npaInstance().getFriends(new NPListener() {

			@Override
			public void onResult(NXToyResult result) {
				NXLog.debug("NPListener.onResult");
				returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(result));

			}
		});
	}

	/**
	 * Logout does not clear loginListener; a later onActivityResult still passes the last login
	 * listener.
	 */
	public static void logout(final String callKeyForOnResult) {
		NPListener listener = new NPListener() {
			
			@Override
			public void onResult(NXToyResult result) {
				NXLog.debug("NPListener.onResult");
				returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(result));
				
			}
		};
		npaInstance().logout(listener);
	}
	
	public static void unregisterSVC(final String callKeyForOnResult) {
		NPListener listener = new NPListener() {
			
			@Override
			public void onResult(NXToyResult result) {
				NXLog.debug("NPListener.onResult");
				returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(result));
				
			}
		};
		npaInstance().unregisterService(listener);
	}
	
	// Ending Banner 보여주는 메소드
	// Method to show ending banner
	public static void showEndingBanner(
			final String callKeyForOnResult,
			final String callKeyForOnFailed,
			final String callKeyForOnDismiss,
			final String callKeyForOnExit) {

		// Each banner event reports under its own key. The failure event sends the serialized
		// result, a click sends the clicked URL, and dismiss and exit send the fixed strings
		// "dismiss" and "exit".
		NPEndingBannerListener listener = new NPEndingBannerListener() {
			
			@Override
			public void onFailed(NXToyResult result) {
				NXLog.debug("onFailed");
				returnResultToCocos(callKeyForOnFailed, getSharedGson().toJson(result));
			}
			
			@Override
			public void onDismissBanner() {
				NXLog.debug("onDismiss");
				// Native code has to compare against this literal text, which differs from the
				// "banner close" sent by showBanner.
				returnResultToCocos(callKeyForOnDismiss, "dismiss");
			}
			
			@Override
			public void onBannerClick(Activity baseActivity,
					String url) {
				NXLog.debug("onClick");
                returnResultToCocos(callKeyForOnResult, url);
			}

			@Override
			public void onExit(Activity activity) {
				NXLog.debug("onExit");
				returnResultToCocos(callKeyForOnExit, "exit");
			}
		};

		npaInstance().showEndingBanner(instance.activity, listener);
	}

	public static void showBanner(
			int bannerGroupCode,
			final String callKeyForOnResult,
			final String callKeyForOnFailed,
			final String callKeyForOnDismiss) {
		// Same event-to-key routing as showEndingBanner, but there is no exit event.
		NPBannerListener listener = new NPBannerListener() {

			@Override
			public void onFailed(NXToyResult result) {
				NXLog.debug("onFailed");
				returnResultToCocos(callKeyForOnFailed, getSharedGson().toJson(result));				
			}

			@Override
			public void onDismissBanner() {
				NXLog.debug("onDismiss");
				// The dismiss payload here is "banner close", not the "dismiss" that
				// showEndingBanner sends.
				returnResultToCocos(callKeyForOnDismiss, "banner close");
			}

			@Override
			public void onBannerClick(Activity activity, String url) {
				NXLog.debug("onClick");
				returnResultToCocos(callKeyForOnResult, url);
			}
		};
		npaInstance().showBanner(instance.activity, bannerGroupCode, listener);
	}

	/**
	 * Only one key is used; the whole result, including any banner data it carries, is sent as
	 * JSON.
	 */
	public static void getBanners(int bannerGroupCode, final String callKey) {
		npaInstance().getBanners(bannerGroupCode, new NPListener() {
			@Override
			public void onResult(NXToyResult nxToyResult) {
				returnResultToCocos(callKey, getSharedGson().toJson(nxToyResult));
			}
		});
	}

	/**
	 * This overload gives no close notification; use the keyed overload to learn when the notice
	 * closes.
	 */
	public static void showNotice() {

		npaInstance().showNotice(instance.activity);
	}

	public static void showNotice(final String callKeyForOnResult) {

		npaInstance().showNotice(instance.activity, new NPCloseListener(){

			@Override
			public void onClose(NXToyCloseResult closeResult) {
				// The close event is serialized as NXToyCloseResult, which is a different JSON
				// shape from the NXToyResult payloads elsewhere.
				returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(closeResult));
			}

		});
	}

	public static void showFAQ() {

		npaInstance().showFAQ(instance.activity);

	}

	public static void recoverUser(final String callKeyForOnResult) {

		NPListener listener = new NPListener() {

			@Override
			public void onResult(NXToyResult result) {
				NXLog.debug("NPListener.onResult");
				returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(result));

			}
		};
		npaInstance().recoverUser(instance.activity, listener);

	}

	public static void showWeb(String URL , String orientation) {

		// Passes a null callback scheme; the three-argument overload supplies one.
		npaInstance().showWeb(instance.activity, URL, orientation, null);
	}

	public static void showWeb(String URL , String orientation, String callbackScheme) {

		npaInstance().showWeb(instance.activity, URL, orientation, callbackScheme);
	}

	public static void showEventWeb(String URL) {

		npaInstance().showEventWeb(instance.activity, URL);
	}

	// 고객센터 보여주는 메소드
	// Method to show customer service
	public static void showCustomerService() {

		npaInstance().showCustomerService(instance.activity);
	}
	/**
	 * jsonStr must be a JSON object. Gson reads it into an untyped map, so numbers arrive as
	 * Double, for example {"level":3} becomes level=3.0. Malformed input is caught and printed,
	 * and then the SDK is never called.
	 */
	public static void showCustomerService(String jsonStr) {
		try {
			NXLog.debug(jsonStr);
			final Map<String, Object> p = getSharedGson().fromJson(jsonStr, Map.class);

			npaInstance().showCustomerService(instance.activity, p);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The analytics calls from here to endSession forward their arguments unchanged and return no
	 * result to native code.
	 */
	public static void sendEvent(String category, String action, String label, String value) {

		npaInstance().sendEvent(category, action, label, value);
	}
	
	public static void sendScreen(String screenName) {

		npaInstance().sendScreen(screenName);
	}
	
	public static void sendEcommerceTransaction(String orderId , String affiliation , double revenue, double tax , double shipping, String currencyCode) {

		npaInstance().sendEcommerceTransaction(orderId, affiliation, revenue, tax, shipping, currencyCode);
	}
	
	public static void sendEcommerceItem(String orderId ,String sku ,String name ,String category ,double price ,long quantity ,String currencyCode) {

		npaInstance().sendEcommerceItem(orderId, sku, name, category, price, quantity, currencyCode);
	}
	
	public static void startSession() {

		npaInstance().startSession();
	}
	
	public static void endSession() {

		npaInstance().endSession();
	}

	public static void dispatchLocalPushWithJson(String json) {
		// The JSON field names must match NPNotificationData's fields, since Gson maps them by
		// name; unknown fields are ignored.
		npaInstance().dispatchLocalPush(instance.activity, getSharedGson().fromJson(json, NPNotificationData.class));
	}

    /**
     * idUid identifies which scheduled local push to cancel.
     */
    public static void cancelLocalPush(int idUid) {
        npaInstance().cancelLocalPush(instance.activity, idUid);
    }

    public static void cancelAllLocalPush() {
        npaInstance().cancelAllLocalPush(instance.activity);
    }

	/**
	 * Native code passes a numeric country code, which NXLocale turns into the SDK's country
	 * value; getCountry reverses that conversion.
	 */
	public static void setCountry(int country) {

		npaInstance().setCountry(NXLocale.getCountryFromCodeNumber(country));
	}

	public static int getCountry() {

		// Returns the numeric form of the SDK's current country, the same kind of number
		// setCountry accepts.
		return npaInstance().getCountry().getCountryCodeNumber();

	}

	public static String getCountryLetterCode() {

		return npaInstance().getCountryLetterCode();

	}

	public static void getCountryFromServer(final String callKeyForOnResult) {

		npaInstance().getCountryFromServer(new NPListener() {
			
			@Override
			public void onResult(NXToyResult result) {
				NXLog.debug("NPListener.onResult");
				returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(result));
				
			}
		});

	}

	public static void loadLocatedCountry(final String callKeyForOnResult) {
		NPListener listner = new NPListener() {
			
			@Override
			public void onResult(NXToyResult result) {
				NXLog.debug("NPListener.onResult");
				returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(result));
				
			}
		};

		npaInstance().loadLocatedCountry(listner);
	}
	/**
	 * Locale uses the same numeric round trip as country: setLocale converts via NXLocale and
	 * getLocale returns getLocaleCodeNumber.
	 */
	public static void setLocale(int locale) {

		npaInstance().setLocale(NXLocale.getLocaleFromCodeNumber(locale));
	}

	public static int getLocale() {

		return  npaInstance().getLocale().getLocaleCodeNumber();
	}

	public static int getLoginType() {

		return npaInstance().getLoginType();
	}
	
	//// Achievement
	public static void showAchievement(final String callKeyForOnResult) {

		// Achievement and leaderboard callbacks forward the SDK's response string as it is,
		// without Gson, and the NXToyResult argument is not sent.
		npaInstance().showAchievement(instance.activity , new NPAchievementListener() {
			 @Override
			 public void onAchievement(NXToyResult result, String response) {
				NXLog.debug("NPAchievementListener.onAchievement");
				 returnResultToCocos(callKeyForOnResult, response);
			 }
		 });
	}

	/**
	 * Fire-and-forget: this call and unlockAchievement, incrementAchievement and submitScore
	 * report nothing back; the ...Immediate variants below report through a key.
	 */
	public static void setStepsAchievement(String achievementId, int numSteps) {
		npaInstance().setStepsAchievement(instance.activity, achievementId, numSteps);
	}
	
	public static void unlockAchievement(String achievementId) {
		npaInstance().unlockAchievement(instance.activity, achievementId);
	}
	
	public static void incrementAchievement(String achievementId , int numSteps) {
		npaInstance().incrementAchievement(instance.activity, achievementId, numSteps);
	}
	
	/**
	 * forceReload is passed through to the SDK; the raw response string is returned under the key.
	 */
	public static void loadAchievementData(final String callKeyForOnResult , final boolean forceReload) {

		 npaInstance().loadAchievementData(instance.activity , forceReload , new NPAchievementListener() {
			 @Override
			 public void onAchievement(NXToyResult result, String response) {
				NXLog.debug("NPAchievementListener.onAchievement");
				 returnResultToCocos(callKeyForOnResult, response);
			 }
		 });
	}

	//// LeaderBoard
	public static void showAllLeaderBoard(final String callKeyForOnResult) {

		npaInstance().showAllLeaderBoard(instance.activity , new NPLeaderBoardListener() {

			 @Override
			 public void onLeaderBoard(NXToyResult result, String response) {
				NXLog.debug("NPLeaderBoardListener.onLeaderBoard");
				 returnResultToCocos(callKeyForOnResult, response);
			 }
		 });
	}

	/**
	 * Targets a single leaderboard by ID, unlike showAllLeaderBoard; the response string is
	 * forwarded raw.
	 */
	public static void showLeaderBoard(final String callKeyForOnResult, String leaderBoardId) {

		npaInstance().showLeaderBoard(instance.activity, leaderBoardId, new NPLeaderBoardListener() {
			@Override
			public void onLeaderBoard(NXToyResult result, String response) {
				NXLog.debug("NPLeaderBoardListener.onLeaderBoard");
				returnResultToCocos(callKeyForOnResult, response);
			}
		});
	}

	public static void submitScore(String leaderBoardId, long score) {

		npaInstance().submitScore(instance.activity, leaderBoardId, score);

	}

	/////// Async Method
	public static void incrementAchievementImmediate(final String callKeyForOnResult, String achievementId , int numSteps) {
		npaInstance().incrementAchievementImmediate(instance.activity, achievementId, numSteps, new NPAsyncListener(){

			@Override
			public void onAsync(NXToyResult result) {
				NXLog.debug("NPAsyncListener.onAsync");
				returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(result));
			}
		});
	}

	public static void unlockAchievementImmediate(final String callKeyForOnResult, String achievementId) {
		npaInstance().unlockAchievementImmediate(instance.activity, achievementId, new NPAsyncListener(){

			@Override
			public void onAsync(NXToyResult result) {
				NXLog.debug("NPAsyncListener.onAsync");
				returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(result));
			}
		});
	}

	public static void setStepsAchievementImmediate(final String callKeyForOnResult, String achievementId , int numSteps) {
		npaInstance().setStepsAchievementImmediate(instance.activity, achievementId, numSteps, new NPAsyncListener(){

			@Override
			public void onAsync(NXToyResult result) {
				NXLog.debug("NPAsyncListener.onAsync");
				returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(result));
			}
		});
	}

	public static void submitScoreImmediate(final String callKeyForOnResult, String leaderBoardId, long score) {

		npaInstance().submitScoreImmediate(instance.activity, leaderBoardId, score, new NPAsyncListener() {
			@Override
			public void onAsync(NXToyResult result) {
				NXLog.debug("NPAsyncListener.onAsync");
				returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(result));
			}
		});
	}

    /**
     * Uses the same JSON-object-to-map handling as showCustomerService; a parse failure skips the
     * SDK call.
     */
    public static void showHelpCenter(String jsonStr) {
        try {
			NXLog.debug(jsonStr);
			final Map<String, Object> p = getSharedGson().fromJson(jsonStr, Map.class);

            npaInstance().showHelpCenter(instance.activity, p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * type and the parsed option map go to showPlate. The key receives each action result the
     * plate reports, but nothing is sent if jsonStr fails to parse.
     */
    public static void showPlate(int type, final String callKey, String jsonStr) {
        try {
			NXLog.debug(jsonStr);
			final Map<String, Object> p = getSharedGson().fromJson(jsonStr, Map.class);

            npaInstance().showPlate(instance.activity, type, p, new NPPlateListener() {

                @Override
                public void onActionPerformedResult(NXToyResult result) {
                    returnResultToCocos(callKey, getSharedGson().toJson(result));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * The terms result is returned as the full serialized NXToyResult.
	 */
	public static void showTermsOfAgree(final String callKeyForOnResult) {
		npaInstance().showTermsOfAgree(instance.activity, new NPListener() {
			@Override
			public void onResult(NXToyResult toyResult) {
				NXLog.debug("NPListener.onResult");

				returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(toyResult));
			}
		});
	}

    /**
     * SNS callbacks flatten two objects into one JSON object. The success and resultCode fields
     * come from the result, and the fields of ConnectionStatus are merged in at the top level.
     */
    public static void snsConnect(final String callKeyForOnResult, int type) {
        npaInstance().snsConnect(instance.activity, type, new NPSNSListener() {
            @Override
            public void onSNSResult(NXToyResult result, ConnectionStatus connectionStatus) {
                // A null result still produces a reply, with only success:false, so the native
                // caller always hears back.
                Map<String, Object> json = new HashMap<String, Object>();
                if (result != null) {
                    json.put("success", result.isSuccess());
                    json.put("resultCode", result.getResultCode());
                } else {
                    json.put("success", false);
                }
                // Round-tripping through JSON turns ConnectionStatus into a map of its serialized
                // fields. Numbers in it come back as Double, Gson's default for untyped maps.
                Map<String, Object> status = getSharedGson().fromJson(getSharedGson().toJson(connectionStatus), HashMap.class);
                // putAll overwrites keys that already exist, so a status field named success or
                // resultCode would replace the values set above. For example,
                // {success:true,resultCode:0} plus {loginType:2} gives
                // {"success":true,"resultCode":0,"loginType":2.0}.
                if (status != null) json.putAll(status);
                NXLog.debug(getSharedGson().toJson(connectionStatus));

                NXLog.debug(getSharedGson().toJson(json));
                returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(json));
            }
        });
    }

    /**
     * Same reply shape as snsConnect: result fields plus the flattened ConnectionStatus.
     */
    public static void snsDisconnect(final String callKeyForOnResult, int type) {
        npaInstance().snsDisconnect(instance.activity, type, new NPSNSListener() {
            @Override
            public void onSNSResult(NXToyResult result, ConnectionStatus connectionStatus) {
                Map<String, Object> json = new HashMap<String, Object>();
                if (result != null) {
                    json.put("success", result.isSuccess());
                    json.put("resultCode", result.getResultCode());
                } else {
                    json.put("success", false);
                }

                Map<String, Object> status = getSharedGson().fromJson(getSharedGson().toJson(connectionStatus), HashMap.class);
                if (status != null) json.putAll(status);

                NXLog.debug(getSharedGson().toJson(connectionStatus));

                NXLog.debug(getSharedGson().toJson(json));
                returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(json));
            }
        });
    }

    /**
     * Note the SDK call takes the type before the Activity here, unlike snsConnect; the reply is
     * built the same way.
     */
    public static void getSnsUserInfo(final String callKeyForOnResult, int type) {
        npaInstance().getSnsUserInfo(type, instance.activity, new NPSNSListener() {
            @Override
            public void onSNSResult(NXToyResult result, ConnectionStatus connectionStatus) {
                Map<String, Object> json = new HashMap<String, Object>();
                if (result != null) {
                    json.put("success", result.isSuccess());
                    json.put("resultCode", result.getResultCode());
                } else {
                    json.put("success", false);
                }

                Map<String, Object> status = getSharedGson().fromJson(getSharedGson().toJson(connectionStatus), HashMap.class);
                if (status != null) json.putAll(status);

                NXLog.debug(getSharedGson().toJson(connectionStatus));

                NXLog.debug(getSharedGson().toJson(json));
                returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(json));
            }
        });
    }

    /**
     * No type argument; the reply merges the result fields with whatever ConnectionStatus the SDK
     * reports.
     */
    public static void getSnsConnectionStatus(final String callKeyForOnResult) {
        npaInstance().getSnsConnectionStatus(instance.activity, new NPSNSListener() {
            @Override
            public void onSNSResult(NXToyResult result, ConnectionStatus connectionStatus) {
                Map<String, Object> json = new HashMap<String, Object>();
                if (result != null) {
                    json.put("success", result.isSuccess());
                    json.put("resultCode", result.getResultCode());
                } else {
                    json.put("success", false);
                }

                Map<String, Object> status = getSharedGson().fromJson(getSharedGson().toJson(connectionStatus), HashMap.class);
                if (status != null) json.putAll(status);

                NXLog.debug(getSharedGson().toJson(connectionStatus));

                NXLog.debug(getSharedGson().toJson(json));
                returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(json));
            }
        });
    }

    /**
     * Unlike the other SNS calls, only loginType is copied from ConnectionStatus rather than all
     * of its fields.
     */
    public static void getSnsTokenList(final String callKeyForOnResult) {
        npaInstance().getSnsTokenList(instance.activity, new NPSNSListener() {
            @Override
            public void onSNSResult(NXToyResult result, ConnectionStatus connectionStatus) {
                Map<String, Object> json = new HashMap<String, Object>();
                if (result != null) {
                    json.put("success", result.isSuccess());
                    json.put("resultCode", result.getResultCode());
                } else {
                    json.put("success", false);
                }

                // connectionStatus is read without a null check, unlike the other SNS handlers.
                json.put("loginType", connectionStatus.getLoginType());
                NXLog.debug(getSharedGson().toJson(connectionStatus));

                NXLog.debug(getSharedGson().toJson(json));
                returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(json));
            }
        });
    }

	/**
	 * The common exit for most results: it posts to the UI thread and calls the native onNPAResult
	 * there with the key and JSON text.
	 */
	static void returnResultToCocos(final String key, final String result) {

		instance.activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A null key or null payload is silently dropped, so a caller that passes no key
				// gets no reply.
				if (key != null && result != null) {
					instance.onNPAResult(key, result);
				}
			}
		});
	}

	public static void showDataBackup(final String callKeyForOnResult) {
		// The reply nests the backup information under "data" instead of merging it at the top
		// level, for example {"success":true,"resultCode":0,"data":{...}}.
		npaInstance().showDataBackup(instance.activity, new NPDataBackupListener() {
			@Override
			public void onDataBackup(NXToyResult result, BackupInfo backupInfo) {
				Map<String, Object> json = new HashMap<String, Object>();
				json.put("success", result.isSuccess());
				json.put("resultCode", result.getResultCode());
				try {
					if (backupInfo != null){
						// Converts BackupInfo to a plain map by round-tripping through JSON, so
						// the nested "data" object holds its serialized fields.
						Map<String, Object> backup = getSharedGson().fromJson(getSharedGson().toJson(backupInfo), HashMap.class);
						json.put("data", backup);
					}
					returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(json));
				} catch (Exception e) {
					json.put("success", false);
					NXLog.e("showDataBackup error - ", e);
				}
			}
		});
	}

	public static void showDataRestore(final String callKeyForOnResult) {
		npaInstance().showDataRestore(instance.activity, new NPDataRestoreListener() {
			@Override
			public void onDataRestore(NXToyResult result, RestoreInfo restoreInfo) {
				Map<String, Object> json = new HashMap<String, Object>();
				// Unlike showDataBackup, a null result is tolerated here and reported as
				// success:false.
				if (result != null) {
					json.put("success", result.isSuccess());
					json.put("resultCode", result.getResultCode());
				} else {
					json.put("success", false);
				}

				try {
					if (restoreInfo != null) {
						// Same JSON round trip as for backups; the restore details are nested
						// under "data".
						Map<String, Object> restore = getSharedGson().fromJson(getSharedGson().toJson(restoreInfo), HashMap.class);
						json.put("data", restore);
					}
					returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(json));
				} catch (Exception e) {
					json.put("success", false);
					NXLog.e("showDataRestore error - ", e);
				}
			}
		});
	}

	/**
	 * Both the listener creation and the SDK call happen on the UI thread. The reply carries only
	 * success and resultCode, not the rest of the result.
	 */
	public static void resolveAlreadyLoginedUser(final String callKeyForOnResult) {
		instance.activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				NPListener listener = new NPListener() {

					@Override
					public void onResult(NXToyResult result) {
						NXLog.debug("NPListener.onResult");
						Map<String, Object> json = new HashMap<String, Object>();
						if (result != null) {
							json.put("success", result.isSuccess());
							json.put("resultCode", result.getResultCode());
						} else {
							json.put("success", false);
						}
						returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(json));
					}
				};

				npaInstance().resolveAlreadyLoginedUser(instance.activity, listener);
			}
		});
	}

    /**
     * The SDK call is moved onto the UI thread; the key goes to NPAResultListener, which handles
     * the reply.
     */
    public static void fbAddPermission(final String callKey, final String permission, final int requestCode) {
        instance.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                npaInstance().fbAddPermission(instance.activity, permission, requestCode, new NPAResultListener(callKey));
            }
        });
    }
	/**
	 * The result is serialized whole under the given key.
	 */
	public static void showPushNSms(final String callKey) {

		npaInstance().showPushNSmsSetting(instance.activity, new NPListener() {

			@Override
			public void onResult(NXToyResult result) {
				NXLog.debug("getCpiInfo.onResult:" + result.getResultCode());
				returnResultToCocos(callKey, getSharedGson().toJson(result));
			}
		});
	}

	public static void getServiceInfo(final String callKey){
		npaInstance().getServiceInfo(new NPListener() {

			@Override
			public void onResult(NXToyResult nxToyResult) {
				NXLog.debug("ServiceInfo.onResult:" + nxToyResult.getResultCode());
				returnResultToCocos(callKey, getSharedGson().toJson(nxToyResult));
			}
		});
	}

	/**
	 * The listener is stored on the instance, and a later enterToy call replaces it.
	 */
	public static void enterToy(String callKeyForOnResult) {

		instance.enterToyListener = instance.makeEnterToyListener(callKeyForOnResult);
		npaInstance().enterToy(instance.activity, instance.enterToyListener);
	}

	/**
	 * key and serialCode are passed to the SDK unchanged; the result reaches native code through
	 * onNPAResult under callKeyForOnResult.
	 */
	public static void showSettlementFund(String callKeyForOnResult, String key, String serialCode) {

		instance.settlementFundListener = instance.makeSettlementFundListener(callKeyForOnResult);
		npaInstance().showSettlementFund(instance.activity, key, serialCode, instance.settlementFundListener);
	}

	/**
	 * A synchronous check on a result code the native side already holds, so no key is needed.
	 */
	public static boolean isAuthCrashError(int nxToyResultCode) {
		return npaInstance().isAuthCrashError(nxToyResultCode);
	}

	public static void fbActivateApp() {
		npaInstance().fbActivateApp();
	}

	public static void fbDeactivateApp() {
		npaInstance().fbDeactivateApp();
	}

	public static void fbLogPurchase(double purchaseAmount, String currencyCode, String productId) {
		npaInstance().fbLogPurchase(purchaseAmount, currencyCode, productId);
	}

	public static void fbLogEvent(String eventName) {
		npaInstance().fbLogEvent(eventName);
	}

	public static void fbLogEvent(String eventName, double valueToSum) {
		npaInstance().fbLogEvent(eventName, valueToSum);
	}

	/**
	 * The parameters string is forwarded as it is; this layer does not parse it.
	 */
	public static void fbLogEvent(String eventName, String parameters) {
		npaInstance().fbLogEvent(eventName, parameters);
	}

	public static void fbLogEvent(String eventName, double valueToSum, String parameters) {
		npaInstance().fbLogEvent(eventName, valueToSum, parameters);
	}

    public static void fbFetchDeferredAppLink(final String callKeyForOnResult) {
        npaInstance().fbFetchDeferredAppLink(instance.activity, new NPFacebookAppLinkListener() {

            @Override
            public void onResult(NXToyResult result) {
                NXLog.debug("getCpiInfo.onResult:" + result.getResultCode());
                returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(result));
            }
        });
    }

	/**
	 * aggrementCode is forwarded unchanged; the async result is serialized whole.
	 */
	public static void setPushAgreement(final String callKeyForOnResult, int aggrementCode) {
		npaInstance().setPushAgreement(aggrementCode, new NPAsyncListener() {
			@Override
			public void onAsync(NXToyResult nxToyResult) {
				NXLog.debug("NPAsyncListener.onAsync");
				returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(nxToyResult));
			}
		});
	}
	public static void fbAppInvite(final String callKeyForOnResult, String appLinkUrl, String previewImageUrl) {
		npaInstance().fbAppInvite(instance.activity, appLinkUrl, previewImageUrl, new NPFacebookAppInviteListener() {
			@Override
			public void onFacebookAppInviteListener(NXToyResult result) {
				NXLog.debug("NPFacebookAppInviteListener.onFacebookAppInviteListener");
				returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(result));
			}
		});
	}

	public static void fbShare(final String callKeyForOnResult, String title, String message, String imageUrl, String url) {
		npaInstance().fbShare(instance.activity, title, message, imageUrl, url, new NPSingleListener() {
			@Override
			public void onSingleListener(NXToyResult nxToyResult) {
				NXLog.debug("NPSingleListener.onSingleListener");
				returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(nxToyResult));
			}
		});
	}

	public static void fbGetFriends(final String callKeyForOnResult, boolean includeInstalledFriendsOnly) {
		// Converts the boolean to the SDK's int flag: 1 means only friends who have the app
		// installed, 0 means all.
		int type = (includeInstalledFriendsOnly) ? 1 : 0;
		npaInstance().fbGetFriends(type, new NPFacebookFriendListener() {

			@Override
			public void onFacebookFriendListener(NXToyResult result, FacebookFriendInfo facebookFriendinfo) {
				NXLog.debug("NPFacebookFriendListener.onFacebookFriendListener");

				// With friend info present, the reply is success, resultCode and the flattened
				// friend fields. Without friend info, the bare NXToyResult is serialized instead,
				// so native code must handle two shapes.
				if (facebookFriendinfo != null) {
					Map<String, Object> json = new HashMap<String, Object>();
					if (result != null) {
						json.put("success", result.isSuccess());
						json.put("resultCode", result.getResultCode());

						// The friend info is round-tripped through JSON into a map so its fields
						// sit beside success and resultCode; putAll lets same-named fields replace
						// them.
						Map<String, Object> userInfo = getSharedGson().fromJson(getSharedGson().toJson(facebookFriendinfo), Map.class);

						json.putAll(userInfo);

					} else {
						json.put("success", false);
					}
					returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(json));
				}
				else
					returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(result));

			}
		});
	}

	public static void fbSetIsDebugEnabled(boolean enabled) {
		npaInstance().fbSetIsDebugEnabled(enabled);
	}

	/**
	 * permission is a JSON array of strings, for example ["android.permission.CAMERA"], which Gson
	 * turns into a String array.
	 */
	public static void requestPermissions(final String callKeyForOnResult, String permission, int requestCode, String message){
		String[] strings = null;

		try {
			// If parsing throws, the error is only logged, and strings stays null when it reaches
			// the SDK.
			strings = getSharedGson().fromJson(permission, String[].class);
		} catch (Exception e) {
			NXLog.debug(e.toString());
		}

		npaInstance().requestPermissions(instance.activity, strings, requestCode, message, new NPPermissionListener() {
			@Override
			public void onResultRequestPermission(NXToyResult toyResult) {
				NXLog.debug("NPListener.onResult");
				returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(toyResult));
			}
		});
	}

	// Event Page
	public static void getPromotion(final String callKeyForOnResult, String promotionId) {
		npaInstance().getPromotion(instance.activity, promotionId, new NPPromotionListener() {
			@Override
			public void onNPPromotionListener(NXToyResult result, String promotion) {
				NXLog.debug("NPPromotionListener.onNPPromotionListener");

				returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(result));
			}
		});
	}

	public static void showPromotion(final String callKeyForOnResult, final String promotionId) {
		// showPromotion is started on the UI thread; its result comes back through
		// returnResultToCocos as usual.
		instance.activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				npaInstance().showPromotion(instance.activity, promotionId, new NPPromotionListener() {
					@Override
					public void onNPPromotionListener(NXToyResult nxToyResult, String prid) {
						returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(nxToyResult));
					}
				});
			}
		});
	}

	/**
	 * The connect, disconnect and logout game-platform calls all return the serialized NXToyResult
	 * under the given key.
	 */
	public static void connectGamePlatform(final String callkey) {
		npaInstance().connectGamePlatform(instance.activity, new NPListener() {
			@Override
			public void onResult(NXToyResult nxToyResult) {
				NXLog.debug("NPListener.onResult");
				returnResultToCocos(callkey, getSharedGson().toJson(nxToyResult));
			}
		});
	}

	public static void disconnectGamePlatform(final String callkey) {
		npaInstance().disconnectGamePlatform(instance.activity, new NPListener() {
			@Override
			public void onResult(NXToyResult nxToyResult) {
				NXLog.debug("NPListener.onResult");
				returnResultToCocos(callkey, getSharedGson().toJson(nxToyResult));
			}
		});
	}

	/**
	 * A synchronous pass-through; no callback is involved.
	 */
	public static boolean isEnableGamePlatform() {
		return npaInstance().isEnableGamePlatform();
	}

	/**
	 * The capture outcome is reported as the serialized NXToyResult from the async listener.
	 */
	public static void screenCapture(final String callkey) {
		npaInstance().screenCapture(instance.activity, new NPAsyncListener() {
			@Override
			public void onAsync(NXToyResult nxToyResult) {
				NXLog.debug("NPAsyncListener.onAsync");
				returnResultToCocos(callkey, getSharedGson().toJson(nxToyResult));
			}
		});
	}

	/**
	 * Uses the same two-shape reply as fbGetFriends: merged stats fields when playerStats is
	 * non-null, otherwise the bare result.
	 */
	public static void getPlayerStats(final String callkey, boolean includeCpiPlayerId) {
		npaInstance().getPlayerStats(includeCpiPlayerId, new NPPlayerStatsListener() {
			@Override
			public void onNPPlayerStats(NXToyResult nxToyResult, PlayerStats playerStats, String s) {
				NXLog.debug("NPPlayerStatsListener.onNPPlayerStats");

				if (playerStats != null) {
					Map<String, Object> json = new HashMap<String, Object>();
					if (nxToyResult != null) {
						json.put("success", nxToyResult.isSuccess());
						json.put("resultCode", nxToyResult.getResultCode());


						Map<String, Object> userInfo = getSharedGson().fromJson(getSharedGson().toJson(playerStats), Map.class);

						json.putAll(userInfo);

					} else {
						json.put("success", false);
					}
					returnResultToCocos(callkey, getSharedGson().toJson(json));
				}
				else
					returnResultToCocos(callkey, getSharedGson().toJson(nxToyResult));

			}
		});
	}
    public static void logoutGamePlatform(final String callkey) {
        npaInstance().logoutGamePlatform(new NPListener() {
            @Override
            public void onResult(NXToyResult nxToyResult) {
                NXLog.debug("NPListener.onResult");
                returnResultToCocos(callkey, getSharedGson().toJson(nxToyResult));
            }
        });
    }

	public static void getAdvertisingId(final String callkey) {
		npaInstance().getAdvertisingId(new NPAdvertisingIdListener() {
			@Override
			public void onNPAdvertisingIdListener(NXToyResult nxToyResult, String authId) {
				NXLog.debug("NPAdvertisingIdListener.onNPAdvertisingIdListener");

				// With an ID, the reply is {"success":...,"resultCode":...,"authId":...}; without
				// one, the bare result is serialized.
				if (authId != null) {
					Map<String, Object> json = new HashMap<String, Object>();
					if (nxToyResult != null) {
						json.put("success", nxToyResult.isSuccess());
						json.put("resultCode", nxToyResult.getResultCode());

						Map<String, Object> userInfo = new HashMap<String, Object>();
						userInfo.put("authId", authId);

						json.putAll(userInfo);

					} else {
						json.put("success", false);
					}

					returnResultToCocos(callkey, getSharedGson().toJson(json));
				}
				else
					returnResultToCocos(callkey, getSharedGson().toJson(nxToyResult));
			}
		});
	}

	/**
	 * Runs on the UI thread and uses the two-shape reply. When a serial is present, it is added
	 * under the key "nexonSN".
	 */
	public static void getNexonSN(final String callkey) {
		instance.activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				npaInstance().getNexonSN(instance.activity, new NPGetNexonSNListener() {

					@Override
					public void onNPGetNexonSN(NXToyResult nxToyResult, String nexonSN) {
						if (nexonSN != null) {
							Map<String, Object> json = new HashMap<String, Object>();
							if (nxToyResult != null) {
								json.put("success", nxToyResult.isSuccess());
								json.put("resultCode", nxToyResult.getResultCode());

								Map<String, Object> userInfo = new HashMap<String, Object>();
								userInfo.put("nexonSN", nexonSN);

								json.putAll(userInfo);

							} else {
								json.put("success", false);
							}
							returnResultToCocos(callkey, getSharedGson().toJson(json));
						}
						else
							returnResultToCocos(callkey, getSharedGson().toJson(nxToyResult));

					}
				});

			}
		});

	}

	public static void showAccountMenu(final String callkey) {
		instance.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().showAccountMenu(instance.activity, new NPListener() {

					@Override
					public void onResult(NXToyResult nxToyResult) {

						returnResultToCocos(callkey, getSharedGson().toJson(nxToyResult));

					}
				});
			}
		});
	}

	/**
	 * The SDK call is moved onto the UI thread; mallGroupCode is passed unchanged and nothing is
	 * reported back.
	 */
	public static void showToday(final int mallGroupCode) {
		instance.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().showToday(instance.activity, mallGroupCode);
			}
		});

	}

	public static String dequeuePromotedProductId() {

		return "";
	}

	/**
	 * productIds is passed to the SDK as one string. The reply has no success or resultCode
	 * fields, only the product list when there is one.
	 */
	public static void billingRequestProducts(final String callkey, final String productIds) {

		instance.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().billingRequestProducts(instance.activity, productIds, new NPBillingProductListener() {
					@Override
					public void onProductListener(NXToyResult nxToyResult, List<NXToyBillingProduct> nxToyBillingProductList, String s) {

						Map<String, Object> json = new HashMap<String, Object>();

						if(nxToyBillingProductList!=null) {
							// The TypeToken keeps the element type, so each product is serialized
							// as NXToyBillingProduct.
							Type type = new TypeToken<List<NXToyBillingProduct>>(){}.getType();
							String nxToyBillingProductListJson = getSharedGson().toJson(nxToyBillingProductList,type);

							// The list is stored as a JSON string inside the outer JSON, so native
							// code must parse the value a second time. For example
							// {"nxToyBillingProductList":"[{...}]"}, and just {} when the list is
							// null.
							json.put("nxToyBillingProductList",nxToyBillingProductListJson);
						}
						returnResultToCocos(callkey, getSharedGson().toJson(json));
					}
				});
			}
		});
	}

	/**
	 * Payment and finish both start on the UI thread and reply with the serialized NXToyResult.
	 */
	public static void billingPayment(final String callkey, final String productId) {

		instance.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().billingPayment(instance.activity, productId, new NPListener() {
					@Override
					public void onResult(NXToyResult nxToyResult) {
						returnResultToCocos(callkey, getSharedGson().toJson(nxToyResult));
					}
				});
			}
		});
	}

	public static void billingFinish(final String callkey, final String developerTransactionId) {

		instance.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().billingFinish(instance.activity, developerTransactionId, new NPListener() {
					@Override
					public void onResult(NXToyResult nxToyResult) {
						returnResultToCocos(callkey, getSharedGson().toJson(nxToyResult));
					}
				});
			}
		});
	}


	/**
	 * Each onPreBillingRestore call sends a transaction ID as plain text rather than JSON, all
	 * under the same key.
	 */
	public static void billingRestore(final String callkey) {

		instance.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				npaInstance().billingRestoreRequest(instance.activity, new NPBillingRestoreListener() {

					@Override
					public void onPreBillingRestore(String developerTrasactionId) {
						returnResultToCocos(callkey, developerTrasactionId);
					}
				});
			}
		});
	}

	/**
	 * Call from the host Activity's onActivityResult. getInstance rebinds the singleton to this
	 * Activity first, then the stored loginListener is handed to the SDK so login flows that
	 * return here report to the key of the last login call.
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		NPAForCocos2dx npa = NPAForCocos2dx.getInstance(activity);
		npa.npaInstance().onActivityResult(activity, requestCode, resultCode, data, npa.loginListener);
	}

    /**
     * Forwards the permission result unchanged; unlike onActivityResult, it does not call
     * getInstance, so instance must already exist.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults){
        npaInstance().onRequestPermissionsResult(activity,requestCode, permissions, grantResults);
    }

	/**
	 * codeNumber selects what the SDK's webShop opens; the result is serialized whole under the
	 * key.
	 */
	public static void webShop(final String callKeyForOnResult, int codeNumber) {

		NPListener listener = new NPListener() {

			@Override
			public void onResult(NXToyResult result) {
				NXLog.debug("NPListener.onResult");
				returnResultToCocos(callKeyForOnResult, getSharedGson().toJson(result));

			}
		};
		npaInstance().webShop(instance.activity, codeNumber, listener);

	}

	/**
	 * The JSON fields are mapped onto NPOptions by name. A null parse result, such as from null
	 * input, skips setOptions, and a parse error is caught and logged.
	 */
	public static void setOptions(String jsonString) {

		try {
			NPOptions optionsObj = getSharedGson().fromJson(jsonString, NPOptions.class);
			NXLog.debug("NPOptions:" + optionsObj);
			if (optionsObj != null) {
				npaInstance().setOptions(optionsObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
			NXLog.debug("jsonstring to NPOption exception:" + e.toString());
		}
	}

	/**
	 * Serializes the SDK's current options with the same shared Gson, so it uses the same field
	 * names that setOptions reads.
	 */
	public static String getOptions() {
		return getSharedGson().toJson(npaInstance().getOptions());
	}

	public static void setMapFieldDefaultValues(String jsonString){
		try {
			// jsonString must be a JSON object; org.json throws for anything else, and the catch
			// logs it without changing the defaults.
			JSONObject jsonDefaultValues = new JSONObject(jsonString);
			npaInstance().setMapFieldDefaultValues(jsonDefaultValues);
		} catch (Exception e) {
			e.printStackTrace();
			NXLog.debug("DefaultValues jsonString to jsonObject exception: " + e.toString());
		}
	}

	public static String getMapFieldDefaultValues(){
		JSONObject jsonDefaultValues = npaInstance().getMapFieldDefaultValues();
		// Returns the SDK's default values as JSON text.
		return jsonDefaultValues.toString();
	}

	/**
	 * customValues must be JSON object text; if it does not parse, the event is not reported.
	 */
	public static void reportMapCustomEvent(String eventName, String customValues){
		try {
			JSONObject jsonCustomValues = new JSONObject(customValues);
			npaInstance().reportMapCustomEvent(eventName, jsonCustomValues);
		} catch (Exception e) {
			e.printStackTrace();
			NXLog.debug("mapReportCustomEvent exception: " + e.toString());
		}
	}

	public static void setMapOptions(int ecommerceFlag, String customDimensions){
		// Only a flag of exactly 1 enables ecommerce, and every other value disables it; note the
		// SDK takes the arguments in the reverse order.
		npaInstance().setMapOptions(customDimensions, (ecommerceFlag == 1) ? true : false);
	}

	/**
	 * The prices and other values are passed as strings; only customValues is parsed, and a parse
	 * failure drops the whole revenue event.
	 */
	public static void reportMapRevenueEvent(String currency, String category, String itemName, String itemId, String currencyCode, String itemPrice, String customValues){
		try {
			JSONObject jsonCustomValues = new JSONObject(customValues);
			npaInstance().reportMapRevenueEvent(currency, category, itemName, itemId, currencyCode, itemPrice, jsonCustomValues);
		} catch (Exception e) {
			e.printStackTrace();
			NXLog.debug("mapReportRevenueEvent exception: " + e.toString());
		}
	}

	/**
	 * Both map getters return the SDK's string as it is, with no change.
	 */
	public static String getMapNexonDeviceId(){
		return npaInstance().getMapNexonDeviceId();
	}

	public static String getMapJsonClientMetadata(){
		return npaInstance().getMapJsonClientMetadata();
	}
}
