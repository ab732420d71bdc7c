package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/** Whether an email address has an account: isRegistered 1 if it has. */
public class NXToyCheckEmailAccountRegisteredResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyCheckEmailAccountRegisteredResult() {
    }

    public static class ResultSet extends NXClassInfo {
        public int isRegistered;
    }
}
