// Stand-in for Google Play Games v1 video capture (games service that can't be had here).
package com.google.android.gms.games.video;

public final class CaptureState {
    private final boolean capturing;

    public CaptureState(boolean capturing) {
        this.capturing = capturing;
    }

    public boolean isCapturing() {
        return capturing;
    }
}
