// Stand-in for the Facebook SDK's LoginManager (sign-in SDK that can't be had here): login shows nothing and
// ends as cancelled unless a test sets testLoginResult.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoginManager {
    /**
     * Test hook only: when set, a login result routed through the callback manager (request code
     * CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), RESULT_OK) succeeds with it.
     * Otherwise every routed login result is a cancel.
     */
    public static volatile LoginResult testLoginResult;

    /** Test hook only: when set, a routed login result fails with this error (ahead of testLoginResult). */
    public static volatile FacebookException testLoginError;

    private static LoginManager instance;

    // Permissions asked for by the last login, for tests to inspect.
    public final List<String> lastRequestedPermissions = new ArrayList<String>();

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        deliver(resultCode, callback);
                        return true;
                    }
                });
    }

    // No login screen exists here; the outcome comes back through the callback manager.
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookSdk.sdkInitialize(activity);
        synchronized (lastRequestedPermissions) {
            lastRequestedPermissions.clear();
            if (permissions != null) {
                lastRequestedPermissions.addAll(permissions);
            }
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static void deliver(int resultCode, FacebookCallback<LoginResult> callback) {
        LoginResult result = testLoginResult;
        FacebookException error = testLoginError;
        if (error != null) {
            if (callback != null) {
                callback.onError(error);
            }
        } else if (resultCode == Activity.RESULT_OK && result != null) {
            AccessToken.setCurrentAccessToken(result.getAccessToken());
            if (callback != null) {
                callback.onSuccess(result);
            }
        } else if (callback != null) {
            callback.onCancel();
        }
    }
}
