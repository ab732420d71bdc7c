package kr.co.callalin.toy.listener;

import kr.co.callalin.toy.api.result.NXToyResult;

/** Gets the result of an account SDK call. */
public interface NPListener {
    void onResult(NXToyResult result);
}
