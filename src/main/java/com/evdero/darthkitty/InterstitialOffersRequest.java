package com.evdero.darthkitty;

import com.fyber.requesters.InterstitialRequester;

/**
 * Requests an interstitial for DKFyber; the answer goes to its interstitial listener.
 */
public class InterstitialOffersRequest implements Runnable {
    private final DKFyber fyber;

    public InterstitialOffersRequest(DKFyber fyber) {
        this.fyber = fyber;
    }

    @Override
    public void run() {
        InterstitialRequester.create(fyber.interstitialListener).request(fyber.activity);
    }
}
