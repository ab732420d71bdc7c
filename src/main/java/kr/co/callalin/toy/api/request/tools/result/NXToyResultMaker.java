package kr.co.callalin.toy.api.request.tools.result;

import com.google.gson.Gson;

import kr.co.callalin.toy.api.request.error.NXToyErrorText;
import kr.co.callalin.toy.api.result.NXToyResult;

/**
 * Builds a request's result: from the toy server's JSON answer, or, when the call failed, an empty
 * result of the request's class carrying the error code and its localized text.
 */
public class NXToyResultMaker {

    private final Gson gson = new Gson();

    public <T extends NXToyResult> T make(String json, Class<T> resultClass) {
        return gson.fromJson(json, resultClass);
    }

    public <T extends NXToyResult> T makeError(Class<T> resultClass, int errorCode, String detail, String locale) {
        T result;
        try {
            result = resultClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(resultClass.getName() + " needs a no-arg constructor", e);
        }
        result.errorCode = errorCode;
        result.errorDetail = detail;
        NXToyErrorText.convertLocalizedText(locale, result);
        return result;
    }
}
