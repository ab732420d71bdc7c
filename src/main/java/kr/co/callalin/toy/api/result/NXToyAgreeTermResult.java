/*
 * Keeps agreeAt as a raw string that nothing here parses; it stays null until a response fills
 * result.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/** Terms agreed; agreeAt is yyyyMMddHHmmss. */
public class NXToyAgreeTermResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyAgreeTermResult() {
    }

    public static class ResultSet extends NXClassInfo {
        public String agreeAt;
    }
}
