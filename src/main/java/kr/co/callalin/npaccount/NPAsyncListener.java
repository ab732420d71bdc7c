package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;

/** The result of a call that reports back later. */
public interface NPAsyncListener {
    void onAsync(NXToyResult result);
}
