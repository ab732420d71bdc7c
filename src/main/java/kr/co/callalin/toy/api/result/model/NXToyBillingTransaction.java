package kr.co.callalin.toy.api.result.model;

import com.google.gson.annotations.SerializedName;

/**
 * A billing transaction: transactionId (the stamp id) is what the game hands back once it has
 * delivered the product; its state is State.
 */
public class NXToyBillingTransaction {
    public String transactionId;
    public String productId;
    public String stampToken;
    public State state;

    /**
     * 결제 트랜잭션 상태.
     * {@link com.google.gson.Gson }에서 처리할 수 있도록 각 값에 JSON 이름을 지정한다.
     * <p>
     */
    public enum State
    {
        /**
         * Provides JSON/DB Value 0
         */
        @SerializedName("0") Initialized(0),
        /** Provides JSON/DB Value 2 */
        @SerializedName("2") PromotionInitialized(2),
        /** Provides JSON/DB Value 3 */
        @SerializedName("3") RecoverInitailzed(3),
        /** Provides JSON/DB Value 5 */
        @SerializedName("5") VendorChecked(5),
        /** Provides JSON/DB Value 10 */
        @SerializedName("10") Issued(10),
        /** Provides JSON/DB Value 15 */
        @SerializedName("15") VendorPurchased(15),
        /** Provides JSON/DB Value 20 */
        @SerializedName("20") Purchased(20),
        /** Provides JSON/DB Value 30 */
        @SerializedName("30") Consumed(30),
        /**
         * Provides JSON/DB Value 35
         */
        @SerializedName("35") PaymentCompleted(35),
        /**
         * Provides JSON/DB Value 40
         */
        @SerializedName("40") Verified(40),
        /**
         * Provides JSON/DB Value 50
         */
        @SerializedName("50") Finished(50),
        /**
         * Provides JSON/DB Value 93
         */
        @SerializedName("93") Canceled(93),
        /**
         * Provides JSON/DB Value 99
         */
        @SerializedName("99") Failed(99);

        /**
         * Holds the stored value, not ordinal(): Canceled has ordinal 11 but value 93, so persist or
         * send getValue().
         */
        private final int _value;

        /**
         * The relevant value
         * @param value provided value
         */
        State(int value) {
            // Each value matches the annotation string on its constant; for example, Issued carries 10
            // and "10".
            _value = value;
        }

        /**
         * returns current _value
         * @return value provided
         */
        public final int getValue() {return _value;}

        /**
         * returns state from given value
         *
         * @param value provides value
         * @return matching state, or null if none matches
         */
        public static State getStateFromValue(int value){
            // Must list every constant; a constant added above but not here maps back to null. For
            // example, 35 gives PaymentCompleted.
            switch(value){
                case 0:
                    return Initialized;
                case 2:
                    return PromotionInitialized;
                case 3:
                    return RecoverInitailzed;
                case 5:
                    return VendorChecked;
                case 10:
                    return Issued;
                case 15:
                    return VendorPurchased;
                case 20:
                    return Purchased;
                case 30:
                    return Consumed;
                case 35:
                    return PaymentCompleted;
                case 40:
                    return Verified;
                case 50:
                    return Finished;
                case 93:
                    return Canceled;
                case 99:
                    return Failed;

            }

            // Unlisted numbers such as 1, 4 or 94 return null, so callers must check the result before
            // use.
            return null;
        }
    }
}
