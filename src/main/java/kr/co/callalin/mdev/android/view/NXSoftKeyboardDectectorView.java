package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.view.View;

/**
 * An empty view laid over a whole window: the soft keyboard shrinks the window, and with it this
 * view, so a height change of more than a quarter of the old height tells the keyboard was shown
 * (smaller) or hidden (larger).
 */
public class NXSoftKeyboardDectectorView extends View {

    public interface OnShownKeyboardListener {
        void onShowSoftKeyboard();
    }

    public interface OnHiddenKeyboardListener {
        void onHiddenSoftKeyboard();
    }

    private OnShownKeyboardListener onShownKeyboard;
    private OnHiddenKeyboardListener onHiddenKeyboard;

    public NXSoftKeyboardDectectorView(Context context) {
        super(context);
    }

    public void setOnShownKeyboard(OnShownKeyboardListener listener) {
        this.onShownKeyboard = listener;
    }

    public void setOnHiddenKeyboard(OnHiddenKeyboardListener listener) {
        this.onHiddenKeyboard = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh == 0 || w != oldw) {
            // First layout or a rotation: no keyboard change to report.
            return;
        }
        int threshold = oldh / 4;
        if (oldh - h > threshold) {
            if (onShownKeyboard != null) {
                onShownKeyboard.onShowSoftKeyboard();
            }
        } else if (h - oldh > threshold) {
            if (onHiddenKeyboard != null) {
                onHiddenKeyboard.onHiddenSoftKeyboard();
            }
        }
    }
}
