/*
 * Runs the analytics SDK end to end against NxSignalCollector, a local HTTP server whose URL setUp
 * writes into the manifest metadata, with a fixed advertising id. Tests start the SDK through
 * DKNexonMap and then wait by polling: awaitEvents on the collector, awaitRows on the event
 * table's row count, awaitRequests on raw requests and awaitSendDone on the adapter's
 * flushSemaphore. The SDK keeps its state in statics and singletons. tearDown reaches them by
 * reflection through field and setField: it cancels each flush timer, waits out any send, clears
 * the internal queue, deletes the database and nulls every sharedInstance.
 */
package com.lanlevel.nxsignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.evdero.darthkitty.DKNexonMap;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.lanlevel.nxsignal.adapters.NxAdapterSignal;
import com.lanlevel.nxsignal.collector.NxSignalCollector;
import com.lanlevel.nxsignal.config.NxConfigurationManager;
import com.lanlevel.nxsignal.event.NxEventManager;
import com.lanlevel.nxsignal.event.NxSDKGeneratedValues;
import com.lanlevel.nxsignal.logging.NxErrorHandler;
import com.lanlevel.nxsignal.networking.NxHttpService;
import com.lanlevel.nxsignal.networking.NxHttpTask;
import com.lanlevel.nxsignal.networking.NxHttpTaskHandler;
import com.lanlevel.nxsignal.queue.DispatchQueue;
import com.lanlevel.nxsignal.storage.NxDatabase;
import com.lanlevel.nxsignal.storage.NxPersistentStorage;
import com.lanlevel.nxsignal.storage.NxStorage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The analytics SDK against the collector stand-in: started from the game's bridge (DKNexonMap),
 * events stored in map_client.db and sent to api/raw once the signature has come, error reports
 * to api/error, and the rules the sending rests on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NxSignalTest {
    /**
     * Upper bound in milliseconds for each polling loop; the loops sleep 20 ms, so they check at
     * most WAIT / 20 = 500 times.
     */
    private static final long WAIT = 10000;
    private NxSignalCollector collector;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        collector = NxSignalCollector.start();
        Application app = RuntimeEnvironment.getApplication();
        // Writes the collector's URL into the installed package's metadata before any activity or
        // SDK start reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(NxSignal.SERVER_URL_META_DATA, collector.getUrl());
        // A fixed advertising id, which the launch event later carries as platform_device_id.
        AdvertisingIdClient.testInfo = new AdvertisingIdClient.Info("test-aaid", false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        List<?> adapters = (List<?>) field(NxSignal.class, null, "adapters");
        // For each adapter the timer is cancelled first so no new timer flush starts, then the
        // test waits so a send in flight ends before its database is deleted.
        for (Object adapter : adapters) {
            ((Timer) field(NxAdapterSignal.class, adapter, "flushTimer")).cancel();
            awaitSendDone(adapter);
        }
        adapters.clear();
        setField(NxSignal.class, null, "started", false);
        setField(NxSignal.class, null, "globalDefaultValues", new HashMap<String, Object>());
        // This serial queue is looked up by key and shared across tests, so any tasks left on it
        // are dropped.
        DispatchQueue.getQueueWithKey(NxAdapterSignal.INTERNAL_QUEUE_NAME, DispatchQueue.DrainStrategy.SERIAL).clear();
        // Only a database that was set up is deleted; tests that never start the SDK skip this
        // step.
        if (NxDatabase.getInstance().isSetup()) {
            NxDatabase.getInstance().deleteDatabase();
        }
        for (Class<?> c : new Class<?>[] {NxActivityManager.class, NxConfigurationManager.class, NxDatabase.class,
                NxPersistentStorage.class, NxStorage.class, NxSDKGeneratedValues.class, NxEventManager.class,
                NxErrorHandler.class}) {
            // Nulling each sharedInstance makes the next test build fresh singletons instead of
            // reusing this test's state.
            setField(c, null, "sharedInstance", null);
        }
        AdvertisingIdClient.testInfo = null;
        collector.stop();
    }

    @Test
    public void gameStartsTheSdkAndTheLaunchGoesOutSigned() throws Exception {
        DKNexonMap.init(activity);
        DKNexonMap.start();

        // The manifest's environment ("sandbox") has no URL of its own and uses prod's.
        List<JSONObject> events = collector.awaitEvents(1, WAIT);
        JSONObject launch = events.get(0);
        assertEquals("launch", launch.getString("event_name"));
        assertEquals("COLD_START", launch.getString("launch_type"));
        // The event's device id is the SDK-generated UUID, and platform_device_id is the
        // advertising id fixed in setUp.
        assertEquals(NxSDKGeneratedValues.getInstance().getUUID(), launch.getString("nexon_device_id"));
        assertEquals("test-aaid", launch.getString("platform_device_id"));
        JSONObject batch = collector.getBatches().get(0);
        // The batch envelope carries the manifest's values under nxa and nxenv, apart from the
        // events inside it.
        assertEquals("placeholder", batch.getString("nxa"));
        assertEquals("sandbox", batch.getString("nxenv"));
        // Zero rows means the launch event was removed from the local table once its send
        // succeeded.
        awaitRows(0);
    }

    @Test
    public void gameEventsCarryGlobalDefaultsAndGoOutWithTheNextTrigger() throws Exception {
        startFromGame();
        HashMap<String, Object> defaults = new HashMap<>();
        defaults.put("world", "w1");
        // The default "level" is 1 and quest_done sets its own "level" of 5, which the event is
        // expected to keep.
        defaults.put("level", 1);
        DKNexonMap.setGlobalDefaultValues(defaults);
        HashMap<String, Object> quest = new HashMap<>();
        quest.put("quest", "q7");
        quest.put("level", 5);
        DKNexonMap.reportCustomEvent("quest_done", quest);
        // A custom event is only stored, not sent: one row waits in the table.
        assertEquals(1, NxDatabase.getInstance().countEvents());

        // purchase_f triggers a send, so three events arrive: launch, quest_done and this one.
        DKNexonMap.reportCustomEvent("purchase_f", new HashMap<String, Object>());
        List<JSONObject> events = collector.awaitEvents(3, WAIT);
        JSONObject questDone = byName(events, "quest_done");
        assertEquals("q7", questDone.getString("quest"));
        assertEquals(5, questDone.getInt("level"));
        assertEquals("w1", questDone.getString("world"));
        // The trigger goes out named "purchase" and also carries the global defaults.
        assertEquals("w1", byName(events, "purchase").getString("world"));
        awaitRows(0);
    }

    @Test
    public void npsnDeviceIdClientMetadataAndLoggingOptions() throws Exception {
        startFromGame();
        String deviceId = NxSDKGeneratedValues.getInstance().getUUID();
        // The client metadata JSON exposes the same generated device id as the events.
        assertEquals(deviceId, new JSONObject(NxSignal.getJsonClientMetadata()).getString("nexon_device_id"));

        NxSignalOptions logging = new NxSignalOptions();
        logging.setLogLevel("error");
        NxSignal.setOptions(logging);
        // Setting an NPSN makes the SDK send a second launch event, of type LOGIN, that carries
        // it.
        NxSignal.setNPSN("1234");

        // Index 1, because index 0 is the cold-start launch.
        JSONObject login = collector.awaitEvents(2, WAIT).get(1);
        assertEquals("LOGIN", login.getString("launch_type"));
        assertEquals("1234", login.getString("npsn"));
        assertEquals(deviceId, login.getString("nexon_device_id"));
        // setOptions changes logging only: the environment given at start stays.
        assertEquals("sandbox", collector.getBatches().get(1).getString("nxenv"));
    }

    @Test
    public void errorsAreReportedToTheErrorEndpoint() throws Exception {
        startFromGame();
        // An empty event name is an error: it is reported to the error endpoint instead of being
        // stored as an event.
        DKNexonMap.reportCustomEvent("", new HashMap<String, Object>());

        JSONObject error = null;
        // Polls the collector's error list every 20 ms until a matching message appears; on
        // timeout error stays null and the next line fails.
        for (int i = 0; i < WAIT / 20 && error == null; i++) {
            for (JSONObject e : collector.getErrors()) {
                if (e.getString("message").contains("Event name is null or empty")) {
                    error = e;
                }
            }
            Thread.sleep(20);
        }
        // The error report names the environment env, where batches use nxenv.
        assertEquals("placeholder", error.getString("nxa"));
        assertEquals("sandbox", error.getString("env"));
    }

    @Test
    public void sessionRotatesAfterThreeHundredIdleSeconds() throws Exception {
        startFromGame();
        // After 299 idle seconds the session is kept; 301 seconds more goes past 300, so the next
        // event starts a new session.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(299));
        NxSignal.reportCustomEvent("a", new HashMap<String, Object>(), null);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(301));
        NxSignal.reportCustomEvent("b", new HashMap<String, Object>(), null);
        NxSignal.reportCustomEvent("purchase", new HashMap<String, Object>(), null);

        List<JSONObject> events = collector.awaitEvents(4, WAIT);
        double launchSession = byName(events, "launch").getDouble("session_id");
        assertEquals(launchSession, byName(events, "a").getDouble("session_id"), 0);
        JSONObject b = byName(events, "b");
        assertNotEquals(launchSession, b.getDouble("session_id"), 0);
        // A new session's id equals the app_ts of the event that started it.
        assertEquals(b.getDouble("app_ts"), b.getDouble("session_id"), 0);
        // The purchase right after b stays in b's session.
        assertEquals(b.getDouble("session_id"), byName(events, "purchase").getDouble("session_id"), 0);
    }

    @Test
    public void eventsInOneMillisecondGetDistinctTimestamps() throws Exception {
        startFromGame();
        NxSignal.reportCustomEvent("a", new HashMap<String, Object>(), null);
        NxSignal.reportCustomEvent("purchase", new HashMap<String, Object>(), null);

        List<JSONObject> events = collector.awaitEvents(3, WAIT);
        // launch and purchase are expected to get different app_ts values even when reported in
        // the same millisecond.
        assertNotEquals(byName(events, "launch").getDouble("app_ts"), byName(events, "purchase").getDouble("app_ts"), 0);
    }

    @Test
    public void anEmptyLegacyValuesFileDoesNotStopTheStart() throws Exception {
        // Writes an empty JSON object as the legacy values file; the test passes if startFromGame
        // still sees the launch sent and the table emptied.
        java.nio.file.Files.write(new java.io.File(activity.getFilesDir(), "NxStorage.NxSDKGeneratedValuesStorageFile").toPath(), "{}".getBytes());
        startFromGame();
    }

    @Test
    public void batchesGoOnTriggerEventsTwentyRowsAndTheTimer() throws Exception {
        startFromGame();
        // 19 ticks stay below the 20-row threshold, and tick is no trigger, so nothing is sent.
        for (int i = 0; i < 19; i++) {
            NxSignal.reportCustomEvent("tick", new HashMap<String, Object>(), null);
        }
        Thread.sleep(300);
        // Only the launch has reached the collector, while 19 rows wait.
        assertEquals(1, collector.getEvents().size());
        assertEquals(19, NxDatabase.getInstance().countEvents());

        // The twentieth row triggers a send, so 1 + 20 = 21 events arrive.
        NxSignal.reportCustomEvent("tick", new HashMap<String, Object>(), null);
        collector.awaitEvents(21, WAIT);
        awaitRows(0);

        NxSignal.reportCustomEvent("tick", new HashMap<String, Object>(), null);
        // FlushType is a nested enum, loaded by name and passed to the private flush by
        // reflection, which fires a timer flush without waiting for the timer.
        Object adapter = ((List<?>) field(NxSignal.class, null, "adapters")).get(0);
        Class<?> flushType = Class.forName(NxAdapterSignal.class.getName() + "$FlushType", true, NxAdapterSignal.class.getClassLoader());
        Method flush = NxAdapterSignal.class.getDeclaredMethod("flush", flushType);
        flush.setAccessible(true);
        flush.invoke(adapter, enumValue(flushType, "TIMER"));
        collector.awaitEvents(22, WAIT);
        awaitRows(0);
        // Waits until the timer send gives back its permit so the next trigger is not held.
        awaitSendDone(adapter);

        NxSignal.reportCustomEvent("purchase_f", new HashMap<String, Object>(), null);
        // purchase_f goes out named "purchase" as the 23rd event, at index 22.
        assertEquals("purchase", collector.awaitEvents(23, WAIT).get(22).getString("event_name"));
    }

    @Test
    public void storageCapDropsTheOldestFifthAndFiveHundredsKeepRows() throws Exception {
        startFromGame();
        Object adapter = ((List<?>) field(NxSignal.class, null, "adapters")).get(0);
        awaitSendDone(adapter);
        // From here on the raw endpoint answers 503.
        collector.rawStatus = 503;
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                activity.getDatabasePath("map_client.db").getPath(), null, 0);
        // A recursive CTE inserts 10240 filler rows straight into the event table, outside the
        // SDK, to reach the cap with one more event.
        db.execSQL("WITH RECURSIVE n(x) AS (SELECT 1 UNION ALL SELECT x + 1 FROM n WHERE x < 10240) "
                + "INSERT INTO event (event_body, event_type, priority) SELECT '{}', 'filler', 1 FROM n");
        db.close();

        // 10241 rows are over the limit of 10240: 2048 go; the 503 answer keeps the sent batch.
        NxSignal.reportCustomEvent("tick", new HashMap<String, Object>(), null);
        // Two raw requests: the launch, then this batch, which got the 503.
        awaitRequests(2);
        awaitSendDone(adapter);
        // 10241 - 2048 = 8193 rows remain; 2048 is one fifth of 10240.
        assertEquals(10241 - 2048, NxDatabase.getInstance().countEvents());
        // Only the launch counts among the collector's events; the batch that got 503 is not
        // there.
        assertEquals(1, collector.getEvents().size());
    }

    @Test
    public void fourHundredsDropTheBatchAndAFailedConnectionKeepsItReleasingOnce() throws Exception {
        startFromGame();
        Object adapter = ((List<?>) field(NxSignal.class, null, "adapters")).get(0);
        awaitSendDone(adapter);
        // With 400 the batch is dropped: the row count reaches zero even though the server refused
        // it.
        collector.rawStatus = 400;
        NxSignal.reportCustomEvent("purchase", new HashMap<String, Object>(), null);
        awaitRequests(2);
        awaitRows(0);
        awaitSendDone(adapter);

        // With the server stopped, the connection fails and the one new row stays for a later
        // send.
        collector.stop();
        NxSignal.reportCustomEvent("purchase", new HashMap<String, Object>(), null);
        Semaphore semaphore = (Semaphore) field(NxAdapterSignal.class, adapter, "flushSemaphore");
        awaitSendDone(adapter);
        Thread.sleep(300);
        assertEquals(1, NxDatabase.getInstance().countEvents());
        // One failure callback gives the single permit back once.
        assertEquals(1, semaphore.availablePermits());
        // The collector still holds only the launch.
        assertEquals(1, collector.getEvents().size());
    }

    @Test
    public void progressIsZeroUntilATaskHasAFileToMeasure() throws Exception {
        // A GET with a handler that does nothing, used only to read the task's progress.
        NxHttpTask request = NxHttpService.getInstance().sendGet(collector.getUrl() + "/progress", null,
                new NxHttpTaskHandler() {
                    public void handleSuccessfulHttpTaskCallback(NxHttpTask task) {}
                    public void handleFailedHttpTaskCallback(NxHttpTask task) {}
                }, null);
        // Two simulated seconds pass, and the progress is still 0.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertEquals(0f, request.getPercentStatus(), 0f);
        NxStorage storage = NxStorage.getInstance();
        DispatchQueue queue = DispatchQueue.getQueueWithKey("io.Nexon.Storage.Queue", DispatchQueue.DrainStrategy.SERIAL);
        // Pausing the storage queue keeps loadFromFile's task from running, so its progress is
        // read before there is any file.
        queue.setPauseState(true);
        assertEquals(0f, storage.loadFromFile("events", null, null).getPercentStatus(), 0f);
        // Clearing the queue before unpausing it drops the load so it never runs.
        queue.clear();
        queue.setPauseState(false);
    }

    @Test
    public void aNoneQueueRunsWhatIsAddedToIt() throws Exception {
        // A NONE-strategy queue, once unpaused, runs both tasks, so the latch reaches zero.
        DispatchQueue queue = DispatchQueue.getQueueWithKey("test.none", DispatchQueue.DrainStrategy.NONE);
        queue.setPauseState(false);
        CountDownLatch ran = new CountDownLatch(2);
        queue.add(ran::countDown);
        queue.add(ran::countDown);
        assertTrue(ran.await(WAIT, TimeUnit.MILLISECONDS));
    }

    /**
     * Starts the SDK as the game does and waits until the launch is sent and its row removed, so
     * each test begins with an empty table and one event at the collector.
     */
    private void startFromGame() throws Exception {
        DKNexonMap.init(activity);
        DKNexonMap.start();
        collector.awaitEvents(1, WAIT);
        awaitRows(0);
    }

    /**
     * Returns the first event with that name, and fails the test with the whole list when there is
     * none.
     */
    private static JSONObject byName(List<JSONObject> events, String name) throws Exception {
        for (JSONObject e : events) {
            if (name.equals(e.getString("event_name"))) {
                return e;
            }
        }
        throw new AssertionError("no event " + name + " in " + events);
    }

    /**
     * Polls countEvents every 20 ms for up to WAIT, then asserts, so a timeout fails showing the
     * actual count.
     */
    private static void awaitRows(int rows) throws Exception {
        for (int i = 0; i < WAIT / 20 && NxDatabase.getInstance().countEvents() != rows; i++) {
            Thread.sleep(20);
        }
        assertEquals(rows, NxDatabase.getInstance().countEvents());
    }

    /**
     * Same polling as awaitRows, but on the number of requests to the raw endpoint.
     */
    private void awaitRequests(int requests) throws Exception {
        for (int i = 0; i < WAIT / 20 && collector.getRawRequests() < requests; i++) {
            Thread.sleep(20);
        }
        assertEquals(requests, collector.getRawRequests());
    }

    /** Waits until no batch is in flight. */
    private static void awaitSendDone(Object adapter) throws Exception {
        // Zero available permits means a batch holds the single permit; a count above zero means
        // it has been released.
        Semaphore semaphore = (Semaphore) field(NxAdapterSignal.class, adapter, "flushSemaphore");
        for (int i = 0; i < WAIT / 20 && semaphore.availablePermits() == 0; i++) {
            Thread.sleep(20);
        }
        assertTrue(semaphore.availablePermits() > 0);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> type, String name) {
        return Enum.valueOf((Class) type, name);
    }

    /**
     * Reads a declared field, private ones included; a null target reads a static field.
     */
    private static Object field(Class<?> c, Object target, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * Writes a declared field the same way; a null target sets a static field.
     */
    private static void setField(Class<?> c, Object target, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
