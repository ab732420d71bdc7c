/*
 * Decides whether runtime permissions still need requesting, shows a rationale dialog before the
 * system request, and records processed permissions so they are not asked again. init must run
 * first, because every check reads m_activity. onRequestPermissionsResult adds the request code to
 * an in-memory set and marks each permission as processed in SharedPreferences, and
 * willPermissionsBeAsked reads those marks back. Below API 33, requesting shows no popup: the
 * current grant state is read and passed straight to onRequestPermissionsResult.
 */
package com.evdero.darthkitty;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evdero.choices.R;
import com.evdero.choices.RequestCodes;

import java.util.Arrays;
import java.util.HashSet;

public class DKPermissions
{
    public static final DKAndroidLogger        m_logger = DKAndroidLogger.createLoggerFromClass(DKPermissions.class);
    /**
     * Name of the private preferences file whose boolean keys are permission names; the field is
     * not final, so any change must happen before the first read or write.
     */
    public static       String                 PERMISSIONS_PREFS = "Choices-Permissions";
    public static final String[]               LAUNCH_PERMISSIONS = {"android.permission.POST_NOTIFICATIONS"};
    /**
     * Holds request codes only for the life of the process, unlike the preference flags, which
     * persist.
     */
    public static final HashSet<Integer>       m_setOfRequests = new HashSet<Integer>();

    /**
     * Null until init runs; every method here dereferences it.
     */
    public static Activity m_activity;

    /**
     * True when at least one launch permission is missing and is either unprocessed or flagged by
     * Android for a rationale.
     */
    public static boolean canAskForLaunchPermissions()
    {
        return willPermissionsBeAsked(LAUNCH_PERMISSIONS);
    }

    /**
     * Returns false at the first permission that is not granted; an empty array yields true.
     */
    public static boolean hasAllPermissions(String[] permissions)
    {
        m_logger.logDebug("Checking permissions: " + Arrays.toString(permissions));
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(m_activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasLaunchPermissions()
    {
        return hasAllPermissions(LAUNCH_PERMISSIONS);
    }

    /**
     * Becomes true only after a result with the launch request code is recorded in this process,
     * including the pre-API-33 path that shows no prompt.
     */
    public static boolean haveAskedLaunchPermissions()
    {
        return m_setOfRequests.contains(RequestCodes.LAUNCH_PERMISSIONS_REQUEST);
    }

    /**
     * Calling init again replaces the stored activity; it only logs.
     */
    public static void init(Activity activity)
    {
        if (m_activity != null) {
            m_logger.logDebug("DKPermissions already initialized. Reinitializing");
        }
        m_activity = activity;
    }

    /**
     * Marks every listed permission as processed, whether it was granted or not.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        m_setOfRequests.add(requestCode);
        /**
         * Remember locally every permission that has been processed, so the dialog
         * is not shown again for permissions already processed.
         */
        SharedPreferences prefs = m_activity.getSharedPreferences(PERMISSIONS_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (String permission :
                permissions) {
            editor.putBoolean(permission, true);
        }
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        editor.commit();
    }

    /**
     * Records the current state without prompting: each entry gets PERMISSION_GRANTED (0) or
     * PERMISSION_DENIED (-1) from checkSelfPermission.
     */
    public static void processCurrentPermissionsInSettings(String[] permissions, int requestCode)
    {
        m_logger.logDebug("Processing permissions set in the device's settings. Permission popup not supported in this Android version: " + Build.VERSION.SDK_INT);
        int[] grantResults = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            grantResults[i] = ContextCompat.checkSelfPermission(m_activity, permissions[i]);
        }
        onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static boolean requestLaunchPermissions()
    {
        final String rationale = m_activity.getResources().getString(R.string.launch_permission_rationale);
        // LAUNCH_PERMISSIONS_REQUEST ties this request to haveAskedLaunchPermissions.
        return requestPermissionsIfNeeded(LAUNCH_PERMISSIONS, RequestCodes.LAUNCH_PERMISSIONS_REQUEST, rationale);
    }

    /**
     * Returns true whenever any permission is missing, even before the posted dialog appears, and
     * returns false without doing anything when all are granted.
     */
    public static boolean requestPermissionsIfNeeded(final String[] permissions, final int requestCode, final String rationale)
    {
        m_logger.logDebug("Requesting permissions: " + Arrays.toString(permissions) + ", requestCode: " + requestCode);
        if (!hasAllPermissions(permissions)) {
            if (willPermissionsBeAsked(permissions)) {
                m_logger.logDebug("Showing permission rationale for requestCode: " + requestCode);
                /**
                 * Show the rationale first; the system request follows when the dialog is dismissed.
                 */
                DKDialogHelper.getView().post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
                        builder.setTitle(R.string.permission_rationale_title);
                        builder.setMessage(rationale);
                        builder.setCancelable(true);
                        builder.setPositiveButton("OK", null);
                        // The request is issued on every dismissal, whether by the OK button or,
                        // since the dialog is cancelable, by back or an outside touch.
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener()
                        {
                            @Override
                            public void onDismiss(DialogInterface dialog)
                            {
                                ActivityCompat.requestPermissions(m_activity, permissions, requestCode);
                            }
                        });
                        // Below API 33 the builder is never shown; the permissions are only
                        // recorded as processed.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                            processCurrentPermissionsInSettings(permissions, requestCode);
                        } else {
                            DKDialogHelper.showDialogAndMaintainImmersiveMode(builder.create(), m_activity);
                        }
                    }
                });
            } else {
                /**
                 * No rationale is shown; request the permissions directly.
                 */
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    processCurrentPermissionsInSettings(permissions, requestCode);
                } else {
                    ActivityCompat.requestPermissions(m_activity, permissions, requestCode);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Skips granted permissions and returns true at the first missing one that passes the test
     * below; an empty array yields false. Example: a permission was denied and flagged processed,
     * and Android now reports no rationale; it is then never asked again.
     */
    public static boolean willPermissionsBeAsked(String[] permissions)
    {
        SharedPreferences prefs = m_activity.getSharedPreferences(PERMISSIONS_PREFS, Context.MODE_PRIVATE);
        for (String permission :
                permissions) {
            if ((ContextCompat.checkSelfPermission(m_activity, permission) != PackageManager.PERMISSION_GRANTED)) {
                /**
                 * A missing permission will be asked if it was never processed before,
                 * or if Android says a rationale should be shown for it.
                 */
                if (!prefs.getBoolean(permission, false) ||
                        (ActivityCompat.shouldShowRequestPermissionRationale(m_activity, permission))) {
                    m_logger.logDebug("Permission " + permission + " is not available and will be asked");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike the other methods, this one is an instance method. Mismatched array lengths yield
     * false, and two empty arrays yield true.
     */
    public boolean areAllPermissionsGranted(String[] permissions, int[] grantResults)
    {
        if (permissions.length != grantResults.length) {
            return false;
        }
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
