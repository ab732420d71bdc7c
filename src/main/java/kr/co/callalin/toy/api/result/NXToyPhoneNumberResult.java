/*
 * Holds the phone number under result, which starts as an empty ResultSet.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/** The device's phone number. */
public class NXToyPhoneNumberResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyPhoneNumberResult() {
    }

    /**
     * Builds a failure result from code, text and detail; result is still an empty ResultSet, so
     * phoneNumber reads null.
     */
    public NXToyPhoneNumberResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet extends NXClassInfo {
        public String phoneNumber;
    }
}
