package com.callalin.platform.store.billing;

/**
 * The store's error codes. The last three are the stamp server's own codes for a receipt that
 * was refused; OrderPurchaseState compares server codes with them.
 */
public class Constants {

    public enum ErrorCode {
        UnknownError(1000, "Unknown error."),
        NetworkError(1001, "Network error."),
        InternalParseError(1002, "The response could not be parsed."),
        ParameterInvalidError(1003, "A parameter is invalid."),
        ServerResponseInvalidError(1004, "The server response is invalid."),
        StoreInitializeFailError(1005, "The store failed to initialize."),
        StoreUserSettingError(1006, "The store user is not set."),

        BillingIabNotInitializedError(2001, "Billing is not initialized."),
        BillingIabInProgressError(2002, "Another billing operation is in progress."),
        BillingParameterInvalidError(2003, "A billing parameter is invalid."),
        BillingInvalidTransactionStateError(2004, "The transaction state is invalid."),
        BillingVendorError(2101, "The vendor's billing failed."),
        BillingVendorAccountInvalidError(2102, "The vendor account is invalid."),
        BillingVendorItemUnavailableError(2103, "The item is not available."),
        BillingVendorItemNotOwned(2104, "The item is not owned."),

        InvalidTransactionFlow(3001, "The transaction is not in a state for this request."),
        AlreadyConsumedReceipt(3002, "The receipt was already consumed."),
        PurchaseCanceled(3003, "The purchase was canceled.");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Maps a failed vendor helper result (IabResult.getResponse()) to a store error code.
         */
        public static ErrorCode convertIABCodeToErrorCode(int iabCode) {
            switch (iabCode) {
                case 1: // user canceled
                    return PurchaseCanceled;
                case 3: // billing unavailable for this account
                    return BillingVendorAccountInvalidError;
                case 4: // item unavailable
                    return BillingVendorItemUnavailableError;
                case 8: // item not owned
                    return BillingVendorItemNotOwned;
                default:
                    return BillingVendorError;
            }
        }
    }
}
