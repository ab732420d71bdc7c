/*
 * Holds the SDK-wide values that NxEventManager attaches to every event: a parameter map built by
 * setup, plus a session id and last-event timestamp that event creation reads and rewrites. One
 * shared instance is created lazily; its constructor first moves legacy storage files into
 * NxPersistentStorage and then restores the session id and timestamp from there, so values from an
 * earlier run survive. setup must run before getParameters, storeDeveloperPlayerId or storeNPSN,
 * because the parameter map and the activity used for package, telephony and metadata lookups are
 * only set there. Device identifiers are read from persistent storage, or generated and stored on
 * first use.
 */
package com.lanlevel.nxsignal.event;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.lanlevel.nxsignal.NxLaunchType;
import com.lanlevel.nxsignal.NxSignal;
import com.lanlevel.nxsignal.NxSignalOptions;
import com.lanlevel.nxsignal.config.NxAnalyticsConfiguration;
import com.lanlevel.nxsignal.config.NxConfigurationManager;
import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.queue.DispatchQueue;
import com.lanlevel.nxsignal.storage.NxPersistentStorage;
import com.lanlevel.nxsignal.storage.NxStorage;
import com.lanlevel.nxsignal.utils.NxDeviceInfo;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NxSDKGeneratedValues {
    private static final String TAG = "NxSDKGeneratedValues";
    /**
     * Legacy file holding a JSON object whose entries are copied key by key into persistent
     * storage by recoverStorageFromJsonFile.
     */
    private static final String NX_SDK_GENERATED_VALUES_STORAGE_FILE = "NxSDKGeneratedValuesStorageFile";
    /**
     * Legacy plain-text files whose whole content is one value; they are migrated under the keys
     * session_id and last_event_sent_timestamp.
     */
    private static final String NX_SESSION_ID_STORAGE_FILE = "NxSessionIdStorageFile";
    private static final String NX_LAST_EVENT_SENT_TIMESTAMP_STORAGE_FILE = "NxLastEventSentTimestampStorageFile";
    private static NxSDKGeneratedValues sharedInstance;

    private static final String DISPATCH_QUEUE_NAME = "io.Nx.NxSDKGeneratedValues";

    private Activity mainActivity;
    private String apiKey;

    // A serial dispatch queue
    private DispatchQueue internalQueue;

    private Map<String, Object> parameters;
    private NxSignalOptions signalOptions;

    /**
     * Guarded by sessionIdLock. createEvent replaces it with the current timestamp in seconds when
     * more than 300 seconds have passed since the last event.
     */
    private double sessionId;

    /**
     * The class-level lock keeps two threads from both running the constructor and its file
     * migration on the first call.
     */
    public static synchronized NxSDKGeneratedValues getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NxSDKGeneratedValues();
        }
        return sharedInstance;
    }

    /**
     * NxSDKGeneratedValues - Default constructor
     */
    private NxSDKGeneratedValues() {
        // The lock objects must exist before recoverStorage and the restores below, because
        // setSessionId and setLastEventSentTimestamp synchronize on them, and synchronizing on
        // null throws NullPointerException.
        isReady = false;
        lastEventSentTimestampLock = new Object();
        lastEventSentTimestamp = 0.0;

        sessionIdLock = new Object();
        sessionId = 0.0;

        internalQueue = DispatchQueue.getQueueWithKey(DISPATCH_QUEUE_NAME, DispatchQueue.DrainStrategy.SERIAL);
        internalQueue.setPauseState(false);

        // Migration runs before the reads below, so values moved out of legacy files are already
        // found in persistent storage during this same start.
        recoverStorage();

        // Try to get the sessionId from the protected storage.
        // It is possible that after this operation, the sessionId
        // is still 0. This is correct, because the session id can be 0.
        if (NxPersistentStorage.getInstance().has("session_id")){
            // storeSessionId writes the value as a decimal string, and parseDouble turns it back
            // into a number, for example "300.5" back to 300.5. A stored string that is not a
            // number throws NumberFormatException out of the constructor.
            setSessionId(Double.parseDouble(NxPersistentStorage.getInstance().getString("session_id")));
            NxLogger.verbose(TAG, "[NxSDKGeneratedValues] Session Id found in persistent storage: " + getSessionId());
        }

        // Restored so that the first event after a restart is measured against the previous run's
        // last event and keeps the same session if no more than 300 seconds passed.
        if (NxPersistentStorage.getInstance().has("last_event_sent_timestamp")){
            setLastEventSentTimestamp(Double.parseDouble(NxPersistentStorage.getInstance().getString("last_event_sent_timestamp")));
            NxLogger.verbose(TAG, "[NxSDKGeneratedValues] Last Event Sent Timestamp found in persistent storage: " + getLastEventSentTimestamp());
        }
    }

    /**
     * The JSON file is migrated first and the text files after it, so a text-file value overwrites
     * any value the JSON file stored under the same key.
     */
    private void recoverStorage() {
        recoverStorageFromJsonFile(NX_SDK_GENERATED_VALUES_STORAGE_FILE);
        recoverStorageFromTextFile(NX_LAST_EVENT_SENT_TIMESTAMP_STORAGE_FILE, "last_event_sent_timestamp");
        recoverStorageFromTextFile(NX_SESSION_ID_STORAGE_FILE, "session_id");
    }

    /**
     *  Migrates a legacy JSON storage file into the persistent storage, one entry per key,
     *  then deletes the file.
     */
    private void recoverStorageFromJsonFile(String legacyFile) {
        if (NxStorage.getInstance().fileExists(legacyFile)) {
            NxLogger.info(TAG, "[recoverStorageFromJsonFile] Legacy %s still exists. Loading the data...", legacyFile);
            // 1. Load the data
            String data = NxStorage.getInstance().loadStringFromFile(legacyFile, "UTF-8");
            try {
                // 2. Parse the content
                JSONObject jsonData = new JSONObject(data);
                // Each top-level key is copied with its value read through getString, so every
                // migrated entry is stored as a string.
                for (int i = 0; i < jsonData.length(); i++) {
                    String key = jsonData.names().getString(i);
                    String value = jsonData.getString(key);
                    // 3. Stock it in the protected storage
                    NxPersistentStorage.getInstance().putString(key, value);
                }
            } catch (JSONException exception) {
                // Entries copied before the exception stay in persistent storage, and the finally
                // block still deletes the file whether or not parsing succeeded.
                NxLogger.error(TAG, "[recoverStorageFromJsonFile] Cannot parse JSON content from %s legacy storage file.", legacyFile);
            } finally {
                // 4. Delete the file
                NxStorage.getInstance().deleteFile(legacyFile);
            }
        } else {
            NxLogger.verbose(TAG, "[recoverStorageFromJsonFile] Legacy %s does not exist. Skipping...", legacyFile);
        }
    }

    /**
     *  Migrates a legacy text storage file, whose content is the value for the given key,
     *  into the persistent storage, then deletes the file.
     */
    private void recoverStorageFromTextFile(String legacyFile, String key) {
        // The file content is not parsed here; it becomes the stored string as loaded, and the
        // constructor later hands it to parseDouble.
        if (NxStorage.getInstance().fileExists(legacyFile)) {
            NxLogger.info(TAG, "[recoverStorageFromJsonFile] Legacy %s still exists. Loading the data...", legacyFile);
            // 1. Load the data
            String value = NxStorage.getInstance().loadStringFromFile(legacyFile, "UTF-8"); // The content of the file is directly the value

            // 2. Stock it in protected storage
            NxPersistentStorage.getInstance().putString(key, value);

            // 3. Delete the file
            NxStorage.getInstance().deleteFile(legacyFile);
        } else {
            NxLogger.verbose(TAG, "[recoverStorageFromJsonFile] Legacy %s does not exist. Skipping...", legacyFile);
        }
    }

    /**
     * mainActivity and signalOptions are assigned before loadParameters because it, and the
     * device-id lookup it triggers, read them. A second call rebuilds the parameter map from
     * scratch.
     */
    public void setup(Activity mainActivity, String apiKey, NxSignalOptions signalOptions) {
        this.mainActivity = mainActivity;
        this.apiKey = apiKey;
        this.signalOptions = signalOptions;

        loadParameters();
    }

    /**
     * False until loadParameters finishes. Nothing in this class sets it back to false, even when
     * setup is called again.
     */
    private boolean isReady;

    /**
     * Builds the parameters added to every event. Runs synchronously.
     */
    private void loadParameters() {
        NxLogger.info(TAG, "[loadParameters] Loading parameters...");

        // A fresh map on each call. Stored player ids are read again from persistent storage
        // below, so they carry over.
        parameters = new HashMap<>();

        // Always add nexon device id into parameters, regardless of what the service id is
        String nexonDeviceId = getOrCreateNexonDeviceId();
        // The device id is fetched or generated on every setup. The first generation also sends
        // the bridging event, which needs mainActivity to be set already.
        parameters.put("nexon_device_id", nexonDeviceId);

        // Restore the stored player identifiers
        if (NxPersistentStorage.getInstance().has("developer_player_id")) {
            parameters.put("developer_player_id", NxPersistentStorage.getInstance().getString("developer_player_id"));
        }

        if (NxPersistentStorage.getInstance().has("npsn")) {
            parameters.put("npsn", NxPersistentStorage.getInstance().getString("npsn"));
        }

        // Get the partner ID from the analytics configuration
        NxAnalyticsConfiguration analyticsConfig = NxConfigurationManager.getInstance().getConfiguration().getAnalyticsConfiguration();
        // The value comes from the configuration that NxConfigurationManager holds at setup time.
        // A later change shows up only after setup runs again.
        parameters.put("partner_id", analyticsConfig.getConfigValue("partner_id"));

        // Add the app locale
        String appLocale = Locale.getDefault().toString();
        parameters.put("app_locale", appLocale);

        // Add the environment
        parameters.put("env", signalOptions.getEnvironment());

        // Defaults to tablet; isPhone switches it to phone when telephony reports a phone type.
        String deviceType = "tablet";
        if (isPhone()) {
            deviceType = "phone";
        }

        // Used when the package lookup throws NameNotFoundException; otherwise the package's
        // versionName replaces it.
        String appVersion = "0.0.0";
        PackageManager packageManager = this.mainActivity.getPackageManager();
        String packageName = this.mainActivity.getPackageName();
        try{
            PackageInfo packageInfo;
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            appVersion = packageInfo.versionName;
            NxLogger.verbose(TAG,  "[generateStaticValues] version:" + appVersion);

        } catch(PackageManager.NameNotFoundException nameNotFoundException) {
            NxLogger.error(TAG, "[generateStaticValues] Unable to obtain app version. Using 0.0.0. %s", nameNotFoundException.getMessage());
        }

        parameters.put("app_version", appVersion);
        parameters.put("device_type", deviceType);
        parameters.put("device_make", NxDeviceInfo.getInstance().getDeviceMake());
        parameters.put("device_model", NxDeviceInfo.getInstance().getDeviceModel());
        // Always an empty string. The key is present on every event but carries no device name.
        parameters.put("device_name", "");
        parameters.put("os_platform", NxDeviceInfo.getInstance().getOSPlatform());
        parameters.put("os_name", NxDeviceInfo.getInstance().getOSName());
        parameters.put("sdk_version", NxUtils.getSdkVersion());

        // Added only when the options carry a service id. Without one, events lack this key rather
        // than holding null.
        if (signalOptions.getService_id() != null) {
            parameters.put("toy_service_id", signalOptions.getService_id());
        }

        // Set only after every entry is in place, so a true value means the map from getParameters
        // is complete.
        isReady = true;
        NxLogger.info(TAG, "[loadParameters] Parameters loaded.");
        NxLogger.info(TAG, "[loadParameters] sdk_version :%s", NxUtils.getSdkVersion());
        NxLogger.info(TAG, "[loadParameters] nexon_device_id : %s", parameters.get("nexon_device_id"));
    }

    private boolean isPhone() {
        TelephonyManager manager = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // Only PHONE_TYPE_NONE counts as not a phone. Any other telephony type, such as GSM or
        // CDMA, gives true.
        if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            // Probably a tablet, if not, we're assuming it still counts
            return false;
        }
        return true;
    }

    /**
     * @return true once the parameters have been loaded
     */
    public boolean isReady() {
        return isReady;
    }

    /**
     * @return The parameters added to every event
     */
    public Map<String, Object> getParameters() {
        // Returns the live map, not a copy. storeDeveloperPlayerId and storeNPSN add to it, and
        // createEvent copies its entries into each event with putAll. It is null until setup runs.
        return parameters;
    }

    /**
     * Synchronized on the instance, the same monitor as the device-id method below, so two callers
     * cannot both generate and store a fallback id at once.
     */
    public synchronized NxPlatformDeviceIdInfo getOrCreatePlatformDeviceIdInfo() {
        String platformDeviceId = null;
        String platformDeviceIdType = "custom";
        GoogleApiAvailability gApi = null;
        try {
            // GoogleApiAvailability cannot load when the Play Services library is absent at
            // runtime. gApi then stays null and the availability check is skipped.
            gApi = GoogleApiAvailability.getInstance();
        } catch (NoClassDefFoundError error) {
            NxLogger.error(TAG, "[getOrCreatePlatformDeviceIdInfo] Android project is missing the Google Play Services folder. Unable to check for Google Play Services availability. %s", error.toString());
        }
        if (gApi != null) {
            int googlePlayAvailable = gApi.isGooglePlayServicesAvailable(mainActivity);

            // This check only logs; the advertising id request below runs whatever status comes
            // back.
            if (googlePlayAvailable != ConnectionResult.SUCCESS) {
                NxLogger.warn(TAG, "[getOrCreatePlatformDeviceIdInfo] Obtained status code %d for Google Play Services Available", googlePlayAvailable);
                if (googlePlayAvailable == ConnectionResult.SERVICE_MISSING) {
                    NxLogger.warn(TAG, "[getOrCreatePlatformDeviceIdInfo] Google Play Services appears to be missing. Ensure in your project that you copied the google-play-services-lib folder into the correct place.");
                }
            }
        }

        boolean isLimitAdTrackingEnabled = false;
        try{
            // Ask for the AAID
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mainActivity.getApplicationContext());
            isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();

            // Only filling the AAID ID field if isLimitAdTrackingEnabled is false
            if (isLimitAdTrackingEnabled == false)
            {
                platformDeviceId = adInfo.getId();
            }

        } catch (IOException e) {
            // Unrecoverable error connecting to Google Play services (e.g.,
            // the old version of the service doesn't support getting AdvertisingId).
            NxLogger.error(TAG, "[getOrCreatePlatformDeviceIdInfo] Error obtaining Platform ID: %s.", e.getLocalizedMessage());
        } catch (IllegalStateException e) {
            // The advertising id was requested in an illegal state.
            NxLogger.error(TAG, "[getOrCreatePlatformDeviceIdInfo] Error, illegal state: %s.", e.getLocalizedMessage());
        } catch (GooglePlayServicesNotAvailableException e) {
            // Google Play services is not available entirely.
            NxLogger.error(TAG, "[getOrCreatePlatformDeviceIdInfo] Error, Google Play Services not available: %s.", e.getLocalizedMessage());
        } catch (GooglePlayServicesRepairableException e) {
            // Encountered a recoverable error connecting to Google Play services.
            NxLogger.error(TAG, "[getOrCreatePlatformDeviceIdInfo] Error, Google Play Services Repairable exception: %s.", e.getLocalizedMessage());
        } catch (Exception e) {
            NxLogger.error(TAG, "[getOrCreatePlatformDeviceIdInfo] Error, Unexpected error exception: %s.", e.getLocalizedMessage());
        }

        // The type is aaid only when a non-empty advertising id came back. For example, with limit
        // ad tracking on the id stays null, so the stored or generated custom id is used instead.
        if (platformDeviceId != null && !platformDeviceId.isEmpty()){
            platformDeviceIdType = "aaid";
        } else {
            NxLogger.warn(TAG, "[getOrCreatePlatformDeviceIdInfo] Unable to retrieve platform ID, using custom ID as platform device ID.");

            // Re-use platform_device_id if we already have one saved in persistent storage.
            platformDeviceId = NxPersistentStorage.getInstance().getString("platform_device_id");

            // A custom id is generated and stored only when none exists yet, so the fallback id
            // stays the same across calls and restarts.
            if (platformDeviceId == null || platformDeviceId.isEmpty()) {
                platformDeviceId = NxUtils.generateUUID();
                platformDeviceIdType = "custom";
                NxPersistentStorage.getInstance().putString("platform_device_id", platformDeviceId);
            }
        }

        NxLogger.info(TAG, "[getOrCreatePlatformDeviceIdInfo] platform_device_id: %s, platform_device_id_type: %s, isLimitAdTrackingEnabled: %b", platformDeviceId, platformDeviceIdType, isLimitAdTrackingEnabled);

        // The result is not cached: each call repeats the availability check and the advertising
        // id request.
        return new NxPlatformDeviceIdInfo(platformDeviceId, platformDeviceIdType);
    }

    /**
     * Returns the stored nexon device id, generating and storing a new one if none exists.
     */
    public synchronized String getOrCreateNexonDeviceId() {
        // Synchronized so that concurrent first calls cannot both see an empty value and store two
        // different ids.
        String nexonDeviceId = NxPersistentStorage.getInstance().getString("nexon_device_id");
        if (NxUtils.isNullOrEmptyString(nexonDeviceId)) {
            NxLogger.info(TAG, "[getOrCreateNexonDeviceId] nexon_device_id not found in persistent storage. Generating a new one...");
            // Generate a new nexon_device_id
            nexonDeviceId = NxUtils.generateUUID();
            NxLogger.info(TAG, "[getOrCreateNexonDeviceId] New nexon_device_id generated: %s", nexonDeviceId);

            // Keep the new nexon device id in storage
            NxPersistentStorage.getInstance().putString("nexon_device_id", nexonDeviceId);

            // Trigger the bridging event
            Bundle metaData = NxUtils.getMetadata(this.mainActivity);
            // The token comes from the Bundle returned by NxUtils.getMetadata. The bridging event
            // is sent only on this first-generation path, never when an id is already stored.
            String bridgingEventToken = metaData.getString("NxAdjustEventToken_bridging");

            if (bridgingEventToken != null) {
                Map<String, Object> bridgingEventParameters = new HashMap<>();
                bridgingEventParameters.put("nexon_device_id", nexonDeviceId);
                NxSignal.sendAdjustEventWithCallbackValues(bridgingEventToken, bridgingEventParameters);
            } else {
                NxLogger.warn(TAG, "[getOrCreateNexonDeviceId] %s not found in metadata. Won't send bridging event...", "NxAdjustEventToken_bridging");
            }
        } else {
            NxLogger.verbose(TAG, "[getOrCreateNexonDeviceId] nexon_device_id found in persistent storage: %s", nexonDeviceId);
        }

        return nexonDeviceId;
    }

    /**
     * Same as getOrCreateNexonDeviceId().
     */
    public String getUUID() {
        // This alias may also create and store a new id and send the bridging event, not just read
        // one.
        return getOrCreateNexonDeviceId();
    }

    /**
     * Separate lock objects keep session-id and timestamp access from contending with each other
     * or with the synchronized id methods, which lock the instance.
     */
    private Object sessionIdLock;
    /**
     * @return The current session id
     */
    public double getSessionId() {
        synchronized (sessionIdLock){

            return sessionId;
        }
    }

    /**
     * Private, so other classes change the session id only through storeSessionId, which also
     * persists it.
     */
    private void setSessionId(double sessionId) {
        synchronized (sessionIdLock){

            this.sessionId = sessionId;
        }
    }

    /**
     * Updates memory first and then persists the decimal string form, for example 300.5 becomes
     * "300.5", which the constructor parses back on the next start.
     */
    public void storeSessionId(double sessionId) {
        setSessionId(sessionId);
        NxPersistentStorage.getInstance().putString("session_id", ""+getSessionId());
    }

    private Object lastEventSentTimestampLock;
    /**
     * In seconds, as produced by NxEventManager.getTimestamp. It stays 0 until an event is created
     * or a value is restored, so the very first event always starts a new session: its gap from 0
     * exceeds 300 seconds.
     */
    private double lastEventSentTimestamp;
    /**
     * @return The timestamp of the last event created
     */
    public double getLastEventSentTimestamp() {
        synchronized (lastEventSentTimestampLock){

            return lastEventSentTimestamp;
        }
    }
    private void setLastEventSentTimestamp(double lastEventSentTimestamp) {
        synchronized (lastEventSentTimestampLock){

            this.lastEventSentTimestamp = lastEventSentTimestamp;
        }
    }

    /**
     * createEvent calls this after building each event, so the next event's idle gap is measured
     * from this one.
     */
    public void storeLastEventSentTimestamp(double lastEventSentTimestamp) {
        setLastEventSentTimestamp(lastEventSentTimestamp);
        NxPersistentStorage.getInstance().putString("last_event_sent_timestamp", ""+getLastEventSentTimestamp());
    }

    /**
     * Stores the developer player id and reports a login launch event. Null is ignored.
     */
    public void storeDeveloperPlayerId(String developerPlayerId) {
        // A null id is skipped entirely: nothing is stored and no launch event is reported. The
        // method requires setup to have run, since parameters is created in loadParameters.
        if(developerPlayerId != null) {

            NxPersistentStorage.getInstance().putString("developer_player_id", developerPlayerId);
            parameters.put("developer_player_id",developerPlayerId);
            Map<String,Object> eventParameters = new HashMap<>();
            eventParameters.put("launch_type", NxLaunchType.LOGIN.toString());
            // Every non-null call reports a launch event with launch_type LOGIN, even when the
            // same id was stored before.
            NxSignal.reportCustomEvent("launch", eventParameters, null);
        }
    }

    /**
     * @return The stored developer player id
     */
    public String getDeveloperPlayerId() {
        // Reads persistent storage rather than the parameter map, so it returns ids stored in
        // earlier runs even before setup.
        return NxPersistentStorage.getInstance().getString("developer_player_id");
    }

    /**
     * Stores the NPSN and reports a login launch event. Null is ignored.
     */
    public void storeNPSN(String npsn) {
        // Follows the same flow as storeDeveloperPlayerId: store the value, add it to the live
        // parameter map so later events carry it, then report a LOGIN launch event.
        if(npsn != null) {

            NxPersistentStorage.getInstance().putString("npsn", npsn);
            parameters.put("npsn", npsn);
            Map<String,Object> eventParameters = new HashMap<>();
            eventParameters.put("launch_type", NxLaunchType.LOGIN.toString());
            NxSignal.reportCustomEvent("launch", eventParameters, null);
        }

    }

    /**
     * @return The stored NPSN
     */
    public String getNPSN() {
        return NxPersistentStorage.getInstance().getString("npsn");
    }
}
