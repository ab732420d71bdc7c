package kr.co.callalin.mdev.android.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

/**
 * Base of every SDK screen. The dialog takes its theme from the int argument "android:theme"
 * (each newInstance puts the SDK's dialog theme there), and its Back key calls onBackPressed,
 * which subclasses override to report a result before closing.
 */
public class NPDialogFragment extends DialogFragment {
    public static final String KEY_THEME = "android:theme";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int theme = args != null ? args.getInt(KEY_THEME, getTheme()) : getTheme();
        return new Dialog(getActivity(), theme) {
            @Override
            public void onBackPressed() {
                NPDialogFragment.this.onBackPressed();
            }
        };
    }

    /** Back closes the screen. */
    public void onBackPressed() {
        dismiss();
    }

    /** A view of this screen's dialog; null before the dialog exists. */
    public View findViewById(int id) {
        Dialog dialog = getDialog();
        return dialog == null ? null : dialog.findViewById(id);
    }
}
