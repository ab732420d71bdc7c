// Stand-in for Google Play services' App Set ID API (not available here): without Play services
// the lookup fails, unless a test sets an AppSetIdInfo.
package com.google.android.gms.appset;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class AppSet {
    /** Test hook: the App Set ID info to answer with; null makes the task fail. */
    public static volatile AppSetIdInfo testInfo = null;

    /** API_NOT_CONNECTED in Play services' status codes. */
    private static final int API_NOT_CONNECTED = 17;

    private AppSet() {
    }

    public static AppSetIdClient getClient(Context context) {
        return new AppSetIdClient() {
            @Override
            public Task<AppSetIdInfo> getAppSetIdInfo() {
                AppSetIdInfo info = testInfo;
                if (info == null) {
                    return Tasks.forException(new ApiException(
                            new Status(API_NOT_CONNECTED, "Google Play services not available")));
                }
                return Tasks.forResult(info);
            }
        };
    }
}
