/*
 * Asks the user to confirm restoring an account from a migration token, with Cancel and Restore
 * buttons below a title and message. Cancel, the close button, the back key and a Restore press
 * with an empty token all go through onBackPressed, which calls onCancel. A Restore press with a
 * token calls dataRestoreByCode. That method logs out a session of login type 9999 first, then
 * sends the migration request. On success it writes the returned npsn and token into the stored
 * session. The outcome goes to onSuccess or onFail before the dialog is dismissed. setCallback
 * must be called before any button is used, because the callback is invoked without a null check.
 */
package kr.co.callalin.toy.android.ui.backup;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.request.NXToyRequestUtil;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.api.request.NXToyMigrationRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyMigrationResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;
import kr.co.callalin.toy.session.NXToySession;

/**
 * 계정을 복원할 때 확인 페이지
 */
public class NPDataRestoreConfirmDialog extends NPDialogFragment {

    public static final String TAG = "NXPDataRestoreConfirm";

    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_MIGRATION_TOKEN = "mgToken";

    /**
     * Receives the outcome of the dialog; assigned only through setCallback.
     */
    NPDataRestoreConfirmDialogCallback callback;

    /**
     * Title, message and token are kept in the arguments and read back in onCreateDialog.
     */
    public static NPDataRestoreConfirmDialog newInstance(String title, String message, String mgToken) {
        NPDataRestoreConfirmDialog fragment = new NPDataRestoreConfirmDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", R.style.ToyDialogTheme);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MIGRATION_TOKEN,mgToken);
        args.putString(KEY_MESSAGE,message);
        fragment.setArguments(args);

        return fragment;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.data_backup_restore_message);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);

        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView errorText = (TextView) dialog.findViewById(R.id.errorText);
        RelativeLayout backBtn = (RelativeLayout) dialog.findViewById(R.id.backBtn);
        RelativeLayout btnClose = (RelativeLayout) dialog.findViewById(R.id.closeBtn);

        String titleStr = getArguments().getString(KEY_TITLE);
        String messageStr = getArguments().getString(KEY_MESSAGE);
        final String mgToken = getArguments().getString(KEY_MIGRATION_TOKEN);

        // The title is shown exactly as given, with no default when it is null.
        title.setText(titleStr);
        backBtn.setVisibility(View.GONE);
        errorText.setText(messageStr);

        // The two-button bar is shown: the first button cancels and the second starts the restore.
        LinearLayout doubleBtnContainer = (LinearLayout) dialog.findViewById(R.id.bottomContainer_btn_double);
        Button firstBtn = (Button) dialog.findViewById(R.id.doubleBtn_first);
        Button secondBtn = (Button) dialog.findViewById(R.id.doubleBtn_second);
        doubleBtnContainer.setVisibility(View.VISIBLE);
        firstBtn.setText(localeManager.getString(R.string.npres_cancel));
        secondBtn.setText(localeManager.getString(R.string.npres_restore));

        firstBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        secondBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no token there is nothing to restore, so the press is handled as a cancel.
                if(NXStringUtil.isNotNull(mgToken)) {
                    dataRestoreByCode(mgToken, new NPListener() {
                        @Override
                        public void onResult(NXToyResult result) {
                            // Only errorCode 0 counts as success; a failed logout or migration
                            // reaches onFail with its own result.
                            if(result.errorCode == 0) {
                                callback.onSuccess(result);
                            } else {
                                callback.onFail(result);
                            }

                            // Calls dismiss directly rather than onBackPressed, so onCancel is not
                            // also fired after a restore attempt.
                            dismiss();
                        }
                    });
                } else  {
                    onBackPressed();
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        return dialog;
    }

    @Override
    public void onBackPressed() {
        // Every close path reaches here, so the callback hears of each cancellation.
        callback.onCancel();
        super.onBackPressed();
    }

    public void setCallback(NPDataRestoreConfirmDialogCallback callback) {
        this.callback = callback;
    }

    /**
     * Performs the restore asynchronously and reports exactly one result to the listener. That
     * result is either a failed logout or the migration outcome.
     */
    final void dataRestoreByCode(final String migrationCode, final NPListener listener) {

        NPAccount npAccount = NPAccount.getInstance();

        final NXToySessionManager sessionManager = NXToySessionManager.getInstance(getActivity());
        // The request is built with the session manager and gets its completion listener before
        // either execution path below runs.
        final NXToyMigrationRequest migrationRequest = (NXToyMigrationRequest) NXToyRequestUtil.create(NXToyRequestType.Migration, sessionManager);
        migrationRequest.setListener(new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // The session is updated only on success; on failure it is left as it was.
                if (result.errorCode == 0) {
                    NXToyMigrationResult mgRes = (NXToyMigrationResult) result;
                    NXToySession session = sessionManager.getSession();

                    session.setNpsn(mgRes.result.npsn);
                    session.setNPToken(mgRes.result.npToken);
                    // Marks the session with login type 9999, the same value checked below. A
                    // later restore from a restored account will therefore log out first.
                    session.setType(9999);

                    // Persists the updated session so the restored identity outlives this dialog.
                    sessionManager.save();
                }

                if(listener != null) {
                    listener.onResult(result);
                }
            }
        });

        // A session of the same login type is logged out before restoring
        if (npAccount.getLoginType() == 9999) {
            npAccount.logout(new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    // A failed logout stops the restore; its result is passed on and the migration
                    // request is never sent.
                    if (result.errorCode != 0) {
                        if(listener != null) {
                            listener.onResult(result);
                        }
                        return;
                    }

                    // On this path the migration starts only after logout completes, so it never
                    // overlaps the old session.
                    migrationRequest.set(migrationCode);
                    migrationRequest.execAsync();
                }
            });

            // Returning here keeps the request from also being sent by the direct path below.
            return;
        }

        // With no matching session to clear, the migration is sent at once.
        migrationRequest.set(migrationCode);
        migrationRequest.execAsync();
    }

    /**
     * onCancel covers every path that closes without a restore attempt; onSuccess and onFail
     * follow a restore attempt, and the dialog dismisses itself right after either one.
     */
    public interface NPDataRestoreConfirmDialogCallback {

        public void onCancel();
        public void onSuccess(NXToyResult result);
        public void onFail(NXToyResult result);

    }
}
