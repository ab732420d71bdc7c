// Stand-in for the Facebook SDK's AppLinkData (attribution SDK that can't be had here): no deferred app link is
// ever fetched (no network); the answer is null unless a test sets testDeferredTargetUri.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

import com.facebook.internal.Utility;

public class AppLinkData {
    // Test hook only: when set, the deferred app link fetch answers with a link to this target.
    public static volatile Uri testDeferredTargetUri;

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, String applicationId, CompletionHandler completionHandler) {
        Utility.notNull(context, "context");
        Utility.notNull(completionHandler, "completionHandler");
        Uri target = testDeferredTargetUri;
        completionHandler.onDeferredAppLinkDataFetched(target == null ? null : new AppLinkData(target));
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}
