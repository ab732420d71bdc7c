// Stand-in for the offer-wall SDK's screen (its web content can't be had): a plain Activity that
// the offer-wall intent starts; it loads nothing and returns when finished.
package com.fyber.ads.ofw;

import android.app.Activity;

public class OfferWallActivity extends Activity {
}
