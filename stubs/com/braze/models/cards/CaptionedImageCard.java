// Stand-in for the Braze SDK's CaptionedImageCard (CRM service that can't be had here): a Card plus "title", "description", "imageUrl".
package com.braze.models.cards;

import org.json.JSONObject;

public class CaptionedImageCard extends Card {
    private final String title;
    private final String description;
    private final String imageUrl;

    public CaptionedImageCard(JSONObject json) {
        super(json);
        this.title = optStringOrNull(json, "title");
        this.description = optStringOrNull(json, "description");
        this.imageUrl = optStringOrNull(json, "imageUrl");
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
