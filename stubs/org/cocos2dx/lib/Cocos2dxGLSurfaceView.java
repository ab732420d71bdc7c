// Stand-in for the Cocos2d-x GL view (the native renderer is not here): no renderer or GL thread,
// so queued events run on the main thread.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Cocos2dxGLSurfaceView sInstance = null;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mMultipleTouchEnabled = true;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    /** Hides the soft keyboard of the current view, on the main thread. */
    public static void closeIMEKeyboard() {
        final Cocos2dxGLSurfaceView view = sInstance;
        if (view == null) {
            return;
        }
        view.mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)
                        view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
    }

    public void setMultipleTouchEnabled(boolean enabled) {
        mMultipleTouchEnabled = enabled;
    }

    /** No GL thread runs here: the event is posted to the main thread instead. */
    @Override
    public void queueEvent(Runnable runnable) {
        mMainHandler.post(runnable);
    }
}
