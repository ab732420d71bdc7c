package com.lanlevel.nxsignal.event;

import com.lanlevel.nxsignal.utils.NxUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents an event.
 */
public class NxEvent {

    /**
     * Only TAG is in the field list below; the serialized keys follow.
     */
    private static final String TAG = "NxEvent";

    // Constants for the serialization fields
    private static final String KEY_EVENT_TYPE = "event_type";
    /**
     * The reading constructor prefers event_name and falls back to event_type; toString() writes
     * only event_name.
     */
    private static final String KEY_EVENT_NAME = "event_name";
    private static final String KEY_PARAMETERS = "parameters";
    private static final String KEY_PRIORITY = "priority";
    private static final String KEY_EXTRAS = "extras";

    private final Map<String, Object> parameters;
    private final String type;
    private final int priority;
    private final Map<String, Object> extras;

    /**
     * A null extras map becomes an empty map, so getExtras() never returns null for events built
     * here. Parameters are kept as given, not copied.
     */
    public NxEvent(String type, int priority, Map<String, Object> parameters, Map<String, Object> extras) {
        this.type = type;
        this.priority = priority;
        this.parameters = parameters;
        if (extras == null){
            extras = new HashMap<>();
        }
        this.extras = extras;
    }

    /**
     * Creates a new NxEvent from JSON.
     * @param event The JSON to deserialize.
     * @throws JSONException If a required field is missing or has the wrong type.
     */
    public NxEvent(JSONObject event) throws JSONException {
        // When both keys are present, event_name wins.
        if (event.has(KEY_EVENT_NAME)) {
            this.type = event.getString(KEY_EVENT_NAME);
        }
        else{
            // Legacy
            this.type = event.getString(KEY_EVENT_TYPE);
        }

        // priority and parameters are required: getInt and getJSONObject throw JSONException when
        // either is missing or has the wrong type. extras is optional.
        this.priority = event.getInt(KEY_PRIORITY);
        this.parameters = NxUtils.convertJSONObjectToMap(event.getJSONObject(KEY_PARAMETERS));

        if(event.has(KEY_EXTRAS)) {
            this.extras = NxUtils.convertJSONObjectToMap(event.getJSONObject(KEY_EXTRAS));
        }
        else{
            this.extras = new HashMap<>();
        }
    }

    /**
     * @return The parameters of this Event
     */
    public Map<String, Object> getParameters() {
        return this.parameters;
    }

    /**
     * @return The type of this Event
     */
    public String getType() {
        return type;
    }

    /**
     * @return The body for this event, which is just the parameters as JSON
     */
    public String getBody() {
        JSONObject body = new JSONObject(parameters);
        return body.toString();
    }

    /**
     * @return The priority of this Event
     */
    public int getPriority() {
        return priority;
    }

    /**
     * @return The extras for this Event
     */
    public Map<String, Object> getExtras() {
        return extras;
    }

    /**
     * @return The Event serialized as JSON
     */
    @Override
    public String toString() {
        // Writes parameters, event_name and priority only. Extras are not written, so an event
        // rebuilt from this string gets an empty extras map.
        try {
            JSONObject serialized = new JSONObject();
            serialized.put(KEY_PARAMETERS, new JSONObject(this.parameters));
            serialized.put(KEY_EVENT_NAME, type);
            serialized.put(KEY_PRIORITY, priority);
            return serialized.toString();
        } catch (JSONException ex) {
            Logger.getLogger(NxEvent.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Returns just the parameters as JSON.
     *
     * e.g., If the event has parameters { "param1"=1, "param2"=true },
     * and is of type "specific_event", this method will output:
     * { "param1"=1, "param2"=true }
     *
     * @return The parameter values
     */
    public JSONObject toEventJSON() {
        // Copies the parameters into a fresh map before wrapping them, so the returned JSON does
        // not hold the event's own map.
        Map<String, Object> values = new HashMap<>();
        for (String key : parameters.keySet()) {
            Object value = parameters.get(key);
            values.put(key, value);
        }
        JSONObject event = new JSONObject(values);
        return event;
    }
}
