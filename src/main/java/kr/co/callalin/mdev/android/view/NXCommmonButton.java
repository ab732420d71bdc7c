package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The SDK screens' button, placed in their layouts.
 */
public class NXCommmonButton extends Button {

    public NXCommmonButton(Context context) {
        super(context);
    }

    public NXCommmonButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXCommmonButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
