/*
 * Checks DKNativeShare.shareMessageAndImage. An existing image is shared through a chooser that
 * wraps an ACTION_SEND intent, whose stream is a FileProvider content URI with read access
 * granted. A missing file starts nothing and is reported to the game through GameNatives. A file
 * whose type can't be told from its name also starts nothing.
 */
package com.evdero.darthkitty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.evdero.choices.ChoicesActivity;
import com.evdero.choices.GameNatives;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameNatives.App.class)
public class DKNativeShareTest {
    @Test
    public void sharesTheImageThroughTheFileProviderChooser() throws IOException {
        // Both the reset and the activity build must come before the share, so that init binds
        // this test's activity.
        DKNativeShare.g_instance = null; // init keeps the first activity, maybe an earlier test's
        ChoicesActivity activity = Robolectric.buildActivity(ChoicesActivity.class).setup().get();
        ShadowApplication app = shadowOf(activity.getApplication());
        // The test checks only the intent, so any bytes will do as the file's content.
        File image = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[] {1, 2, 3});
        }
        // Reset after setup, so the count below covers only the share's own reports.
        GameNatives.reset();
        DKNativeShare.shareMessageAndImage("My ending", image.getPath());

        Intent chooser = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals("My ending", send.getStringExtra(Intent.EXTRA_TEXT));
        // The cache file maps to the shared path of the fileprovider authority. The receiving app
        // reads it through this URI, not the file path.
        assertEquals(Uri.parse("content://com.evdero.choices.fileprovider/shared/shot.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A missing file shares nothing and is reported to the game.
        DKNativeShare.shareMessageAndImage("My ending", new File(activity.getCacheDir(), "gone.png").getPath());
        // Nothing is started for the missing file, and exactly one ReportError is raised, tagged
        // with the DKNativeShare site.
        assertNull(app.getNextStartedActivity());
        assertEquals(1, GameNatives.of("ReportError").size());
        assertTrue(GameNatives.calls.get(0).startsWith("ReportError DKNativeShare"));

        // A name without an extension in a dotted folder is not shared under a made-up type.
        File bare = new File(activity.getCacheDir(), "v1.2/shot");
        bare.getParentFile().mkdir();
        assertTrue(bare.createNewFile());
        DKNativeShare.shareMessageAndImage("My ending", bare.getPath());
        assertNull(app.getNextStartedActivity());
    }
}
