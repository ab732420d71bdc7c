/*
 * Holds a store error whose code, message and description never change after construction.
 * createError fills one from a Constants.ErrorCode and uses the enum's message for both text
 * fields.
 */
package com.callalin.platform.store.billing;

/**
 * A store error: a code from Constants.ErrorCode or from the stamp server, with its message.
 */
public class Error {
    private final int code;
    private final String message;
    private final String description;

    public Error(int code, String message, String description) {
        this.code = code;
        this.message = message;
        this.description = description;
    }

    /**
     * For example, NetworkError gives code 1001, with message and description both "Network
     * error.", and toString shows Error{code=1001, message=Network error., description=Network
     * error.}.
     */
    public static Error createError(Constants.ErrorCode errorCode) {
        return new Error(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage());
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", message=" + message + ", description=" + description + "}";
    }
}
