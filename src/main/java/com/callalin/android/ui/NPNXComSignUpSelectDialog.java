/*
 * Offers a choice between signing up by email and signing up with a Google account, shown as a
 * full-screen dialog fragment. The session arrives as a JSON string in the fragment arguments and
 * is parsed in onCreate, so it is ready before any button is pressed. The email button fetches
 * service info with that session and opens the signup page in a browser, asking for verification
 * when the returned nxkATL is 2. The Google button reads the account's name and email, signing in
 * first if that read fails. It then passes them, with the session serialized again, to
 * NPNXComSignUpWebDialog.
 */
package com.callalin.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.locale.NXLocale;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.api.request.NXToyGetSvcInfoRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.request.tools.platforminfo.NXToyPlatformInfo;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyServiceInfoResult;
import kr.co.callalin.toy.app.NXToyRequestFactory;
import kr.co.callalin.toy.session.NXToySession;

public class NPNXComSignUpSelectDialog extends NPDialogFragment {
    public static final String TAG = "NPNXComSignUpSelectDialog";

    /**
     * Loading indicator created in onCreate; it is shown only while the service-info request of
     * the email path is pending.
     */
    NPLoadingDialog progressDialog;

    /**
     * Set through setGoogleSignIn; when it is null, the Google button does nothing once Play
     * Services passes its check.
     */
    NPGoogleSignIn googleSignIn;
    public static final String KEY_SESSION = "session";

    /**
     * Filled by setSession from the JSON argument, or with a new NXToySession when that argument
     * is empty or null.
     */
    private NXToySession session;
    private NPAuthListener resultListener;

    /**
     * Packs the dialog theme and the session string into the arguments, so both survive fragment
     * re-creation.
     */
    public static NPNXComSignUpSelectDialog newInstance(String ssoToken) {
        NPNXComSignUpSelectDialog fragment = new NPNXComSignUpSelectDialog();
        Bundle arguments = new Bundle();
        arguments.putInt("android:theme", R.style.ToyDialogTheme);
        arguments.putString(KEY_SESSION, ssoToken);
        fragment.setArguments(arguments);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();
        progressDialog = new NPLoadingDialog(activity);

        // Read in onCreate, which runs before onCreateDialog, so the session is set before any
        // click handler can use it.
        String sessiontoken = getArguments().getString(KEY_SESSION);

        this.setSession(sessiontoken);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.nxjoin_select);
        // A value of -1 for both width and height equals MATCH_PARENT, so the dialog fills the
        // window.
        dialog.getWindow().setLayout(-1, -1);

        Activity activity = getActivity();
        // All texts below are looked up through NXLocalizedString for the locale held in the
        // default platform info.
        NXLocale.LOCALE localeType = NXToyPlatformInfo.getDefaultPlatformInfo().getLocale();
        String localeCode = localeType.getLocaleCode();

        TextView title = (TextView)dialog.findViewById(R.id.nxjoin_title);
        TextView gplusDescription = (TextView)dialog.findViewById(R.id.nxjoin_gplus_description);

        Button btnEmail = (Button)dialog.findViewById(R.id.nxjoin_select_email_btn);
        Button btnGPlus = (Button)dialog.findViewById(R.id.nxjoin_select_gplus_btn);

        Button closeBtn = (Button)dialog.findViewById(R.id.nxcom_signup_close_btn);

        title.setText(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_join_btn));
        gplusDescription.setText(NXLocalizedString.getText(activity, localeCode, R.string.nxjoin_gplus_description));
        btnEmail.setText(NXLocalizedString.getText(activity, localeCode, R.string.nxjoin_email_btn));
        btnGPlus.setText(NXLocalizedString.getText(activity, localeCode, R.string.nxjoin_gplus_btn));

        /** email연동 onClickListener */
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nxComSignUpByEmail();
            }
        });

        /** 구글 연동 onClickListener */
        btnGPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nxComSignUpByGoogle();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button takes the same path as the back key.
                onBackPressed();
            }
        });

        return dialog;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void setResultListener(NPAuthListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setGoogleSignIn(NPGoogleSignIn googleSignIn) {
        this.googleSignIn = googleSignIn;
    }

    /**
     * 서비스 정보를 조회한 뒤 브라우저로 회원가입 페이지를 연다.
     * 인증 레벨(nxkATL)이 2이면 needverify=1로 요청한다.
     */
    final void nxComSignUpByEmail() {
        // Shown before the request is built. It is dismissed in onComplete, or right away if the
        // factory returns null.
        if (progressDialog != null)
            progressDialog.show();

        // The request carries the session parsed in onCreate; a null return is handled in the else
        // branch at the end.
        NXToyGetSvcInfoRequest serviceInfoRequest = (NXToyGetSvcInfoRequest) NXToyRequestFactory.createRequest(NXToyRequestType.GetSvcInfo, session);

        if (serviceInfoRequest != null) {
            serviceInfoRequest.setListener(new NXToyRequestListener() {
                @Override
                public void onComplete(final NXToyResult result) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    // The fragment may be detached by the time the response arrives; without this
                    // check, getActivity() would be null below.
                    if (getActivity() == null)
                        return;
                    // Result handling and startActivity are posted to the UI thread, since the
                    // listener may be called off it.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NXToyServiceInfoResult serviceInfoResult = (NXToyServiceInfoResult)result;
                            NXToyServiceInfoResult.ResultSet resultSet = serviceInfoResult.result;

                            // For example, errorCode 0 with nxkATL 2 gives needverify=1, and
                            // nxkATL 1 gives 0. Any non-zero errorCode also gives 0, so a failed
                            // lookup still opens the page.
                            if(result.errorCode == 0) {
                                String needVerify = "0";
                                if(resultSet.nxkATL == 2) {
                                    needVerify = "1";
                                }

                                Uri uri = Uri.parse("https://accounts.example/mobile/join/mobilejoin.aspx?accesscode=218" + "&pagetype=1" + "&needverify=" + needVerify);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                Bundle extras = new Bundle();
                                // Standard browser extra asking for the page to open in a new tab
                                // rather than reuse an existing one.
                                extras.putBoolean("create_new_tab", true);
                                intent.putExtras(extras);
                                startActivity(intent);
                            } else {
                                Uri uri = Uri.parse("https://accounts.example/mobile/join/mobilejoin.aspx?accesscode=218" + "&pagetype=1" + "&needverify=" + "0");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                Bundle extras = new Bundle();
                                extras.putBoolean("create_new_tab", true);
                                intent.putExtras(extras);
                                startActivity(intent);
                            }
                        }
                    });

                }
            });

            serviceInfoRequest.execAsync();
        } else if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 구글 계정 정보를 가져와 회원가입을 진행한다. 정보를 가져오지 못하면 로그인 후 다시 시도한다.
     */
    public void nxComSignUpByGoogle() {
        final Activity activity = getActivity();

        // Google Play 서비스 사용 가능 여부 확인
        int available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        // A result of 0 means Play Services is usable; any other code stops the Google path here.
        if (available != 0) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(available)) {
                // Resolvable errors show the library's error dialog so the user can fix the
                // problem; the Google flow is not resumed afterwards.
                GooglePlayServicesUtil.getErrorDialog(available, activity, 9001).show();
            } else {
                Log.i("GooglePlusLogin", "This device is not supported.");
            }
        } else if (googleSignIn != null) {

            // First tries to read the account without signing in; success goes straight to
            // nxsignup, with no logout afterwards.
            googleSignIn.getUserInfo(activity, new NPAuthListener() {
                @Override
                public void onResult(int errorCode, String errorDesc, Bundle resultBundle) {
                    NXLog.debug("getUserInfo errorCode = " + errorCode);
                    // On failure, the flow signs in and then reads the user info a second time. A
                    // failed login or a failed second read each end with a toast.
                    if (errorCode != 0) {
                        NPAuthListener authListener = new NPAuthListener() {
                            @Override
                            public void onResult(int errorCode, String errorDesc, Bundle resultBundle) {
                                final NXLocale.LOCALE localeType = NXToyPlatformInfo.getDefaultPlatformInfo().getLocale();
                                if (errorCode == 0) {
                                    NPAuthListener authListener = new NPAuthListener() {
                                        @Override
                                        public void onResult(int errorCode, String errorDesc, Bundle resultBundle) {
                                            if (errorCode == 0) {
                                                nxsignup(resultBundle.getString("KEY_PERSON_NAME"), resultBundle.getString("KEY_EMAIL"));

                                            } else {
                                                Toast.makeText(activity, NXLocalizedString.getText(activity, localeType.getLocaleCode(), R.string.nxjoin_gplus_read_userinfo_fail),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                            // Runs after the second read whatever its outcome, so
                                            // the retry path always signs the Google account out
                                            // again.
                                            googleSignIn.logout(activity,null);
                                        }
                                    };
                                    googleSignIn.getUserInfo(activity, authListener);

                                } else {
                                    Toast.makeText(activity, NXLocalizedString.getText(activity, localeType.getLocaleCode(), R.string.nxjoin_gplus_read_userinfo_fail),
                                            Toast.LENGTH_SHORT).show();

                                }
                            }
                        };
                        googleSignIn.login(activity, authListener);
                    } else {
                        nxsignup(resultBundle.getString("KEY_PERSON_NAME"), resultBundle.getString("KEY_EMAIL"));
                    }
                }
            });
        }
    }

    /**
     * 구글 계정의 이름과 이메일로 회원가입 웹 페이지를 띄운다.
     */
    final void nxsignup(String nickname, String email) {
        String emailID = email;

        Log.d("PLUSInfo", nickname + " " + emailID);
        final Activity activity = getActivity();
        // Both name and email are required; if either is null, a toast is shown and no web dialog
        // opens.
        if(emailID != null && nickname != null) {
            Gson gson = new Gson();
            // The session is turned back into JSON for the web dialog's arguments, the same form
            // onCreate parses here.
            String strSession = gson.toJson(this.session);
            NPNXComSignUpWebDialog fragment;

            fragment = NPNXComSignUpWebDialog.newInstance(strSession, emailID, nickname);
            fragment.setResultListener(new NPAuthListener() {
                @Override
                public void onResult(int resultCode, String resultDesc, Bundle data) {
                    // A non-zero result from the web signup signs the Google account out; a result
                    // of 0 leaves it signed in.
                    if(resultCode != 0) {
                        googleSignIn.logout(activity, null);
                    }
                }
            });

            fragment.show(activity.getFragmentManager(), NPNXComSignUpWebDialog.TAG);
        }
        else {
            Toast.makeText(activity, NXLocalizedString.getText(activity, NXToyPlatformInfo.getDefaultPlatformInfo().getLocale().getLocaleCode(), R.string.nxjoin_gplus_read_userinfo_fail),
                    Toast.LENGTH_SHORT).show();
        }
    }
    private void setSession(String strSession) {
        // Parses only a non-null string; otherwise a new NXToySession is used, so callers see a
        // session object in both cases.
        if (NXStringUtil.isNotNull(strSession)) {
            session = NXJsonUtil.fromObject(strSession, NXToySession.class);
        } else {
            session = new NXToySession();
        }
    }
}
