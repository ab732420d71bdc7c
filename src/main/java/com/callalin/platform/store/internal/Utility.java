package com.callalin.platform.store.internal;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** String, Base64 and JSON helpers of the store. */
public class Utility {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isNullOrEmpty(s);
    }

    /** Base64 of the string's UTF-8 bytes, on one line. */
    public static String base64EncodeStr(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The UTF-8 string a Base64 text holds, or null for null or a text that is not Base64. */
    public static String base64DecodeStr(String s) {
        if (s == null) {
            return null;
        }
        try {
            return new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The JSON object a string holds, or null for null or a string that is not one. */
    public static JSONObject toJSONObject(String s) {
        if (s == null) {
            return null;
        }
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            return null;
        }
    }
}
