/*
 * These tests cover the offer wall as the game sees it. They check parsing of the pipe-separated
 * init string and storage of GDPR consent in the SDK's preferences. They also check the launch
 * intent and its URL, and opening the wall for a result with state and actions reported back
 * through a recording shadow. A final test covers the URL builder's signing. startTheActivity
 * resets the static offer-wall instance, the SDK singleton and the credentials, so each test
 * begins with an uninitialised wall.
 */
package com.evdero.choices.OfferWall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evdero.choices.ChoicesActivity;
import com.fyber.Fyber;
import com.fyber.ads.ofw.OfferWallActivity;
import com.fyber.offerwall.Credentials;
import com.fyber.offerwall.UrlBuilder;
import com.fyber.offerwall.UrlSigner;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OfferWallTest.ShadowOfferWall.class)
public class OfferWallTest {
    /** Records the offer-wall states and actions handed to the game. */
    @Implements(OfferWall.class)
    public static class ShadowOfferWall {
        /**
         * Shared by all tests, so startTheActivity empties it.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        public static void AppNativeOnOfferWallActionWithInt(int action) {
            calls.add("action:" + action);
        }

        @Implementation
        public static void AppNativeOnOfferWallStateChangeWithInt(int state) {
            calls.add("state:" + state);
        }
    }

    private ChoicesActivity activity;

    @Before
    public void startTheActivity() {
        activity = Robolectric.buildActivity(ChoicesActivity.class).setup().get();
        // Reset after the activity is built, so no instance left from before carries into the
        // test.
        OfferWall.g_instance = null;
        Fyber.instance = null;
        Fyber.getConfigs().credentials = Credentials.EMPTY;
        ShadowOfferWall.calls.clear();
    }

    private int storedConsent() {
        // Returns -1 when no consent was written, which keeps "not stored" apart from 0 and 1.
        return activity.getSharedPreferences("FyberPreferences", Context.MODE_PRIVATE).getInt("gdpr_privacy_consent", -1);
    }

    @Test
    public void gameInitialisesOpensAndClosesTheOfferWall() {
        // FALSE in the third field means no opt-out; the checks below see consent 1 stored and
        // state 2 reported exactly once.
        OfferWall.initOfferWallAsync("DIGITAL_TURBINE|player-1|FALSE");
        assertEquals(List.of("state:2"), ShadowOfferWall.calls);
        assertEquals(1, storedConsent());
        Intent intent = OfferWall.g_instance.offerWallIntent;
        assertEquals(OfferWallActivity.class.getName(), intent.getComponent().getClassName());
        // The extra is read back as a serializable Boolean, so it is compared with Boolean.TRUE.
        assertEquals(Boolean.TRUE, intent.getSerializableExtra("EXTRA_SHOULD_CLOSE_ON_REDIRECT_KEY"));
        Uri url = Uri.parse(intent.getStringExtra("EXTRA_URL"));
        assertEquals("offer.fyber.com", url.getHost());
        assertEquals("player-1", url.getQueryParameter("uid"));
        assertEquals("android", url.getQueryParameter("platform"));
        // Its value is not fixed, so only its presence is checked.
        assertFalse(url.getQueryParameter("request_id").isEmpty());

        OfferWall.openOfferWallAsync();
        ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
        // The wall comes back to the activity under OFFER_WALL_HANDLE. A canceled result with no
        // data is enough to add the two actions after the init state.
        assertEquals(OfferWall.OFFER_WALL_HANDLE, shown.requestCode);
        assertEquals(intent.getStringExtra("EXTRA_URL"), shown.intent.getStringExtra("EXTRA_URL"));
        shadowOf(activity).receiveResult(shown.intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("state:2", "action:11", "action:12"), ShadowOfferWall.calls);
    }

    @Test
    public void paramsAreParsedAndOnlyTrueOptsOutOfGdpr() throws ParseException {
        // Only the exact upper-case TRUE opts out; lower-case "true" parses but gives false.
        assertTrue(new OfferWallParams("DIGITAL_TURBINE|p|TRUE").getDidOptOutOfGDPR());
        assertFalse(new OfferWallParams("DIGITAL_TURBINE|p|true").getDidOptOutOfGDPR());
        // An empty third field and an unknown vendor token both throw ParseException.
        assertThrows(ParseException.class, () -> new OfferWallParams("DIGITAL_TURBINE|p|"));
        assertThrows(ParseException.class, () -> new OfferWallParams("OTHER_VENDOR|p|TRUE"));

        OfferWall.initOfferWallAsync("OTHER_VENDOR|p|TRUE");
        // A failed parse leaves no instance behind.
        assertNull(OfferWall.g_instance);
        OfferWall.initOfferWallAsync("DIGITAL_TURBINE|p|TRUE");
        // Opting out stores consent 0, against the 1 stored for FALSE.
        assertEquals(0, storedConsent());
    }

    @Test
    public void urlIsSignedOverItsSortedParameters() {
        // Pins sign to a fixed digest for a fixed input, so the checks below can build expected
        // signatures with sign itself.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", UrlSigner.sign("abc"));

        UrlBuilder builder = new UrlBuilder("https://offer.fyber.com/mobile", new Credentials("app-7", "user-1", "secret"));
        // The extra appid is overridden by the credentials' app id, and the value with a space
        // checks that encoding round-trips.
        builder.extraParams = new HashMap<>(Map.of("appid", "other", "pub0", "level 3"));
        builder.requestId = "req-1";
        builder.signed = true;
        Uri url = Uri.parse(builder.buildUrl());
        assertEquals("app-7", url.getQueryParameter("appid"));
        assertEquals("level 3", url.getQueryParameter("pub0"));
        assertEquals("req-1", url.getQueryParameter("request_id"));
        StringBuilder signed = new StringBuilder();
        TreeSet<String> names = new TreeSet<>(url.getQueryParameterNames());
        names.remove("signature");
        for (String name : names) {
            // Rebuilds the signed text: names in sorted order, each as name=value& with the
            // decoded value, then the secret. For example
            // "appid=app-7&...&request_id=req-1&secret".
            signed.append(name).append('=').append(url.getQueryParameter(name)).append('&');
        }
        assertEquals(UrlSigner.sign(signed + "secret"), url.getQueryParameter("signature"));

        // Without a secret key the URL goes out unsigned.
        builder = new UrlBuilder("https://offer.fyber.com/mobile", new Credentials("app-7", "user-1", null));
        builder.signed = true;
        // Setting signed alone adds no signature when the secret key is null.
        assertNull(Uri.parse(builder.buildUrl()).getQueryParameter("signature"));
    }
}
