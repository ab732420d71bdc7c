/*
 * Keeps when push was turned on as a raw createdAt string, null until filled; nothing here parses
 * it.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/** Push turned on; createdAt is yyyyMMddHHmmss. */
public class NXToyOnPushResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyOnPushResult() {
    }

    public static class ResultSet extends NXClassInfo {
        public String createdAt;
    }
}
