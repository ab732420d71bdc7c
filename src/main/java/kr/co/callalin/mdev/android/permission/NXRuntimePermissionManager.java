package kr.co.callalin.mdev.android.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.mdev.log.NXLog;

/**
 * Asks the user for runtime permissions. requestPermissions answers at once when everything is
 * already granted; otherwise it shows the message first (when given), asks through the activity
 * and keeps the listener under the request code until the host activity hands the answer to
 * onRequestPermissionsResult.
 */
public class NXRuntimePermissionManager {
    private static volatile NXRuntimePermissionManager instance;
    private final Map<Integer, NXRuntimePermissionListener> listeners = new HashMap<Integer, NXRuntimePermissionListener>();

    public static NXRuntimePermissionManager getInstance() {
        if (instance == null) {
            synchronized (NXRuntimePermissionManager.class) {
                if (instance == null) {
                    instance = new NXRuntimePermissionManager();
                }
            }
        }
        return instance;
    }

    public void requestPermissions(final Activity activity, final String[] permissions, final int requestCode, String message, NXRuntimePermissionListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || isGrantsAll(activity, permissions)) {
            int[] grantResults = new int[permissions.length];
            if (listener != null) {
                listener.onResult(requestCode, permissions, grantResults);
            }
            return;
        }
        synchronized (listeners) {
            listeners.put(requestCode, listener);
        }
        if (message != null && message.length() > 0) {
            showPermissionAlert(activity, message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.requestPermissions(permissions, requestCode);
                }
            });
        } else {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * The host activity's permission answer. False when no request of this manager waits under
     * requestCode.
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        NXRuntimePermissionListener listener;
        synchronized (listeners) {
            if (!listeners.containsKey(requestCode)) {
                return false;
            }
            listener = listeners.remove(requestCode);
        }
        NXLog.debug("onRequestPermissionsResult requestCode:" + requestCode);
        if (listener != null) {
            listener.onResult(requestCode, permissions, grantResults);
        }
        return true;
    }

    /** A message with one confirm button; the user can leave it only through that button. */
    public void showPermissionAlert(Activity activity, String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .show();
    }

    /** True when the app's manifest asks for permission. */
    public boolean isPermissionFromManifest(Activity activity, String permission) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String requested : info.requestedPermissions) {
                    if (requested.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            NXLog.error("isPermissionFromManifest: " + e);
        }
        return false;
    }

    /** True when every result is PERMISSION_GRANTED; false for none. */
    public static boolean isGrantsAllPermission(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static boolean isGrantsAll(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
