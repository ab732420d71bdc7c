package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class NXUIUtil {
    /**
     * A padded text view for an alert's body. gravity 0 keeps the default (start, top).
     */
    public static View makeTextView(Context context, String text, int gravity) {
        TextView textView = new TextView(context);
        int padding = NXGraphicUtil.dipToPix(context, 20);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text);
        if (gravity != 0) {
            textView.setGravity(gravity);
        }
        return textView;
    }
}
