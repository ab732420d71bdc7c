/*
 * Keeps one toy session per process: the first getInstance call reads it from private preferences,
 * later calls return that same manager whatever context they pass, and callers change the session
 * in place and then call save() to keep it.
 */
package kr.co.callalin.npaccount.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import kr.co.callalin.toy.session.NXToySession;

/**
 * Holds the app's one toy session, loaded from the SharedPreferences file "NXToySession" when the
 * manager is made and written back by save().
 */
public class NXToySessionManager {
    private static final String PREF_NAME = "NXToySession";
    private static final String KEY_SESSION = "session";

    private static NXToySessionManager instance;

    private final SharedPreferences prefs;
    private final NXToySession session;

    public static synchronized NXToySessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new NXToySessionManager(context);
        }
        return instance;
    }

    NXToySessionManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Gson gives null for the empty default string, so a first run starts from a new session.
        NXToySession saved = new Gson().fromJson(prefs.getString(KEY_SESSION, ""), NXToySession.class);
        session = saved != null ? saved : new NXToySession();
    }

    public NXToySession getSession() {
        return session;
    }

    public void save() {
        // apply() writes in the background and reports no failure to the caller.
        prefs.edit().putString(KEY_SESSION, new Gson().toJson(session)).apply();
    }
}
