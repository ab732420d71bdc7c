package com.lanlevel.nxsignal.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class handles all SQLite calls with Event objects.
 * Using this without synchronization in a threaded environment can cause data integrity
 * problems.
 */
public class NxDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Changing this number makes onUpgrade or onDowngrade run on existing installs, which drops
     * the event table and every stored event.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "map_client.db";

    private static final String TAG = "NxDatabaseHelper";

    //region SQL & Tables

    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE event (" +
                    "event_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "event_body TEXT," +
                    "event_type TEXT," +
                    "priority INTEGER," +
                    "inserted_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP" +
                    ")";
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS event";
    //endregion

    private Context context;
    /**
     * Guards every database handle call; the public methods are also synchronized on the helper
     * itself.
     */
    private Object _lock = new Object();

    public NxDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Creates the event table.
     * @param db The database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (_lock) {
            // When this runs from getWritableDatabase or getReadableDatabase, the calling thread
            // already holds _lock. Java monitors are reentrant, so it does not block.
            db.execSQL(SQL_CREATE_ENTRIES);
        }
    }

    /**
     * Deletes events table and recreates them on upgrade.
     * @param db The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        synchronized (_lock) {
            db.execSQL(SQL_DELETE_ENTRIES);
        }
        onCreate(db);
    }

    /**
     * Downgrade is upgrade for now.
     * @param db The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Inserts a record into the underlying SQLite database.
     * @param eventBody A JSON object represented as a string.
     * @param eventType The type of the event to be inserted.
     * @param priority Priority of event over other events.
     * @return true if the data was successfully inserted, false otherwise.
     */
    public synchronized boolean insertEvent(String eventBody, String eventType, int priority) {
        ContentValues values = new ContentValues();
        values.put("event_body", eventBody);
        values.put("event_type", eventType);
        values.put("priority", priority);

        long result;

        synchronized (_lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            // insert returns the new event_id, or -1 when the row could not be written.
            result = db.insert("event", null, values);
        }
        
        NxLogger.verbose(TAG, "[insertEvent] Last insert event_id: %d, event_type:%s, event_body:%s, priority:%d",
                result, eventType, eventBody, priority);
        
        return result > -1;
    }

    /**
     * Counts the number of records in the event table.
     * @return The number of records in the event table.
     */
    public synchronized int countEvents() {
        int count;

        synchronized (_lock) {
            SQLiteDatabase db = this.getReadableDatabase();
            // queryNumEntries returns a long; the cast assumes fewer than 2^31 rows.
            count = (int)DatabaseUtils.queryNumEntries(db, "event");
        }
        
        NxLogger.verbose(TAG, "[countEvents] %d events in database.", count);
        return count;
    }

    /**
     * Selects the top 'max' # events.
     * @param eventType Optional: Query one type of event. Pass null for selecting all.
     * @param max The maximum number of event entries to retrieve.
     * @return An ArrayList of NxDatabaseRows representing the selected data.
     */
    public synchronized ArrayList<NxDatabaseRow> selectEvents(String eventType, int max) {
        String query = "";
        if (!NxUtils.isNullOrEmptyString(eventType)) {
            // Rows come back by ascending priority, smallest numbers first. max is written into
            // the SQL text, while the event type is bound through whereArgs.
            query = "SELECT " +
                    "event_id, " +
                    "event_body, " +
                    "event_type, " +
                    "priority, " +
                    "inserted_timestamp " +
                    "FROM event " +
                    "WHERE event." +
                    "event_type = ? " +
                    "ORDER BY event.priority"
                    + " " +
                    "LIMIT " + max;
        } else {
            query = "SELECT " +
                    "event_id, " +
                    "event_body, " +
                    "event_type, " +
                    "priority, " +
                    "inserted_timestamp " +
                    "FROM event " +
                    "ORDER BY event.priority"
                    + " " +
                    "LIMIT " + max;
        }

        ArrayList<NxDatabaseRow> rows = new ArrayList<NxDatabaseRow>();
        Cursor result;

        synchronized (_lock) {
            SQLiteDatabase db = this.getReadableDatabase();
            // Null and empty types both select all events, matching the query chosen above. The
            // two checks must stay in step, or the ? would have no argument.
            final String[] whereArgs =
                    !NxUtils.isNullOrEmptyString(eventType) ? new String[]{eventType} : null;
            result = db.rawQuery(query, whereArgs);
        }

        if (result != null) {
            // For zero rows, moveToFirst leaves the cursor after the last row, so the loop body
            // never runs and an empty list is returned.
            result.moveToFirst();
            while (result.isAfterLast() == false) {
                long _id = result.getLong(result.getColumnIndex("event_id"));
                String eventBody =
                        result.getString(result.getColumnIndex("event_body"));
                String typ = result.getString(result.getColumnIndex("event_type"));
                int priority = result.getInt(result.getColumnIndex("priority"));
                // CURRENT_TIMESTAMP stores UTC text as YYYY-MM-DD HH:MM:SS.
                String dateTime = result.getString(result.getColumnIndex("inserted_timestamp"));

                rows.add(new NxDatabaseRow(_id, eventBody, typ, priority, dateTime));

                result.moveToNext();
            }
            result.close();

            NxLogger.verbose(TAG, "[selectEvents] %d events selected.", rows.size());
        } else {
            NxLogger.error(TAG, "[selectEvents] Result is null!", rows.size());
        }

        return rows;
    }

    /**
     * Deletes events based on the event ID.
     * @param _ids A list of event ID's to be deleted.
     * @return true if the delete succeeded.
     */
    public synchronized boolean deleteEvents(List<Long> _ids) {
        // The ids are joined straight into the SQL; for example, [4, 9] gives event_id IN (4,9).
        String wherePart = TextUtils.join(",", _ids);
        int result;

        synchronized (_lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            result = db.delete(
                    "event",
                    "event_id IN (" + wherePart + ")",
                    null);
        }
        
        NxLogger.verbose(TAG, "[deleteEvents] %d events deleted, ids: [ %s ]",
                result, wherePart);
        
        // delete returns the number of rows removed, so no matching rows still counts as success.
        return result >= 0;
    }

    /**
     * Delete up to a MAX number of events from the database.
     * The oldest entries that are lowest in priority are removed.
     * @param max The max number of entries to delete from the database.
     */
    public synchronized boolean deleteEvents(int max) {
        // Removes higher priority numbers first, and the oldest id first within a priority. For
        // example, rows (id 5, priority 1), (id 2, priority 3) and (id 7, priority 3) with max 2
        // delete ids 2 and 7.
        String query =
                "DELETE FROM event " +
                        "WHERE event_id IN (" +
                        "SELECT event_id " +
                        "FROM event " +
                        "ORDER BY event.priority " +
                        "DESC, event.event_id " +
                        "ASC " +
                        "LIMIT " + max +
                        ")";

        Cursor result;
        synchronized (_lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            result = db.rawQuery(query, null);
        }
        if (result != null) {
            // getCount() runs the statement
            NxLogger.verbose(TAG, "[deleteEvents] %d events deleted, limit %d",
                    result.getCount(), max);
            // Closing before getCount would leave the DELETE unrun.
            result.close();
            return true;
        } else {
            NxLogger.error(TAG, "[deleteEvents] Query returned null Cursor!");
            return false;
        }
    }

    /**
     * Deletes all events in the database.
     */
    public synchronized void deleteAllEvents() {
        int result;

        synchronized (_lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            result = db.delete("event", null, null);
        }
        NxLogger.verbose(TAG, "[deleteAllEvents] %d events deleted.", result);
    }

    /**
     * Clears database of everything.
     */
    public synchronized void clearDatabase() {
        deleteAllEvents();
    }

    /**
     * Delete whole database file.
     */
    public synchronized void deleteDatabase() {
        synchronized (_lock) {
            // This removes the file only; NxDatabase closes the helper before calling it.
            context.deleteDatabase(DATABASE_NAME);
        }
    }
}
