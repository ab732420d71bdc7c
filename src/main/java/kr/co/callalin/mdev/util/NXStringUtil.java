package kr.co.callalin.mdev.util;

import android.util.Patterns;

public class NXStringUtil {
    /**
     * True for null, "" and the text "null" (what Gson writes for a null object), so a value that
     * went through toJson(null) counts as missing too.
     */
    public static boolean isNull(String value) {
        return value == null || value.length() == 0 || "null".equals(value);
    }

    public static boolean isNotNull(String value) {
        return !isNull(value);
    }

    public static boolean isValidEmail(String email) {
        return isNotNull(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
