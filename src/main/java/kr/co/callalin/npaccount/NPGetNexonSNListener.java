package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;

/** The NPSN lookup's result and the number (null when there is none). */
public interface NPGetNexonSNListener {
    void onNPGetNexonSN(NXToyResult result, String nexonSN);
}
