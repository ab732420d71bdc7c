// Stand-in for the offer-wall SDK's interstitial requester (ad service that can't be had): no ad
// is ever available unless a test sets availableIntent.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;

import com.fyber.ads.AdFormat;

public class InterstitialRequester {
    /** Test hook: the ad intent the next requests answer with. */
    public static Intent availableIntent;

    private final RequestCallback callback;

    private InterstitialRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static InterstitialRequester create(RequestCallback callback) {
        return new InterstitialRequester(callback);
    }

    /** Answers the callback: SDK_NOT_STARTED before Fyber.start(), then the intent or no ad. */
    public void request(Context context) {
        RewardedVideoRequester.answer(callback, AdFormat.INTERSTITIAL, availableIntent);
    }
}
