/*
 * Shows a full-screen message with a title and an optional confirm button, and tells its caller
 * through one callback whenever the message is left. newInstance puts the content into the
 * arguments, and onCreateDialog reads it back out. The confirm button, the close button and the
 * back key all end in callback.onConfirm, so setCallback has to be called before the user can
 * leave. The restore dialog's showMessage sets it before calling show.
 */
package kr.co.callalin.toy.android.ui.backup;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NPDataTransferMessageDialog extends NPDialogFragment {
    public static final String TAG = "NXPDataBackupRestoreMessage";

    /**
     * With this type no confirm button is set up and the error code is never read.
     */
    public static final int TYPE_UI_TEXT_ONLY = 0;
    public static final int TYPE_UI_TEXT_AND_BUTTON = 1;

    public final static String KEY_TITLE = "title";
    public final static String KEY_UI_TYPE = "uiType";
    public final static String KEY_ERROR_CODE = "errorCode";
    public final static String KEY_MESSAGE = "message";

    NPDataTransferMessageDialogCallback callback;

    public static NPDataTransferMessageDialog newInstance(String title, int uiType, int errorCode, String message) {
        NPDataTransferMessageDialog fragment = new NPDataTransferMessageDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putString(KEY_TITLE, title);
        args.putInt(KEY_UI_TYPE, uiType);
        args.putInt(KEY_ERROR_CODE, errorCode);
        args.putString(KEY_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.data_backup_restore_message);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        NXToyLocaleManager manager = NXToyLocaleManager.getInstance();

        TextView titleTextView = (TextView) dialog.findViewById(R.id.title);
        TextView messageTextView = (TextView) dialog.findViewById(R.id.errorText);
        RelativeLayout backBtnLayout = (RelativeLayout) dialog.findViewById(R.id.backBtn);
        RelativeLayout closeBtnLayout = (RelativeLayout) dialog.findViewById(R.id.closeBtn);

        String title = getArguments().getString(KEY_TITLE);
        String message = getArguments().getString(KEY_MESSAGE);
        final int uiType = getArguments().getInt(KEY_UI_TYPE);

        titleTextView.setText(title);
        backBtnLayout.setVisibility(View.GONE);
        messageTextView.setText(message);

        // Only the button type makes the single-button bar visible; otherwise the bar keeps
        // whatever visibility the layout file gives it.
        if (uiType == TYPE_UI_TEXT_AND_BUTTON) {
            final int errorCode = getArguments().getInt(KEY_ERROR_CODE);

            LinearLayout secondLayout = (LinearLayout) dialog.findViewById(R.id.bottomContainer_btn_single);
            Button confirmButton = (Button) dialog.findViewById(R.id.singleBtn);

            secondLayout.setVisibility(View.VISIBLE);
            confirmButton.setText(manager.getString(R.string.confirm));
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Error code 0 calls the callback and dismisses directly. Any other code goes
                    // through onBackPressed, which calls the callback and then the default back
                    // handling, so each click runs onConfirm once either way.
                    if (errorCode == 0) {
                        callback.onConfirm();
                        dismiss();
                    } else {
                        NPDataTransferMessageDialog.this.onBackPressed();
                    }
                }
            });
        }

        // The close button takes the back path as well, so it also reports to the callback.
        closeBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NPDataTransferMessageDialog.this.onBackPressed();
            }
        });


        return dialog;
    }

    @Override
    public void onBackPressed() {
        // The callback runs before the super call, so the caller is told before the dialog's
        // default back handling closes it.
        callback.onConfirm();
        super.onBackPressed();
    }

    public void setCallback(NPDataTransferMessageDialogCallback callback) {
        this.callback = callback;
    }

    /** Told each time the message is left, by its button, close or back. */
    public interface NPDataTransferMessageDialogCallback {
        void onConfirm();
    }
}
