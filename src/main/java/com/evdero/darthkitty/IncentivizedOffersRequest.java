package com.evdero.darthkitty;

import com.fyber.requesters.RewardedVideoRequester;

/**
 * Requests a rewarded video for DKFyber; the answer goes to its incentivized listener.
 */
public class IncentivizedOffersRequest implements Runnable {
    private final DKFyber fyber;

    public IncentivizedOffersRequest(DKFyber fyber) {
        this.fyber = fyber;
    }

    @Override
    public void run() {
        RewardedVideoRequester.create(fyber.incentivizedListener).request(fyber.activity);
    }
}
