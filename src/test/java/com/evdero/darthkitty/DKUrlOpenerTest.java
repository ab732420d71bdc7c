/*
 * Tests DKUrlOpener's static helpers that split deep-link strings. Then, with a ChoicesActivity
 * set up under Robolectric, checks that openUrl starts an ACTION_VIEW intent for the URL. That
 * intent carries FLAG_ACTIVITY_NEW_TASK only while setIsAmazon(true) is in force.
 */
package com.evdero.darthkitty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.evdero.choices.ChoicesActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DKUrlOpenerTest {
    @Test
    public void splitsUrlsAndOpensThem() {
        // The expected action is the text after "://" up to the first slash or question mark, or
        // up to the end when neither follows.
        assertEquals("book", DKUrlOpener.getUrlAction("pbchoices://book?book_id=12"));
        assertEquals("store", DKUrlOpener.getUrlAction("pbchoices://store/gems?x=1"));
        assertEquals("store", DKUrlOpener.getUrlAction("pbchoices://store"));
        assertEquals("pbchoices", DKUrlOpener.getUrlScheme("pbchoices://book?book_id=12"));
        // A string with no "://" is expected to give the empty string as its scheme, not null.
        assertEquals("", DKUrlOpener.getUrlScheme("book?book_id=12"));
        // Values are expected percent-decoded, so "a%20b" becomes "a b", and a key with no "="
        // maps to the empty string.
        assertEquals(Map.of("book_id", "12", "name", "a b", "flag", ""),
                DKUrlOpener.parseUrlParameters("pbchoices://book?book_id=12&name=a%20b&flag"));
        assertTrue(DKUrlOpener.parseUrlParameters("pbchoices://book").isEmpty());
        // A stray percent sign ends the parsing instead of crashing the deep link.
        assertEquals(Map.of("book_id", "12"), DKUrlOpener.parseUrlParameters("pbchoices://book?book_id=12&off=50%"));

        // The activity is built and set up first so that its shadow records the intents openUrl
        // starts.
        ChoicesActivity activity = Robolectric.buildActivity(ChoicesActivity.class).setup().get();
        DKUrlOpener.openUrl("https://example.org/help");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.org/help"), view.getData());
        // Masking with the flag keeps that one bit, so zero means the default path leaves it
        // unset.
        assertEquals(0, view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        DKUrlOpener.setIsAmazon(true);
        try {
            DKUrlOpener.openUrl("https://example.org/help");
            assertTrue((shadowOf(activity).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        } finally {
            DKUrlOpener.setIsAmazon(false);
        }
    }
}
