/*
 * Converts objects to and from JSON text through one shared Gson instance, and parses text into
 * org.json JSONObject values. Each Gson-based method calls sharedGson, which builds the instance
 * on first use under a class lock and reuses it afterwards. That instance has a serializer and a
 * deserializer registered for JSONObject, so a JSONObject field is written and read as a plain
 * JSON object. fromJsonString skips Gson and parses with JSONObject directly.
 */
package kr.co.callalin.mdev.util;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import kr.co.callalin.mdev.log.NXLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NXJsonUtil {
    private static Gson gson;


    public static String toJsonString(Object object) {
        return sharedGson().toJson(object);
    }

    public static String toJsonString(Object object, Type type) {
        return sharedGson().toJson(object, type);
    }

    public static <T> T fromObject(String json, Class<T> type) {
        return sharedGson().fromJson(json, type);
    }

    public static <T> T fromObject(String json, Type type) {
        return sharedGson().fromJson(json, type);
    }

    public static JSONObject fromJsonString(String json) {
        JSONObject jsonObject;
        try {
            // A parse failure, such as malformed text, prints the stack trace and returns an empty
            // JSONObject instead of throwing, so callers can't tell bad input from an empty
            // object.
            jsonObject = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    private static Gson sharedGson() {
        if (gson == null) {
            synchronized (NXJsonUtil.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building an instance.
                if (gson == null) {
                    GsonBuilder builder = new GsonBuilder();
                    builder.registerTypeAdapter(JSONObject.class, new JSONObjectDeserializer());
                    builder.registerTypeAdapter(JSONObject.class, new JSONObjectSerializer());
                    gson = builder.create();
                }
            }
        }
        return gson;
    }

    public static class JSONObjectDeserializer implements JsonDeserializer<JSONObject> {
        @Override
        public JSONObject deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
            JSONObject json;
            try {
                // The element is turned back into text and reparsed; a non-object element such as
                // an array makes JSONObject throw, which ends in an empty object.
                String jsonStr = jsonElement.toString();
                NXLog.debug("jsonElement.toString():" + jsonStr);
                json = new JSONObject(jsonStr);
            } catch (JSONException e) {
                NXLog.error(e.toString());
                json = new JSONObject();
            }
            return json;
        }
    }

    public static class JSONObjectSerializer implements JsonSerializer<JSONObject> {
        @Override
        public JsonElement serialize(JSONObject json, Type type, JsonSerializationContext context) {
            try {
                String jsonStr = json.toString();
                NXLog.debug("jsonStr:" + jsonStr);
                Type type2 = new TypeToken<ArrayMap<String, Object>>() {
                }.getType();
                // A separate plain Gson without these adapters reads the text into a map, and
                // numbers become Double, so {"a":1} is emitted as {"a":1.0}.
                Map<String, ?> myMap = new Gson().fromJson(jsonStr, type2);
                return context.serialize(myMap);
            } catch (Exception e) {
                NXLog.error(e.toString());
            }
            // Reached only when conversion failed; an empty map serializes as {}.
            Map<String, ?> myMap = new ArrayMap<String, Object>();
            return context.serialize(myMap);
        }
    }
}
