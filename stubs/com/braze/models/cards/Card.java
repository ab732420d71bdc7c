// Stand-in for the Braze SDK's content Card (CRM service that can't be had here). Built from a JSON object with
// the keys "id", "created", "expiresAt" (seconds), "viewed", "clicked", "dismissed" and "extras" (string map).
package com.braze.models.cards;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Card {
    private final String id;
    private final long created;
    private final long expiresAt;
    private final boolean dismissed;
    private final Map<String, String> extras = new HashMap<String, String>();
    private volatile boolean viewed;
    private volatile boolean clicked;

    public Card(JSONObject json) {
        this.id = json.optString("id");
        this.created = json.optLong("created");
        this.expiresAt = json.optLong("expiresAt", -1L);
        this.viewed = json.optBoolean("viewed");
        this.clicked = json.optBoolean("clicked");
        this.dismissed = json.optBoolean("dismissed");
        JSONObject extrasJson = json.optJSONObject("extras");
        if (extrasJson != null) {
            Iterator<String> keys = extrasJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extras.put(key, extrasJson.optString(key));
            }
        }
    }

    public String getId() {
        return id;
    }

    public long getCreated() {
        return created;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public boolean getViewed() {
        return viewed;
    }

    public boolean isClicked() {
        return clicked;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    // Recorded on the card itself: it now reads as clicked.
    public boolean logClick() {
        clicked = true;
        return true;
    }

    // Recorded on the card itself: it now reads as viewed.
    public boolean logImpression() {
        viewed = true;
        return true;
    }

    static String optStringOrNull(JSONObject json, String key) {
        return json.has(key) && !json.isNull(key) ? json.optString(key) : null;
    }
}
