package kr.co.callalin.mdev.util;

import android.support.v4.util.ArrayMap;

import com.fyber.ads.banners.a.a_2;
import com.google.gson.aa;
import com.google.gson.j;
import com.google.gson.r;
import com.google.gson.u;
import com.google.gson.v;
import com.google.gson.z;

import java.lang.reflect.Type;
import java.util.Map;

import kr.co.callalin.mdev.log.NXLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NXJsonUtil {
    private static j gson;


    public static String toJsonString(Object object) {
        return sharedGson().a(object);
    }

    public static String toJsonString(Object object, Type type) {
        return sharedGson().a(object, type);
    }

    public static <T> T fromObject(String json, Class<T> type) {
        return sharedGson().a(json, type);
    }

    public static <T> T fromObject(String json, Type type) {
        return sharedGson().a(json, type);
    }

    /**
     * Any exception from parsing, malformed text included, is printed and turned into an empty
     * JSONObject, so callers cannot tell a parse failure from an empty object.
     */
    public static JSONObject fromJsonString(String json) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    /**
     * Built once on first use and shared by every static helper here; both JSONObject adapters are
     * registered before the instance is stored in the field.
     */
    private static j sharedGson() {
        if (gson == null) {
            synchronized (NXJsonUtil.class) {
                if (gson == null) {
                    r builder = new r();
                    builder.a(JSONObject.class, new JSONObjectDeserializer());
                    builder.a(JSONObject.class, new JSONObjectSerializer());
                    gson = builder.a();
                }
            }
        }
        return gson;
    }

    public static class JSONObjectDeserializer implements u {
        @Override
        public Object deserialize$140ae884(v jsonElement, Type type, a_2 jsonDeserializationContext) {
            JSONObject json;
            try {
                String jsonStr = jsonElement.toString();
                // Logs the whole element text at debug level; a JSONException yields an empty
                // JSONObject.
                NXLog.debug("jsonElement.toString():" + jsonStr);
                json = new JSONObject(jsonStr);
            } catch (JSONException e) {
                NXLog.error(e.toString());
                json = new JSONObject();
            }
            return json;
        }
    }

    public static class JSONObjectSerializer implements aa<JSONObject> {
        @Override
        public v serialize(JSONObject json, Type type, z context) {
            try {
                String jsonStr = json.toString();
                NXLog.debug("jsonStr:" + jsonStr);
                // The anonymous subclass keeps the generic type so the text is read back as
                // ArrayMap<String, Object>.
                Type type2 = new com.google.gson.c.a_2<ArrayMap<String, Object>>() {
                }.getType();
                Map<String, ?> myMap = new j().a(jsonStr, type2);
                return context.a(myMap);
            } catch (Exception e) {
                NXLog.error(e.toString());
            }
            // Any exception above makes the JSONObject serialize as an empty map instead of
            // failing.
            Map<String, ?> myMap = new ArrayMap<String, Object>();
            return context.a(myMap);
        }
    }
}
