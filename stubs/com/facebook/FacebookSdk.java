// Stand-in for the Facebook SDK's FacebookSdk (sign-in/analytics SDK that can't be had here): reads the app id
// from the manifest and runs background work on its own executor; never calls the network.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class FacebookSdk {
    // Set by the app once it considers the SDK ready.
    public static volatile boolean isFullyInitialized = false;

    private static volatile Context applicationContext;
    private static ExecutorService executor;

    private FacebookSdk() {
    }

    // Set through setIsDebugEnabled; the stand-in only keeps it.
    public static volatile boolean isDebugEnabled = false;

    public static void setIsDebugEnabled(boolean enabled) {
        isDebugEnabled = enabled;
    }

    // Remembers the app's context; the SDK's other classes call this when they are handed one.
    public static void sdkInitialize(Context context) {
        if (context != null && applicationContext == null) {
            Context app = context.getApplicationContext();
            applicationContext = app != null ? app : context;
        }
    }

    // The "com.facebook.sdk.ApplicationId" meta-data (an "fb" prefix is dropped), or null.
    public static String getApplicationId() {
        Context context = applicationContext;
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            Object value = info.metaData.get("com.facebook.sdk.ApplicationId");
            if (value instanceof Integer) {
                value = context.getString((Integer) value);
            }
            if (!(value instanceof String)) {
                return null;
            }
            String appId = (String) value;
            return appId.toLowerCase().startsWith("fb") ? appId.substring(2) : appId;
        } catch (Exception e) {
            return null;
        }
    }

    public static synchronized Executor getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "FacebookSdk");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return executor;
    }
}
