/*
 * Runs the bridge's analytics calls end to end under Robolectric and checks what a local collector
 * receives. setUp writes the collector's URL and a service key into the app's own meta-data and
 * binds the bridge to an activity. Each test then starts the SDK through npaInstance and reads
 * back the JSON events the collector got, waiting both on the collector and on the SDK's database
 * draining. tearDown stops every flush, waits for any running one to finish, and clears the SDK's
 * singletons and static flags so the next test starts a fresh SDK.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.lanlevel.nxsignal.NxActivityManager;
import com.lanlevel.nxsignal.NxSignal;
import com.lanlevel.nxsignal.adapters.NxAdapterSignal;
import com.lanlevel.nxsignal.collector.NxSignalCollector;
import com.lanlevel.nxsignal.config.NxConfigurationManager;
import com.lanlevel.nxsignal.event.NxEventManager;
import com.lanlevel.nxsignal.event.NxSDKGeneratedValues;
import com.lanlevel.nxsignal.logging.NxErrorHandler;
import com.lanlevel.nxsignal.queue.DispatchQueue;
import com.lanlevel.nxsignal.storage.NxDatabase;
import com.lanlevel.nxsignal.storage.NxPersistentStorage;
import com.lanlevel.nxsignal.storage.NxStorage;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Semaphore;

import kr.co.callalin.npaccount.stats.NPMapWrapper;
import kr.co.callalin.toy.android.ui.Screens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The game's analytics calls on the bridge go through NPAccount and NPMapWrapper to the analytics
 * SDK, which the account SDK starts with its own meta-data, and reach the collector stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.Natives.class)
public class NPABridgeAnalyticsTest {
    /**
     * Upper bound in milliseconds for each wait; the polling loops sleep 20 ms, so WAIT / 20
     * allows 500 polls.
     */
    private static final long WAIT = 10000;
    private NxSignalCollector collector;
    private Bundle metaData;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Drops any SDK left over from an earlier test before the bridge is bound again below.
        Screens.forgetSdk();
        collector = NxSignalCollector.start();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // This is the installed package's own mutable bundle, so values put here are what the SDK
        // reads as its manifest meta-data; they must be set before the SDK starts.
        metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).applicationInfo.metaData;
        // Points the SDK's event uploads at the local collector.
        metaData.putString(NxSignal.SERVER_URL_META_DATA, collector.getUrl());
        // The manifest's placeholder key has no game part; a key of the documented form "service.x.game".
        metaData.putString("com.callalin.platform.ServiceKey", "svc.x.game");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // MAP is not started here: mapOffOrRejectedInputSendsNothing sets MapEnable after setUp
        // and the flag still takes effect at npaInstance.
        NPAForCocos2dx.getInstance(activity);
    }

    @After
    public void tearDown() throws Exception {
        List<?> adapters = (List<?>) Screens.get(NxSignal.class, null, "adapters");
        // Each adapter's timer is cancelled first so no new flush begins; then, for up to WAIT ms,
        // the loop waits while the flush semaphore has no free permit, so a flush still sending is
        // not cut off by the database delete below.
        for (Object adapter : adapters) {
            ((Timer) Screens.get(NxAdapterSignal.class, adapter, "flushTimer")).cancel();
            Semaphore semaphore = (Semaphore) Screens.get(NxAdapterSignal.class, adapter, "flushSemaphore");
            for (int i = 0; i < WAIT / 20 && semaphore.availablePermits() == 0; i++) {
                Thread.sleep(20);
            }
        }
        // Emptying the adapter list and the started flag lets the next test's npaInstance start
        // the analytics SDK anew instead of reusing this one.
        adapters.clear();
        Screens.set(NxSignal.class, "started", false);
        Screens.set(NxSignal.class, "globalDefaultValues", new HashMap<String, Object>());
        // Queued work is cleared so a task from this test cannot run against the next test's
        // collector.
        DispatchQueue.getQueueWithKey(NxAdapterSignal.INTERNAL_QUEUE_NAME, DispatchQueue.DrainStrategy.SERIAL).clear();
        if (NxDatabase.getInstance().isSetup()) {
            NxDatabase.getInstance().deleteDatabase();
        }
        for (Class<?> c : new Class<?>[] {NxActivityManager.class, NxConfigurationManager.class, NxDatabase.class,
                NxPersistentStorage.class, NxStorage.class, NxSDKGeneratedValues.class, NxEventManager.class,
                NxErrorHandler.class}) {
            // With each singleton nulled, getInstance builds a new one in the next test, free of
            // this test's options, storage and generated values.
            Screens.set(c, "sharedInstance", null);
        }
        Screens.set(NPMapWrapper.class, "enable", false);
        Screens.forgetSdk();
        // Stopped last, once the flushes above have finished sending to it.
        collector.stop();
    }

    /** The SDK starts MAP when the game first uses it; its launch has gone out. */
    private JSONObject startSdk() throws Exception {
        // The first use of the bridge's instance starts the SDK, which sends a launch event.
        NPAForCocos2dx.npaInstance();
        JSONObject launch = collector.awaitEvents(1, WAIT).get(0);
        // Waits until the database holds no events, meaning the launch batch went out, so events
        // reported next are not mixed into it; gives up after WAIT ms.
        for (int i = 0; i < WAIT / 20 && NxDatabase.getInstance().countEvents() != 0; i++) {
            Thread.sleep(20);
        }
        return launch;
    }

    /**
     * Returns the first event whose event_name matches; the failure message lists every event
     * received, which shows what arrived instead.
     */
    private static JSONObject byName(List<JSONObject> events, String name) throws Exception {
        for (JSONObject e : events) {
            if (name.equals(e.getString("event_name"))) {
                return e;
            }
        }
        throw new AssertionError("no event " + name + " in " + events);
    }

    @Test
    public void theAccountSdkStartsMapAndTheGamesEventsReachTheCollector() throws Exception {
        JSONObject launch = startSdk();
        assertEquals("launch", launch.getString("event_name"));
        // The key "svc.x.game" yields service id "svc" on the event and game part "game" on the
        // batch, not on each event.
        assertEquals("svc", launch.getString("toy_service_id"));
        assertEquals("game", collector.getBatches().get(0).getString("nxa"));

        NPAForCocos2dx.sendEvent("menu", "open", "shop", "3");
        NPAForCocos2dx.sendScreen("shop");
        NPAForCocos2dx.sendEcommerceTransaction("o1", "store", 9.99, 0.5, 0, "USD");
        NPAForCocos2dx.sendEcommerceItem("o1", "sku-1", "Gems", "iap", 9.99, 2, "USD");
        NPAForCocos2dx.startSession();
        NPAForCocos2dx.endSession();
        NPAForCocos2dx.reportMapCustomEvent("quest_done", "{\"quest\":\"q7\"}");
        // The revenue event is a purchase, which sends what is stored.
        NPAForCocos2dx.reportMapRevenueEvent("sku-1", "$9.99", "en_US", "r-1", "google", "card", "{\"bundle\":2}");

        // Counts are cumulative over everything received: the launch plus the eight events from
        // the calls above make nine.
        List<JSONObject> events = collector.awaitEvents(9, WAIT);
        assertEquals("open", byName(events, "event").getString("action"));
        assertEquals("shop", byName(events, "screen").getString("screen_name"));
        assertEquals(9.99, byName(events, "transaction").getDouble("revenue"), 0);
        assertEquals(2, byName(events, "item").getInt("quantity"));
        byName(events, "session_start");
        byName(events, "session_end");
        // The custom event's JSON fields appear as top-level fields of the sent event.
        assertEquals("q7", byName(events, "quest_done").getString("quest"));
        JSONObject purchase = byName(events, "purchase");
        assertEquals("sku-1", purchase.getString("iap_sku"));
        assertEquals("r-1", purchase.getString("receipt_id"));
        // The revenue call's extra JSON, {"bundle":2}, is merged into the purchase next to iap_sku
        // and receipt_id.
        assertEquals(2, purchase.getInt("bundle"));
    }

    @Test
    public void logoutReportsNoLogin() throws Exception {
        startSdk();
        NPAForCocos2dx.logout("logout");
        // Reading the logout's answer makes sure the logout has finished before the next event is
        // reported.
        Screens.json("logout");
        NPAForCocos2dx.reportMapCustomEvent("purchase", "{}");
        byName(collector.awaitEvents(2, WAIT), "purchase");
        List<JSONObject> events = collector.getEvents();
        // Only the launch and the purchase arrived, and the purchase carries no npsn field after
        // the logout.
        assertEquals(events.toString(), 2, events.size());
        assertFalse(events.get(1).has("npsn"));
    }

    @Test
    public void defaultFieldsDeviceIdMetadataAndLoggingOptionsFromTheGame() throws Exception {
        startSdk();
        NPAForCocos2dx.setMapFieldDefaultValues("{\"world\":\"w1\"}");
        // Default field values go in as a JSON string and come back as one.
        assertEquals("w1", new JSONObject(NPAForCocos2dx.getMapFieldDefaultValues()).getString("world"));
        String deviceId = NPAForCocos2dx.getMapNexonDeviceId();
        assertEquals(NxSDKGeneratedValues.getInstance().getUUID(), deviceId);
        // The device id is the SDK's generated UUID, and the client metadata carries the same
        // value as nexon_device_id.
        assertEquals(deviceId, new JSONObject(NPAForCocos2dx.getMapJsonClientMetadata()).getString("nexon_device_id"));

        // From the checks below: 0 turns console logging off and "error" sets the log level.
        NPAForCocos2dx.setMapOptions(0, "error");
        assertEquals("error", NxActivityManager.getInstance().getOptions().getLogLevel());
        assertFalse(NxActivityManager.getInstance().getOptions().isOutputLoggingToConsole());

        NPAForCocos2dx.reportMapCustomEvent("purchase", "{}");
        // Default values set earlier are added to a later event, so the purchase carries world w1.
        assertEquals("w1", byName(collector.awaitEvents(2, WAIT), "purchase").getString("world"));
    }

    @Test
    public void mapOffOrRejectedInputSendsNothing() throws Exception {
        // MapEnable false in the meta-data: the SDK starts without MAP.
        metaData.putBoolean("com.callalin.platform.MapEnable", false);
        NPAForCocos2dx.npaInstance();
        NPAForCocos2dx.setMapFieldDefaultValues("{\"world\":\"w1\"}");
        NPAForCocos2dx.reportMapRevenueEvent("sku-1", "$9.99", "en_US", "r-1", "google", "card", "{}");
        // With MAP off the calls are dropped: defaults read back as "{}", the device id as an
        // empty string, and no adapter was registered.
        assertEquals("{}", NPAForCocos2dx.getMapFieldDefaultValues());
        assertEquals("", NPAForCocos2dx.getMapNexonDeviceId());
        assertTrue(((List<?>) Screens.get(NxSignal.class, null, "adapters")).isEmpty());

        // MAP on: malformed values or a missing revenue field send no event; the next purchase goes alone.
        Screens.forgetSdk();
        metaData.putBoolean("com.callalin.platform.MapEnable", true);
        NPAForCocos2dx.getInstance(activity);
        startSdk();
        // Malformed JSON: no event is sent for it.
        NPAForCocos2dx.reportMapCustomEvent("quest_done", "{not json");
        // A null receipt id is the missing revenue field; this purchase is not sent.
        NPAForCocos2dx.reportMapRevenueEvent("sku-1", "$9.99", "en_US", null, "google", "card", "{}");
        NPAForCocos2dx.reportMapRevenueEvent("sku-2", "$1.99", "en_US", "r-2", "google", "card", "{}");
        List<JSONObject> events = collector.awaitEvents(2, WAIT);
        // awaitEvents returns once the launch and the sku-2 purchase are in; the extra 200 ms
        // gives a late event time to arrive, so a count of 2 shows the two rejected calls sent
        // nothing.
        Thread.sleep(200);
        assertEquals(2, collector.getEvents().size());
        assertEquals("sku-2", byName(events, "purchase").getString("iap_sku"));
    }
}
