/*
 * Checks that DKKeychain keeps string values in shared preferences that backup covers. A key that
 * was never set, or was cleared, reads back as the empty string. requestBackup must mark backup
 * data as changed. ChoicesBackupAgent's helper registered as keychain_preferences must list the
 * preferences group named after the key.
 */
package com.evdero.darthkitty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupHelper;
import android.app.backup.BackupManager;

import com.evdero.choices.ChoicesActivity;
import com.evdero.choices.ChoicesBackupAgent;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DKKeychainTest {
    @Test
    public void storesClearsAndBacksUpTheGameSecrets() {
        ChoicesActivity activity = Robolectric.buildActivity(ChoicesActivity.class).setup().get();
        assertEquals("", DKKeychain.getValue("pb_session_token"));
        DKKeychain.setValue("pb_session_token", "token-1");
        assertEquals("token-1", DKKeychain.getValue("pb_session_token"));
        DKKeychain.clearValue("pb_session_token");
        assertEquals("", DKKeychain.getValue("pb_session_token"));

        DKKeychain.setValue("pb_session_token", "token-2");
        // The value is set again before the backup request, so the preferences file checked below
        // exists.
        DKKeychain.requestBackup();
        assertTrue(shadowOf(new BackupManager(activity)).isDataChanged());

        // The backup agent covers the preferences file that holds the key.
        assertTrue(new File(activity.getDataDir(), "shared_prefs/pb_session_token.xml").exists());
        ChoicesBackupAgent agent = Robolectric.setupBackupAgent(ChoicesBackupAgent.class);
        // mHelpers and mPrefGroups are private fields of the platform's backup classes. They are
        // read by reflection because no getter lists the registered helpers or their files.
        Map<String, BackupHelper> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
        String[] files = ReflectionHelpers.getField(helpers.get("keychain_preferences"), "mPrefGroups");
        assertTrue(Arrays.asList(files).contains("pb_session_token"));
    }
}
