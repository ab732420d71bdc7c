package kr.co.callalin.toy.api.result.model;

/** An item of the customer service page: its code, title, kind and value. */
public class NXToyCustomerServiceItemInfo {
    public String code;
    public String title;
    public String type;
    public String meta;
}
