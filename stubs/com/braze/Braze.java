// Stand-in for the Braze SDK (analytics/CRM service that can't be had here): records events, purchases and the
// user it is given; content cards come only from what a test puts in contentCards.
package com.braze;

import android.content.Context;

import com.braze.configuration.BrazeConfig;
import com.braze.events.ContentCardsUpdatedEvent;
import com.braze.events.IEventSubscriber;
import com.braze.events.IValueCallback;
import com.braze.models.cards.Card;
import com.braze.models.outgoing.BrazeProperties;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Braze {
    // The last configuration given to configure (null until then).
    public static volatile BrazeConfig configuration;

    // Recorded calls, oldest first.
    public static final List<String> customEvents = new CopyOnWriteArrayList<String>();
    public static final List<LoggedPurchase> purchases = new CopyOnWriteArrayList<LoggedPurchase>();
    public static final AtomicInteger dataFlushRequests = new AtomicInteger();

    // The cached content cards; empty unless a test adds some.
    public static final List<Card> contentCards = new CopyOnWriteArrayList<Card>();

    private static Braze instance;

    private final List<IEventSubscriber<ContentCardsUpdatedEvent>> contentCardsSubscribers =
            new CopyOnWriteArrayList<IEventSubscriber<ContentCardsUpdatedEvent>>();
    private volatile BrazeUser currentUser = new BrazeUser(null);

    private Braze() {
    }

    public static synchronized Braze getInstance(Context context) {
        if (instance == null) {
            instance = new Braze();
        }
        return instance;
    }

    public static boolean configure(Context context, BrazeConfig config) {
        configuration = config;
        return true;
    }

    // Switches to the named user (a new, empty one unless it is already the current user).
    public void changeUser(String userId) {
        if (userId == null || userId.isEmpty() || userId.equals(currentUser.getUserId())) {
            return;
        }
        currentUser = new BrazeUser(userId);
    }

    /**
     * Braze answers through this callback asynchronously. Here onSuccess runs before
     * getCurrentUser returns.
     */
    public void getCurrentUser(IValueCallback<BrazeUser> callback) {
        callback.onSuccess(currentUser);
    }

    public List<Card> getCachedContentCards() {
        return new ArrayList<Card>(contentCards);
    }

    public void logCustomEvent(String eventName) {
        if (eventName != null) {
            customEvents.add(eventName);
        }
    }

    public void logPurchase(String productId, String currencyCode, BigDecimal price, int quantity,
            BrazeProperties properties) {
        purchases.add(new LoggedPurchase(productId, currencyCode, price, quantity, properties));
    }

    // Hands the current cached cards to every content-card subscriber.
    public void requestContentCardsRefresh() {
        // Braze fetches cards from its servers and notifies subscribers later. Here nothing is
        // fetched, and subscribers run before this call returns.
        ContentCardsUpdatedEvent event = new ContentCardsUpdatedEvent(contentCards);
        for (IEventSubscriber<ContentCardsUpdatedEvent> subscriber : contentCardsSubscribers) {
            subscriber.trigger(event);
        }
    }

    /**
     * Braze sends its queued data to its servers. This stub sends nothing and only counts the
     * request.
     */
    public void requestImmediateDataFlush() {
        dataFlushRequests.incrementAndGet();
    }

    public void subscribeToContentCardsUpdates(IEventSubscriber<ContentCardsUpdatedEvent> subscriber) {
        if (subscriber != null) {
            contentCardsSubscribers.add(subscriber);
        }
    }

    public <T> void removeSingleSubscription(IEventSubscriber<T> subscriber, Class<T> eventClass) {
        if (eventClass == ContentCardsUpdatedEvent.class) {
            contentCardsSubscribers.remove(subscriber);
        }
    }

    public static final class LoggedPurchase {
        public final String productId;
        public final String currencyCode;
        public final BigDecimal price;
        public final int quantity;
        public final BrazeProperties properties;

        LoggedPurchase(String productId, String currencyCode, BigDecimal price, int quantity,
                BrazeProperties properties) {
            this.productId = productId;
            this.currencyCode = currencyCode;
            this.price = price;
            this.quantity = quantity;
            this.properties = properties;
        }

        @Override
        public String toString() {
            return productId + " " + price + " " + currencyCode + " x" + quantity + " " + properties;
        }
    }
}
