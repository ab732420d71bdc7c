/*
 * Runs BrazeHelper's static entry points inside a Robolectric-started ChoicesActivity and checks
 * what reaches the Braze classes. It covers the SDK configuration and log level, the current
 * user's attributes, logged events, purchases and flush requests, and content cards turned into
 * JSON. ShadowBrazeHelper counts the native content-card callback, so the test can see how many
 * updates reach the game. Braze's static lists and counters keep their contents between calls, so
 * the checks read the last entry or compare against a count taken before the call.
 */
package com.evdero.choices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.braze.Braze;
import com.braze.BrazeUser;
import com.braze.models.cards.CaptionedImageCard;
import com.braze.models.cards.Card;
import com.braze.models.cards.ImageOnlyCard;
import com.braze.models.cards.ShortNewsCard;
import com.braze.models.cards.TextAnnouncementCard;
import com.braze.support.BrazeLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrazeHelperTest.ShadowBrazeHelper.class)
public class BrazeHelperTest {
    /**
     * Robolectric routes BrazeHelper's nativeOnContentCardsUpdated here, so each update the helper
     * forwards to the game increments cardsUpdated instead of entering native code.
     */
    @Implements(BrazeHelper.class)
    public static class ShadowBrazeHelper {
        /**
         * Static and never reset by the shadow itself; the test zeroes it just before the step it
         * measures.
         */
        static int cardsUpdated;

        @Implementation
        protected static void nativeOnContentCardsUpdated() {
            cardsUpdated++;
        }
    }

    /**
     * Reads the current user through Braze's callback API. The one-element array lets the lambda
     * hand the user out, and the result is null unless getCurrentUser invokes the callback before
     * it returns.
     */
    private static BrazeUser currentUser() {
        BrazeUser[] user = new BrazeUser[1];
        Braze.getInstance(null).getCurrentUser(u -> user[0] = u);
        return user[0];
    }

    @Test
    public void userAttributesEventsPurchasesFlushAndCardUpdates() throws Exception {
        Robolectric.buildActivity(ChoicesActivity.class).setup();
        // Passing true as the last argument leaves the Braze log level at Log.DEBUG, as the third
        // assertion checks.
        BrazeHelper.brazeInitialize("api-key", "sdk.braze.example", "sender-1", true);
        assertEquals("api-key", Braze.configuration.apiKey);
        assertEquals("sdk.braze.example", Braze.configuration.customEndpoint);
        assertEquals(Log.DEBUG, BrazeLogger.logLevel);

        BrazeHelper.brazeChangeUser("player-9");
        BrazeHelper.brazeSetCustomAttribute("tier", "gold");
        // Two appends to the same key give the list b1, b2 in call order.
        BrazeHelper.brazeAddToCustomAttributeStringArray("books", "b1");
        BrazeHelper.brazeAddToCustomAttributeStringArray("books", "b2");
        // Merging twice into progress keeps both keys: the second call adds c2=5 beside c1=3
        // instead of replacing the object.
        BrazeHelper.brazeMergeNestedCustomAttribute("progress", new HashMap<>(Map.of("c1", 3)));
        BrazeHelper.brazeMergeNestedCustomAttribute("progress", new HashMap<>(Map.of("c2", 5)));
        BrazeUser user = currentUser();
        assertEquals("player-9", user.getUserId());
        assertEquals("gold", user.customAttributes.get("tier"));
        assertEquals(List.of("b1", "b2"), user.customAttributes.get("books"));
        JSONObject merged = (JSONObject) user.customAttributes.get("progress");
        assertEquals(3, merged.getInt("c1"));
        assertEquals(5, merged.getInt("c2"));

        BrazeHelper.brazeLogCustomEvent("chapter_done");
        BrazeHelper.brazeLogPurchase("gems_100", 1.99, "USD", new HashMap<>(Map.of("source", "shop")));
        // The flush count is taken before the request, so the check holds however many flushes
        // earlier steps caused.
        int flushes = Braze.dataFlushRequests.get();
        BrazeHelper.brazeRequestImmediateDataFlush();
        assertEquals("chapter_done", Braze.customEvents.get(Braze.customEvents.size() - 1));
        Braze.LoggedPurchase purchase = Braze.purchases.get(Braze.purchases.size() - 1);
        // The logged purchase has quantity 1, and its properties map keeps source=shop.
        assertEquals("gems_100 USD 1 shop", purchase.productId + " " + purchase.currencyCode + " "
                + purchase.quantity + " " + purchase.properties.properties.get("source"));
        // The price is compared through its string form, so 1.99 must come through as exactly
        // 1.99.
        assertEquals("1.99", purchase.price.toString());
        assertEquals(flushes + 1, Braze.dataFlushRequests.get());

        // Subscribing again replaces the subscriber, so one update reaches the game once.
        BrazeHelper.brazeSubscribeToContentCardUpdates();
        BrazeHelper.brazeSubscribeToContentCardUpdates();
        // Zeroed after both subscriptions, so only the update caused by the refresh is counted.
        ShadowBrazeHelper.cardsUpdated = 0;
        BrazeHelper.brazeRefreshContentCards();
        assertEquals(1, ShadowBrazeHelper.cardsUpdated);
    }

    @Test
    public void contentCardsBecomeJsonByTypeAndClicksAndImpressionsAreLogged() throws Exception {
        Robolectric.buildActivity(ChoicesActivity.class).setup();
        // Braze.contentCards is static, so it is emptied before the five cards are added; their
        // order sets the order of the JSON array.
        Braze.contentCards.clear();
        Braze.contentCards.add(new ImageOnlyCard(new JSONObject("{id:'i', imageUrl:'https://img/i.png'}")));
        Braze.contentCards.add(new CaptionedImageCard(new JSONObject("{id:'c', title:'T', description:'D', imageUrl:'https://img/c.png', expiresAt:99}")));
        Braze.contentCards.add(new ShortNewsCard(new JSONObject("{id:'s', title:'S'}")));
        Braze.contentCards.add(new TextAnnouncementCard(new JSONObject("{id:'t', title:'A', description:'B'}")));
        // A plain Card of no specific subtype comes out with type other.
        Braze.contentCards.add(new Card(new JSONObject("{id:'o', extras:{book:'b7'}}")));

        // The click on c and the impression on t appear as the clicked and viewed flags in the
        // JSON. A click on the unknown id missing raises no exception, and the dismissed card o
        // still appears, hence five entries.
        BrazeHelper.brazeLogContentCardClick("c");
        BrazeHelper.brazeLogContentCardImpression("t");
        BrazeHelper.brazeLogContentCardClick("missing");
        BrazeHelper.brazeDismissContentCard("o");
        JSONArray cards = new JSONArray(BrazeHelper.brazeGetContentCards());

        assertEquals(5, cards.length());
        // Expected mapping: image-only to image_only, captioned image to captioned_image, both
        // short news and text announcement to classic, and the base card to other.
        String[] types = {"image_only", "captioned_image", "classic", "classic", "other"};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], cards.getJSONObject(i).getString("type"));
        }
        assertEquals("https://img/i.png", cards.getJSONObject(0).getString("imageURL"));
        JSONObject captioned = cards.getJSONObject(1);
        assertEquals("T|D|99|true", captioned.getString("title") + "|" + captioned.getString("description")
                + "|" + captioned.getLong("expiresAt") + "|" + captioned.getBoolean("clicked"));
        // The short news card has no image, so no imageURL key is written.
        assertFalse(cards.getJSONObject(2).has("imageURL"));
        assertEquals("A", cards.getJSONObject(3).getString("title"));
        assertTrue(cards.getJSONObject(3).getBoolean("viewed"));
        JSONObject other = cards.getJSONObject(4);
        // The other card has no title in its JSON, so it gets an empty string, while expiresAt is
        // left out entirely.
        assertEquals("", other.getString("title"));
        assertFalse(other.has("expiresAt"));
        assertEquals("b7", other.getJSONObject("extras").getString("book"));
        // extras is written only when a card has some; card i has none.
        assertFalse(cards.getJSONObject(0).has("extras"));
    }
}
