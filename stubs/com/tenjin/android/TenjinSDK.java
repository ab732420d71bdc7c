// Stand-in for the Tenjin attribution SDK (not available here): records what it is given.
package com.tenjin.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TenjinSDK {
    private static TenjinSDK sInstance = null;

    /** Test hooks: the api key, connect count, events ("name" or "name=value"), transactions. */
    public final String apiKey;
    public int connectCount = 0;
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public final List<Transaction> transactions = Collections.synchronizedList(new ArrayList<Transaction>());

    private TenjinSDK(String apiKey) {
        this.apiKey = apiKey;
    }

    /** One instance per api key, as the SDK keeps; a different key replaces it. */
    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (sInstance == null || !equal(sInstance.apiKey, apiKey)) {
            sInstance = new TenjinSDK(apiKey);
        }
        return sInstance;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public void connect() {
        connectCount++;
    }

    public void eventWithName(String name) {
        events.add(name);
    }

    public void eventWithNameAndValue(String name, String value) {
        events.add(name + "=" + value);
    }

    public void transaction(String productId, String currencyCode, int quantity, double unitPrice,
            String purchaseData, String dataSignature) {
        transactions.add(new Transaction(productId, currencyCode, quantity, unitPrice, purchaseData, dataSignature));
    }

    /** One transaction call as given. */
    public static final class Transaction {
        public final String productId;
        public final String currencyCode;
        public final int quantity;
        public final double unitPrice;
        public final String purchaseData;
        public final String dataSignature;

        Transaction(String productId, String currencyCode, int quantity, double unitPrice,
                String purchaseData, String dataSignature) {
            this.productId = productId;
            this.currencyCode = currencyCode;
            this.quantity = quantity;
            this.unitPrice = unitPrice;
            this.purchaseData = purchaseData;
            this.dataSignature = dataSignature;
        }
    }
}
