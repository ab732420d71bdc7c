// Stand-in for the offer-wall SDK's interstitial close reason, read from the ad screen's result.
package com.fyber.ads.interstitials;

public enum InterstitialAdCloseReason {
    ReasonUnknown,
    ReasonUserClickedOnAd,
    ReasonUserClosedAd,
    ReasonError
}
