package kr.co.callalin.toy.api.result.model;

/** A store product, as the vendor's store describes it; price is the formatted price. */
public class NXToyBillingProduct {
    public String productId;
    public String title;
    public String description;
    public String price;
    public long priceAmountMicros;
    public String priceCurrencyCode;
}
