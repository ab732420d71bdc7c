// Stand-in for Google's User Messaging Platform (consent SDK, not available here): an update
// answers success on the main thread, with consent not required unless a test says otherwise (or
// fails, if a test sets errorAfterUpdate).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    /** Test hooks: the status an update reports, and how many updates were requested. */
    public static int statusAfterUpdate = ConsentInformation.ConsentStatus.NOT_REQUIRED;
    public static int updateRequestCount = 0;
    /** Test hook: when set, an update fails with this error instead. */
    public static FormError errorAfterUpdate = null;

    private static final StubConsentInformation sConsentInformation = new StubConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) {
        return sConsentInformation;
    }

    private static final class StubConsentInformation implements ConsentInformation {
        private volatile int consentStatus = ConsentStatus.UNKNOWN;

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                final OnConsentInfoUpdateSuccessListener successListener,
                final OnConsentInfoUpdateFailureListener failureListener) {
            updateRequestCount++;
            final int status = statusAfterUpdate;
            final FormError error = errorAfterUpdate;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (error != null) {
                        if (failureListener != null) {
                            failureListener.onConsentInfoUpdateFailure(error);
                        }
                        return;
                    }
                    consentStatus = status;
                    if (successListener != null) {
                        successListener.onConsentInfoUpdateSuccess();
                    }
                }
            });
        }

        @Override
        public int getConsentStatus() {
            return consentStatus;
        }
    }
}
