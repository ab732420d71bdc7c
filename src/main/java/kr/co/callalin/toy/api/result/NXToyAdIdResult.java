/*
 * Holds the advertising id under result, which starts as an empty ResultSet, so adId reads null
 * until filled.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/** The device's advertising id. */
public class NXToyAdIdResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyAdIdResult() {
    }

    public static class ResultSet extends NXClassInfo {
        public String adId;
    }
}
