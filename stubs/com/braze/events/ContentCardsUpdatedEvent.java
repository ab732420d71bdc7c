// Stand-in for the Braze SDK's ContentCardsUpdatedEvent (CRM service that can't be had here): the cards as of an update.
package com.braze.events;

import com.braze.models.cards.Card;

import java.util.ArrayList;
import java.util.List;

public final class ContentCardsUpdatedEvent {
    private final List<Card> cards;

    public ContentCardsUpdatedEvent(List<Card> cards) {
        this.cards = new ArrayList<Card>(cards);
    }

    public List<Card> getAllCards() {
        return new ArrayList<Card>(cards);
    }
}
