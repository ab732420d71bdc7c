package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;

/** The data restore screen's result; restoreInfo holds the restored account when there is one. */
public interface NPDataRestoreListener {
    void onDataRestore(NXToyResult result, RestoreInfo restoreInfo);
}
