package com.callalin.platform.store.billing;

import org.json.JSONObject;

/**
 * One payment as it goes through the store: its state, the stamp server's ids for it and the
 * vendor's purchase data. The three JSON parts sent at issue start out empty, so a transaction
 * built without them (a restored promotion purchase) can still be issued.
 */
public class Transaction {

    public enum State {
        Initialized,
        PromotionInitialized,
        Issued,
        VendorPurchased,
        Purchased,
        VendorPreConsumed,
        Consumed,
        VendorPostConsumed,
        PaymentCompleted,
        Canceled,
        Failed
    }

    private State state;
    private String userId;
    private String productId;
    private String stampId;
    private String payload;
    private String purchaseData;
    private String stampToken;
    private JSONObject meta = new JSONObject();
    private JSONObject servicePayload = new JSONObject();
    private JSONObject stampParameters = new JSONObject();
    private Error error;

    public Transaction(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public String getUserId() {
        return userId;
    }

    public Transaction setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public Transaction setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getStampId() {
        return stampId;
    }

    public Transaction setStampId(String stampId) {
        this.stampId = stampId;
        return this;
    }

    /** The developer payload the stamp server issued; it goes with the vendor purchase. */
    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public Transaction setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
        return this;
    }

    /** The token the game server has the stamp server validate before it delivers the item. */
    public String getStampToken() {
        return stampToken;
    }

    public void setStampToken(String stampToken) {
        this.stampToken = stampToken;
    }

    public JSONObject getMeta() {
        return meta;
    }

    public JSONObject getServicePayload() {
        return servicePayload;
    }

    public Transaction setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        return this;
    }

    public JSONObject getStampParameters() {
        return stampParameters;
    }

    public Transaction setStampParameters(JSONObject stampParameters) {
        this.stampParameters = stampParameters;
        return this;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public void setError(Constants.ErrorCode errorCode) {
        this.error = Error.createError(errorCode);
    }

    @Override
    public String toString() {
        return "Transaction{state=" + state
                + ", userId=" + userId
                + ", productId=" + productId
                + ", stampId=" + stampId
                + ", stampToken=" + stampToken
                + ", servicePayload=" + servicePayload
                + ", error=" + error + "}";
    }
}
