package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;

/** A runtime permission request's answer, as an NXToyRuntimePermissionResult. */
public interface NPPermissionListener {
    void onResultRequestPermission(NXToyResult result);
}
