/*
 * Runs Google Play Games sign-in, achievements and leaderboards for one Activity through a single
 * shared instance, g_instance, which init creates and every static entry point reads, so init must
 * run first. silentSignIn tries a silent sign-in on the UI thread and falls back to
 * signInInternal, which opens the interactive sign-in screen; that screen's result comes back
 * through onActivityResult into handleActivityResult. Both paths end in doPostSignInFlow, which
 * makes sure the games-lite scope is granted, builds the game clients, looks up the player name,
 * and only then sets m_signedIn. m_attemptingToSignIn blocks a second attempt while one is
 * pending. Task results are routed through waitForTaskIfNecessary.
 */
package com.evdero.darthkitty;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.evdero.choices.RequestCodes;
import com.evdero.iab.DeepRecursiveFunction;

public class DKGooglePlay {
	
	/**
	 * Each message goes both to the Android log and to the reporting logger.
	 */
	public static final DKMultiLogger m_logger = new DKMultiLogger()
			.addLogger(DKAndroidLogger.createLoggerFromClass(DKGooglePlay.class))
			.addLogger(new DKReportingLogger("DKGooglePlay"));
	
	/**
	 * Set once by init and never replaced afterwards.
	 */
	public static DKGooglePlay g_instance = null;
	public final Activity m_activity;
	public final GoogleSignInClient m_googleSignInClient;
	/**
	 * The account and both game clients are assigned only in doPostSignInFlow, after the
	 * games-lite scope has been confirmed.
	 */
	public GoogleSignInAccount m_account;
	public AchievementsClient m_achievementsClient;
	public LeaderboardsClient m_leaderboardsClient;
	/**
	 * Set at the start of a silent or interactive attempt. It stays set while a permission request
	 * is pending, and both sign-in entry points refuse to start while it is true.
	 */
	public boolean m_attemptingToSignIn = false;
	public boolean m_signedIn = false;
	/**
	 * Set only when handleActivityResult sees the cancel status, and nothing in this class clears
	 * it.
	 */
	public boolean m_cancelledSignIn = false;
	/**
	 * Stays "" until the player lookup finishes; a null display name is also stored as "".
	 */
	public String m_userName = "";
	
	public static boolean hasAttemptedSignIn() {
		// False only while an attempt is pending and not yet signed in. Before any attempt both
		// flags are false, so this returns true.
		return g_instance.m_signedIn || ! g_instance.m_attemptingToSignIn;
	}
	
	public static boolean hasCancelledSignIn() {
		return g_instance.m_cancelledSignIn;
	}
	
	public static boolean isSignedIn() {
		return g_instance.m_signedIn;
	}
	
	public static String getUsername() {
		return g_instance.m_userName;
	}
	
	public static void init(Activity activity) {
		// A second call only logs a warning and keeps the first instance, so a later Activity
		// passed here is ignored.
		if (g_instance != null) {
			m_logger.logWarn("DKGooglePlay already initialized");
			return;
		}
		
		g_instance = new DKGooglePlay(activity);
	}
	
	public DKGooglePlay(Activity activity) {
		m_activity = activity;
		// Only the default sign-in options are used here; the games-lite scope is requested later,
		// in doPostSignInFlow.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();
		m_googleSignInClient = GoogleSignIn.getClient(activity, gso);
	}
	
	public static void onActivityResult(int requestCode, int result, Intent data) {
		g_instance.handleActivityResult(requestCode, result, data);
	}
	
	public static void signIn() {
		g_instance.signInInternal();
	}
	
	public static void silentSignIn() {
		// The same guard as in signInInternal: do nothing if already signed in or if an attempt is
		// pending.
		if ((! g_instance.m_signedIn) && (! g_instance.m_attemptingToSignIn)) {
			g_instance.m_attemptingToSignIn = true;
			m_logger.logDebug("Attempting to silently connect to Google Play");
			g_instance.m_activity.runOnUiThread(new Runnable() { public void run() {
				Task<GoogleSignInAccount> task = g_instance.m_googleSignInClient.silentSignIn();
				waitForTaskIfNecessary(task, new OnCompleteListener<GoogleSignInAccount>() {
					public void onComplete(Task<GoogleSignInAccount> task) {
						if (task.isSuccessful()) {
							try {
								doPostSignInFlow(g_instance, task);
							} catch (ApiException e) {
								g_instance.m_attemptingToSignIn = false;
							}
						} else {
							// The flag must be cleared before the fallback, because signInInternal
							// does nothing while it is set.
							g_instance.m_attemptingToSignIn = false;
							g_instance.signInInternal();
						}
					}
				});
			}});
		} else {
			m_logger.logDebug("Google play already signed/signing in");
		}
	}
	
	public static void signOut() {
		if (g_instance.m_signedIn) {
			// m_signedIn is cleared only if the sign-out task succeeds; on failure it stays true.
			g_instance.m_attemptingToSignIn = false;
			waitForTaskIfNecessary(g_instance.m_googleSignInClient.signOut(), new OnCompleteListener<Void>() {
				public void onComplete(Task<Void> task) {
					if (task.isSuccessful()) {
						g_instance.m_signedIn = false;
					} else {
						m_logger.logWarn("Google play failed to sign out");
					}
				}
			});
		} else {
			m_logger.logDebug("Google play already signed out");
		}
	}
	
	public static void submitLeaderboard(String id, int score)
	{
		// When not signed in, the score is dropped and only a debug message is logged.
		if (! isSignedIn()) {
			m_logger.logDebug("Can't record leaderboards because not signed in: " + id);
			return;
		}
		m_logger.logDebug("Submitting leaderboards " + id + " with score " + score);
		// The returned task is not observed, so a failed submission goes unnoticed here.
		g_instance.m_leaderboardsClient.submitScore(id, score);
	}
	
	public static void submitAchievement(String id)
	{
		if (! isSignedIn()) {
			m_logger.logDebug("Can't record achievement because not signed in: " + id);
			return;
		}
		m_logger.logDebug("Unlocking achievement: " + id);
		g_instance.m_achievementsClient.unlock(id);
	}
	
	public static void submitAchievementWithSteps(String id, int steps) {
		if (! isSignedIn()) {
			m_logger.logDebug("Can't record achievement because not signed in: " + id);
			return;
		}
		m_logger.logDebug("Unlocking achievement: " + id + " with steps: " + steps);
		// This sets the achievement's step count to the given value rather than adding to it.
		g_instance.m_achievementsClient.setSteps(id, steps);
	}

	public static void showAchievements() {
		if (! g_instance.m_signedIn) {
			m_logger.logInfo("Google client is not signed in for achievements");
			return;
		}
		Task<Intent> task = g_instance.m_achievementsClient.getAchievementsIntent();
		waitForTaskIfNecessary(task, new OnCompleteListener<Intent>() {
			public void onComplete(Task<Intent> task) {
				try {
					Intent intent = task.getResult(ApiException.class);
					// handleActivityResult ignores GOOGLE_ACHIEVEMENTS_REQUEST, so closing this screen
					// changes no state.
					g_instance.m_activity.startActivityForResult(intent, RequestCodes.GOOGLE_ACHIEVEMENTS_REQUEST);
				} catch (ApiException e) {
					m_logger.logWarn("could not create achievements intent");
				} catch (Throwable e) {
					// This also catches anything thrown by startActivityForResult.
					m_logger.logWarn("unknown exception when creating achievements intent");
				}
			}
		});
	}

	public static void showLeaderboards() {
		if (! g_instance.m_signedIn) {
			m_logger.logInfo("Google client is not signed in for leaderboards");
			return;
		}
		Task<Intent> task = g_instance.m_leaderboardsClient.getAllLeaderboardsIntent();
		waitForTaskIfNecessary(task, new OnCompleteListener<Intent>() {
			public void onComplete(Task<Intent> task) {
				try {
					Intent intent = task.getResult(ApiException.class);
					// GOOGLE_LEADERBOARDS_REQUEST is likewise ignored when the screen returns.
					g_instance.m_activity.startActivityForResult(intent, RequestCodes.GOOGLE_LEADERBOARDS_REQUEST);
				} catch (ApiException e) {
					m_logger.logWarn("could not create leaderboards intent");
				} catch (Throwable e) {
					m_logger.logWarn("unknown exception when creating leaderboards intent");
				}
			}
		});
	}
	
	/**
	 * The parameter shadows the static field. If the games scope is missing, this requests it
	 * under GOOGLE_GAMES_LITE_PERMISSION_REQUEST and returns with m_attemptingToSignIn still set. Only
	 * that branch of handleActivityResult clears it, and the game clients stay unassigned.
	 */
	private static void doPostSignInFlow(final DKGooglePlay g_instance, Task<GoogleSignInAccount> task) throws ApiException {
		final Activity activity = g_instance.m_activity;
		// getResult throws ApiException if the task failed, and that exception propagates to the
		// caller's catch.
		g_instance.m_account = task.getResult(ApiException.class);
		final Scope newScope = Games.SCOPE_GAMES_LITE;
		if (! GoogleSignIn.hasPermissions(g_instance.m_account, newScope)) {
			GoogleSignIn.requestPermissions(activity, RequestCodes.GOOGLE_GAMES_LITE_PERMISSION_REQUEST, g_instance.m_account, newScope);
			return;
		}
		g_instance.m_achievementsClient = Games.getAchievementsClient(activity, g_instance.m_account);
		g_instance.m_leaderboardsClient = Games.getLeaderboardsClient(activity, g_instance.m_account);
		Task<Player> playerLookupTask = Games.getPlayersClient(activity, g_instance.m_account).getCurrentPlayer();
		// If there is no lookup task, the name stays empty and m_signedIn is not set.
		if (playerLookupTask == null) {
			g_instance.m_userName = "";
			g_instance.m_attemptingToSignIn = false;
		} else {
			waitForTaskIfNecessary(playerLookupTask, new OnCompleteListener<Player>() {
				public void onComplete(Task<Player> task) {
					try {
						g_instance.m_userName = task.getResult(ApiException.class).getDisplayName();
						if (g_instance.m_userName == null) {
							g_instance.m_userName = "";
						}
					} catch (ApiException e) {
						m_logger.logWarn("attempted to get user name when not logged in");
					} catch (Throwable e) {
						m_logger.logWarn("unknown exception when getting user name");
					}
					// Sign-in counts as complete even if the name lookup threw; only m_userName is
					// affected.
					g_instance.m_signedIn = true;
					g_instance.m_attemptingToSignIn = false;
				}
			});
		}
	}
	
	/**
	 * GOOGLE_CLIENT_SIGN_IN_REQUEST is the sign-in dialog and GOOGLE_GAMES_LITE_PERMISSION_REQUEST the
	 * permission request. For the sign-in dialog the result code is only logged; the outcome is
	 * read from the returned intent.
	 */
	private void handleActivityResult(int requestCode, int result, Intent data) {
		if (requestCode == RequestCodes.GOOGLE_CLIENT_SIGN_IN_REQUEST) {
			m_logger.logDebug("Sign in resolution came up with result: " + result);
			// For the sign-in screen, the account is read from the returned intent, not taken from
			// the result code.
			waitForTaskIfNecessary(GoogleSignIn.getSignedInAccountFromIntent(data), new OnCompleteListener<GoogleSignInAccount>() {
				public void onComplete(Task<GoogleSignInAccount> task) {
					try {
						// Passes the static instance, which is this same object, as
						// doPostSignInFlow's parameter.
						doPostSignInFlow(g_instance, task);
					} catch (ApiException e) {
						m_attemptingToSignIn = false;
						// 12501: the user cancelled the sign in dialog
						if (e.getStatusCode() != 12501) {
							m_logger.logWarn("signInResult:failed code=" + (e.getStatusCode()));
						} else {
							m_logger.logDebug("user cancelled out of Google Play sign in dialog");
							m_cancelledSignIn = true;
						}
					} catch (Throwable e) {
						m_attemptingToSignIn = false;
						m_logger.logWarn("unknown exception when signing in");
					}
				}
			});
		} else if (requestCode == RequestCodes.GOOGLE_GAMES_LITE_PERMISSION_REQUEST) {
			m_logger.logDebug("GAMES_LITE permission resolution came up with result: " + result);
			// Once the scope is granted, the flag is cleared so that signInInternal can run again.
			// That second pass reaches doPostSignInFlow with the scope present and builds the
			// clients. Any other result code just ends the attempt.
			if (result == Activity.RESULT_OK) {
				m_attemptingToSignIn = false;
				signInInternal();
			} else {
				m_attemptingToSignIn = false;
			}
			return;
		}
	}
	
	/**
	 * If a task is complete, process it immediately.
	 * If it is not complete, register callback to process it when complete.
	 */
	public static void waitForTaskIfNecessary(Task<?> task, OnCompleteListener<?> listener) {
		// Runs the listener right away only if the task has already succeeded. A task that is
		// still pending, or that finished with a failure, is handed to addOnCompleteListener
		// wrapped in DeepRecursiveFunction.
		if (task.isSuccessful()) {
			((OnCompleteListener<Object>) listener).onComplete((Task<Object>) task);
		} else {
			((Task<Object>) task).addOnCompleteListener(new DeepRecursiveFunction(listener, 1));
		}
	}
	
	/**
	 * Can be called from a background thread, because the sign-in screen is launched through
	 * runOnUiThread.
	 */
	public final void signInInternal() {
		if ((! m_signedIn) && (! m_attemptingToSignIn)) {
			m_attemptingToSignIn = true;
			m_logger.logDebug("Attempting to connect to Google Play");
			// The dialog is started on the UI thread, and its result comes back through
			// onActivityResult with GOOGLE_CLIENT_SIGN_IN_REQUEST.
			m_activity.runOnUiThread(new Runnable() { public void run() {
				Intent signInIntent = m_googleSignInClient.getSignInIntent();
				m_activity.startActivityForResult(signInIntent, RequestCodes.GOOGLE_CLIENT_SIGN_IN_REQUEST);
			}});
		} else {
			m_logger.logDebug("Google play already signed/signing in");
		}
	}
}
