package kr.co.callalin.mdev.android.util;

import android.content.Context;

public class NXGraphicUtil {
    /** dp to pixels at the display's density, rounded. */
    public static int dipToPix(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }
}
