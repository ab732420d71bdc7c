// Stand-in for the offer-wall SDK's ad format enum.
package com.fyber.ads;

public enum AdFormat {
    OFFER_WALL,
    INTERSTITIAL,
    REWARDED_VIDEO
}
