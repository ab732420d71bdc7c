package kr.co.callalin.utility;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import kr.co.callalin.mdev.util.NXStringUtil;

/** String helpers of the account SDK's MAP wrapper; null checks as NXStringUtil makes them. */
public class StringUtil {
    public static boolean isNull(String value) {
        return NXStringUtil.isNull(value);
    }

    public static boolean isNotNull(String value) {
        return NXStringUtil.isNotNull(value);
    }

    /** Reads the stream to its end as UTF-8 text and closes it. */
    public static String fileToString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /** The UTF-8 bytes of the text in Base64, on one line. */
    public static String stringToBase64String(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
