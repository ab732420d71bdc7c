package com.evdero.darthkitty;

import android.content.Intent;
import android.util.Log;

import com.fyber.ads.b;
import com.fyber.f.g;
import com.fyber.f.h;

/**
 * Request callbacks for interstitial ads. The fyber argument is unused, and all state goes through
 * getInstance.
 */
public class DKFyber$InterstitialListener implements g {
    protected DKFyber$InterstitialListener(DKFyber fyber) {
        return;
    }

    @Override
    public void onRequestError(h requestError) {
        Log.d("DKFyber", "Fyber Interstitial RequestCallback - an error occured:\n" + requestError.a());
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
    public void onAdNotAvailable(b adFormat) {
        Log.d("DKFyber", "Fyber Interstitial RequestCallback - no offers for the moment");
        DKFyber.getInstance().interstitialAvailable = false;
        DKFyber.DKFyberOnRequestCallbackInterstitialOffersNotAvailable();

        return;
    }
}
