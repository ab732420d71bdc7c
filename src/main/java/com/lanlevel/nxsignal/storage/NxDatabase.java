package com.lanlevel.nxsignal.storage;

import android.content.Context;

import com.lanlevel.nxsignal.event.NxEvent;
import com.lanlevel.nxsignal.logging.NxLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * This singleton class manages access to the
 * private NxDatabaseHelper class.
 */
public class NxDatabase {
    private static final String TAG = "NxDatabase";

    private static NxDatabase sharedInstance;

    /**
     * Singleton access method to get the singleton.
     *
     * @return The shared NxDatabase.
     */
    public synchronized static NxDatabase getInstance() {
        // Synchronized so that concurrent first calls create only one instance.
        if (sharedInstance == null) {
            sharedInstance = new NxDatabase();
        }
        return sharedInstance;
    }

    private NxDatabaseHelper databaseHelper = null;

    private NxDatabase() {
        // Nop
    }

    /**
     * Is this database instance ready to use.
     *
     * @return true if setup has been called.
     */
    public synchronized boolean isSetup() {
        return databaseHelper != null;
    }

    /**
     * Setup the underlying SQLiteOpenHelper (NxDatabaseHelper) with the given Context.
     *
     * @param context The Context used to open the database.
     */
    public synchronized void setup(Context context) {
        // Only the first Context is used; later calls keep the existing helper.
        if (databaseHelper == null) {
            databaseHelper = new NxDatabaseHelper(context);
        }
    }

    /**
     * Insert an NxEvent into the database.
     *
     * @param event The event to insert.
     * @return true if the operation succeeded.
     */
    public boolean insertEvent(NxEvent event) {
        // Only body, type and priority are passed; the database assigns the id and insertion time.
        return insertEvent(event.getBody(), event.getType(), event.getPriority());
    }

    /**
     * Insert an event.
     *
     * @param eventBody A string
     * @param eventType The type of the event.
     * @param priority The priority of the event.
     * @return true if the operation succeeded.
     */
    public synchronized boolean insertEvent(String eventBody, String eventType, int priority) {
        if (isSetup()) {
            return databaseHelper.insertEvent(eventBody, eventType, priority);
        } else {
            NxLogger.error(TAG, "[insertEvent] Database is not initialized yet.");
        }
        return false;
    }

    /**
     * Count the number of entries in the database.
     *
     * @return The number of entries in the database.
     */
    public synchronized int countEvents() {
        if (isSetup()) {
            return databaseHelper.countEvents();
        } else {
            NxLogger.error(TAG, "[countEvents] Database is not initialized yet.");
        }
        // -1 marks a database that is not set up, distinct from a real count of 0.
        return -1;
    }

    /**
     * Select events up to the passed max.
     *
     * @param max A max of results
     * @return An ArrayList of NxDatabaseRows or null if Database wasn't ready.
     */
    public ArrayList<NxDatabaseRow> selectEvents(int max) {
        // A null type selects events of every type.
        return selectEvents(null, max);
    }

    /**
     * Select events of a given type up to the passed max.
     *
     * @param max A max of results
     * @return An ArrayList of NxDatabaseRows or null if Database wasn't ready.
     */
    public synchronized ArrayList<NxDatabaseRow> selectEvents(String eventType, int max) {
        if (isSetup()) {
            return databaseHelper.selectEvents(eventType, max);
        } else {
            NxLogger.error(TAG, "[selectEvents] Database is not initialized yet.");
        }
        // Null, not an empty list, tells callers the database was not ready. An empty list means
        // no rows matched.
        return null;
    }

    /**
     * Delete Events with a list of _id's from the database.
     *
     * @param _ids The ids of the events to delete.
     * @return true if the operation succeeded.
     */
    public synchronized boolean deleteEvents(List<Long> _ids) {
        if (isSetup()) {
            return databaseHelper.deleteEvents(_ids);
        } else {
            NxLogger.error(TAG, "[deleteEvents] Database is not initialized yet.");
        }
        return false;
    }

    /**
     * Delete a max of events from the database. The lowest priority
     * and earliest entered events are deleted first.
     *
     * @param max The max number of events to delete.
     * @return true if the operation succeeded.
     */
    public synchronized boolean deleteEvents(int max) {
        if (isSetup()) {
            // Higher priority numbers go first, and among equal ones the lowest ids; see
            // NxDatabaseHelper.deleteEvents(int).
            return databaseHelper.deleteEvents(max);
        } else {
            NxLogger.error(TAG, "[deleteEvents] Database is not initialized yet.");
        }
        return false;
    }

    /**
     * Delete all events in the database.
     *
     * @return true if the operation succeeded.
     */
    public synchronized boolean deleteAllEvents() {
        if (isSetup()) {
            // True is returned whatever the number of rows deleted, including zero.
            databaseHelper.deleteAllEvents();
            return true;
        } else {
            NxLogger.error(TAG, "[deleteAllEvents] Database is not initialized yet.");
        }
        return false;
    }

    /**
     * Delete all events in the database.
     *
     * @return true if the operation succeeded.
     */
    public synchronized boolean clearDatabase() {
        if (isSetup()) {
            databaseHelper.clearDatabase();
            return true;
        } else {
            NxLogger.error(TAG, "[clearDatabase] Database is not initialized yet.");
        }
        return false;
    }

    /**
     * Delete the underlying database file.
     *
     * @return true if the operation succeeded.
     */
    public synchronized boolean deleteDatabase() {
        if (isSetup()) {
            // The helper is closed before its file is deleted, then dropped so that isSetup()
            // turns false and setup() must run again before any other call succeeds.
            databaseHelper.close();
            databaseHelper.deleteDatabase();
            databaseHelper = null;
            return true;
        } else {
            NxLogger.error(TAG, "[deleteDatabase] Database is not initialized yet.");
        }
        return false;
    }

    public static String getDatabaseName() {
        return NxDatabaseHelper.DATABASE_NAME;
    }

    public static int getDatabaseVersion() {
        return NxDatabaseHelper.DATABASE_VERSION;
    }
}
