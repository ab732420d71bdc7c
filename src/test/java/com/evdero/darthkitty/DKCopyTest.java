/*
 * A single test copies a labelled text, then pastes back through DKCopy's static methods after a
 * ChoicesActivity setup: first the copied text, then a raw-URI clip, then an empty clipboard.
 * Pasting returns the clip's text, the URI as a string for a URI clip, or "" plus a toast of the
 * given message when there is nothing to paste.
 */
package com.evdero.darthkitty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.Uri;
import android.os.Looper;

import com.evdero.choices.ChoicesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DKCopyTest {
    @Test
    public void copyThenPasteAndAnEmptyClipboard() {
        ChoicesActivity activity = Robolectric.buildActivity(ChoicesActivity.class).setup().get();
        DKCopy.copyToClipboard("Invite code", "ABC-123");
        // The copy takes effect only once the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ABC-123", DKCopy.pasteFromClipboard("Nothing to paste"));

        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("https://example.org/x")));
        assertEquals("https://example.org/x", DKCopy.pasteFromClipboard("Nothing to paste"));

        clipboard.clearPrimaryClip();
        assertEquals("", DKCopy.pasteFromClipboard("Nothing to paste"));
        // The toast for the empty paste appears only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Nothing to paste", ShadowToast.getTextOfLatestToast());
    }
}
