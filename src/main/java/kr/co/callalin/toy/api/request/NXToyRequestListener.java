package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.result.NXToyResult;

/**
 * Gets a toy request's result: on the main thread after execAsync, on the calling thread after
 * exec.
 */
public interface NXToyRequestListener {
    void onComplete(NXToyResult result);
}
