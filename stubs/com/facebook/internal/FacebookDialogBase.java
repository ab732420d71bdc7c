// Stand-in for the Facebook SDK's FacebookDialogBase (share SDK that can't be had here): the base of the share and
// app-invite dialogs. No dialog shows here: content the dialog can't take is an error at once, and the person's
// answer otherwise comes back as the activity result under the dialog's request code, routed through the callback
// manager: RESULT_OK is a success, anything else a cancel.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    private final int requestCode;
    private FacebookCallback<RESULT> callback;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        FacebookSdk.sdkInitialize(activity);
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(result());
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void show(CONTENT content) {
        try {
            validate(content);
        } catch (FacebookException e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    /** Throws what the SDK's content validation throws for content the dialog can't take. */
    protected abstract void validate(CONTENT content);

    /** The result of a dialog the person went through. */
    protected abstract RESULT result();
}
