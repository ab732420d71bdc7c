package kr.co.callalin.npaccount.listener;

import kr.co.callalin.toy.api.result.NXToyResult;

/** Told what a plate item did (a script item's meta, or a sub-screen's result). */
public interface NPPlateListener {
    void onActionPerformedResult(NXToyResult result);
}
