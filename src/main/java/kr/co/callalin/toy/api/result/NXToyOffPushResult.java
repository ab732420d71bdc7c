/*
 * Keeps when push was turned off as a raw createdAt string, null until filled; nothing here parses
 * it.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/** Push turned off; createdAt is yyyyMMddHHmmss. */
public class NXToyOffPushResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyOffPushResult() {
    }

    public static class ResultSet extends NXClassInfo {
        public String createdAt;
    }
}
