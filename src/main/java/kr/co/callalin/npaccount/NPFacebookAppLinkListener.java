package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;

/** The deferred app link fetch's result. */
public interface NPFacebookAppLinkListener {
    void onResult(NXToyResult result);
}
