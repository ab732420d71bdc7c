/*
 * Bridges native game code to the Braze SDK through static methods. Each method first looks up the
 * Braze instance from the Cocos2dx context and returns early if that instance or a required
 * argument is null. Content cards are read from the SDK's cache and serialized into a JSON array
 * string for native code. Attribute updates go through asynchronous getCurrentUser callbacks, so
 * each one returns before the change is applied. The content-card and nested-merge error paths
 * share a scheme of atomic flags and counters: the first failure gets one Crashlytics report, up
 * to ten repeats become breadcrumbs, and later ones are only logged.
 */
package com.evdero.choices;

import com.braze.Braze;
import com.braze.BrazeUser;
import com.braze.configuration.BrazeConfig;
import com.braze.events.ContentCardsUpdatedEvent;
import com.braze.events.IEventSubscriber;
import com.braze.events.IValueCallback;
import com.braze.models.cards.CaptionedImageCard;
import com.braze.models.cards.Card;
import com.braze.models.cards.ImageOnlyCard;
import com.braze.models.cards.ShortNewsCard;
import com.braze.models.cards.TextAnnouncementCard;
import com.braze.support.BrazeLogger;
import com.evdero.darthkitty.DKAndroidLogger;
import com.evdero.darthkitty.DKCrashlyticsLogger;
import com.evdero.darthkitty.DKMultiLogger;
import com.evdero.darthkitty.DKReportingLogger;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONObject;

public class BrazeHelper
{
	/**
	 * Combines a class-tagged Android logger with a reporting logger named BrazeHelper.
	 * BrazeUserCallback also logs through this field.
	 */
	public static final DKMultiLogger m_logger = new DKMultiLogger()
		.addLogger(DKAndroidLogger.createLoggerFromClass(BrazeHelper.class))
		.addLogger(new DKReportingLogger("BrazeHelper"));

	// Error state tracking. Async methods can be called on different threads
	// so we'll use atomic states to track them.
	public static final AtomicBoolean s_reportedContentCardsError = new AtomicBoolean(false);
	/**
	 * This flag is kept separate from the content-card flag, so each path gets its own single
	 * first-failure report.
	 */
	public static final AtomicBoolean s_reportedMergeAttributeError = new AtomicBoolean(false);
	/**
	 * This counter counts repeat-error breadcrumbs and stops at 10. Nothing in this class resets
	 * it, so after one report and ten breadcrumbs, later failures reach only m_logger.
	 */
	public static final AtomicInteger s_contentCardsBreadcrumbs = new AtomicInteger(0);
	public static final AtomicInteger s_mergeAttributeBreadcrumbs = new AtomicInteger(0);

	/**
	 * Mode 3 is not 0, so BrazeUserCallback takes its addToCustomAttributeArray branch. The add
	 * happens later in the callback, after this method has already returned.
	 */
	public static void brazeAddToCustomAttributeStringArray(String key, String item)
	{
		Braze brazeInstance = Braze.getInstance(Cocos2dxActivity.getContext());
		if (brazeInstance == null || key == null || item == null) return;

		m_logger.logDebug("Braze getCurrentUser for brazeAddToCustomAttributeStringArray");
		brazeInstance.getCurrentUser(new BrazeUserCallback(key, item, 3));
	}

	public static void brazeChangeUser(String id)
	{
		Braze brazeInstance = Braze.getInstance(Cocos2dxActivity.getContext());
		if (brazeInstance == null || id == null) return;

		brazeInstance.changeUser(id);
		m_logger.logDebug("Braze changeUser: " + id);
	}

	// Dismissals are handled in the C++ layer; this method only logs.
	public static void brazeDismissContentCard(String cardId)
	{
		// The lookup only confirms that the card is in the SDK cache. An unknown id returns
		// silently without logging, and the card itself is never modified here.
		Braze brazeInstance = Braze.getInstance(Cocos2dxActivity.getContext());
		if (brazeInstance == null || cardId == null) return;

		List<Card> cards = brazeInstance.getCachedContentCards();
		Card card = findCardById(cardId, cards);
		if (card == null) return;

		m_logger.logDebug("Braze dismissContentCard: " + cardId + " (handled in C++ layer)");
	}

	/**
	 * Builds a JSON array with one object per cached card. It returns "[]" when there is no
	 * instance, when the cache is empty, or when any exception is thrown while building. For
	 * example, a CaptionedImageCard whose title is null yields type "captioned_image", title "",
	 * and imageURL only if its URL is non-empty.
	 */
	public static String brazeGetContentCards()
	{
		Braze brazeInstance = Braze.getInstance(Cocos2dxActivity.getContext());
		if (brazeInstance == null) return "[]";

		try
		{
			List<Card> cards = brazeInstance.getCachedContentCards();
			JSONArray cardsArray = new JSONArray();

			for (Card card : cards)
			{
				JSONObject cardJson = new JSONObject();
				cardJson.put("id", card.getId());
				cardJson.put("created", card.getCreated());
				cardJson.put("viewed", card.getViewed());
				cardJson.put("clicked", card.isClicked());
				cardJson.put("dismissed", card.isDismissed());
				// expiresAt is written only when it is positive, so cards with zero or negative
				// values leave the key out entirely.
				if (card.getExpiresAt() > 0)
				{
					cardJson.put("expiresAt", card.getExpiresAt());
				}

				// Map Braze card types to C++ expected types
				String type = "other";
				String title = "";
				String description = "";
				String imageUrl = "";

				// Each branch sets the type string that native code expects. ShortNewsCard and
				// TextAnnouncementCard both map to "classic", and any other subclass stays "other"
				// with an empty title, an empty description and no image.
				if (card instanceof ImageOnlyCard)
				{
					type = "image_only";
					ImageOnlyCard imageCard = (ImageOnlyCard) card;
					imageUrl = imageCard.getImageUrl() != null ? imageCard.getImageUrl() : "";
				}
				else if (card instanceof CaptionedImageCard)
				{
					type = "captioned_image";
					CaptionedImageCard captionedCard = (CaptionedImageCard) card;
					title = captionedCard.getTitle() != null ? captionedCard.getTitle() : "";
					description = captionedCard.getDescription() != null ? captionedCard.getDescription() : "";
					imageUrl = captionedCard.getImageUrl() != null ? captionedCard.getImageUrl() : "";
				}
				else if (card instanceof ShortNewsCard)
				{
					type = "classic";
					ShortNewsCard newsCard = (ShortNewsCard) card;
					title = newsCard.getTitle() != null ? newsCard.getTitle() : "";
					description = newsCard.getDescription() != null ? newsCard.getDescription() : "";
					imageUrl = newsCard.getImageUrl() != null ? newsCard.getImageUrl() : "";
				}
				else if (card instanceof TextAnnouncementCard)
				{
					type = "classic";
					TextAnnouncementCard textCard = (TextAnnouncementCard) card;
					title = textCard.getTitle() != null ? textCard.getTitle() : "";
					description = textCard.getDescription() != null ? textCard.getDescription() : "";
				}

				cardJson.put("type", type);
				cardJson.put("title", title != null ? title : "");
				cardJson.put("description", description != null ? description : "");
				// The imageURL key is left out when the URL is empty. A TextAnnouncementCard
				// therefore never has this key, because its imageUrl stays "".
				if (imageUrl != null && !imageUrl.isEmpty())
				{
					cardJson.put("imageURL", imageUrl);
				}

				// Add extras if present
				Map<String, String> extras = card.getExtras();
				// The extras object is added only when the map is non-empty. Native code must
				// treat a missing "extras" key as having no extras.
				if (extras != null && !extras.isEmpty())
				{
					JSONObject extrasJson = new JSONObject();
					for (Map.Entry<String, String> entry : extras.entrySet())
					{
						extrasJson.put(entry.getKey(), entry.getValue());
					}
					cardJson.put("extras", extrasJson);
				}

				cardsArray.put(cardJson);
			}

			return cardsArray.toString();
		}
		catch (Exception e)
		{
			// Every failure reaches m_logger, even when Crashlytics reporting has stopped.
			m_logger.logDebug("Error getting content cards: " + e.getMessage());
			// Only report the first occurrence to Crashlytics to avoid spamming
			if (s_reportedContentCardsError.compareAndSet(false, true))
			{ 
				DKCrashlyticsLogger.report("BrazeHelper.getContentCards", "Error getting content cards", e);
			}
			else
			{
				// Subsequent errors are logged as breadcrumbs only (capped to avoid
				// flooding Crashlytics during sustained error loops)
				int crumbs;
				// This compare-and-set loop increments the counter only if it is unchanged since
				// it was read, so concurrent failures cannot push it past 10. For example, two
				// threads both read 9; one sets it to 10, the other retries, reads 10 and returns
				// "[]" without adding a breadcrumb.
				do
				{
					crumbs = s_contentCardsBreadcrumbs.get();
					if (crumbs >= 10) return "[]";
				}
				while (!s_contentCardsBreadcrumbs.compareAndSet(crumbs, crumbs + 1));
				DKCrashlyticsLogger.breadcrumb("Error getting content cards (repeat): " + e);
			}
			return "[]";
		}
	}

	/**
	 * Registers the config with the SDK. The config enables Firebase Cloud Messaging registration,
	 * push opt-in once push is authorized, and automatic handling of push deep links. The debug
	 * flag only chooses the SDK log level: DEBUG when true, ERROR otherwise.
	 */
	public static void brazeInitialize(String key, String path, String id, boolean debug)
	{
		m_logger.logDebug("Braze configure: " + key + " Endpoint: " + path +
			" firebaseCloudMessagingSenderIdKey: " + id + " Debug: " + debug);

		BrazeConfig brazeConfig = new BrazeConfig.Builder()
			.setApiKey(key)
			.setCustomEndpoint(path)
			.setIsFirebaseCloudMessagingRegistrationEnabled(true)
			.setFirebaseCloudMessagingSenderIdKey(id)
			.setOptInWhenPushAuthorized(true)
			.setHandlePushDeepLinksAutomatically(true)
			.build();

		Braze.configure(Cocos2dxActivity.getContext(), brazeConfig);
		BrazeLogger.setLogLevel(debug ? android.util.Log.DEBUG : android.util.Log.ERROR);
	}

	/**
	 * The click is recorded on the cached Card object. An id that is not in the cache is ignored
	 * without any log.
	 */
	public static void brazeLogContentCardClick(String cardId)
	{
		Braze brazeInstance = Braze.getInstance(Cocos2dxActivity.getContext());
		if (brazeInstance == null || cardId == null) return;

		List<Card> cards = brazeInstance.getCachedContentCards();
		Card card = findCardById(cardId, cards);
		if (card == null) return;

		card.logClick();
		m_logger.logDebug("Braze logContentCardClick: " + cardId);
	}

	/**
	 * Works like the click method, but records an impression instead.
	 */
	public static void brazeLogContentCardImpression(String cardId)
	{
		Braze brazeInstance = Braze.getInstance(Cocos2dxActivity.getContext());
		if (brazeInstance == null || cardId == null) return;

		List<Card> cards = brazeInstance.getCachedContentCards();
		Card card = findCardById(cardId, cards);
		if (card == null) return;

		card.logImpression();
		m_logger.logDebug("Braze logContentCardImpression: " + cardId);
	}

	public static void brazeLogCustomEvent(String name)
	{
		Braze brazeInstance = Braze.getInstance(Cocos2dxActivity.getContext());
		if (brazeInstance == null || name == null) return;

		brazeInstance.logCustomEvent(name);
		m_logger.logDebug("Braze logCustomEvent: " + name);
	}

	/**
	 * BigDecimal.valueOf goes through Double.toString, so a cost of 0.99 becomes exactly 0.99
	 * rather than its binary expansion. The quantity is always 1, each string param becomes a
	 * purchase property, and null params send an empty property set.
	 */
	public static void brazeLogPurchase(String id, double cost, String currency, HashMap<String,String> params)
	{
		Braze brazeInstance = Braze.getInstance(Cocos2dxActivity.getContext());
		if (brazeInstance == null || id == null || currency == null) return;

		BigDecimal costDecimal = BigDecimal.valueOf(cost);
		com.braze.models.outgoing.BrazeProperties brazeProperties = new com.braze.models.outgoing.BrazeProperties();

		if ( null != params )
		{
			for (Map.Entry<String,String> param : params.entrySet())
			{
				brazeProperties.addProperty(param.getKey(), param.getValue());
			}
		}

		brazeInstance.logPurchase(id, currency, costDecimal, 1, brazeProperties);
		m_logger.logDebug("Braze logPurchase: " + id + " " + cost + " " + currency);
	}

	/**
	 * The values map is read later, inside the callback, so changes the caller makes before the
	 * callback runs change what is sent. For example, {"ch1": 3, "ch2": 5} is sent as a JSON
	 * object under key with merge set to true, so Braze combines it with the existing object
	 * instead of replacing it. A null or empty map is skipped, and the skip log shows valuesCount
	 * -1 for null.
	 */
	public static void brazeMergeNestedCustomAttribute(String key, final HashMap<String, Integer> values)
	{
		final Braze brazeInstance = Braze.getInstance(Cocos2dxActivity.getContext());
		if (brazeInstance == null || key == null || values == null || values.isEmpty())
		{
			m_logger.logDebug("Braze mergeNestedCustomAttribute skipped - brazeInstance="
				+ (brazeInstance != null) + " key=" + key + " valuesCount="
				+ (values == null ? -1 : values.size()));
			return;
		}

		m_logger.logDebug("Braze mergeNestedCustomAttribute key=" + key + " count=" + values.size());

		final String finalKey = key;
		brazeInstance.getCurrentUser(new IValueCallback<BrazeUser>()
		{
			@Override
			public void onSuccess(BrazeUser brazeUser)
			{
				try
				{
					JSONObject jsonObject = new JSONObject();
					for (Map.Entry<String, Integer> entry : values.entrySet())
					{
						jsonObject.put(entry.getKey(), entry.getValue());
					}

					m_logger.logDebug("Braze setCustomUserAttribute (merge=true) key="
						+ finalKey + " json=" + jsonObject.toString());
					brazeUser.setCustomUserAttribute(finalKey, jsonObject, true);
				}
				catch (Exception e)
				{
					m_logger.logDebug("Braze mergeNestedCustomAttribute failed: " + e.getMessage());
					// Only the first failure, across all calls and threads, produces a full
					// Crashlytics report with the exception.
					if (s_reportedMergeAttributeError.compareAndSet(false, true))
					{
						DKCrashlyticsLogger.report("BrazeHelper.mergeNestedCustomAttribute",
							"Braze mergeNestedCustomAttribute failed key=" + finalKey, e);
					}
					else
					{
						// Cap repeat-error breadcrumbs to avoid flooding Crashlytics.
						int crumbs;
						do
						{
							crumbs = s_mergeAttributeBreadcrumbs.get();
							// This return leaves only the callback. Once the cap of 10 is reached,
							// repeats are logged through m_logger only.
							if (crumbs >= 10) return;
						}
						while (!s_mergeAttributeBreadcrumbs.compareAndSet(crumbs, crumbs + 1));
						DKCrashlyticsLogger.breadcrumb("Braze mergeNestedCustomAttribute failed (repeat)"
							+ " key=" + finalKey + ": " + e);
					}
				}
			}
		});
	}

	/**
	 * Only starts a refresh. New cards reach native code through the subscriber installed by
	 * brazeSubscribeToContentCardUpdates, which calls nativeOnContentCardsUpdated.
	 */
	public static void brazeRefreshContentCards()
	{
		Braze brazeInstance = Braze.getInstance(Cocos2dxActivity.getContext());
		if (brazeInstance == null) return;

		brazeInstance.requestContentCardsRefresh();
		m_logger.logDebug("Braze refreshContentCards");
	}

	public static void brazeRequestImmediateDataFlush()
	{
		Braze brazeInstance = Braze.getInstance(Cocos2dxActivity.getContext());
		if (brazeInstance == null) return;

		m_logger.logDebug("[ChapterProgress] Java brazeRequestImmediateDataFlush");
		brazeInstance.requestImmediateDataFlush();
	}

	/**
	 * Mode 0 makes BrazeUserCallback call setCustomUserAttribute, replacing the value instead of
	 * appending it.
	 */
	public static void brazeSetCustomAttribute(String key, String value)
	{
		Braze brazeInstance = Braze.getInstance(Cocos2dxActivity.getContext());
		if (brazeInstance == null || key == null || value == null) return;

		m_logger.logDebug("Braze getCurrentUser for brazeSetCustomAttribute");
		brazeInstance.getCurrentUser(new BrazeUserCallback(key, value, 0));
	}

	// Subscriber reference kept so a repeated subscribe call can remove the previous
	// subscription instead of firing duplicate callbacks per content card update.
	public static IEventSubscriber<ContentCardsUpdatedEvent> s_contentCardsSubscriber = null;

	// JNI callback to notify native code when content cards are updated
	static native void nativeOnContentCardsUpdated();

	/**
	 * Keeps at most one content-card subscriber registered through this class. Each update event
	 * calls nativeOnContentCardsUpdated on whatever thread the SDK delivers events on, and native
	 * code can then call brazeGetContentCards.
	 */
	public static void brazeSubscribeToContentCardUpdates()
	{
		final Braze brazeInstance = Braze.getInstance(Cocos2dxActivity.getContext());
		if (brazeInstance == null) return;

		// Remove existing subscriber before adding new one to prevent duplicates
		if (s_contentCardsSubscriber != null)
		{
			// The old subscription must be removed before the field is overwritten. Otherwise its
			// reference is lost and each update would notify native code once more for every
			// earlier subscribe call.
			brazeInstance.removeSingleSubscription(s_contentCardsSubscriber, ContentCardsUpdatedEvent.class);
			s_contentCardsSubscriber = null;
		}

		s_contentCardsSubscriber = new IEventSubscriber<ContentCardsUpdatedEvent>()
		{
			@Override
			public void trigger(ContentCardsUpdatedEvent event)
			{
				// Content cards updated - notify native code via JNI
				m_logger.logDebug("Braze content cards updated, notifying native");
				nativeOnContentCardsUpdated();
			}
		};

		brazeInstance.subscribeToContentCardsUpdates(s_contentCardsSubscriber);
		m_logger.logDebug("Braze subscribed to content card updates");
	}

	// Helper method to find a card by ID
	public static Card findCardById(String cardId, List<Card> cards)
	{
		// Returns the first card whose id equals cardId, or null when none match. This is a linear
		// scan over the whole list.
		for (Card card : cards)
		{
			if (card.getId().equals(cardId))
			{
				return card;
			}
		}
		return null;
	}
}
