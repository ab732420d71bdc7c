package com.evdero.darthkitty;

import android.content.Intent;
import android.util.Log;

import com.fyber.ads.AdFormat;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;

/**
 * Request callbacks for incentivized ads. Stores the intent on the singleton and forwards
 * availability to native code.
 */
public class DKFyber$IncentivizedListener implements RequestCallback {
    private DKFyber fyber;

    protected DKFyber$IncentivizedListener(DKFyber fyber) {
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
