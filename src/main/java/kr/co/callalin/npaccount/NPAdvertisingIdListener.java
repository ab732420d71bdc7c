package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;

/** The advertising id lookup's result and the id (null when there is none). */
public interface NPAdvertisingIdListener {
    void onNPAdvertisingIdListener(NXToyResult result, String advertisingId);
}
