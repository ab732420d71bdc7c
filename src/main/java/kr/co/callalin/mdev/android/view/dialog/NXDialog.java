package kr.co.callalin.mdev.android.view.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the SDK's plain (non-fragment) dialogs.
 */
public class NXDialog extends Dialog {

    public NXDialog(Context context) {
        super(context);
    }
}
