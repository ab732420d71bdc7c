/*
 * Adds four named SharedPreferences files to Android backup and restore, all under one helper key,
 * "keychain_preferences".
 */
package com.evdero.choices;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class ChoicesBackupAgent extends BackupAgentHelper
{
    @Override
    public void onCreate()
    {
        SharedPreferencesBackupHelper prefs = new SharedPreferencesBackupHelper(this, "pb_secret_key", "pb_session_token", "pb_signing_key", "pb_alt_id");
        addHelper("keychain_preferences", prefs);
    }
}
