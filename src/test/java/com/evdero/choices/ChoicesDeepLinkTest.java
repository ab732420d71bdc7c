/*
 * Drives ChoicesActivity's deep-link handling and reads the NotifyDeepLink calls that GameNatives
 * recorded. Each entry holds the link kind followed by two key slots and two value slots. The
 * first test covers the wait for GameNatives.readyForDeepLinks and the retry budget. The second
 * shows which query field wins for each link form and which links are dropped. GameNatives.reset
 * runs before each scenario so earlier calls do not mix in.
 */
package com.evdero.choices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameNatives.App.class)
public class ChoicesDeepLinkTest {
    private static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Moves the main looper's clock forward, so delayed retry tasks posted by the activity run.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void launchLinkWaitsUntilTheGameIsReady() {
        GameNatives.reset();
        Robolectric.buildActivity(ChoicesActivity.class, link("pbchoices://book?book_id=7&iap_product=gems")).setup();
        // A full second passes with the game not ready, and nothing is delivered yet.
        idle(1000);
        assertTrue(GameNatives.of("NotifyDeepLink").isEmpty());
        GameNatives.readyForDeepLinks = true;
        // Once the game is ready, the next retry within a second delivers the link; for a book
        // link only book_id is reported, not iap_product.
        idle(1000);
        assertEquals(List.of("NotifyDeepLink book [book_id, null] [7, null]"), GameNatives.of("NotifyDeepLink"));
        // Twenty more seconds bring no repeat, so a delivered link stops retrying.
        idle(20_000);
        assertEquals(1, GameNatives.of("NotifyDeepLink").size());

        // With no retries left the link is dropped even when the game turns ready.
        GameNatives.reset();
        // A retry count of 1 leaves no attempt after the first one, which runs before
        // readyForDeepLinks is set.
        ChoicesActivity.g_activity.handleAppLinksWithRetry(1, link("pbchoices://book?book_id=8"));
        GameNatives.readyForDeepLinks = true;
        idle(5000);
        assertTrue(GameNatives.of("NotifyDeepLink").isEmpty());
    }

    @Test
    public void fieldPriorityAndLinkForms() {
        ChoicesActivity activity = Robolectric.buildActivity(ChoicesActivity.class).setup().get();
        GameNatives.reset();
        GameNatives.readyForDeepLinks = true;
        activity.handleAppLinksWithRetry(15, link("pbchoices://store?mailbox_reward=m1&iap_product=gems&start_purchase_flow=false"));
        activity.handleAppLinksWithRetry(15, link("https://links.example/mail/box?mailbox_reward=r1"));
        activity.handleAppLinksWithRetry(15, link("pbchoices://book?chapter=2"));
        activity.viewLegacyDeepLink("PBCHOICES://store?iap_product=gems", false);
        activity.viewLegacyDeepLink("other://book?book_id=9", false);
        activity.viewLegacyDeepLink("pbchoices://book?book_id=&mailbox_reward=m2", true);
        // idle(0) runs tasks already posted without moving the clock, so only immediate deliveries
        // are counted.
        idle(0);
        assertEquals(List.of(
                "NotifyDeepLink store [iap_product, start_purchase_flow] [gems, false]",
                "NotifyDeepLink mailbox [mailbox_reward, null] [r1, null]",
                "NotifyDeepLink store [iap_product, start_purchase_flow] [gems, true]",
                "NotifyDeepLink book [mailbox_reward, null] [m2, null]"), GameNatives.of("NotifyDeepLink"));

        // A link that arrives while the game runs.
        GameNatives.reset();
        GameNatives.readyForDeepLinks = true;
        // newIntent hands the link to an already running activity, which reports it the same way
        // as a launch link.
        Robolectric.buildActivity(ChoicesActivity.class).setup().newIntent(link("pbchoices://book?book_id=3"));
        idle(0);
        assertEquals(List.of("NotifyDeepLink book [book_id, null] [3, null]"), GameNatives.of("NotifyDeepLink"));
    }
}
