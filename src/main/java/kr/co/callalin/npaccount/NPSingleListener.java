package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;

/** A single call's result. */
public interface NPSingleListener {
    void onSingleListener(NXToyResult result);
}
