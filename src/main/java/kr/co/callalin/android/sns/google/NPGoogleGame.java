/*
 * Connects an app to Google Play Games through a single GoogleApiClient and exposes sign-in,
 * sign-out, player info, achievements, leaderboards, screen capture and player stats to callers as
 * an auth plugin. The constructor reads the games app ID from manifest meta-data and builds the
 * client. login starts the connection, and onConnected or onConnectionFailed finishes it. A
 * failure that can be resolved opens the Google sign-in screen under RC_SIGN_IN, and
 * NPActivityResultManager routes that screen's result back to a callback registered by login. The
 * game calls report to an NPAuthListener, either directly or from a Games ResultCallback, using
 * Games status codes or the CODE_GOOGLEGAME_* values. Exceptions go to onExecutionError, which
 * replaces the client with a new one that is not connected.
 */
package kr.co.callalin.android.sns.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.games.stats.Stats;
import com.google.android.gms.games.video.Videos;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager.ActivityResultCallback;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;

/**
 * <ul>
 * <li>구글 게임 서비스 로그인 처리</li>
 * <li>구글 게임 서비스 업적 보기</li>
 * <li>구글 게임 서비스 리더보드 보기</li>
 * <li>구글 게임 서비스 스크린 레코딩</li>
 * <li>구글 게임 서비스 업적 정보 로딩</li>
 * <li>구글 게임 serviceName : "googlegame"</li>
 * </ul>
 */
public class NPGoogleGame extends NPAuthPlugin implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private static final String KEY_CONNECTION_RESULT = "connectionResult";

	/**
	 * Bundle key under which getUserInfo stores the player's last-played-with timestamp as a
	 * decimal string.
	 */
	private static final String LAST_PLAYED_WITH_TIMESTAMP = "lastPlayedWithTimeStamp";

	/**
	 * 구글 게임 서비스의 sns 이름입니다.
	 */
	public static final String SERVICE_NAME = "googlegame";

	/**
	 * 구글 게임 에러코드 : Google play game service가 재연결 필요합니다.
	 */
	public static final int CODE_GOOGLEGAME_RECONNECT_REQUIRED = 10001;

	/**
	 * 구글 게임 에러코드 : Google play game service에 로그인하지 못했습니다.
	 */
	public static final int CODE_GOOGLEGAME_SIGN_IN_FAILED = 10002;

	/**
	 * 구글 게임 에러코드 : Google play game service에 라이선스 에러가 발생 했습니다.
	 */
	public static final int CODE_GOOGLEGAME_LICENSE_FAILED = 10003;

	/**
	 * 구글 게임 에러코드 : Google play game service 구성이 잘못되었습니다.
	 */
	public static final int CODE_GOOGLEGAME_APP_MISCONFIGURED = 10004;

	/**
	 * 구글 게임 에러코드 : Google play game service가 헤제되었습니다.
	 */
	public static final int CODE_GOOGLEGAME_LEFT_ROOM = 10005;

	/**
	 * 구글 게임 에러코드 : Google play game service에 네트워크 에러가 발생 했습니다.
	 */
	public static final int CODE_GOOGLEGAME_NETWORK_FAILURE = 10006;

	/**
	 * 구글 게임 에러코드 : Google play game service에 메시지 전송에 실패 했습니다.
	 */
	public static final int CODE_GOOGLEGAME_SEND_REQUEST_FAILED = 10007;

	/**
	 * 구글 게임 에러코드 : Google play game service 방의 유효하지 않습니다.
	 */
	public static final int CODE_GOOGLEGAME_INVALID_ROOM = 10008;

	/**
	 * 구글 게임 에러코드 : 사용자 정보 불러오기 실패했습니다.
	 */
	public static final int CODE_GOOGLEGAME_GET_PERSON_FAILED = 90601;

	/**
	 * 구글 게임 에러코드 : 구글 로그인 실패 - 서버의 access token 불러오기 실패했습니다.
	 */
	public static final int CODE_GOOGLEGAME_GET_TOKEN_FAILED = 90602;

	/**
	 * 구글 게임 에러코드 : 유저 정보 조회 중 연결 실패했습니다.
	 */
	public static final int CODE_GOOGLEGAME_GET_USERINFO_CONNECT_FAILED = 90603;

	/**
	 * 구글 게임 에러코드 : 친구 목록 조회 중 연결 실패했습니다.
	 */
	public static final int CODE_GOOGLEGAME_GET_FRIENDS_CONNECT_FAILED = 90604;

	/**
	 * 구글 게임 에러코드 : 업적 정보 불러오기 실패했습니다.
	 */
	public static final int CODE_GOOGLEGAME_GAME_LOAD_ACHEIVE_FAIL = 90605;

	public static final int CODE_GOOGLEGAME_GET_FRIENDS_LOAD_DATA_FAILED = 90606;

	/**
	 * 구글 게임 에러코드 : 구글 게임 서비스에 연결되지 않았습니다.
	 */
	public static final int CODE_GOOGLEGAME_NOT_CONNECTED = 90611;

	/**
	 * 구글 게임 에러코드 : 구글 게임 토큰이 만료됐습니다.
	 */
	public static final int CODE_GOOGLEGAME_EXPIRE_TOKEN = 90607;

	public static final int CODE_GOOGLEGAME_LOGIN_GET_USERINFO_FAIL = 90608;

	public static final int CODE_GOOGLEGAME_GET_USERINFO_FAIL = 90609;

	/**
	 * 구글 로그인 실패
	 */
	public static final int CODE_GOOGLEGAME_LOGIN_FAIL = 90610;

	/**
	 * 기기에서 지원 되지않음
	 */
	public static final int CODE_GOOGLEGAME_NOT_SUPPORT_DEVICE = 90613;

	public static final int CODE_GOOGLEGAME_RECOVERABLE_ERROR = 90612;

	/**
	 * Reported by loadCurrentPlayerLeaderboardScore when the load status is not a success, with
	 * the Games status message as text.
	 */
	public static final int CODE_GOOGLEGAME_LOAD_CURRENT_PLAYER_SCORE_FAIL = 90614;

	/**
	 * Reported by screenCapture when a capture is already running or the capture-state status has
	 * code 0 but is not a success.
	 */
	public static final int CODE_GOOGLEGAME_CAPTURE_STATE_ALREADY_START = 90615;

	/**
	 * Reported by getPlayerStats when the stats load status is not a success.
	 */
	public static final int CODE_GOOGLEGAME_PLAYER_STATS_FAIL = 90616;

	/**
	 * Reported by getPlayerStats when the load succeeds but carries no PlayerStats object.
	 */
	public static final int CODE_GOOGLEGAME_PLAYER_STATS_NULL = 90617;

	/**
	 * 구글 로그인 유저취소
	 */
	public static final int CODE_GOOGLEGAME_LOGIN_USER_CANCEL = 90618;

	/**
	 * Message paired with CODE_GOOGLEGAME_NOT_CONNECTED by logout, disconnect and
	 * onExecutionError.
	 */
	public static final String STR_GOOGLEGAME_NOT_CONNECTED = "Not connected to google play game service.";

	/**
	 * Message that login sends with code 90200 when the manifest has no usable games app ID.
	 */
	public static final String STR_GOOGLEGAME_NOT_SUPPORTED = "Google play game service is not supported.";

	public static final String STR_GOOGLEGAME_ALREADY_SCREEN_CAPTURE = "Google screen capture function is already running.";

	public static final String STR_GOOGLEGAME_PLAYER_STATS_NULL = "There is no google player stats data.";

	/**
	 * 구글 로그인 시도시 request code
	 */
	public static final int RC_SIGN_IN = 9011;
	/**
	 * Request codes for the screens this class opens. Each one is also given to
	 * registerActivityResultCallback so the matching result finds its handler.
	 */
	public static final int REQUEST_PLAY_SERVICES_RESOLUTION = 9012;
	public static final int REQUEST_ACHIEVEMENTS = 9013;
	public static final int REQUEST_LEADERBOARD = 9014;
	public static final int REQUEST_SCREEN_CAPTURE = 9015;

	public static final int SERVICE_MISSING = 1;

	/**
	 * Result code for success. Several callbacks instead pass the Games status code straight
	 * through, so a caller may also see other codes there.
	 */
	public static final int SUCCESS = 0;

	/**
	 * Set only by login on the path that connects. onConnected and the unresolvable branch of
	 * onConnectionFailed report to it.
	 */
	private NPAuthListener loginListener;
	GoogleApiClient mGoogleApiClient; // 로그인 시도하는 google user의 client
	/**
	 * While true, onConnectionFailed returns at once, so a second failure cannot open a second
	 * sign-in screen. The RC_SIGN_IN callback and the non-returning paths of onConnectionFailed
	 * clear it.
	 */
	boolean mResolvingConnectionFailure = false; // 커넥션 시도 중 실패한 경우 체크용
	/**
	 * Starts true, so the first resolvable failure opens the sign-in screen even when login did
	 * not start the attempt, for example a reconnect from onConnectionSuspended.
	 * onConnectionFailed sets it false, and no shown code sets it true again.
	 */
	private boolean mAutoStartSignInflow = true;
	/**
	 * Set by login before connect(). It is cleared by logout, by the RC_SIGN_IN callback and by
	 * onConnectionFailed, so each login call lets one failure start a resolution.
	 */
	boolean mSignInClicked = false; // 로그인 버튼 클릭으로 로그인 프로세스를 타는지 체크용
	/**
	 * Host for startResolutionForResult and for rebuilding the client. The constructor sets it,
	 * and each login call that starts a connection replaces it.
	 */
	private Activity activity;
	/**
	 * Shared manager that hands each onActivityResult to the callback registered for its request
	 * code.
	 */
	NPActivityResultManager onActivityResultManager;
	/**
	 * Games app ID from manifest meta-data. When it is null or empty, login and most of the game
	 * calls do nothing or report not supported.
	 */
	private String gplusAppID;

	/**
	 * 생성자 입니다.
	 * Activity가 생성된 이후에만 사용할 수 있습니다.<br />
	 * <font color=red>onCreate 이전에 만들경우 Exception 이 발생합니다.</font>
	 *
	 * @param activity
	 */
	public NPGoogleGame(Activity activity) {
		// The parent receives the application context. The inherited applicationContext is then
		// used below to read the package's meta-data.
		super(activity.getApplicationContext());
		this.activity = activity;
		onActivityResultManager = NPActivityResultManager.getInstance();
		if (gplusAppID == null) {

			try {
				// GET_META_DATA is needed for ai.metaData to be filled. That bundle is null when
				// the manifest has no meta-data, and this line guards that case.
				ApplicationInfo ai = applicationContext.getPackageManager()
						.getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
				Bundle bundle = ai.metaData;
				gplusAppID = bundle != null ? bundle.getString("com.google.android.gms.games.APP_ID") : null;

			} catch (PackageManager.NameNotFoundException e) {
					// An unknown package leaves the ID null, so hasGplusAppID returns false from
					// then on.
					gplusAppID=  null;
			}

		}
		// The client is built whether or not an app ID was found, so isConnected can always read
		// mGoogleApiClient.
		createApiClient(activity);
	}

	/**
	 * Builds a fresh client that is not connected, with this object as its connection and failure
	 * listener, the Games API and scope, and popups anchored to the activity's content view. The
	 * new client replaces the old one, and any later call must connect it again through login.
	 */
	private void createApiClient(Activity activity) {
		this.mGoogleApiClient = new GoogleApiClient.Builder(activity.getApplicationContext())
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Games.API)
				.addScope(Games.SCOPE_GAMES)
				.setViewForPopups(activity.getWindow().getDecorView().findViewById(android.R.id.content))
				.build();

	}

	/**
	 * True only for a non-null, non-empty ID.
	 */
	private boolean hasGplusAppID() {
		return !(gplusAppID == null || "".equals(gplusAppID));
	}

	/**
	 * Has three outcomes: not supported when there is no app ID, immediate success when already
	 * connected, or an asynchronous connect whose result comes later through onConnected,
	 * onConnectionFailed or the RC_SIGN_IN callback.
	 */
	@Override
	public void login(Activity activity, final NPAuthListener listener) {

		// Code 90200 is passed as it stands. No callback is registered and no connection is
		// attempted.
		if (!hasGplusAppID()) {
			if (listener != null) {
				listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
			}

			return;
		}

		// On the already-connected path the listener is not stored and no sign-in callback is
		// registered. With a null listener this path does nothing.
		if (isConnected()) {
			if (listener != null) {
				NXLog.debug("googleGame isConnected :" + isConnected());
				listener.onResult(SUCCESS, "success", null);
			}
			
		} else {
			// The activity is stored for later use by the resolution in onConnectionFailed and by
			// onExecutionError. loginListener is never cleared, so onConnected reports to it on
			// every later connection, including the one after a suspension.
			this.activity = activity;
			this.loginListener = listener;
			// Forces the next onConnectionFailed to start a resolution even after the automatic
			// first attempt has been used.
			mSignInClicked = true;
			// The callback is registered before connect() is called below, because a failure during
			// that call can start the resolution in onConnectionFailed with RC_SIGN_IN, and its result must find
			// this handler.
			onActivityResultManager.registerActivityResultCallback(RC_SIGN_IN, new ActivityResultCallback() {

				@Override
				public void onActivityResult(int requestCode, int resultCode, Intent intent) {
					if (requestCode == RC_SIGN_IN) {
						// Clearing both flags lets a later onConnectionFailed run again. With
						// mSignInClicked false, however, a new resolution starts only if the
						// automatic flag is still true.
						mSignInClicked = false;
						mResolvingConnectionFailure = false;
						if (resultCode == Activity.RESULT_OK) {
							// The retried connection reports to loginListener through onConnected,
							// or fails again through onConnectionFailed.
							mGoogleApiClient.connect();
							// Registers this same callback again for RC_SIGN_IN before waiting on
							// the retried connect() call, so that another sign-in result is still
							// handled by it.
							onActivityResultManager.registerActivityResultCallback(RC_SIGN_IN, this);
						} else {
							if (listener != null) {
								// Any result code other than RESULT_OK, including the user backing
								// out, becomes 90201, and loginListener is not called.
								listener.onResult(90201, "user cancel", null);
							}
						}
						
					}
				}
			});

			// Asynchronous: the call returns before the outcome, which arrives through the
			// ConnectionCallbacks or the failure listener registered in createApiClient.
			mGoogleApiClient.connect();
		}

	}

	/**
	 * param context : 로그아웃을 실행시킬 컨텍스트 <br />
	 * param listener : 로그아웃 결과를 받을 리스너 <br />
	 */
	@Override
	public void logout(Context context, final NPAuthListener listener) {
		// Cleared first so that a failure after sign-out does not open the sign-in screen, unless
		// the automatic flag is still set.
		mSignInClicked = false;

		if (isConnected()) {
			NXLog.debug("hasConnectd Games.API " + mGoogleApiClient.hasConnectedApi(Games.API));

			NXLog.debug("getAppid " + Games.getAppId(mGoogleApiClient));

			try {
				// SUCCESS is sent only after the pending result arrives and disconnect() has been called.
				// The returned status is not checked.
				Games.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(Status status) {
						mGoogleApiClient.disconnect();
						if (listener != null) {
							listener.onResult(SUCCESS, "", null);
						}
					}
				});
			} catch (Exception e) {
				// If signOut throws, the client is rebuilt unconnected and the listener still
				// receives SUCCESS.
				NXLog.debug(e.toString());
				createApiClient(activity);
				if (listener != null) {
					listener.onResult(SUCCESS, "", null);
				}
			}

		} else {
			NXLog.debug("not connected listener:" + listener);
			if (listener != null)
				listener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, STR_GOOGLEGAME_NOT_CONNECTED, null);
		}

	}

	/**
	 * Without an app ID this does nothing and never calls the listener. Otherwise it disconnects
	 * only a connected client, without signing out.
	 */
	public void disconnect(NPAuthListener listener) {
		if (hasGplusAppID()) {
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
				mGoogleApiClient.disconnect();
				if (listener != null) {
					listener.onResult(SUCCESS, "", null);
				}
			} else {
				NXLog.debug("mGoogleApiClient null");
				if (listener != null) {
					listener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, STR_GOOGLEGAME_NOT_CONNECTED, null);
				}
			}
		}
	}

	/**
	 * Returns the current player ID, or an empty string when not connected.
	 */
	public String getGcId() {
		String playerId = "";
		if (isConnected()) {
			playerId = Games.Players.getCurrentPlayerId(mGoogleApiClient);
		}
		return playerId;
	}

	/**
	 * Returns the display name. It returns an empty string when not connected or when
	 * NXStringUtil.isNull reports the name as null.
	 */
	public String getName() {
		String userID = "";
		if (isConnected()) {
			userID = Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName();
			if (NXStringUtil.isNull(userID)) {
				userID = "";
			}
		}
		return userID;
	}

	/**
	 * The listener is called without a null check, so it must be non-null. On success the bundle
	 * holds the player ID, name, icon URI string (empty when there is none) and last-played-with
	 * timestamp.
	 */
	@Override
	public void getUserInfo(Context context, NPAuthListener listener) {
		if (isConnected()) {
			Player user = Games.Players.getCurrentPlayer(mGoogleApiClient);
			Bundle bundle = new Bundle();
			bundle.putString("KEY_ID", Games.Players.getCurrentPlayerId(mGoogleApiClient));
			bundle.putString("KEY_PERSON_NAME", getName());
			bundle.putString("KEY_PICTURE_URL", user.getIconImageUri() != null ? user.getIconImageUri().toString() : "");
			// The long timestamp becomes a string by concatenation with an empty string.
			bundle.putString(LAST_PLAYED_WITH_TIMESTAMP, user.getLastPlayedWithTimestamp() + "");
			listener.onResult(SUCCESS, "", bundle);
			NXLog.debug("getUserInfo " + Games.Players.getCurrentPlayerId(mGoogleApiClient));
		} else {
			listener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, "api client not connected", null);
		}

	}

	/**
	 * Always reports code 90200 with "not supported", false and no data, whatever the arguments.
	 */
	@Override
	public void getFriends(Context context, boolean forceReload, NPAuthFriendsListener listener) {
		listener.onResult(90200, "not supported", false,
				null);
	}

	/**
	 * Reports a constant token string and the service name without contacting Google. The listener
	 * must be non-null.
	 */
	@Override
	public void getAccessToken(Context context, NPAuthListener authListener) {
		Bundle bundle = new Bundle();
		bundle.putString("KEY_SNS_NAME", NPGoogleGame.SERVICE_NAME);
		bundle.putString("KEY_ACCESSTOKEN", "GoogleGame_Token");
		authListener.onResult(SUCCESS, "", bundle);
	}

	@Override
	public void isConnect(Context context, NPAuthListener listener) {
		if (isConnected()) {
			listener.onResult(SUCCESS, "", null);
		} else {
			listener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, "not connected", null);
		}
	}

	/**
	 * The client is never null after the constructor, because every path that replaces it builds a
	 * new one.
	 */
	@Override
	public boolean isConnected() {
		return mGoogleApiClient.isConnected();
	}

	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}

	/**
	 * Fire-and-forget: nothing reports the outcome. Popups are first bound to the given activity's
	 * content view, so the unlock banner shows there. Any exception goes to onExecutionError with
	 * no listener.
	 */
	public void unlockAchievement(final Activity activity, String achievementID) {
		NXLog.debug("achievementID " + achievementID);
		try {
			Games.setViewForPopups(this.mGoogleApiClient, activity.getWindow()
					.getDecorView().findViewById(android.R.id.content));
			Games.Achievements.unlock(this.mGoogleApiClient, achievementID);
		} catch (Exception e) {
			onExecutionError(e, null);
		}

	}

	/**
	 * Waits for the server. The status code itself becomes the result code, and GamesStatusCodes
	 * supplies its text, so the listener sees SUCCESS only when the status code is 0.
	 */
	public void unlockAchievementImmediate(final Activity activity, String achievementID, final NPAuthListener listener) {
		NXLog.debug("achievementID " + achievementID);
		try {
			Games.setViewForPopups(this.mGoogleApiClient, activity.getWindow()
					.getDecorView().findViewById(android.R.id.content));
			Games.Achievements.unlockImmediate(this.mGoogleApiClient, achievementID).setResultCallback(new ResultCallback() {

				@Override
				public void onResult(Result result) {
					// The callback is a raw ResultCallback, so the result is cast to the
					// achievement update type that this call returns.
					Achievements.UpdateAchievementResult achievementResult = (Achievements.UpdateAchievementResult) result;
					if (listener != null) {
						listener.onResult(achievementResult.getStatus().getStatusCode(),
								GamesStatusCodes.getStatusString(achievementResult.getStatus().getStatusCode()), null);
					}
				}
			});
		} catch (Exception e) {
			onExecutionError(e, listener);
		}
	}

	/**
	 * Adds numSteps without rebinding the popup view and without checking the app ID. Nothing
	 * reports the outcome.
	 */
	public void incrementAchievement(final Activity activity, String achievementID, int numSteps) {
		NXLog.debug("achievementID " + achievementID);
		try {
			Games.Achievements.increment(this.mGoogleApiClient, achievementID, numSteps);
		} catch (Exception e) {
			onExecutionError(e, null);
		}

	}

	/**
	 * Same status-code passthrough as unlockAchievementImmediate, but popups keep the view set in
	 * createApiClient.
	 */
	public void incrementAchievementImmediate(final Activity activity, String achieveMentID, int numSteps,
			final NPAuthListener listener) {
		NXLog.debug("achieveMentID " + achieveMentID);
		try {
			Games.Achievements.incrementImmediate(this.mGoogleApiClient, achieveMentID, numSteps).setResultCallback(new ResultCallback() {
				@Override
				public void onResult(Result result) {
					Achievements.UpdateAchievementResult achievementResult = (Achievements.UpdateAchievementResult) result;
					if (listener != null) {
						listener.onResult(achievementResult.getStatus().getStatusCode(),
								GamesStatusCodes.getStatusString(achievementResult.getStatus().getStatusCode()), null);
					}
				}
			});
		} catch (Exception e) {
			onExecutionError(e, listener);
		}
	}

	/**
	 * Sets the step count directly instead of adding to it. Nothing reports the outcome.
	 */
	public void setStepsAchievement(final Activity activity, String achievementID, int steps) {
		NXLog.debug("achievementID " + achievementID);
		try {
			Games.Achievements.setSteps(this.mGoogleApiClient, achievementID, steps);
		} catch (Exception e) {
			onExecutionError(e, null);
		}
	}

	/**
	 * Reports the server's status code and its string once the new step count is stored.
	 */
	public void setStepsAchievementImmediate(final Activity activity, String achievementID, int steps,
			final NPAuthListener listener) {
		NXLog.debug("achievementID " + achievementID);
		try {
			Games.Achievements.setStepsImmediate(this.mGoogleApiClient, achievementID, steps).setResultCallback(new ResultCallback() {
				@Override
				public void onResult(Result result) {
					Achievements.UpdateAchievementResult achievementResult = (Achievements.UpdateAchievementResult) result;
					if (listener != null) {
						listener.onResult(achievementResult.getStatus().getStatusCode(),
								GamesStatusCodes.getStatusString(achievementResult.getStatus().getStatusCode()), null);
					}
				}
			});
		} catch (Exception e) {
			onExecutionError(e, listener);
		}
	}

	/**
	 * connectionHint is not read. Success is reported with SUCCESS and no bundle.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {

		NXLog.debug("NPGoogleGame, onConnected");
		if (loginListener != null) {
			loginListener.onResult(SUCCESS, "", null);
		}
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		NXLog.debug("NPGoogleGame, onConnectionSuspended");
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		NXLog.debug("NPGoogleGame, onConnectionFailed, mResolvingConnetionFailure:" + mResolvingConnectionFailure);
		if (mResolvingConnectionFailure) {
			return;
		}

		// Captures the flag before it is cleared below, so the decision uses the value set by
		// login or logout.
		boolean signinClicked = mSignInClicked; // 로그인 버튼 클릭으로 로그인 프로세스를 타는지 체크용

		NXLog.debug("signinClicked :" + signinClicked + "  autoStartSigninFlow:" + mAutoStartSignInflow);
		// When neither flag is set, the failure is dropped without any listener call. For example,
		// once the automatic attempt is used and logout has run, a failed reconnect after a
		// suspension reports nothing.
		if (signinClicked || mAutoStartSignInflow) { // 로그인 버튼 클릭으로
														// 로그인 프로세스 혹은 자동
														// 로그인 시작인 경우
			mAutoStartSignInflow = false;
			mSignInClicked = false;
			mResolvingConnectionFailure = true; // 로그인 프로세스가 시작되었다는
												// 의미로 체크

			if (result.hasResolution()) {
				try {
					NXLog.debug("connectionResult.startResolutionForResult");
					// The return skips the reset below, so mResolvingConnectionFailure stays true
					// while the sign-in screen is open and is cleared only by the RC_SIGN_IN
					// callback registered in login().
					result.startResolutionForResult(activity, RC_SIGN_IN); // 로그인 에러를 해결할
																			// 방법이 있다고
																			// 판단하고, 방법 실행
																			// 명령
					return;
				} catch (IntentSender.SendIntentException e) {
					// The retry runs with both sign-in flags already false, so if it fails again,
					// nothing reports it until login is called again.
					NXLog.debug("IntentSender.SendIntentException e:" + e.toString());
					// Try connecting again.
					mGoogleApiClient.connect(); // 에러 해결 중 에러 발생으로,
												// 에러 해결 프로세스를 종료 하고, 다시 에러
												// 해결 콜 시도
				}
			} else { 							// Google 로그인 에러 해결책이 없다고
												// 판단한 경우, 리스너로
												// 에러 전달
				NXLog.debug("not resolvable... so show an error message loginListener:" + loginListener);
				if (loginListener != null) {
					// The ConnectionResult error code and message go to the listener as they are,
					// not mapped to CODE_GOOGLEGAME_* values.
					loginListener.onResult(result.getErrorCode(), result.getErrorMessage(), null);
				}
			}
			mResolvingConnectionFailure = false;
		}

	}

	/**
	 * Asynchronous. The listener must be non-null because both branches call it directly. On
	 * success it receives the achievements as JSON under KEY_ACH_LIST.
	 */
	public void loadAchievementData(Activity activity, boolean forceReload, final NPAuthListener listener) {
		try {
			Games.Achievements.load(this.mGoogleApiClient, forceReload).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {

				@Override
				public void onResult(Achievements.LoadAchievementsResult result) {
					if (result.getStatus().isSuccess()) {
						final AchievementBuffer achievementBuff
								= result.getAchievements();
						final NPGPlusAcheivementResult achievementResult = new NPGPlusAcheivementResult();
						final List<NPGoogleGameAchievement> achievements = new ArrayList<NPGoogleGameAchievement>();
						Iterator<Achievement> iterator = achievementBuff.iterator();
						while (iterator.hasNext()) {
							Achievement achievement = iterator.next();
							NPGoogleGameAchievement achievementInfo = new NPGoogleGameAchievement();
							NXLog.debug(achievement.toString());
							achievementInfo.achievementID = achievement.getAchievementId();
							achievementInfo.name = achievement.getName();
							achievementInfo.type = achievement.getType();
							achievementInfo.state = achievement.getState();
							// Other types leave currentSteps and totalSteps unset here.
							if (achievement.getType() == 1) { // 단계형(incremental) 업적
								achievementInfo.currentSteps = achievement.getCurrentSteps();
								achievementInfo.totalSteps = achievement.getTotalSteps();
							}

							achievements.add(achievementInfo);
						}
						// The buffer is released only after every entry has been copied into plain
						// objects, so the list stays usable afterwards.
						achievementBuff.release();
						achievementResult.acheivements = achievements;
						// The JSON key for the list comes from the wrapper's field name,
						// acheivements.
						String achievementInfo = NXJsonUtil.toJsonString(achievementResult);
						NXLog.debug(achievementInfo);
						final Bundle bundle = new Bundle();
						bundle.putString("KEY_ACH_LIST", achievementInfo);
						listener.onResult(SUCCESS, "", bundle);
					} else {
						NXLog.debug("loadAchievementData error message:" + result.getStatus().getStatusMessage());
						listener.onResult(CODE_GOOGLEGAME_GAME_LOAD_ACHEIVE_FAIL, result.getStatus().getStatusMessage(), null);
					}
				}
			});
		} catch (Exception e) {

			onExecutionError(e, listener);

		}
	}

	/**
	 * The result callback is registered before the screen starts. A result code of exactly 10001
	 * logs out and reports that code. Other codes above it report nothing, and any lower code,
	 * including RESULT_OK and RESULT_CANCELED, reports SUCCESS.
	 */
	public void showAchievement(final Activity activity, final NPAuthListener listener) {
		if (hasGplusAppID()) {
			try {
				onActivityResultManager.registerActivityResultCallback(REQUEST_ACHIEVEMENTS, new ActivityResultCallback() {
					@Override
					public void onActivityResult(int requestCode, int resultCode, Intent intent) {
						if (resultCode >= CODE_GOOGLEGAME_RECONNECT_REQUIRED) {
							if (resultCode == CODE_GOOGLEGAME_RECONNECT_REQUIRED) {
								// Logs out with no listener, so the sign-out outcome itself is not
								// reported.
								logout(activity, null);
								if (listener != null) {
									listener.onResult(resultCode, "You have been logged out of Google.", null);
								}
							}
						} else if (listener != null) {
							listener.onResult(SUCCESS, "", null);
						}

					}
				});
				activity.startActivityForResult(Games.Achievements.getAchievementsIntent(this.mGoogleApiClient),
						REQUEST_ACHIEVEMENTS);
			} catch (Exception e) {
				onExecutionError(e, listener);
			}
		}
	}

	/**
	 * Does nothing without an app ID. The submission is fire-and-forget.
	 */
	public void submitScore(Activity activity, String leaderBoardID, long score) {
		NXLog.debug("leaderBoardID " + leaderBoardID + " " + score);
		if (hasGplusAppID()) {
			try {
				Games.Leaderboards.submitScore(this.mGoogleApiClient, leaderBoardID, score);
			} catch (Exception e) {
				onExecutionError(e, null);
			}
		}

	}

	/**
	 * Reports the server's status code and its GamesStatusCodes text once the score is stored.
	 */
	public void submitScoreImmediate(Activity activity, String leaderBoardID, long score, final NPAuthListener listener) {

		NXLog.debug("leaderBoardID " + leaderBoardID + " " + score);
		if (hasGplusAppID()) {
			try {
				Games.Leaderboards.submitScoreImmediate(this.mGoogleApiClient, leaderBoardID, score).setResultCallback(
						new ResultCallback<Leaderboards.SubmitScoreResult>() {

							@Override
							public void onResult(Leaderboards.SubmitScoreResult result) {
								if (listener != null) {
									listener.onResult(result.getStatus().getStatusCode(),
											GamesStatusCodes.getStatusString(result.getStatus().getStatusCode()), null);
								}
							}
						});
			} catch (Exception e) {
				onExecutionError(e, listener);
			}
		}
	}

	/**
	 * Handles the result code the same way as showAchievement. NXStringUtil.isNotNull chooses
	 * between a single leaderboard and the list of all leaderboards.
	 */
	public void showLeaderBoard(final Activity activity, String leaderBoardID, final NPAuthListener listener) {
		NXLog.debug("leaderBoardID " + leaderBoardID);
		if (hasGplusAppID()) {
			try {
				onActivityResultManager.registerActivityResultCallback(REQUEST_LEADERBOARD, new ActivityResultCallback() {
					@Override
					public void onActivityResult(int requestCode, int resultCode, Intent intent) {
						if (resultCode >= CODE_GOOGLEGAME_RECONNECT_REQUIRED) {
							if (resultCode == CODE_GOOGLEGAME_RECONNECT_REQUIRED) {
								logout(activity, null);
								if (listener != null) {
									listener.onResult(resultCode, "You have been logged out of Google.", null);
								}
							}
						} else if (listener != null) {
							listener.onResult(SUCCESS, "", null);
						}
					}
				});

				if (NXStringUtil.isNotNull(leaderBoardID)) {
					activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(this.mGoogleApiClient, leaderBoardID),
							REQUEST_LEADERBOARD);
				} else {
					activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(this.mGoogleApiClient),
							REQUEST_LEADERBOARD);
				}

			} catch (Exception e) {
				onExecutionError(e, listener);
			}
		}
	}

	/**
	 * Delegates with an empty leaderboard ID and the same listener.
	 */
	public void showAllLeaderBoard(final Activity activity, final NPAuthListener listener) {
		showLeaderBoard(activity, "", listener);

	}

	/**
	 * span and leaderboardCollection go to the Games API unchanged. The listener must be non-null.
	 * When the result carries no score, the call still reports SUCCESS, but with an empty string
	 * under KEY_PLAYER_SCORE, so callers must handle both forms.
	 */
	public void loadCurrentPlayerLeaderboardScore(final Activity activity, String leaderboardID, int span, int leaderboardCollection,
			final NPAuthListener listener) {
		if (hasGplusAppID()) {
			try {
				Games.Leaderboards.loadCurrentPlayerLeaderboardScore(this.mGoogleApiClient, leaderboardID, span, leaderboardCollection).setResultCallback(
						new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {

							@Override
							public void onResult(Leaderboards.LoadPlayerScoreResult result) {
								if (result.getStatus().isSuccess()) {
									final NPGPlusLeaderboardScoreResult leaderResult = new NPGPlusLeaderboardScoreResult();
									final LeaderboardScore score = result.getScore();
									final Bundle bundle;
									if (score != null) {
										NXLog.debug("current score:" + score.toString());
										final NPGoogleGameLeaderboardScore leaderboardScore = new NPGoogleGameLeaderboardScore();
										leaderboardScore.displayRank = score.getDisplayRank();
										leaderboardScore.displayScore = score.getDisplayScore();
										leaderboardScore.rank = score.getRank();
										leaderboardScore.rawScore = score.getRawScore();
										leaderboardScore.scoreHolderDisplayName = score.getScoreHolderDisplayName();
										// Image URIs become strings, or empty strings when absent.
										leaderboardScore.scoreHolderHiResImageUrl = score.getScoreHolder().getHiResImageUri() != null ? score.getScoreHolder().getHiResImageUri().toString() : "";
										leaderboardScore.scoreHolderIconImageUrl = score.getScoreHolder().getIconImageUri() != null ? score.getScoreHolder().getIconImageUri().toString() : "";
										leaderboardScore.scoreTag = score.getScoreTag();
										leaderboardScore.timestampMillis = score.getTimestampMillis();
										leaderResult.score = leaderboardScore;
										String playerMyScore = NXJsonUtil.toJsonString(leaderResult);
										NXLog.debug("" + playerMyScore);
										bundle = new Bundle();
										bundle.putString("KEY_PLAYER_SCORE", playerMyScore);
										listener.onResult(SUCCESS, "", bundle);
									} else {
										NXLog.debug("current score null");
										bundle = new Bundle();
										bundle.putString("KEY_PLAYER_SCORE", "");
										listener.onResult(SUCCESS, "", bundle);
									}

								} else {
									NXLog.debug("loadCurrentPlayerLeaderboardScore error message:" + result.getStatus().getStatusMessage());
									listener.onResult(CODE_GOOGLEGAME_LOAD_CURRENT_PLAYER_SCORE_FAIL, result.getStatus().getStatusMessage(),
											null);
								}

							}
						});
			} catch (Exception e) {
				onExecutionError(e, listener);
			}

		}

	}

	/**
	 * Queries the capture state first, asynchronously, and opens the capture overlay only from
	 * inside that callback.
	 */
	public void screenCapture(final Activity activity, final NPAuthListener listener) {
		if (hasGplusAppID()) {
			try {
				Games.Videos.getCaptureState(this.mGoogleApiClient).setResultCallback(
						new ResultCallback<Videos.CaptureStateResult>() {

							@Override
							public void onResult(Videos.CaptureStateResult result) {
								// A nonzero status code is passed through as the result code. The
								// message is getStatusMessage() + "", so a null message arrives as the text
								// "null".
								if (result.getStatus().getStatusCode() != 0) {
									if (listener != null) {
										listener.onResult(
												result.getStatus().getStatusCode(),
												result.getStatus().getStatusMessage() + "",
												null);
									}
								} else {

									// A zero status code that is not a success, or a capture
									// that is already running, is reported as 90615. The capture screen opens
									// only when neither applies.
									if (!result.getStatus().isSuccess()
											|| result.getCaptureState().isCapturing()) {
										if (listener != null) {
											listener.onResult(
													CODE_GOOGLEGAME_CAPTURE_STATE_ALREADY_START,
													STR_GOOGLEGAME_ALREADY_SCREEN_CAPTURE,
													null);
										}
									} else {
										// The intent is built and the callback registered before
										// the overlay starts, so the overlay's result always finds
										// its handler.
										Intent screencapture = Games.Videos
												.getCaptureOverlayIntent(NPGoogleGame.this.mGoogleApiClient);
										onActivityResultManager
												.registerActivityResultCallback(
														REQUEST_SCREEN_CAPTURE,
														new ActivityResultCallback() {
															@Override
															public void onActivityResult(
																	int requestCode,
																	int resultCode,
																	Intent data) {
																// The overlay's result code and data are ignored,
																// and any return reports SUCCESS.
																if (listener != null) {
																	listener.onResult(
																			SUCCESS,
																			"", null);
																}
															}
														});
										activity.startActivityForResult(
												screencapture,
												REQUEST_SCREEN_CAPTURE);

									}

								}
							}
						});
			} catch (Exception e) {
				onExecutionError(e, listener);
			}
		}
	}

	/**
	 * Three failure results are possible: an unsuccessful status, a successful status with no
	 * stats, or an exception.
	 */
	public void getPlayerStats(boolean forceReload, final NPAuthListener listener) {
		if (hasGplusAppID()) {
			try {
				Games.Stats.loadPlayerStats(this.mGoogleApiClient, forceReload).setResultCallback(new ResultCallback<Stats.LoadPlayerStatsResult>() {
					@Override
					public void onResult(Stats.LoadPlayerStatsResult result) {
						if (result.getStatus().isSuccess()) {
							PlayerStats stats = result.getPlayerStats();
							if (stats != null) {
								NXLog.debug("player stats is not null");

								NPGooglePlayerStats npStats = new NPGooglePlayerStats();
								npStats.averageSessionLength = stats.getAverageSessionLength();
								npStats.churnProbability = stats.getChurnProbability();
								npStats.daysSinceLastPlayed = stats.getDaysSinceLastPlayed();
								npStats.highSpenderProbability = stats.getHighSpenderProbability();
								npStats.numberOfPurchases = stats.getNumberOfPurchases();
								npStats.numberOfSessions = stats.getNumberOfSessions();
								npStats.sessionPercentile = stats.getSessionPercentile();
								npStats.spendPercentile = stats.getSpendPercentile();
								npStats.spendProbability = stats.getSpendProbability();
								// Copies ten stats fields into a plain object, so the JSON under
								// KEY_PLAYER_STATS holds exactly these values.
								npStats.totalSpendNext28Days = stats.getTotalSpendNext28Days();

								String statsJson = NXJsonUtil.toJsonString(npStats);
								NXLog.debug("" + statsJson);

								final Bundle bundle = new Bundle();
								bundle.putString("KEY_PLAYER_STATS", statsJson);
								if (listener != null) {
									listener.onResult(SUCCESS, "", bundle);
								}
							} else {
								NXLog.debug("player stats is null");

								if (listener != null) {
									listener.onResult(CODE_GOOGLEGAME_PLAYER_STATS_NULL, STR_GOOGLEGAME_PLAYER_STATS_NULL, null);
								}
							}

						} else {
							NXLog.debug("get player stats error message:" + result.getStatus().getStatusMessage());
							if (listener != null) {
								listener.onResult(CODE_GOOGLEGAME_PLAYER_STATS_FAIL, result.getStatus().getStatusMessage(), null);
							}
						}
					}
				});
			} catch (Exception e) {
				onExecutionError(e, listener);
			}
		}
	}

	/**
	 * Reports CODE_GOOGLEGAME_NOT_CONNECTED whatever the exception type. The rebuilt client uses
	 * the activity stored in this object, not the one passed to the failing call. It is not
	 * connected until login runs again.
	 */
	private void onExecutionError(Exception e, NPAuthListener listener) {
		NXLog.debug(e.toString());
		createApiClient(activity);
		if (listener != null) {
			listener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, STR_GOOGLEGAME_NOT_CONNECTED, null);
		}
	}

	/**
	 * Wrapper that loadAchievementData serializes. Its field name sets the JSON key for the list.
	 */
	public class NPGPlusAcheivementResult {

		public List<NPGoogleGameAchievement> acheivements;
	}

	/**
	 * Wrapper that loadCurrentPlayerLeaderboardScore serializes, so the JSON holds the score under
	 * the key score.
	 */
	public class NPGPlusLeaderboardScoreResult {
		public NPGoogleGameLeaderboardScore score;

	}

}
