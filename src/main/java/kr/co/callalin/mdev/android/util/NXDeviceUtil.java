package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class NXDeviceUtil {
    /** Height of the default display in pixels. */
    public static int getScreenHeight(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /** True when the device runs API level apiLevel or higher. */
    public static boolean isHighApiLevel(Context context, int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }
}
