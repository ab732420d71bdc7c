// Stand-in for the Braze SDK's TextAnnouncementCard (CRM service that can't be had here): a Card plus "title", "description".
package com.braze.models.cards;

import org.json.JSONObject;

public class TextAnnouncementCard extends Card {
    private final String title;
    private final String description;

    public TextAnnouncementCard(JSONObject json) {
        super(json);
        this.title = optStringOrNull(json, "title");
        this.description = optStringOrNull(json, "description");
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
