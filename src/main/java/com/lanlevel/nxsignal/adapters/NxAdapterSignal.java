/*
 * Buffers analytics events in a local database and uploads them in batches over HTTP, stamping
 * each event with a signature fetched from a second endpoint. start reads the adapter settings,
 * moves events from a legacy JSON file into the database, starts a repeating flush timer and
 * queues the signature request. Each sendEvent stores the event, then decides whether a flush is
 * due. Batch sends run on a serial internal queue, and a one-permit semaphore keeps at most one
 * batch in flight until an HTTP callback deletes or keeps its rows.
 */
package com.lanlevel.nxsignal.adapters;

import com.lanlevel.nxsignal.NxActivityManager;
import com.lanlevel.nxsignal.config.NxAdapterConfiguration;
import com.lanlevel.nxsignal.config.NxAnalyticsConfiguration;
import com.lanlevel.nxsignal.config.NxConfiguration;
import com.lanlevel.nxsignal.config.NxConfigurationManager;
import com.lanlevel.nxsignal.event.NxEvent;
import com.lanlevel.nxsignal.event.NxPlatformDeviceIdInfo;
import com.lanlevel.nxsignal.event.NxSDKGeneratedValues;
import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.networking.NxHttpService;
import com.lanlevel.nxsignal.networking.NxHttpTask;
import com.lanlevel.nxsignal.networking.NxHttpTaskHandler;
import com.lanlevel.nxsignal.queue.DispatchQueue;
import com.lanlevel.nxsignal.storage.NxDatabase;
import com.lanlevel.nxsignal.storage.NxDatabaseRow;
import com.lanlevel.nxsignal.storage.NxStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the handler for both of its HTTP requests and tells their callbacks apart by comparing
 * the task URL with the two endpoint URLs.
 */
public class NxAdapterSignal extends NxAdapter implements NxHttpTaskHandler {
    private static String TAG = "NxAdapterSignal";
    private static String ADAPTER_SIGNAL_NAME = "nxsignal";
    /**
     * Multiplied by 1000 when scheduling, so a retried signature request waits 15000 ms.
     */
    private static final int SIGNATURE_REQUEST_COOLDOWN_SECS = 15;
    private static final String API_PATH_URL = "api/raw";
    private static final String SIGNATURE_PATH_URL = "api/create_sig";
    /**
     * Holds a single fair permit. sendEventsAsync takes it, and the events callbacks or the
     * empty-batch path give it back, so one batch is sent at a time.
     */
    private final Semaphore flushSemaphore = new Semaphore(1, true);
    public static final String INTERNAL_QUEUE_NAME = "io.Nexon.NxAdapterSignal.queue";
    private static final String KEY_INFLIGHT = "inflight";
    private static final String KEY_QUEUE = "queue";
    private static final String NX_EVENTS_STORAGE_FILE = "NxEvents.json";
    private static final String NX_PAYLOAD_VERSION = "2.0.0";
    /**
     * Written from the HTTP callback and read from the timer thread and the internal queue.
     * volatile makes a newly received value visible to those threads.
     */
    private volatile String signature = null;
    private Timer flushTimer;
    /**
     * Holds milliseconds once start has run, because start replaces this default with the
     * configured seconds times 1000; a configured 30 becomes 30000.
     */
    private long timeTillBatchSendingToServer = 60;
    private DispatchQueue internalQueue;
    private int maxEventsPerBatchSend;
    private int eventStorageLimit;
    /**
     * Compared with the database count after the new event is stored. With a threshold of 10 and 9
     * rows already stored, the tenth event triggers a flush.
     */
    private int numberOfEventsInQueueFlushThreshold;
    private int sendCooldown;
    private NxConfiguration configuration;
    private NxAnalyticsConfiguration analyticsConfiguration;
    private NxAdapterConfiguration adapterConfiguration;

    /**
     * Reason a flush was requested. SIGNATURE and TIMER always queue a send, while EVENT depends
     * on the event type and the stored count.
     */
    enum FlushType {
        EVENT,
        TIMER,
        SIGNATURE,
    }

    public NxAdapterSignal() {
        super();
        setAdapterIdentifier(ADAPTER_SIGNAL_NAME);
    }

    @Override
    public void start() {
        // started is set only at the end of the ready path, so a call made while configuration is
        // not ready can be repeated later.
        if (!started) {
            if (NxConfigurationManager.getInstance().isReady()) {
                this.configuration = NxConfigurationManager.getInstance().getConfiguration();
                this.analyticsConfiguration = this.configuration.getAnalyticsConfiguration();
                this.adapterConfiguration = this.configuration.getAdapterConfiguration(getAdapterIdentifier());
                this.maxEventsPerBatchSend = this.adapterConfiguration.getMaxEventsPerBatchSend();
                this.eventStorageLimit = this.adapterConfiguration.getEventStorageLimit();
                this.numberOfEventsInQueueFlushThreshold = this.adapterConfiguration.getNumberOfEventsInQueueFlushThreshold();
                this.sendCooldown = this.adapterConfiguration.getSendCooldown();
                // The long literal makes the product long, so a large number of seconds cannot
                // overflow int arithmetic.
                this.timeTillBatchSendingToServer = this.adapterConfiguration.getTimeTillBatchSendingToServer() * 1000L;
                this.internalQueue = DispatchQueue.getQueueWithKey(INTERNAL_QUEUE_NAME, DispatchQueue.DrainStrategy.SERIAL);
                this.internalQueue.setPauseState(false);

                // Migrate events left in the legacy storage file
                recoverStorage();

                flushTimer = new Timer();
                // With delay 0 the first run happens at once but stops at the signature check. The
                // period must be positive, or java.util.Timer throws IllegalArgumentException.
                flushTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        NxLogger.verbose(TAG, "[TimerTask.run] Timer elapsed, queueing flush event batch.");
                        flush(FlushType.TIMER);
                    }
                }, 0, this.timeTillBatchSendingToServer);

                // Queuing the signature request on the serial queue keeps it in order with batch
                // sends already waiting there.
                this.internalQueue.add(new Runnable() {
                    @Override
                    public void run() {
                        sendSignatureRequest();
                    }
                });

                started = true;
            } else {
                NxLogger.error(TAG, "[start] Cannot find adapter configuration and/or data. Cannot start adapter %s...", this.getAdapterIdentifier());
            }
        } else {
            NxLogger.warn(TAG, "[start] Adapter %s is already running...", this.getAdapterIdentifier());
        }
    }

    @Override
    public boolean isRunning() {
        // Returns false until start has loaded configuration. After that it also requires the
        // adapter to be enabled in its configuration.
        if (this.configuration == null) {
            return false;
        }
        return started && this.analyticsConfiguration != null && this.adapterConfiguration != null && this.adapterConfiguration.isEnabled();
    }

    @Override
    public void sendEvent(NxEvent event) {
        // Storing first means the count read in flush includes this event, and the event is kept
        // even when no signature exists yet.
        storeEvent(event);
        flush(FlushType.EVENT, event);
    }

    private void storeEvent(NxEvent event) {
        if (NxDatabase.getInstance().insertEvent(event)) {
            NxLogger.verbose(TAG, "[storeEvent] Event %s stored to database.", event.getType());
            // Runs after every successful insert, so the table exceeds its limit by at most one
            // row before trimming.
            checkStoredEventsLimit();
        } else {
            NxLogger.verbose(TAG, "[storeEvent] Failed to store event %s into database. Events count: %d", event.getType(), NxDatabase.getInstance().countEvents());
        }
    }

    private void flush(FlushType type) {
        flush(type, null);
    }

    /**
     * Example: a non-trigger event with 5 rows stored and a threshold of 10 matches no condition,
     * and only a log line is written. The same event arriving as the tenth row queues a send.
     */
    private void flush(FlushType type, NxEvent event) {
        // No signature? We can't send anything!
        if (!gotSignature()) {
            NxLogger.verbose(TAG, "[flush] Cannot find a signature - not ready to flush events yet. Will retry later...");
            return;
        }

        int eventsCount = NxDatabase.getInstance().countEvents();
        if (eventsCount <= 0) {
            NxLogger.verbose(TAG, "[flush] Database is empty, nothing to flush!");
            return;
        }

        boolean signatureReceived = type == FlushType.SIGNATURE;
        boolean timerExpired = type == FlushType.TIMER;
        boolean eventFlushTrigger = event != null && adapterConfiguration.isFlushTrigger(event.getType());
        boolean eventCountOverLimit = eventsCount >= numberOfEventsInQueueFlushThreshold;

        if (signatureReceived || timerExpired || eventFlushTrigger || eventCountOverLimit) {
            // Switch to internal queue to create payload and send it
            this.internalQueue.add(new Runnable() {
                @Override
                public void run() {
                    sendEventsAsync();
                }
            });
        } else {
            NxLogger.verbose(TAG, "[flush] Not a flush trigger event, or not enough events for flush threshold.");
        }
    }

    private void sendEventsAsync() {

        // tryAcquire does not block. A second queued send returns at once, and its rows stay
        // stored for the next trigger or timer tick.
        if (!this.flushSemaphore.tryAcquire()) {
            NxLogger.verbose(TAG, "[sendEventsAsync] Failed to acquire flush semaphore, event queue is already sending...");
            return;
        }

        if (!gotSignature()) {
            NxLogger.verbose(TAG, "[sendEventsAsync] No signature found, cannot send event batch!");
            return;
        }

        NxLogger.verbose(TAG, "[sendEventsAsync] Flush semaphore acquired. Starting payload creation...");

        List<Long> eventsInFlight = new ArrayList<>(maxEventsPerBatchSend);
        JSONArray eventBody = new JSONArray();
        // Reads at most maxEventsPerBatchSend rows. Rows beyond that wait for a later flush.
        ArrayList<NxDatabaseRow> eventsBatch = NxDatabase.getInstance().selectEvents(maxEventsPerBatchSend);

        if (eventsBatch.size() == 0) {
            // Released here because no HTTP request follows, so no callback would release it.
            this.flushSemaphore.release();
            NxLogger.verbose(TAG, "[sendEventsAsync] Nothing to flush, batch is empty. Flush semaphore released.");
            return;
        }

        for (int i = 0; i < eventsBatch.size(); ++i) {
            NxDatabaseRow row = eventsBatch.get(i);
            // The id is recorded before parsing, so a row whose body fails to parse still counts
            // as in flight and is deleted along with the batch it belonged to.
            eventsInFlight.add(row.getEventId());
            String jsonData = row.getEventBody();
            try {
                JSONObject object = new JSONObject(jsonData);
                object.put("signature", this.signature);

                // Each event object gets the signature and the platform device id fields merged
                // into its stored body.
                NxPlatformDeviceIdInfo info = NxSDKGeneratedValues.getInstance().getOrCreatePlatformDeviceIdInfo();
                object.put("platform_device_id", info.getId());
                object.put("platform_device_id_type", info.getIdType());
                eventBody.put(object);
            } catch (JSONException e) {
                String eventData = row.getEventBody() != null ? row.getEventBody(): "<NULL>";
                NxLogger.error(TAG, "[sendEventsAsync] Failed to create JSON Object for event:\n" +
                                "event_id: %d\nevent_type: %s\nevent_priority: %d\nevent_body: %s",
                        row.getEventId(), row.getEventType(), row.getPriority(), eventData);
            }
        }

        NxHttpService HTTPService = NxHttpService.getInstance();

        String envName = NxActivityManager.getInstance().getOptions().getEnvironment();
        String appId = analyticsConfiguration.getAppId();
        String targetURL = getServerUrl(API_PATH_URL);

        // Wraps the events array with the app id, the environment name and the payload version
        // under short top-level keys.
        JSONObject batchedData = new JSONObject();
        try {
            batchedData.put("nxa", appId);
            batchedData.put("nxenv", envName);
            batchedData.put("e", eventBody);
            batchedData.put("nxv", NX_PAYLOAD_VERSION);
        } catch (JSONException e1) {
            NxLogger.error(TAG, "[sendEventsAsync] Error creating JSONObject of batched events. " + e1.getMessage());
        }

        String batchedEvents = batchedData.toString();
        NxLogger.verbose(TAG, "[sendEventsAsync] Payload:\n %s", batchedEvents);

        // eventsInFlight travels as companion data, so the callback knows exactly which row ids
        // this payload carried.
        HTTPService.sendPostJson(targetURL, batchedEvents, this, eventsInFlight);
    }

    private void checkStoredEventsLimit() {
        int storedEvents = NxDatabase.getInstance().countEvents();
        // Strictly greater: a count equal to the limit drops nothing.
        if (storedEvents > eventStorageLimit) {
            NxLogger.warn(TAG, "[sendEvent] Dropping events as storage is size %d but limit is %d.", storedEvents, this.eventStorageLimit);
            dropEvents();
        } else {
            NxLogger.verbose(TAG, "[sendEvent] There are %d stored events and the limit is %d, no need to drop any events.", storedEvents, this.eventStorageLimit);
        }
    }

    private void dropEvents() {
        // Drops 20 percent of the limit, with the fraction truncated by the cast. A limit of 500
        // removes 100 rows, and a limit of 7 removes 1.
        double dropLimit = (double)this.eventStorageLimit * (20d / 100.0d);
        NxDatabase.getInstance().deleteEvents((int)dropLimit);
        NxLogger.verbose(TAG, "[dropEvents] There are %d remaining events after the drop.", NxDatabase.getInstance().countEvents());
    }

    private void onSuccessfulEventsSend(NxHttpTask task) {
        NxLogger.verbose(TAG, "[handleSuccessfulHttpTaskCallback] Event successfully sent.");
        int statusCode = task.getStatusCode();
        NxLogger.verbose(TAG, "[handleSuccessfulHttpTaskCallback] Status Code: %d", statusCode);
        NxLogger.verbose(TAG, "[handleSuccessfulHttpTaskCallback] Body Response: %s", task.getStringBody());
        // Unchecked cast. The events URL is only sent by sendEventsAsync, which always attaches a
        // List of row ids.
        List<Long> eventsSent = (List<Long>) task.getCompanionData();
        // Status 500 or above keeps the rows in the database, so the next flush sends them again.
        if (statusCode >= 500) {
            NxLogger.warn(TAG, "[handleSuccessfulHttpTaskCallback] Got %s response when sending events to %s. Will retry later...", statusCode, task.getTaskUrl());
        } else {
            // Any other non-200 status still deletes the rows: they are dropped, not retried.
            if (task.getStatusCode() != 200) {
                NxLogger.error(TAG, "[handleSuccessfulHttpTaskCallback] Got %s response when sending events to %s so events have been dropped and will not be resent", statusCode, task.getTaskUrl());
            }
            if (NxDatabase.getInstance().deleteEvents(eventsSent)) {
                NxLogger.verbose(TAG, "[handleSuccessfulHttpTaskCallback] Events deleted from database. Events in database: " + NxDatabase.getInstance().countEvents());
            } else {
                NxLogger.error(TAG, "[handleSuccessfulHttpTaskCallback] Failed to delete events from database. Events in database: " + NxDatabase.getInstance().countEvents());
            }
        }

        // Reached on every path, so the next queued send can take the permit.
        this.flushSemaphore.release();
        NxLogger.verbose(TAG, "[handleSuccessfulHttpTaskCallback] Flush semaphore released.");
    }

    private void onFailedEventsSend(NxHttpTask task) {
        int statusCode = task.getStatusCode();
        NxLogger.error(TAG, "[handleFailedHttpTaskCallback] Failed");
        NxLogger.error(TAG, "[handleFailedHttpTaskCallback] Status Code: %d", statusCode);

        List<Long> eventsSent = (List<Long>) task.getCompanionData();
        NxLogger.verbose(TAG, "[handleFailedHttpTaskCallback] Number of events in payload %d", eventsSent.size());
        // Only 5xx statuses keep the batch. Every other failure deletes its rows below.
        if (500 <= statusCode && statusCode < 600) {
            NxLogger.verbose(TAG, "[handleFailedHttpTaskCallback] Stopping further event queue tasks from running due to 5XX errors.");
            // Drop pending queue tasks; the flush timer queues new ones later
            this.internalQueue.clear();
        } else {
            NxLogger.verbose(TAG, "[handleFailedHttpTaskCallback] Dropping current batch of in flight events.");
            if (NxDatabase.getInstance().deleteEvents(eventsSent)) {
                NxLogger.verbose(TAG, "[handleFailedHttpTaskCallback] Events deleted from database. Events in database: " + NxDatabase.getInstance().countEvents());
            } else {
                NxLogger.error(TAG, "[handleFailedHttpTaskCallback] Failed to delete events from database. Events in database: " + NxDatabase.getInstance().countEvents());
            }
        }

        this.flushSemaphore.release();
        NxLogger.verbose(TAG, "[handleFailedHttpTaskCallback] Flush semaphore released.");
    }

    private void sendSignatureRequest() {
        // Without a device id no request is made and no retry is scheduled, so the signature stays
        // null and nothing is sent.
        final String nexonDeviceId = NxSDKGeneratedValues.getInstance().getOrCreateNexonDeviceId();

        if (nexonDeviceId == null) {
            NxLogger.error(TAG, "[sendSignatureRequest] nexon_device_id does not exist, cannot request signature.");
            return;
        }

        final String apiKey = NxActivityManager.getInstance().getApiKey();
        final String targetURL = getServerUrl(SIGNATURE_PATH_URL);

        NxHttpService httpService = NxHttpService.getInstance();

        Map<String, String> params = new HashMap<String, String>();
        params.put("api_key", apiKey);
        params.put("nexon_device_id", nexonDeviceId);
        // The JSON body holds exactly the API key and the device id.
        JSONObject json = new JSONObject(params);

        NxLogger.verbose(TAG, "[sendSignatureRequest] Sending signature request.");
        NxLogger.verbose(TAG, "[sendSignatureRequest] nexon_device_id: %s", nexonDeviceId);

        // Null companion data, because signature callbacks never read it.
        httpService.sendPostJson(targetURL, json.toString(), this, null);
    }

    private void onSuccessfulSignatureReceived(NxHttpTask task) {
        // Becomes true only for an invalid task or a 503 status. Every other outcome ends the
        // attempt.
        boolean retry = false;

        if (task.isValid()) {
            if (task.getStatusCode() == 200) {
                String body = task.getStringBody();
                String sig = null;
                try {
                    JSONObject jsonBody = new JSONObject(body);
                    // getString throws when the key is missing. The catch below logs it and
                    // schedules no retry.
                    sig = jsonBody.getString("sig");

                    if (sig != null && !sig.isEmpty()) {
                        NxLogger.info(TAG, "[handleHttpTaskCallback] Signature received.");
                        updateSignature(sig);
                        // A SIGNATURE flush ignores the threshold, so events stored while waiting
                        // for the signature are sent right away.
                        flush(FlushType.SIGNATURE);
                    } else {
                        NxLogger.error(TAG, "[handleHttpTaskCallback] Signature was null or empty.");
                    }
                } catch (JSONException e) {
                    NxLogger.error(TAG, "[handleHttpTaskCallback] Error extracting signature from JSON object %s.", e.getMessage());
                }
            } else {
                NxLogger.error(TAG, "[handleHttpTaskCallback] Got Non 200 status code %d for signature request.", task.getStatusCode());
                NxLogger.error(TAG, "[handleHttpTaskCallback] Body response:\n" + task.getStringBody());

                // Server unavailable? Try again
                if (task.getStatusCode() == 503) {
                    // Other non-200 statuses leave the signature unset until something calls
                    // sendSignatureRequest again.
                    retry = true;
                }
            }
        } else {
            // Invalid task, try again
            retry = true;
        }

        if (retry) {
            // A new one-shot Timer per retry. Cancelling it inside run ends its background thread
            // after the single request.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    sendSignatureRequest();
                }
            }, SIGNATURE_REQUEST_COOLDOWN_SECS * 1000);
        }
    }

    private void onFailedSignatureReceived(NxHttpTask task) {
        // Only logs. No retry is scheduled from this path.
        NxLogger.error(TAG, "HTTP signature request failed. Status code: %d", task.getStatusCode());
    }

    private boolean gotSignature() {
        return signature != null;
    }

    private void updateSignature(String sig) {
        signature = sig;
        if (signature != null) {
            // Logs whether a signature is present, not its value.
            NxLogger.verbose(TAG, "[updateSignature] Signature updated: %s", this.signature != null);
        } else {
            NxLogger.warn(TAG, "[updateSignature] Signature updated, but set to null!");
        }
    }

    private String getServerUrl(String path) {
        String envName = NxActivityManager.getInstance().getOptions().getEnvironment();
        // Used both to build request URLs and to match callbacks. The environment read here must
        // match the one used when the request was sent, or the callback matches neither URL.
        return this.analyticsConfiguration.getApiServerUrl(envName) + path;
    }

    @Override
    public void handleSuccessfulHttpTaskCallback(NxHttpTask task) {
        // Compares URLs ignoring case. A task whose URL matches neither endpoint is ignored.
        if (task.getTaskUrl().equalsIgnoreCase(getServerUrl(SIGNATURE_PATH_URL))) {
            onSuccessfulSignatureReceived(task);
        } else if (task.getTaskUrl().equalsIgnoreCase(getServerUrl(API_PATH_URL))) {
            onSuccessfulEventsSend(task);
        }
    }

    @Override
    public void handleFailedHttpTaskCallback(NxHttpTask task) {
        if (task.getTaskUrl().equalsIgnoreCase(getServerUrl(SIGNATURE_PATH_URL))) {
            onFailedSignatureReceived(task);
        } else if (task.getTaskUrl().equalsIgnoreCase(getServerUrl(API_PATH_URL))) {
            onFailedEventsSend(task);
        }
    }

    private void recoverStorage() {
        if (NxStorage.getInstance().fileExists(NX_EVENTS_STORAGE_FILE)) {
            NxLogger.info(TAG, "[recoverStorage] Legacy %s storage file still exists. Loading the data...", NX_EVENTS_STORAGE_FILE);
            String data = NxStorage.getInstance().loadStringFromFile(NX_EVENTS_STORAGE_FILE, "UTF-8");
            // Returns before the try, so the file is not deleted and is read again on the next
            // start.
            if (data == null) {
                return;
            }

            try {
                JSONObject jsonData = new JSONObject(data);
                // getJSONArray throws when a key is missing or is not an array, which sends
                // control to the catch.
                JSONArray inFlight = jsonData.getJSONArray(KEY_INFLIGHT);
                JSONArray priorityQueue = jsonData.getJSONArray(KEY_QUEUE);

                if (inFlight == null) {
                    inFlight = new JSONArray();
                }
                if (priorityQueue == null) {
                    priorityQueue = new JSONArray();
                }

                NxLogger.verbose(TAG, "[recoverStorage] To be loaded %d in flight and %d priority queue from storage. In total, %d events will be added to the database.",
                        inFlight.length(), priorityQueue.length(), inFlight.length() + priorityQueue.length());

                // In-flight entries go in before queued ones. Each array element must be a string
                // holding event JSON.
                for (int i = 0; i < inFlight.length(); ++i) {
                    String json = inFlight.getString(i);
                    JSONObject obj = new JSONObject(json);
                    // Goes through sendEvent, so each recovered event is stored and checked
                    // against the storage limit. Its flush stops early because no signature exists
                    // yet during start.
                    sendEvent(new NxEvent(obj));
                }

                for (int i = 0; i < priorityQueue.length(); ++i) {
                    String json = priorityQueue.getString(i);
                    JSONObject obj = new JSONObject(json);
                    sendEvent(new NxEvent(obj));
                }
            } catch (JSONException e) {
                NxLogger.error(TAG, "[recoverStorage] Error loading storage file %s", e.getMessage());
            } finally {
                // Runs after a parse error as well, so entries not yet loaded are discarded with
                // the file rather than read again.
                NxStorage.getInstance().deleteFile(NX_EVENTS_STORAGE_FILE);
            }
        } else {
            NxLogger.verbose(TAG, "[recoverStorage] Legacy %s storage file does not exist. Skipping...", NX_EVENTS_STORAGE_FILE);
        }
    }
}
