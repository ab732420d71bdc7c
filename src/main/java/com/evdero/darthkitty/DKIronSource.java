package com.evdero.darthkitty;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide wrapper around the IronSource SDK. Callers must call setActivity() before start()
 * or any request/show method, or checkInit() throws.
 */
public class DKIronSource
{
	/**
	 * Creates the shared instance on first call. The constructor is public, so separate instances
	 * can still be made directly.
	 */
	public static DKIronSource getInstance()
	{
		if (g_instance == null)
		{
			g_instance = new DKIronSource();
		}
		return g_instance;
	}
	
	public DKIronSource()
	{
		m_interstitialListener = new DKIronSourceInterstitialListener();
		m_rewardedVideoListener = new DKIronSourceRewardedVideoListener();
	}

	public void setActivity(Activity activity)
	{
		m_activity = activity;
	}

	public void start(String userId, String appKey, boolean show_consent_to_user)
	{
		Log.d("DKIronSource", "start");
		// The checkInit() failure is thrown before the try block, so it reaches the caller instead
		// of being logged.
		checkInit();

		try
		{
			// Consent and user id are applied before init; the listeners are registered after it.
			onGDPRStatusUpdate(show_consent_to_user);
			IronSource.setUserId(userId);
			IronSource.init(m_activity, appKey);			 
			IronSource.setLevelPlayRewardedVideoListener(m_rewardedVideoListener);
			IronSource.setLevelPlayInterstitialListener(m_interstitialListener);	
		}
		catch (RuntimeException e)
		{
			Log.d("DKIronSource", e.getLocalizedMessage());
		}
	}

	public final void checkInit()
	{
		if (m_activity == null)
		{
			throw new IllegalArgumentException("must call setActivity()");
		}
	}

	public void onGDPRStatusUpdate(boolean gdpr_status)
	{
		Log.d("DKIronSource", "onGDPRStatusUpdate " + gdpr_status);
		// Only true changes anything: it sets consent to false. False leaves whatever consent was
		// set before.
		if (gdpr_status)
		{
			Log.d("DKIronSource", "Setting IronSource User GDPR consent to false");	
			IronSource.setConsent(false);
		}
	}
	
	public void requestInterstitial()
	{
		Log.d("DKIronSource", "requestInterstitial");
		checkInit();
		IronSource.loadInterstitial();
	}
	
	public void requestRewardedVideoWithCustomParameters(Map notUsed)
	{
		Log.d("DKIronSource", "requestRewardedVideoWithCustomParameters");
		checkInit();
	}
	
	public boolean canStartInterstitial()
	{
		boolean can_start = m_interstitialListener.m_canStart;
		Log.d("DKIronSource", "canStartInterstitial: " + can_start);
		return can_start;				
	}
	
	public void startViewingInterstitial(String placementName)
	{
		Log.d("DKIronSource", "startViewingInterstitial");
		checkInit();

		IronSource.showInterstitial(placementName);
	}
	
	public boolean canStartRewardedVideo()
	{
		boolean can_start = m_rewardedVideoListener.m_canStart;
		Log.d("DKIronSource", "canStartRewardedVideo: " + can_start);
		return can_start;				
	}
	
	public void startViewingRewardedVideo(String placementName)
	{
		Log.d("DKIronSource", "startViewingRewardedVideo");
		checkInit();

		IronSource.showRewardedVideo(placementName);
	}	

	public static native void DKIronSourceOnRequestCallbackInterstitialAvailable();
	public static native void DKIronSourceOnRequestCallbackInterstitialNotAvailable();

	public static native void DKIronSourceOnInterstitialEndedCloseEngaged();
	public static native void DKIronSourceOnInterstitialEndedCloseAborted();
	public static native void DKIronSourceOnInterstitialEndedError();

	public static native void DKIronSourceOnRequestCallbackRewardedVideoAvailable();
	public static native void DKIronSourceOnRequestCallbackRewardedVideoNotAvailable();

	public static native void DKIronSourceOnRewardedVideoEndedCloseEngaged();
	public static native void DKIronSourceOnRewardedVideoEndedCloseAborted();
	public static native void DKIronSourceOnRewardedVideoEndedError();

	public static native void DKIronSourceOnUnhandledException();
	
	public static DKIronSource g_instance = null;
	public Activity m_activity = null;

	public DKIronSourceInterstitialListener m_interstitialListener;
	public DKIronSourceRewardedVideoListener m_rewardedVideoListener;

	/**
	 * Turns SDK interstitial callbacks into native calls. m_canStart follows the last load result
	 * and is cleared once the ad opens, so a shown ad must be requested again.
	 */
	public static final class DKIronSourceInterstitialListener implements LevelPlayInterstitialListener {

		public void onAdReady(AdInfo adInfo) {
			Log.d("DKIronSource", "DKIronSourceInterstitialListener.onAdReady");
			m_canStart = true;
			DKIronSourceOnRequestCallbackInterstitialAvailable();
		}

		public void onAdLoadFailed(IronSourceError ironSourceError) {
			Log.d("DKIronSource", "DKIronSourceInterstitialListener.onAdLoadFailed " + ironSourceError);
			m_canStart = false;
			DKIronSourceOnRequestCallbackInterstitialNotAvailable();
		}

		public void onAdOpened(AdInfo adInfo) {
			Log.d("DKIronSource", "DKIronSourceInterstitialListener.onAdOpened");
			m_canStart = false;
		}

		public void onAdShowSucceeded(AdInfo adInfo) {
			Log.d("DKIronSource", "DKIronSourceInterstitialListener.onAdShowSucceeded");
		}

		public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
			Log.d("DKIronSource", "DKIronSourceInterstitialListener.onAdShowFailed " + ironSourceError);
			DKIronSourceOnInterstitialEndedError();
		}

		public void onAdClicked(AdInfo adInfo) {
			Log.d("DKIronSource", "DKIronSourceInterstitialListener.onAdClicked");
		}

		public void onAdClosed(AdInfo adInfo) {
			// A closed interstitial counts as engaged: unlike a rewarded video, it has no reward
			// whose absence would mark an abort.
			Log.d("DKIronSource", "DKIronSourceInterstitialListener.onAdClosed");
			DKIronSourceOnInterstitialEndedCloseEngaged();
		}

		public boolean m_canStart;
	}

	/**
	 * Turns SDK rewarded-video callbacks into native calls. The reward and the close can arrive in
	 * either order; checkRewardStatus() reports the outcome once the close has been seen.
	 */
	public static final class DKIronSourceRewardedVideoListener implements LevelPlayRewardedVideoListener {
		
		public void onAdAvailable(AdInfo adInfo) {
			// Invoked when the RewardedVideo ad view has succeeded loading.
			// @param adInfo A AdInfo object that includes information about the ad that was loaded successfully
			//               This includes the ad unit id and the name of the ad network partner ad unit is mapped to.
			Log.d("DKIronSource", "DKIronSourceRewardedVideoListener.onAdAvailable true");
			m_canStart = true;
			DKIronSourceOnRequestCallbackRewardedVideoAvailable();
		}

		public void onAdUnavailable() {
			// Invoked when the RewardedVideo ad view has expired.
			Log.d("DKIronSource", "DKIronSourceRewardedVideoListener.onAdAvailable false");
			m_canStart = false;
			DKIronSourceOnRequestCallbackRewardedVideoNotAvailable();
		}

		public void onAdOpened(AdInfo adInfo) {
			// Invoked when the RewardedVideo ad view is about to be presented to the user.
			// @param adInfo A AdInfo object that includes information about the ad
			Log.d("DKIronSource", "DKIronSourceRewardedVideoListener.onAdOpened");
			// Reset for each showing, so flags from a previous video cannot decide this one's
			// outcome.
			m_receivedReward = false;
			m_videoClosed = false;
		}
		
		public void onAdRewarded(Placement placement, AdInfo adInfo) {
			// Invoked when the video ad finishes playing.
			// @param placement A Placement object that contains information about the placement that has been viewed
			// @param adInfo A AdInfo object that includes information about the ad				
			Log.d("DKIronSource", "DKIronSourceRewardedVideoListener.onAdRewarded");
			m_receivedReward = true;
			checkRewardStatus();
		}

		public void onAdClosed(AdInfo adInfo) {
			// Invoked when the user is about to return to the application after clicking on the RewardedVideo ad view.
			// @param adInfo A AdInfo object that includes information about the ad
			Log.d("DKIronSource", "DKIronSourceRewardedVideoListener.onAdClosed");
			m_videoClosed = true;
			checkRewardStatus();				
		}

		public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adAdInfo) {
			// Invoked when the RewardedVideo ad has encountered an error during playback.
			// @param ironSourceError An IronSourceError object that contains information about the error that occurred
			Log.d("DKIronSource", "DKIronSourceRewardedVideoListener.onAdShowFailed " + ironSourceError);
			// m_canStart is left unchanged here.
			DKIronSourceOnRewardedVideoEndedError();
		}

		public void onAdClicked(Placement placement, AdInfo adInfo) {
			// Invoked when the RewardedVideo ad has been clicked.
			// @param placement A Placement object that contains information about the placement
			// @param adInfo A AdInfo object that includes information about the ad that was clicked
			Log.d("DKIronSource", "DKIronSourceRewardedVideoListener.onAdClicked");				
		}

		/**
		 * Called after both reward and close. Example: close at 0 s with no reward starts the
		 * timer; a reward at 1 s cancels it and reports engaged. No reward by 3 s reports aborted.
		 * A reward before the close only sets the flag, and the close then reports engaged.
		 */
		public final void checkRewardStatus()
		{
			if (m_rewardTimeoutTimer != null)
			{
				// Cancel any pending abort first, so a reward that arrives during the wait is not
				// also reported as aborted.
				m_rewardTimeoutTimer.cancel();
				m_rewardTimeoutTimer = null;
			}

			if (m_videoClosed)
			{
				if (m_receivedReward)
				{
					DKIronSourceOnRewardedVideoEndedCloseEngaged();
				}
				else
				{
					// The video was closed but no reward has arrived yet.
					// Wait three seconds for it; if it doesn't come, treat the close as an abort.
					int timeout = 3000;
					m_rewardTimeoutTimer = new Timer();
					m_rewardTimeoutTimer.schedule(new TimerTask()
					{
						@Override
						public void run()
						{
							// Runs on the Timer's own thread, not the thread that delivered the
							// SDK callbacks. Clearing the close flag stops a later reward from
							// reporting a second outcome for this video.
							m_videoClosed = false;
							DKIronSourceOnRewardedVideoEndedCloseAborted();
						}
					}, timeout);
				}
			}
		}

		public boolean m_canStart;
		public boolean m_receivedReward;
		public boolean m_videoClosed;
		
		public Timer m_rewardTimeoutTimer;
		
	}
}
