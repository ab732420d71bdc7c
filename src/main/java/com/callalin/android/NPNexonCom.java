/*
 * Implements an NPAuthPlugin that handles login, a second login-dialog mode and a serial-number
 * lookup by showing dialog fragments over the calling Activity. A successful login stores the
 * result JSON under the "nxcom" preference key. isConnect, getUserInfo and logout all work from
 * that one stored value. getFriends, getAccessToken and isConnected return fixed results.
 */
package com.callalin.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.callalin.android.ui.NPGetNexonSNDialog;
import com.callalin.android.ui.NPNXComLoginDialog;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.toy.api.result.NXToyLoginResult;

public class NPNexonCom extends NPAuthPlugin {

    /**
     * The stored value is the connection state: a saved login result means connected, and logout
     * writes an empty string here.
     */
    private static final String NPSNS_PREF_NXCOM = "nxcom";

    public static final String KEY_TOY_RESULT = "toyresult";
    public static final String KEY_TOY_SESSION = "toysession";

    private static final int CODE_NX_UNKNOWN_ERR = 90900;
    private static final int CODE_NX_NOT_CONNECT = 90901;

    public static String SERVICE_NAME = "nexon";
    public NPGoogleSignIn googleSignIn;

    public NPNexonCom(Context context) {
        super(context);
    }


    @Override
    public void login(final Activity activity, final NPAuthListener listener) {
        // Created on the first login and reused for later logins on this plugin instance, so every
        // login dialog gets the same sign-in helper.
        if(googleSignIn == null) {
            googleSignIn = new NPGoogleSignIn(activity);
        }

        NPNXComLoginDialog dialog = NPNXComLoginDialog.newInstance(0, extraData);
        dialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int errCode, String errMsg, Bundle data) {
                String toyLoginResult = data.getString(KEY_TOY_RESULT);

                // The JSON is parsed only to check errorCode; it is the raw string, not the parsed
                // object, that gets stored.
                NXToyLoginResult result = NXJsonUtil.fromObject(toyLoginResult, NXToyLoginResult.class);

                if(result.errorCode == 0){
                    getEditor().putString(NPSNS_PREF_NXCOM, toyLoginResult).commit();
                }

                // The caller gets the dialog's own code, message and bundle whether or not the
                // result was stored.
                listener.onResult(errCode, errMsg, data);

            }
        });
        dialog.setGoogleSignIn(googleSignIn);
        dialog.show(activity.getFragmentManager(), "NPNXComLoginDialog");
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        // Overwrites the stored result with an empty string, so a later isConnect reports 90200;
        // the listener is optional here and gets 0.
        getEditor().putString(NPSNS_PREF_NXCOM, "").commit();

        if (listener != null) {
            listener.onResult(0, null, null);
        }
    }

    @Override
    public void getUserInfo(Context context, final NPAuthListener listener) {
        // User info is only the connection check: err is 0 when a login result is stored and 90200
        // otherwise, with no data bundle.
        isConnect(context, new NPAuthListener() {
            @Override
            public void onResult(int err, String errMsg, Bundle data) {
                listener.onResult(err, errMsg, data);
            }
        });
    }

    @Override
    public void getFriends(Context context, boolean isAppFriend, NPAuthFriendsListener listener) {
        listener.onResult(90200, null, false, null);
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        Bundle data = new Bundle();
        // Both token entries are empty strings, reported with code 0.
        data.putString("KEY_ACCESSTOKEN", "");
        data.putString("KEY_SECRETTOKEN", "");
        listener.onResult(0, null, data);
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        if (NXStringUtil.isNull(getPref().getString(NPSNS_PREF_NXCOM, ""))) {
            listener.onResult(90200, null, null);
        } else {
            listener.onResult(0, null, null);
        }
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    public void queryNpsn(Activity activity, NPAuthListener listener){
        // Same login dialog as login() but with first argument 1; the caller's listener gets the
        // result directly and nothing is written to preferences.
        NPNXComLoginDialog dialog = NPNXComLoginDialog.newInstance(1, extraData);
        dialog.setResultListener(listener);
        dialog.show(activity.getFragmentManager(), "NPNXComLoginDialog");
    }

    public void getNexonSN(Activity activity, NPAuthListener listener){
        // extraData becomes the dialog's session JSON; if it is null or empty, the dialog starts
        // from a fresh session.
        NPGetNexonSNDialog dialog = NPGetNexonSNDialog.newInstance(extraData);
        dialog.setResultListener(listener);
        dialog.show(activity.getFragmentManager(), NPGetNexonSNDialog.TAG);
    }

}
