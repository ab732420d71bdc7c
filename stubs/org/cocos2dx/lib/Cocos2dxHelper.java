// Stand-in for the Cocos2d-x helper statics (the native engine is not here): plain Android calls.
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {
    /** Sets keep-screen-on on the activity's GL view, on the UI thread. */
    public static void setKeepScreenOn(final boolean value) {
        Context context = Cocos2dxActivity.getContext();
        if (!(context instanceof Cocos2dxActivity)) {
            return;
        }
        final Cocos2dxActivity activity = (Cocos2dxActivity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxGLSurfaceView view = activity.getGLSurfaceView();
                if (view != null) {
                    view.setKeepScreenOn(value);
                }
            }
        });
    }
}
