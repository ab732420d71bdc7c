/*
 * Wraps the Tenjin SDK in static calls. connect gets the SDK for the current activity, stores it
 * in g_sdk and opens the session. track and transaction forward events and purchases only after
 * that has succeeded, and do nothing otherwise.
 */
package com.evdero.choices;

import android.util.Log;

import com.tenjin.android.TenjinSDK;

public class TenjinHelper {

  public static TenjinSDK g_sdk;

  public static void connect(String apiKey)
  {
    g_sdk = TenjinSDK.getInstance(ChoicesActivity.g_activity, apiKey);
    if (g_sdk != null)
    {
      g_sdk.connect();
    }
    else
    {
      Log.d("TenjinHelper", "ERROR, TenjinSDK.getInstance returned null");
    }
  }

  public static void track(String eventName, String eventValue)
  {
    if (g_sdk != null) {
      // A null value sends a name-only event.
      if (eventValue != null) g_sdk.eventWithNameAndValue(eventName, eventValue);
      else g_sdk.eventWithName(eventName);
    }
  }

  public static void transaction(String productId, String currencyCode, int quantity, double unitPrice, String transactionId, String receipt)
  {
    if (g_sdk != null)
    {
      g_sdk.transaction(productId, currencyCode, quantity, unitPrice, transactionId, receipt);
    }
  }

}
