package kr.co.callalin.toy.api.result;

import com.google.gson.Gson;

/**
 * A toy request's or account SDK call's result: errorCode 0 is success; requestTag names the
 * request kind (NXToyRequestType code) that gave it.
 */
public class NXToyResult {
    public int errorCode;
    public String errorText;
    public String errorDetail;
    public int requestTag;

    public NXToyResult() {
    }

    public NXToyResult(int errorCode, String errorText) {
        this.errorCode = errorCode;
        this.errorText = errorText;
    }

    public NXToyResult(int errorCode, String errorText, String errorDetail) {
        this(errorCode, errorText);
        this.errorDetail = errorDetail;
    }

    public NXToyResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        this(errorCode, errorText, errorDetail);
        this.requestTag = requestTag;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public int getResultCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
