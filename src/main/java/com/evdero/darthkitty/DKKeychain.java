/*
 * Stores strings in SharedPreferences, with each key in its own preferences file named after that
 * key. init must set s_context before any other call, or each method throws a
 * NullPointerException. All methods share the class lock, so reads and writes run one at a time.
 */
package com.evdero.darthkitty;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;

public class DKKeychain {
    public static Context s_context;

    public static void init(Context context) {
        s_context = context;
    }

    public static synchronized void setValue(String key, String value) {
        SharedPreferences prefs = s_context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is on disk before requestBackup may run.
        editor.commit();
    }

    public static synchronized String getValue(String key) {
        SharedPreferences prefs = s_context.getSharedPreferences(key, Context.MODE_PRIVATE);
        // A missing key yields an empty string, so callers cannot tell unset from stored-empty.
        String result = prefs.getString(key, "");

        return result;
    }

    public static synchronized void clearValue(String key) {

        SharedPreferences prefs = s_context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    public static synchronized void requestBackup() {
        BackupManager backupManager = new BackupManager(s_context);
        // This only marks data as changed; the system decides when the backup runs.
        backupManager.dataChanged();
    }
}
