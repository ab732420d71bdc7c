/*
 * Shows a full-screen ID and password form that sends a GetNexonSN request with the session passed
 * in as JSON, and reports the outcome to one NPAuthListener. onCreate parses the session and
 * creates the loading indicator. onCreateDialog then builds the view, fixes the locale used for
 * every localized string and wires the three buttons. A successful request delivers the result
 * JSON under KEY_TOY_RESULT and closes the dialog, while a failed one shows its error text and
 * leaves the form open. Back or close reports a 90201 cancel, and the search button opens a
 * chooser that launches the ID or password search dialog with the same session.
 */
package com.callalin.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.api.request.NXToyGetNexonSNRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.request.tools.platforminfo.NXToyPlatformInfo;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.app.NXToyRequestFactory;
import kr.co.callalin.toy.session.NXToySession;

public class NPGetNexonSNDialog extends NPDialogFragment {

    public static final String TAG = "NPGetNexonSNDialog";

    /**
     * Argument key for the session JSON, written by newInstance and read back in onCreate.
     */
    public static final String KEY_SESSION = "session";

    /**
     * Bundle key under which the listener receives an NXToyResult serialized to JSON, on both
     * success and cancel.
     */
    public static final String KEY_TOY_RESULT = "toyresult";

    NPAuthListener resultListener;
    NXToySession session;
    /**
     * Set in onCreateDialog and reused by nxLogin and searchIDPW, which only run from buttons
     * created there.
     */
    private String localeCode;

    /**
     * Also serves as the busy flag: onBackPressed does nothing while it is showing.
     */
    NPLoadingDialog progressDialog;


    /**
     * sessionJson may be null or empty; setSession then substitutes a new NXToySession.
     */
    public static NPGetNexonSNDialog newInstance(String sessionJson){
        NPGetNexonSNDialog dialog = new NPGetNexonSNDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", R.style.ToyDialogTheme);
        bundle.putString(KEY_SESSION, sessionJson);
        dialog.setArguments(bundle);

        return dialog;
    }


    @Override
    public void onCreate(Bundle savedStateInstance) {
        super.onCreate(savedStateInstance);
        final Activity activity = getActivity();

        // Created in onCreate, before any view exists, so nxLogin and onBackPressed can call it
        // without a null check.
        progressDialog = new NPLoadingDialog(activity);

        String sessionJson = getArguments().getString(KEY_SESSION);
        setSession(sessionJson);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.npgetnexonsn);
        // Stretches the window to fill the screen instead of wrapping the layout's content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final Activity activity = getActivity();

        // Every label below, and the later toasts and chooser items, use this locale code from the
        // default platform info.
        localeCode = NXToyPlatformInfo.getDefaultPlatformInfo().getLocale().getLocaleCode();

        TextView title = (TextView)dialog.findViewById(R.id.getnexonsn_title);

        final EditText idEditView = (EditText) dialog.findViewById(R.id.nplogin_id);
        final EditText passwordEditView = (EditText) dialog.findViewById(R.id.nplogin_pw);

        Button login = (Button) dialog.findViewById(R.id.nplogin_login_btn);
        Button searchIDPW = (Button) dialog.findViewById(R.id.nplogin_searchidpw_btn);
        Button closeBtn = (Button) dialog.findViewById(R.id.getnexonsn_close_btn);

        title.setText(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_login));
        idEditView.setHint(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_id_hint));
        passwordEditView.setHint(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_pw_hint));
        login.setText(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_login));
        searchIDPW.setText(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_searchidpw_btn));

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field text is read at click time, so the request uses whatever is typed when
                // the button is pressed.
                nxLogin(idEditView.getText().toString(), passwordEditView.getText().toString());
            }
        });

        searchIDPW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchIDPW();

            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close goes through the same path as back, so it is also blocked while a request
                // runs and reports a cancel otherwise.
                onBackPressed();
            }
        });

        return dialog;
    }


    @Override
    public void onBackPressed() {
        // Back and close are ignored while a request is in flight, so the dialog stays up until
        // the callback hides the progress view. Otherwise the listener gets 90201 (cancel).
        if(!progressDialog.isShowing()) {
            if(resultListener != null) {
                Bundle data = new Bundle();
                // The cancel bundle has the same shape as a success bundle, holding a serialized
                // NXToyResult with code 90201, so callers can parse KEY_TOY_RESULT in either case.
                data.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(new NXToyResult(90201, "user canceled", "")));
                resultListener.onResult(90201, "user cancel", data);
            }
            super.onBackPressed();
        }
    }

    public void setResultListener(NPAuthListener listener) {
        this.resultListener = listener;
    }



    private void setSession(String json){
        // Null or empty JSON yields a default session, so session is non-null once onCreate has
        // run; request creation and the Gson call in searchIDPW rely on that.
        if (NXStringUtil.isNotNull(json))
            session = NXJsonUtil.fromObject(json, NXToySession.class);
        else
            session = new NXToySession();

    }

    final void nxLogin(final String id, final String password){
        final Activity activity = getActivity();

        // The ID is checked before the password, so with both fields empty only the missing-ID
        // toast appears and no request is sent.
        if(NXStringUtil.isNull(id)){
            Toast toast = Toast.makeText(
                    activity,
                    NXLocalizedString.getText(activity, localeCode,
                            R.string.nplogin_need_id), Toast.LENGTH_SHORT);

            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }else if(NXStringUtil.isNull(password)){
            Toast toast = Toast.makeText(
                    activity,
                    NXLocalizedString.getText(activity, localeCode,
                            R.string.nplogin_need_pw), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }else{
            // Shown before the request starts, so back and close are locked out until onComplete
            // dismisses it.
            progressDialog.show();

            NXToyGetNexonSNRequest request = (NXToyGetNexonSNRequest)NXToyRequestFactory.createRequest(NXToyRequestType.GetNexonSN, session);
            assert request != null;

            // The listener is attached before execAsync so the completion is delivered to it.
            request.setListener(new NXToyRequestListener() {
                @Override
                public void onComplete(final NXToyResult result) {
                    // Dismissed on both outcomes, which re-enables back and close.
                    if(progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    if(result.errorCode == 0){
                        Bundle data = new Bundle();
                        data.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(result));

                        // On success the listener is called before dismiss and receives errorCode
                        // 0, errorText and the result JSON.
                        resultListener.onResult(result.errorCode, result.errorText, data);
                        dismiss();
                    }else{
                        // Errors only show a toast, posted through runOnUiThread; the form stays
                        // open and the listener is not called, so the caller hears nothing until a
                        // later success or a cancel.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(
                                        activity,
                                        result.errorText, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });

            // Credentials are set after the listener and just before the asynchronous send.
            request.set(id, password);
            request.execAsync();
        }
    }

    final void searchIDPW()
    {
        final Activity activity = getActivity();
        // Item order sets the index passed to onClick: 0 is ID search and 1 is password search.
        CharSequence [] items = {
                NXLocalizedString.getText(activity, localeCode, R.string.nplogin_searchid_btn),
                NXLocalizedString.getText(activity, localeCode, R.string.nplogin_searchpw_btn),
        };

        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(activity);

        alert_confirm.setTitle(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_searchidpw_desc));
        alert_confirm.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NPNXComSearchIDPWDialog webDialog;
                Gson gson = new Gson();
                // The current session is serialized again with Gson and handed to the search
                // dialog as its session argument.
                String sessionJson = gson.toJson(session);
                if(which == 0)
                {
                    Log.i("Toy", "Search ID");
                    webDialog = NPNXComSearchIDPWDialog.newInstance(sessionJson, NPNXComSearchIDPWDialog.CODE_SEARCH_TYPE_ID);
                    // The search dialog's outcome is not used, so this form is unaffected by
                    // whatever it reports.
                    webDialog.setResultListener(new NPAuthListener() {
                        @Override
                        public void onResult(int err, String errMsg, Bundle data) {

                        }
                    });
                    webDialog.show(activity.getFragmentManager(), NPNXComSearchIDPWDialog.TAG);
                }
                else if(which == 1)
                {
                    Log.i("Toy", "Search PW");
                    webDialog = NPNXComSearchIDPWDialog.newInstance(sessionJson, NPNXComSearchIDPWDialog.CODE_SEARCH_TYPE_PW);
                    webDialog.setResultListener(new NPAuthListener() {
                        @Override
                        public void onResult(int err, String errMsg, Bundle data) {

                        }
                    });
                    webDialog.show(activity.getFragmentManager(), NPNXComSearchIDPWDialog.TAG);
                }
            }
        });
        // The negative button only closes the chooser.
        alert_confirm.setNegativeButton(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_searchidpw_close_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alert = alert_confirm.create();
        alert.show();
    }
}
