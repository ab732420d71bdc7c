/*
 * Wraps Google Sign-In as an NPAuthPlugin and reports each outcome to an NPAuthListener as a code,
 * a message and an optional Bundle, with 0 meaning success. The constructor builds a
 * GoogleApiClient that asks for email, id and profile and starts connecting at once. login passes
 * the sign-in activity's result to handleSignInResult through a callback registered with
 * NPActivityResultManager under RC_SIGN_IN. getUserInfo and isConnect use a silent sign-in, and
 * like logout they answer immediately when the client is not connected. The static helpers check
 * Play services availability without needing an instance.
 */
package kr.co.callalin.android.sns.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.log.NXLog;

public class NPGoogleSignIn extends NPAuthPlugin implements GoogleApiClient.ConnectionCallbacks {

    /**
     * Plugin-specific result codes passed to listeners; only some of them are produced in this
     * class.
     */
    public final static int CODE_GOOGLE_GET_PERSON_FAILED = 90601;
    public final static int CODE_GOOGLE_GET_TOKEN_FAILED = 90602;
    public final static int CODE_GOOGLE_GET_USERINFO_CONNECT_FAILED = 90603;
    public final static int CODE_GOOGLE_GET_FRIENDS_CONNECT_FAILED = 90604;
    public final static int CODE_GOOGLE_GAME_LOAD_ACHEIVE_FAIL = 90605;
    public final static int CODE_GOOGLE_GET_FRIENDS_LOAD_DATA_FAILED = 90606;
    public final static int CODE_GOOGLE_EXPIRE_TOKEN = 90607;
    public final static int CODE_GOOGLE_LOGIN_GET_USERINFO_FAIL = 90608;
    public final static int CODE_GOOGLE_GET_USERINFO_FAIL = 90609;
    public final static int CODE_GOOGLE_LOGIN_FAIL = 90610;
    public final static int CODE_GOOGLE_NOT_CONNECTED = 90611;
    public final static int CODE_GOOGLE_RECOVERABLE_ERROR = 90612;
    public final static int CODE_GOOGLE_NOT_SUPPORT_DEVICE = 90613;
    public final static int CODE_GOOGLE_LOAD_CURRENT_PLAYER_SCORE_FAIL = 90614;

    public final static int CODE_GOOGLEGAME_CAPTURE_STATE_ALREADY_START = 90615;
    public final static int CODE_GOOGLEGAME_PLAYER_STATS_FAIL = 90616;
    public final static int CODE_GOOGLEGAME_PLAYER_STATS_NULL = 90617;
    public final static int CODE_GOOGLEGAME_LOGIN_USER_CANCEL = 90618;

    /**
     * These match the Play services status values that isAvailable returns for success and for a
     * missing service.
     */
    public static final int SERVICE_MISSING = 1;
    public static final int SUCCESS = 0;
    public static final String SERVICE_NAME = "google";
    /**
     * Request code given to the Play services error dialog for its resolution result.
     */
    public static final int REQUEST_PLAY_SERVICES_RESOLUTION = 9001;

    /**
     * Shared by every call; its connection state decides whether logout, getUserInfo and isConnect
     * reach Google or answer at once.
     */
    private final GoogleApiClient mGoogleApiClient;

    /**
     * Request code for the sign-in activity, and also the key under which login registers its
     * result callback.
     */
    public static final int RC_SIGN_IN = 9010;

    public static int isAvailable(Activity activity, boolean showDialog) {

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // Checks against the application context. The dialog is shown only when showDialog is true
        // and the error is one the user can resolve, while the raw status code is returned either
        // way.
        int statusCode = googleApiAvailability.isGooglePlayServicesAvailable(activity.getApplicationContext());

        if (googleApiAvailability.isUserResolvableError(statusCode) && showDialog) {
            showGoogleErrorDialog(activity, statusCode);
        }

        return statusCode;
    }

    public static void showGoogleErrorDialog(final Activity activity, final int statusCode) {
        // Posted to the UI thread so that callers on any thread can request the dialog.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                GooglePlayServicesUtil.getErrorDialog(statusCode, activity, REQUEST_PLAY_SERVICES_RESOLUTION)
                        .show();
            }
        });
    }

    public NPGoogleSignIn(Context context) {
        super(context);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestProfile()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // connect is asynchronous and onConnected does nothing, so calls made soon after
        // construction can still find isConnected false and take the not-connected branches.
        mGoogleApiClient.connect();
    }

    @Override
    public void login(Activity activity, final NPAuthListener listener) {

        // The callback is registered before the sign-in activity starts, so the result has a
        // handler when it comes back. A cancel maps to the user-cancel code, and any other non-OK
        // code is reported as a login failure with the raw result code in the message.
        NPActivityResultManager.getInstance().registerActivityResultCallback(RC_SIGN_IN, new NPActivityResultManager.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == RC_SIGN_IN) {
                    if (resultCode == Activity.RESULT_OK) {
                        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                        handleSignInResult(result, listener);
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        listener.onResult(CODE_GOOGLEGAME_LOGIN_USER_CANCEL, "user cancel", null);
                    } else {
                        listener.onResult(CODE_GOOGLE_LOGIN_FAIL, "google error code:" + resultCode, null);
                    }
                }
            }
        });

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void logout(Context context, final NPAuthListener listener) {
        // When the client is not connected, no sign-out is attempted, yet the listener still gets
        // success; the listener may be null on both paths.
        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (listener != null) {
                        listener.onResult(0, "", null);
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onResult(0, "", null);
            }
        }
    }

    @Override
    public void getUserInfo(Context context, final NPAuthListener listener) {
        if (mGoogleApiClient.isConnected()) {
            // Silent sign-in reuses an earlier sign-in without showing any UI; the listener must
            // be non-null here, as it is called on every path.
            Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient).setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult result) {
                    if (result.isSuccess()) {
                        NXLog.debug("isSuccess");
                        GoogleSignInAccount acct = result.getSignInAccount();
                        NXLog.debug("ppp " + acct.getId());

                        String id = acct.getId();
                        String displayName = acct.getDisplayName();
                        String email = acct.getEmail();
                        // A missing photo is stored as an empty string rather than null.
                        String pictureUrl = acct.getPhotoUrl() != null ? acct.getPhotoUrl().toString() : "";

                        Bundle data = new Bundle();
                        data.putString("KEY_ID", id);
                        // KEY_ACCOUNTNAME and KEY_PERSON_NAME both carry the display name.
                        data.putString("KEY_ACCOUNTNAME", acct.getDisplayName());
                        data.putString("KEY_EMAIL", email);
                        data.putString("KEY_PERSON_NAME", displayName);
                        data.putString("KEY_PICTURE_URL", pictureUrl);
                        listener.onResult(0, "", data);
                    } else {
                        NXLog.debug("isFailed");
                        listener.onResult(CODE_GOOGLE_GET_PERSON_FAILED, "silent login failed", null);
                    }
                }
            });
        } else {
            listener.onResult(CODE_GOOGLE_NOT_CONNECTED, "api client not connected", null);
        }
    }

    @Override
    public void getFriends(Context context, boolean requireToken, NPAuthFriendsListener listener) {
        // Friends lookup is not offered: the listener always gets the same fixed code and message
        // with no data.
        listener.onResult(90200, "not support", false, null);
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        // Answers without touching the API client, always returning the service name and the same
        // fixed token string.
        Bundle result = new Bundle();
        result.putString("KEY_SNS_NAME", SERVICE_NAME);
        result.putString("KEY_ACCESSTOKEN", "GoogleSignIn_Token");
        listener.onResult(0, "", result);
    }

    @Override
    public void isConnect(Context context, final NPAuthListener listener) {

        // Unlike isConnected, which only checks the client connection, this also requires a
        // successful silent sign-in before reporting 0.
        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient).setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult result) {
                    if (result.isSuccess()) {
                        NXLog.debug("isSuccess");
                        listener.onResult(0, "", null);
                    } else {
                        NXLog.debug("isFailed");
                        listener.onResult(CODE_GOOGLE_NOT_CONNECTED, "silent login failed", null);
                    }
                }
            });
        } else {
            listener.onResult(CODE_GOOGLE_NOT_CONNECTED, "api client not connected", null);
        }
    }

    @Override
    public boolean isConnected() {
        return mGoogleApiClient.isConnected();
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    /**
     * Connection callbacks are registered but ignore both events, and nothing waits for the
     * connection to complete.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    public void handleSignInResult(GoogleSignInResult result, NPAuthListener listener) {
        NXLog.debug("handleSignInResult:" + result.toString());
        // On success the Bundle carries the account id and email, with the same service name and
        // fixed token string as getAccessToken; on failure the Google status code and message are
        // passed through unchanged.
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();

            Bundle bundle = new Bundle();
            bundle.putString("KEY_ID", acct.getId());
            bundle.putString("KEY_SNS_NAME", SERVICE_NAME);
            bundle.putString("KEY_ACCESSTOKEN", "GoogleSignIn_Token");
            bundle.putString("KEY_EMAIL", acct.getEmail());

            if(listener != null){
                listener.onResult(0, "", bundle);
            }

        } else {
            if(listener != null){
                listener.onResult(result.getStatus().getStatusCode(), result.getStatus().getStatusMessage(), null);
            }
        }
    }
}
