package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;

/** A promotion call's result and the promotion it concerns. */
public interface NPPromotionListener {
    void onNPPromotionListener(NXToyResult result, String promotion);
}
