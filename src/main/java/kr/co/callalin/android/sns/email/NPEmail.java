/*
 * Runs an email-based sign-in flow made of dialogs and reports each outcome to an NPAuthListener.
 * login and queryNpsn open the check dialog, which reports whether the entered email is
 * registered; a registered email leads to signIn and an unregistered one to signUp, each carrying
 * the same session string through the chain. A back click (CODE_BACK_CLICK) in a later dialog
 * reopens the check dialog instead of calling the listener. A successful login writes the email to
 * preferences under "email", which isConnect reads and logout clears, while getUserInfo sends an
 * asynchronous server request built from the session JSON in extraData.
 */
package kr.co.callalin.android.sns.email;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.email.ui.NPEmailLoginCheckDialog;
import kr.co.callalin.android.sns.email.ui.NPEmailLoginDialog;
import kr.co.callalin.android.sns.email.ui.NPEmailSignUpDialog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.toy.api.request.NXToyGetEmailUserInfoRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyEmailUserInfoResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.app.NXToyRequestFactory;
import kr.co.callalin.toy.session.NXToySession;

public class NPEmail extends NPAuthPlugin {

    /**
     * Preference key for the signed-in email. signIn (login mode only) and signUp write it after
     * success, logout overwrites it with an empty string, and isConnect treats an empty or missing
     * value as not connected.
     */
    private static final String NPSNS_PREF_EMAIL = "email";

    /**
     * Bundle key under which a JSON-serialized NXToyResult is handed to listeners, built locally
     * whenever a dialog or check step supplies no bundle of its own.
     */
    public static final String KEY_TOY_RESULT = "toyresult";
    public static final String KEY_TOY_SESSION = "toysession";

    public static String SERVICE_NAME = "email";
    /**
     * Code the sign-in and sign-up dialogs report when the user backs out; it is consumed here to
     * reopen the check dialog and is never passed to the listener.
     */
    public static final int CODE_BACK_CLICK = 90204;

    /**
     * Flow mode passed to signIn and signUp: LOGIN stores the email on success and offers sign-up,
     * GET_NPSN only looks up an existing account.
     */
    public static final int CODE_USING_TYPE_LOGIN = 0;
    public static final int CODE_USING_TYPE_GET_NPSN = 1;

    public NPEmail(Context context) {
        super(context);
    }

    @Override
    public void login(final Activity activity, final NPAuthListener listener) {
        // Starts the flow with no pre-filled email and uses extraData as the session string
        // carried into every following dialog.
        checkEmailId(activity, "", extraData, listener);
    }

    @Override
    public void logout(final Context context, final NPAuthListener listener) {
        // Writes an empty string rather than removing the key, matching the empty default
        // isConnect falls back to; commit writes synchronously before the listener runs.
        getEditor().putString(NPSNS_PREF_EMAIL, "").commit();
        if (listener != null)
            listener.onResult(0, null, null);
    }

    @Override
    public void getUserInfo(Context context, final NPAuthListener listener) {
        NXToySession session;
        // Falls back to an empty session when extraData holds nothing, so the request is still
        // built and sent.
        if (NXStringUtil.isNotNull(extraData)) {
            session = NXJsonUtil.fromObject(extraData, NXToySession.class);
        } else {
            session = new NXToySession();
        }

        NXToyGetEmailUserInfoRequest gumRequest = (NXToyGetEmailUserInfoRequest) NXToyRequestFactory.createRequest(NXToyRequestType.GetEmailUserInfo, session);
        assert gumRequest != null;
        gumRequest.setListener(new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                Bundle data = new Bundle();
                // Fields are read from the cast result only when errorCode is 0; on failure the
                // listener still gets a Bundle, but an empty one, alongside the error code and
                // text.
                if (result.errorCode == 0) {
                    NXToyEmailUserInfoResult emailResult = (NXToyEmailUserInfoResult) result;
                    data.putString("KEY_ID", emailResult.extend.id);
                    data.putString("KEY_EMAIL", emailResult.email);
                }
                listener.onResult(result.errorCode, result.errorText, data);
            }
        });
        gumRequest.execAsync();
    }

    @Override
    public void getFriends(Context context, boolean showNewPage, NPAuthFriendsListener listener) {
        // Friend lists are not offered for email accounts, so 90200 is returned with no data.
        listener.onResult(90200, null, false, null);
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        Bundle data = new Bundle();

        // Email accounts carry no access or secret token; empty strings are returned with success
        // code 0 so callers expecting these keys still find them.
        data.putString("KEY_ACCESSTOKEN", "");
        data.putString("KEY_SECRETTOKEN", "");

        listener.onResult(0, null, data);
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        // Connection is judged only from the stored email: empty gives 90200, the same code
        // getFriends returns, and anything else gives 0.
        if (NXStringUtil.isNull(getPref().getString(NPSNS_PREF_EMAIL, ""))) {
            listener.onResult(90200, null, null);
        } else {
            listener.onResult(0, null, null);
        }
    }

    @Override
    public boolean isConnected() {
        // Returns false without consulting preferences; the preference-based check is the
        // asynchronous isConnect.
        return false;
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    /**
     * Same check-then-branch flow as checkEmailId but in GET_NPSN mode, with no pre-filled email
     * and extraData as the session.
     */
    public void queryNpsn(final Activity activity, final NPAuthListener listener) {
        final NPEmailLoginCheckDialog dialog = NPEmailLoginCheckDialog.newInstance(extraData);

        dialog.setResultListener(new NPEmailLoginCheckDialog.NXPEmailLoginCheckListener() {
            @Override
            public void onComplete(int errorCode, String errorMessage, final boolean isEmailRegistered, final String emailId) {
                Bundle resultData = new Bundle();

                if (errorCode == 0) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (isEmailRegistered) {
                                signIn(activity, CODE_USING_TYPE_GET_NPSN, emailId, extraData, listener);
                            } else {
                                signUp(activity, CODE_USING_TYPE_GET_NPSN, emailId, extraData, listener);
                            }
                        }
                    };
                    // The next dialog is started through runOnUiThread so it is shown on the UI
                    // thread regardless of the thread the check listener is called on.
                    activity.runOnUiThread(runnable);
                } else {
                    // The failure is wrapped as an NXToyResult whose message fills both text
                    // fields, so listeners can parse KEY_TOY_RESULT in every outcome.
                    resultData.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(new NXToyResult(errorCode, errorMessage, errorMessage, 4)));
                    listener.onResult(errorCode, errorMessage, resultData);
                }
            }
        });

        dialog.show(activity.getFragmentManager(), "NPEmailLoginCheckDialog");
    }


    /**
     * The emailId parameter only pre-fills the dialog; inside onComplete the callback's own
     * emailId shadows it, so the branch uses whatever the user finally entered.
     */
    final void checkEmailId(final Activity activity, String emailId, final String session, final NPAuthListener listener) {
        final NPEmailLoginCheckDialog dialog = NPEmailLoginCheckDialog.newInstance(session);
        dialog.setResultListener(new NPEmailLoginCheckDialog.NXPEmailLoginCheckListener() {
            @Override
            public void onComplete(int errorCode, final String errorMessage, final boolean isEmailRegistered, final String emailId) {

                Bundle resultData = new Bundle();

                if (errorCode == 0) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (isEmailRegistered) {
                                signIn(activity, CODE_USING_TYPE_LOGIN, emailId, session, listener);
                            } else {
                                signUp(activity, CODE_USING_TYPE_LOGIN, emailId, session, listener);
                            }
                        }
                    };
                    activity.runOnUiThread(runnable);
                } else {
                    resultData.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(new NXToyResult(errorCode, errorMessage, errorMessage, 4)));
                    listener.onResult(errorCode, errorMessage, resultData);
                }
            }
        });

        // Non-empty only when returning from a back click in signIn or signUp, so the user sees
        // the email they had typed.
        if (NXStringUtil.isNotNull(emailId)) {
            dialog.setEmailId(emailId);
        }

        dialog.show(activity.getFragmentManager(), "NPEmailLoginCheckDialog");
    }

    final void signUp(final Activity activity, final int usingType, final String emailId, final String session, final NPAuthListener listener) {
        // When only querying the NPSN, an unregistered email means there is no NPSN to return
        if (usingType == CODE_USING_TYPE_GET_NPSN) {
            // Tagged with the GetNPSN request code so the consumer of KEY_TOY_RESULT can tell this
            // 1203 came from an NPSN lookup and not from a sign-up.
            NXToyResult toyResult = new NXToyResult(1203, "npsn not found", "npsn not found");
            toyResult.requestTag = NXToyRequestType.GetNPSN.getCode();
            Bundle bundle = new Bundle();
            bundle.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(toyResult));

            if (listener != null) {
                listener.onResult(1203, "npsn not found", bundle);
            }
        } else {
            NPEmailSignUpDialog dialog = NPEmailSignUpDialog.newInstance(emailId, session);
            dialog.setResultListener(new NPEmailListener() {
                @Override
                public void onComplete(int errorCode, String errorMessage, Bundle bundle) {
                    // Going back reopens the check dialog with this email pre-filled; the listener
                    // stays pending until a later dialog finishes.
                    if (errorCode == CODE_BACK_CLICK) {
                        checkEmailId(activity, emailId, session, listener);
                    } else {
                        if (errorCode == 0) {
                            // signUp only shows this dialog in login mode, so every successful
                            // sign-up also marks the email as connected.
                            getEditor().putString(NPSNS_PREF_EMAIL, emailId).commit();
                        }
                        // When the dialog returns no bundle, one is built from the error code and
                        // text so the listener receives KEY_TOY_RESULT either way.
                        if (bundle == null) {
                            NXToyResult toyResult = new NXToyResult(errorCode, errorMessage, errorMessage, 4);
                            bundle = new Bundle();
                            bundle.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(toyResult));
                        }
                        if (listener != null) {
                            listener.onResult(errorCode, errorMessage, bundle);
                        }
                    }
                }
            });
            dialog.show(activity.getFragmentManager(), "NPEmailLoginDialog");
        }
    }

    final void signIn(final Activity activity, final int usingType, final String emailId, final String session, final NPAuthListener listener) {
        // The dialog receives usingType as well, so the same login dialog serves both plain
        // sign-in and NPSN lookup.
        NPEmailLoginDialog emailLoginDialog = NPEmailLoginDialog.newInstance(usingType, emailId, session);
        emailLoginDialog.setResultListener(new NPEmailListener() {
            @Override
            public void onComplete(int errorCode, String errorMessage, Bundle bundle) {
                if (errorCode == CODE_BACK_CLICK) {
                    // Back returns to the check dialog (with the email pre-filled when logging
                    // in). The listener is not called.
                    if (usingType == CODE_USING_TYPE_GET_NPSN) {
                        queryNpsn(activity, listener);
                    } else {
                        checkEmailId(activity, emailId, session, listener);
                    }
                } else {
                    // An NPSN lookup that succeeds leaves the stored email untouched; for example,
                    // errorCode 0 in GET_NPSN mode skips the write and isConnect keeps reporting
                    // its previous state.
                    if (usingType == CODE_USING_TYPE_LOGIN && errorCode == 0) {
                        getEditor().putString(NPSNS_PREF_EMAIL, emailId).commit();
                    }
                    if (bundle == null) {
                        NXToyResult toyResult = new NXToyResult(errorCode, errorMessage, errorMessage, 4);
                        bundle = new Bundle();
                        bundle.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(toyResult));
                    }
                    if (listener != null) {
                        listener.onResult(errorCode, errorMessage, bundle);
                    }
                }
            }
        });
        emailLoginDialog.show(activity.getFragmentManager(), "NPEmailLoginDialog");
    }
}
