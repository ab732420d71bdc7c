package com.evdero.darthkitty;

import android.content.Intent;
import android.util.Log;

import com.fyber.ads.AdFormat;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;

/**
 * Request callbacks for interstitial ads. The fyber argument is unused, and all state goes through
 * getInstance.
 */
public class DKFyber$InterstitialListener implements RequestCallback {
    protected DKFyber$InterstitialListener(DKFyber fyber) {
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
