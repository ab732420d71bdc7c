package kr.co.callalin.utility;

import android.util.Log;

/** Debug log of the account SDK's MAP wrapper. */
public class Logger {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
