package com.lanlevel.nxsignal.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanlevel.nxsignal.logging.NxLogger;

import java.util.Set;

/**
 * Enables us to store permanent values in the persistent
 * local storage location (the application's shared preferences).
 * <p>
 * Warning! This is a helper class to provide access to our data storage locations.
 * Only setup() is synchronized; the other functions are NOT thread safe!
 */

public class NxPersistentStorage {
    private static final String TAG = "NxPersistentStorage";
    /**
     * Stores the name of the shared preferences file where we want to store our persistent
     * information.
     */
    public static final String PERSISTENT_STORAGE_NAME = "NxPersistentStorage";
    /**
     * Stores the singleton instance.
     */
    private static NxPersistentStorage sharedInstance = null;

    /**
     * Both fields are only set in setup(), and isSetup becomes true only after sharedPreferences
     * is assigned. So isSetup true means sharedPreferences is non-null, and the null checks below
     * are a second guard.
     */
    SharedPreferences sharedPreferences;
    boolean isSetup;

    private NxPersistentStorage() {
        sharedPreferences = null;
        isSetup = false;
    }


    /**
     * Returns the singleton NxPersistentStorage object, creating it on first use.
     *
     * @return the only NxPersistentStorage object
     */
    static public synchronized NxPersistentStorage getInstance() {
        // The instance is created lazily under the method lock and holds no preferences until
        // setup() runs.
        if (sharedInstance == null) {
            sharedInstance = new NxPersistentStorage();
        }

        return sharedInstance;
    }

    /**
     * Sets up the internal storage access information when possible.  If not possible,
     * no work is done.
     * <p>
     * This function CAN be called from multiple threads, therefore it needs to be thread-safe.
     */
    synchronized public boolean setup(Activity vc) {
        // Only the first successful call does any work. Once isSetup is true, later calls return
        // true at once, even with another Activity. A failed attempt or a null context leaves
        // isSetup false, so a later call can retry.
        if (!isSetup) {
            try {
                Context appContext = vc.getApplicationContext();
                if (appContext != null) {
                    // MODE_PRIVATE limits the file to this app. The application context is taken
                    // from the Activity so no reference to the Activity is kept here.
                    sharedPreferences = appContext.getSharedPreferences(PERSISTENT_STORAGE_NAME, Context.MODE_PRIVATE);
                    isSetup = true;
                }
            } catch (Exception e) {
                // A null Activity arrives here as a NullPointerException, so setup returns false
                // instead of throwing.
                NxLogger.error(TAG, "[setup] Failed to setup persistent storage: %s", e.getMessage());
                isSetup = false;
            }
        }
        return isSetup;
    }

    public boolean isSetup() {
        return isSetup;
    }


    /**
     * Attempts to determine if the persistent storage object has a
     * key defined, whether it is a string, int, boolean, long, float, etc…
     * <p>
     * NOTE: This returns false if storage is not currently setup or the key is null.
     *
     * @return if it has the key value stored.
     */
    public boolean has(String key) {
        boolean hasKeyStored = false;

        // A missing key, a null key and storage that is not set up all give false, so callers
        // cannot tell them apart.
        if (isSetup && sharedPreferences != null && key != null) {
            hasKeyStored = sharedPreferences.contains(key);
        }

        return hasKeyStored;
    }

    /**
     * Attempts to put a string value in the persistent storage object.
     *
     * @param key   representing the value to store.
     * @param value the value to store.
     */
    public void putString(String key, String value) {
        // Before setup() succeeds, every write is dropped with only a warning and is not kept for
        // later.
        if (isSetup) {
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(key, value);
                // apply() updates the in-memory values at once and writes to disk in the
                // background without reporting a failure. A read right after sees the new value.
                // The other put methods, remove and clear work the same way.
                editor.apply();
                NxLogger.verbose(TAG, "[putString] Value stored in persistent storage: " + key + " => " + value);
            } else {
                NxLogger.warn(TAG, "[putString] Failed to store value in persistent storage (sharedPreferences = null)");
            }

        } else {
            NxLogger.warn(TAG, "[putString] Failed to store value in persistent storage (isSetup = false)");
        }
    }

    /**
     * Attempts to put a string set in the persistent storage object.
     *
     * @param key    representing the value to store.
     * @param values the values to store.
     */
    public void putStringSet(String key, Set<String> values) {
        if (isSetup) {
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // A null set removes the key, the same as putString with a null value.
                editor.putStringSet(key, values);
                editor.apply();
                NxLogger.verbose(TAG, "[putStringSet] Value stored in persistent storage: " + key + " => " + values);
            } else {
                NxLogger.warn(TAG, "[putStringSet] Failed to store value in persistent storage (sharedPreferences = null)");
            }

        } else {
            NxLogger.warn(TAG, "[putStringSet] Failed to store value in persistent storage (isSetup = false)");
        }
    }

    /**
     * Attempts to put a int value in the persistent storage object.
     *
     * @param key   representing the value to store.
     * @param value the value to store.
     */
    public void putInt(String key, int value) {
        if (isSetup) {
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(key, value);
                editor.apply();
                NxLogger.verbose(TAG, "[putInt] Value stored in persistent storage: " + key + " => " + value);
            } else {
                NxLogger.warn(TAG, "[putInt] Failed to store value in persistent storage (sharedPreferences = null)");
            }

        } else {
            NxLogger.warn(TAG, "[putInt] Failed to store value in persistent storage (isSetup = false)");
        }
    }

    /**
     * Attempts to put a bool value in the persistent storage object.
     *
     * @param key   representing the value to store.
     * @param value the value to store.
     */
    public void putBoolean(String key, boolean value) {
        if (isSetup) {
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(key, value);
                editor.apply();
                NxLogger.verbose(TAG, "[putBoolean] Value stored in persistent storage: " + key + " => " + value);
            } else {
                NxLogger.warn(TAG, "[putBoolean] Failed to store value in persistent storage (sharedPreferences = null)");
            }

        } else {
            NxLogger.warn(TAG, "[putBoolean] Failed to store value in persistent storage (isSetup = false)");
        }
    }

    /**
     * Attempts to put a long value in the persistent storage object.
     *
     * @param key   representing the value to store.
     * @param value the value to store.
     */
    public void putLong(String key, long value) {
        if (isSetup) {
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong(key, value);
                editor.apply();
                NxLogger.verbose(TAG, "[putLong] Value stored in persistent storage: " + key + " => " + value);
            } else {
                NxLogger.warn(TAG, "[putLong] Failed to store value in persistent storage (sharedPreferences = null)");
            }

        } else {
            NxLogger.warn(TAG, "[putLong] Failed to store value in persistent storage (isSetup = false)");
        }
    }

    /**
     * Attempts to put a float value in the persistent storage object.
     *
     * @param key   representing the value to store.
     * @param value the value to store.
     */
    public void putFloat(String key, float value) {
        if (isSetup) {
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putFloat(key, value);
                editor.apply();
                NxLogger.verbose(TAG, "[putFloat] Value stored in persistent storage: " + key + " => " + value);
            } else {
                NxLogger.warn(TAG, "[putFloat] Failed to store value in persistent storage (sharedPreferences = null)");
            }

        } else {
            NxLogger.warn(TAG, "[putFloat] Failed to store value in persistent storage (isSetup = false)");
        }
    }

    /**
     * Removes an item from our persistent key-value storage.
     *
     * @param key representing the value to remove.
     */
    public void remove(String key) {
        if (isSetup) {
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.remove(key);
                editor.apply();
                NxLogger.verbose(TAG, "[remove] Value removed from persistent storage: " + key);
            } else {
                NxLogger.warn(TAG, "[remove] Failed to remove value from persistent storage (sharedPreferences = null)");
            }

        } else {
            NxLogger.warn(TAG, "[remove] Failed to remove value from persistent storage (isSetup = false)");
        }
    }

    /**
     * Cleans every piece of information from our persistent key-value storage.
     */
    public void clear() {
        if (isSetup) {
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Removes every key in this preferences file only; other preference files are
                // untouched.
                editor.clear();
                editor.apply();
                NxLogger.verbose(TAG, "[clear] Persistent storage cleared.");
            } else {
                NxLogger.warn(TAG, "[clear] Failed to clear persistent storage (sharedPreferences = null)");
            }

        } else {
            NxLogger.warn(TAG, "[clear] Failed to clear persistent storage (isSetup = false)");
        }
    }


    /**
     * Allows us to get the string for the given key in persistent storage.
     *
     * @param key the key to request the value for.
     * @return the string value.
     */
    public String getString(String key) {
        String value = null;

        if (isSetup) {
            if (sharedPreferences != null) {
                // A missing key and storage that is not set up both give null; has() tells a
                // missing key apart.
                value = sharedPreferences.getString(key, null);
                NxLogger.verbose(TAG, "[getString] Value returned for key " + key + " : " + value);
            } else {
                NxLogger.warn(TAG, "[getString] Failed to get string value (sharedPreferences = null)");
            }
        } else {
            NxLogger.warn(TAG, "[getString] Failed to get string value (isSetup = false)");
        }

        return value;
    }

    /**
     * Allows us to get the string set for the given key in persistent storage.
     *
     * @param key the key to request the value for.
     * @return the string set value.
     */
    public Set<String> getStringSet(String key) {
        Set<String> value = null;

        if (isSetup) {
            if (sharedPreferences != null) {
                // The returned set must not be modified; copy it before changing it.
                value = sharedPreferences.getStringSet(key, null);
                NxLogger.verbose(TAG, "[getStringSet] Value returned for key " + key + " : " + value);
            } else {
                NxLogger.warn(TAG, "[getStringSet] Failed to get value (sharedPreferences = null)");
            }
        } else {
            NxLogger.warn(TAG, "[getStringSet] Failed to get value (isSetup = false)");
        }

        return value;
    }

    /**
     * Allows us to get the int for the given key in persistent storage.
     *
     * @param key the key to request the value for.
     * @return the int value.
     */
    public int getInt(String key) {
        int value = 0;

        if (isSetup) {
            if (sharedPreferences != null) {
                // 0 is returned for a missing key, so a stored 0 and no value look the same; use
                // has() when that matters. A key stored with another type throws
                // ClassCastException, which is not caught here.
                value = sharedPreferences.getInt(key, 0);
                NxLogger.verbose(TAG, "[getInt] Value returned for key " + key + " : " + value);
            } else {
                NxLogger.warn(TAG, "[getInt] Failed to get value (sharedPreferences = null)");
            }
        } else {
            NxLogger.warn(TAG, "[getInt] Failed to get value (isSetup = false)");
        }

        return value;
    }

    /**
     * Allows us to get the bool for the given key in persistent storage.
     *
     * @param key the key to request the value for.
     * @return the bool value.
     */
    public boolean getBoolean(String key) {
        boolean value = false;

        if (isSetup) {
            if (sharedPreferences != null) {
                // false also stands for a missing key; check has() first when the difference
                // matters.
                value = sharedPreferences.getBoolean(key, false);
                NxLogger.verbose(TAG, "[getBoolean] Value returned for key " + key + " : " + value);
            } else {
                NxLogger.warn(TAG, "[getBoolean] Failed to get value (sharedPreferences = null)");
            }
        } else {
            NxLogger.warn(TAG, "[getBoolean] Failed to get value (isSetup = false)");
        }

        return value;
    }


    /**
     * Allows us to get the float for the given key in persistent storage.
     *
     * @param key the key to request the value for.
     * @return the float value.
     */
    public float getFloat(String key) {
        float value = 0;

        if (isSetup) {
            if (sharedPreferences != null) {
                // 0 also stands for a missing key, as in getInt.
                value = sharedPreferences.getFloat(key, 0.f);
                NxLogger.verbose(TAG, "[getFloat] Value returned for key " + key + " : " + value);
            } else {
                NxLogger.warn(TAG, "[getFloat] Failed to get value (sharedPreferences = null)");
            }
        } else {
            NxLogger.warn(TAG, "[getFloat] Failed to get value (isSetup = false)");
        }

        return value;
    }


    /**
     * Allows us to get the long for the given key in persistent storage.
     *
     * @param key the key to request the value for.
     * @return the long value.
     */
    public long getLong(String key) {
        long value = 0;

        if (isSetup) {
            if (sharedPreferences != null) {
                // 0 also stands for a missing key, as in getInt.
                value = sharedPreferences.getLong(key, 0);
                NxLogger.verbose(TAG, "[getLong] Value returned for key " + key + " : " + value);
            } else {
                NxLogger.warn(TAG, "[getLong] Failed to get value (sharedPreferences = null)");
            }
        } else {
            NxLogger.warn(TAG, "[getLong] Failed to get value (isSetup = false)");
        }

        return value;
    }
}
