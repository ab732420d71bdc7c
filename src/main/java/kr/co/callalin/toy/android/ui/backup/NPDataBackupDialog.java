/*
 * Shows a full-screen dialog that displays a migration token code, split into space-separated
 * groups of four characters, under a title that falls back to a localized default. newInstance
 * packs the theme, title and token into the fragment arguments, and onCreateDialog reads them back
 * when the view is built. Closing through the close button or back key passes through
 * onBackPressed. That method sends a cancel result tagged as a DataBackup request to the listener,
 * if one was set, before the dialog is dismissed.
 */
package kr.co.callalin.toy.android.ui.backup;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

public class NPDataBackupDialog extends NPDialogFragment {
    public static final String TAG = "NPDataBackupDialog";

    public static final String KEY_TITLE = "title";
    public static final String KEY_MIGRATION_TOKEN = "mgToken";
    private NPListener resultListener;


    /**
     * Arguments are the only channel to onCreateDialog, so they survive fragment re-creation; the
     * theme goes under the framework's "android:theme" key.
     */
    public static NPDataBackupDialog newInstance(String title, String migrationTokenCode) {
        NPDataBackupDialog fragment = new NPDataBackupDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MIGRATION_TOKEN, migrationTokenCode);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.data_backup);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

        RelativeLayout backBtn = (RelativeLayout) dialog.findViewById(R.id.backBtn);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView mgTokenDesc = (TextView) dialog.findViewById(R.id.descCode);
        TextView mgToken = (TextView) dialog.findViewById(R.id.mgToken);
        RelativeLayout closeBtn = (RelativeLayout) dialog.findViewById(R.id.closeBtn);

        String titleStr = getArguments().getString(KEY_TITLE);
        String mgTokenCode = getArguments().getString(KEY_MIGRATION_TOKEN);

        backBtn.setVisibility(View.GONE);

        // A title rejected by NXStringUtil.isNotNull is replaced with the localized backup title.
        if (NXStringUtil.isNotNull(titleStr)) {
            title.setText(titleStr);
        } else {
            title.setText(localeManager.getString(R.string.npres_data_backup_title));
        }

        mgTokenDesc.setText(localeManager.getString(R.string.npres_backup_description_code));
        // Shows the code in groups of four characters
        StringBuilder tokenBuilder = new StringBuilder();
        // Each insert shifts later characters by one, so 4, 9 and 14 mark the ends of the first
        // three groups: "ABCDEFGHIJKLMNOP" becomes "ABCD EFGH IJKL MNOP". The token needs at least
        // 12 characters, or insert throws StringIndexOutOfBoundsException.
        tokenBuilder.append(mgTokenCode);
        tokenBuilder.insert(4, " ");
        tokenBuilder.insert(9, " ");
        tokenBuilder.insert(14, " ");

        mgToken.setText(tokenBuilder.toString());

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routed through onBackPressed so the close button and back key report the same
                // cancel result.
                onBackPressed();
            }
        });

        return dialog;
    }

    @Override
    public void onBackPressed() {
        // The listener is optional; without one the dialog just closes.
        if(resultListener != null) {
            NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
            String message = localeManager.getString(R.string.npres_cancel);
            // The cancel result carries the fixed code 90104 and uses the localized cancel text as
            // both messages.
            NXToyResult result = new NXToyResult(90104, message, message);
            // The request tag lets a shared listener tell this result comes from the data backup
            // flow.
            result.requestTag = NXToyRequestType.DataBackup.getCode();
            resultListener.onResult(result);
        }
        // Called after the listener so the result is delivered before the base class handles the
        // back action.
        super.onBackPressed();
    }

    public void setResultListener(NPListener listener) {
        resultListener = listener;
    }

}
