package com.evdero.darthkitty;

import com.fyber.requesters.RewardedVideoRequester;

import java.util.Map;

/**
 * Requests a rewarded video for DKFyber with the game's custom parameters; the answer goes to its
 * incentivized listener.
 */
public class IncentivizedOffersCustomRequest implements Runnable {
    private final DKFyber fyber;
    private final Map<String, String> parameters;

    public IncentivizedOffersCustomRequest(DKFyber fyber, Map<String, String> parameters) {
        this.fyber = fyber;
        this.parameters = parameters;
    }

    @Override
    public void run() {
        RewardedVideoRequester.create(fyber.incentivizedListener).addParameters(parameters).request(fyber.activity);
    }
}
