package com.evdero.darthkitty;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.ads.interstitials.InterstitialAdCloseReason;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.user.User;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Singleton bridge between the native game code and the ad SDK. Outcomes are reported back through
 * the native DKFyber* events declared at the bottom.
 */
public class DKFyber {
    //
    // Constants
    //

    public static final int REQUEST_CODE_FYBER_INTERSTITIAL_VIDEO = 105;
    public static final int REQUEST_CODE_FYBER_INCENTIVIZED_VIDEO = 101;

    //
    // Members
    //

    // The Singleton Instance
    static DKFyber instance;
    Activity activity;

    // Request
    private Fyber fyberRequest;

    // Interstitial
    Intent interstitialIntent;
    /**
     * canStartInterstitialOffers reads this flag. The listener sets it, and it is cleared once the
     * ad activity returns RESULT_OK.
     */
    boolean interstitialAvailable = false;
    /**
     * Created once in the constructor and shared by every interstitial request.
     */
    InterstitialListener interstitialListener;

    // Incentivized
    Intent incentivizedIntent;
    boolean incentivizedAvailable = false;
    IncentivizedListener incentivizedListener;

    //
    // Constructors
    //

    private DKFyber() {
        // Sets up the listeners
        interstitialListener = new InterstitialListener(this);
        incentivizedListener = new IncentivizedListener(this);

        return;
    }

    /**
     * Not synchronized. The first call creates the instance and every later call returns it.
     */
    public static DKFyber getInstance() {
        // Does nothing if we already have an instance
        if (instance != null) {
            return instance;
        }

        // Otherwise creates the instance
        instance = new DKFyber();

        // Returns the new instance
        return instance;
    }

    //
    // Singleton Class Functions
    //

    /**
     * Handles the result of the interstitial ad activity. The outcome is reported through the native
     * DKFyberOnChangeInterstitialStatusError, DKFyberOnChangeInterstitialStatusCloseFinished and
     * DKFyberOnChangeInterstitialStatusCloseAborted events.
     * @param resultCode The result code returned by the ad activity
     * @param data The intent returned by the ad activity
     */
    public static void onIntentResultInterstitial(int resultCode, Intent data) {
        // Only RESULT_OK is handled. Any other result leaves the availability flag untouched.
        if (resultCode == Cocos2dxActivity.RESULT_OK) {
            // The callback contains the "ad status", which tells how the user left the ad
            getInstance().interstitialAvailable = false;
            // data must be non-null here, since calling a method on a null intent throws.
            InterstitialAdCloseReason adStatus = (InterstitialAdCloseReason)data.getSerializableExtra("AD_STATUS");

            // Nothing to report without an ad status
            if (adStatus == null) {
                Log.d("DKFyber", "adStatus is null");
            } else {
                Log.d("DKFyber", "Interstitial closed with status - " + adStatus);
                // Reports whether the ad ended with an error, was closed by the user or finished
                if (adStatus.equals(InterstitialAdCloseReason.ReasonError)) {
                    Log.d("DKFyber", "Interstitial closed and error - " + data.getStringExtra("ERROR_MESSAGE"));
                    DKFyber.DKFyberOnChangeInterstitialStatusError();
                } else if (adStatus.equals(InterstitialAdCloseReason.ReasonUserClosedAd)) {
                    Log.d("DKFyber", "Interstitial closed by user");
                    DKFyber.DKFyberOnChangeInterstitialStatusCloseAborted();
                } else {
                    DKFyber.DKFyberOnChangeInterstitialStatusCloseFinished();
                }
            }
        }
    }

    /**
     * Handles the result of the incentivized ad activity. The outcome is reported through the native
     * DKFyberOnChangeIncentivizedStatusError, DKFyberOnChangeIncentivizedStatusCloseFinished and
     * DKFyberOnChangeIncentivizedStatusCloseAborted events.
     * @param resultCode The result code returned by the ad activity
     * @param data The intent returned by the ad activity
     */
    public static void onIntentResultIncentivized(int resultCode, Intent data) {
        // Unlike the interstitial path, this method also handles RESULT_CANCELED below.
        if (resultCode == Cocos2dxActivity.RESULT_OK) {
            getInstance().incentivizedAvailable = false;

            // The Fyber callback sends ENGAGEMENT_STATUS instead of AD_STATUS
            String engagementStatus = data.getStringExtra("ENGAGEMENT_STATUS");

            // Nothing to report without an engagement status
            if (engagementStatus == null) {
                Log.d("DKFyber", "adStatus is null");
            } else {
                Log.d("DKFyber", "Incentivized ad closed with status - " + engagementStatus);

                // Reports whether the ad ended with an error, was closed by the user or finished
                if (engagementStatus.equals("ERROR")) {
                    Log.d("DKFyber", "Incentivized ad closed with an error");
                    DKFyber.DKFyberOnChangeIncentivizedStatusError();
                } else if (engagementStatus.equals("CLOSE_ABORTED")) {
                    Log.d("DKFyber", "Incentivized ad closed by user");
                    DKFyber.DKFyberOnChangeIncentivizedStatusCloseAborted();
                } else {
                    DKFyber.DKFyberOnChangeIncentivizedStatusCloseFinished();
                }
            }
        } else if (resultCode == Cocos2dxActivity.RESULT_CANCELED) {
            Log.d("DKFyber", "Incentivized ad intent returned RESULT_CANCELED");
            DKFyber.DKFyberOnChangeIncentivizedStatusError();
            instance.incentivizedIntent = null;
            instance.incentivizedAvailable = false;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                }
            }, 1500);
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;

        return;
    }

    /**
     * setActivity must be called first, or checkActivity throws IllegalArgumentException.
     */
    public void start(String fyberAppId, boolean optedOutOfGDPR) {
        Log.d("DKFyber", "start");

        // Will blow up if the activity is null (ie. not set)
        checkActivity();

        // Runtime exceptions from the consent setup or the request build are logged and swallowed.
        // If the build fails, fyberRequest keeps its previous value.
        try {
            // Configures the GDPR status
            onGDPRStatusUpdate(optedOutOfGDPR);

            // Creates the request
            fyberRequest = Fyber.with("YOUR_FYBER_APP_ID", activity).withSecurityToken("YOUR_FYBER_SECURITY_TOKEN").withUserId(fyberAppId);
            fyberRequest.start().notifyUserOnCompletion(false);
        } catch (RuntimeException e) {
            Log.d("DKFyber", e.getLocalizedMessage());
        }
    }

    public void onGDPRStatusUpdate(boolean optedOutOfGDPR) {
        Log.d("DKFyber", "onGDPRStatusUpdate " + optedOutOfGDPR);

        // Nothing is called when the flag is false.
        if (optedOutOfGDPR) {
            Log.d("DKFyber", "Setting Fyber User GDPR consent to false");
            // Sets Fyber's user consent to false
            User.setGdprConsent(false, Cocos2dxActivity.getContext().getApplicationContext());
        }

        return;
    }

    /**
     * This is the function you call when you want to request the server for an Offer to see if any is available.
     * You listen for the response from this request with the native DKFyberOnRequestCallbackInterstitialOffersAvailable
     * and DKFyberOnRequestCallbackInterstitialOffersNotAvailable Fyber events.
     */
    public void requestInterstitialOffers() {
        Log.d("DKFyber", "requestInterstitialOffers");

        checkActivity();

        // Sends the request on the UI thread
        activity.runOnUiThread(new InterstitialOffersRequest(this));
    }

    public void requestIncentivizedOffers() {
        Log.d("DKFyber", "requestIncentivizedOffers");

        // Will blow up if the activity is null (ie. not set)
        checkActivity();

        // Sends the request on the UI thread
        activity.runOnUiThread(new IncentivizedOffersRequest(this));
    }

    public void requestIncentivizedOffersWithCustomParameters(Map parameters) {
        Log.d("DKFyber", "requestIncentivizedOffersWithCustomParameters");

        // Will blow up if the activity is null (ie. not set)
        checkActivity();

        // Sends the request with the given parameters on the UI thread
        activity.runOnUiThread(new IncentivizedOffersCustomRequest(this, parameters));
    }

    /**
     * This is the function you call to check if you have an Offer to show the user. Before calling this you listen for
     * responses from a Request function call in order to decide which ones to call.
     * @return True if you can show the user an Offer, false otherwise
     */
    public boolean canStartInterstitialOffers() {
        Log.d("DKFyber", "canStartInterstitialOffers: " + interstitialAvailable);

        // Reflects only the last listener callback or ad result. Calling this never triggers a
        // request.
        return interstitialAvailable;
    }

    public boolean canStartIncentivizedOffers() {
        Log.d("DKFyber", "canStartIncentivizedOffers: " + incentivizedAvailable);

        return incentivizedAvailable;
    }

    /**
     * This function begins an Interstitial intent which will show the video to the user. This function should
     * only be called after a DKFyberOnRequestCallbackInterstitialOffersAvailable call, when an intent is available.
     */
    public void startViewingInterstitialOffer() {
        Log.d("DKFyber", "startViewingInterstitialOffer");

        checkActivity();

        // Only the stored intent is checked here, not interstitialAvailable.
        if (interstitialIntent != null) {
            activity.startActivityForResult(interstitialIntent, REQUEST_CODE_FYBER_INTERSTITIAL_VIDEO);
        } else {
            Log.d("DKFyber", "no intent available");
        }
    }

    public void startViewingIncentivizedOffer() {
        Log.d("DKFyber", "startViewingIncentivizedOffer");

        checkActivity();

        if (incentivizedIntent != null) {
            activity.startActivityForResult(incentivizedIntent, REQUEST_CODE_FYBER_INCENTIVIZED_VIDEO);
        } else {
            Log.d("DKFyber", "no intent available");
        }
    }

    /**
     * Guards every use of activity. Throws IllegalArgumentException when setActivity has not been
     * called.
     */
    private void checkActivity() {
        if (activity == null) {
            throw(new IllegalArgumentException("must call setActivity()"));
        }
    }

    //
    // Native
    //

    protected native static void DKFyberOnRequestCallbackInterstitialOffersAvailable();
    protected native static void DKFyberOnRequestCallbackInterstitialOffersNotAvailable();
    public native static void DKFyberOnChangeInterstitialStatusError();
    public native static void DKFyberOnChangeInterstitialStatusCloseFinished();
    public native static void DKFyberOnChangeInterstitialStatusCloseAborted();

    protected native static void DKFyberOnRequestCallbackIncentivizedOffersAvailable();
    protected native static void DKFyberOnRequestCallbackIncentivizedOffersNotAvailable();
    public native static void DKFyberOnChangeIncentivizedStatusError();
    public native static void DKFyberOnChangeIncentivizedStatusCloseFinished();
    public native static void DKFyberOnChangeIncentivizedStatusCloseAborted();

    /**
     * Request callbacks for interstitial ads. The fyber argument is unused, and all state goes through
     * getInstance.
     */
    public static class InterstitialListener implements RequestCallback {
        protected InterstitialListener(DKFyber fyber) {
            return;
        }

        @Override
        public void onRequestError(RequestError requestError) {
            Log.d("DKFyber", "Fyber Interstitial RequestCallback - an error occured:\n" + requestError.getDescription());
            DKFyber.getInstance().interstitialIntent = null;
            DKFyber.getInstance().interstitialAvailable = false;

            return;
        }

        @Override
        public void onAdAvailable(Intent intent) {
            Log.d("DKFyber", "Fyber Interstitial RequestCallback - intent available");
            DKFyber.getInstance().interstitialIntent = intent;
            DKFyber.getInstance().interstitialAvailable = true;
            DKFyber.DKFyberOnRequestCallbackInterstitialOffersAvailable();

            return;
        }

        @Override
        public void onAdNotAvailable(AdFormat adFormat) {
            Log.d("DKFyber", "Fyber Interstitial RequestCallback - no offers for the moment");
            DKFyber.getInstance().interstitialAvailable = false;
            DKFyber.DKFyberOnRequestCallbackInterstitialOffersNotAvailable();

            return;
        }
    }

    /**
     * Request callbacks for incentivized ads. Stores the intent on the singleton and forwards
     * availability to native code.
     */
    public static class IncentivizedListener implements RequestCallback {
        private DKFyber fyber;

        protected IncentivizedListener(DKFyber fyber) {
            this.fyber = fyber;

            return;
        }

        @Override
        public void onRequestError(RequestError requestError) {
            Log.d("DKFyber", "Fyber RequestCallback - an error occured:\n" + requestError.getDescription());
            DKFyber.getInstance().incentivizedIntent = null;
            DKFyber.getInstance().incentivizedAvailable = false;

            return;
        }

        @Override
        public void onAdAvailable(Intent intent) {
            Log.d("DKFyber", "Fyber Incentivized RequestCallback - intent available");
            DKFyber.getInstance().incentivizedIntent = intent;
            DKFyber.getInstance().incentivizedAvailable = true;
            DKFyber.DKFyberOnRequestCallbackIncentivizedOffersAvailable();

            return;
        }

        @Override
        public void onAdNotAvailable(AdFormat adFormat) {
            Log.d("DKFyber", "Fyber Incentivized RequestCallback - no offers for the moment");
            fyber.incentivizedAvailable = false;
            DKFyber.DKFyberOnRequestCallbackIncentivizedOffersNotAvailable();

            return;
        }
    }
}
