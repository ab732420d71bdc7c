// Stand-in for the Braze SDK's ImageOnlyCard (CRM service that can't be had here): a Card plus "imageUrl".
package com.braze.models.cards;

import org.json.JSONObject;

public class ImageOnlyCard extends Card {
    private final String imageUrl;

    public ImageOnlyCard(JSONObject json) {
        super(json);
        this.imageUrl = optStringOrNull(json, "imageUrl");
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
