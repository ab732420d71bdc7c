package com.callalin.platform.store.billing.vendor;

import com.callalin.platform.store.billing.vendor.google.util.Purchase;
import com.callalin.platform.store.internal.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A vendor purchase as the store hands it on. Its purchase data, sent to the stamp server's
 * purchase API, is Base64 of a JSON object with the product id and the vendor's signed receipt.
 */
public class VendorPurchase extends Purchase {
    private final String purchaseData;

    public VendorPurchase(Purchase purchase) throws JSONException {
        super(purchase.getItemType(), purchase.getOriginalJson(), purchase.getSignature(), purchase.getDeveloperPayload());
        JSONObject data = new JSONObject();
        data.put("market_type", "gps");
        data.put("product_id", getSku());
        data.put("order_id", getOrderId());
        data.put("purchase_token", getToken());
        data.put("receipt", getOriginalJson());
        data.put("signature", getSignature());
        purchaseData = Utility.base64EncodeStr(data.toString());
    }

    public String getPurchaseData() {
        return purchaseData;
    }
}
