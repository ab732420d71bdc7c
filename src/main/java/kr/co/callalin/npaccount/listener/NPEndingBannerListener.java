package kr.co.callalin.npaccount.listener;

import android.app.Activity;

import kr.co.callalin.toy.api.result.NXToyResult;

/** The ending banner's events: those of a banner, and the player choosing to quit the game. */
public interface NPEndingBannerListener {
    void onFailed(NXToyResult result);

    void onDismissBanner();

    void onBannerClick(Activity activity, String url);

    void onExit(Activity activity);
}
