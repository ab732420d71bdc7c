// Stand-in for Google Play Games v1 video capture (games service that can't be had here).
package com.google.android.gms.games.video;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Videos {
    PendingResult<CaptureStateResult> getCaptureState(GoogleApiClient client);

    Intent getCaptureOverlayIntent(GoogleApiClient client);

    interface CaptureStateResult extends Result {
        CaptureState getCaptureState();
    }
}
