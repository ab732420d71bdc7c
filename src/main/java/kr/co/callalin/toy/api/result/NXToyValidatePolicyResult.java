package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/** A policy check: code is the policy's answer. */
public class NXToyValidatePolicyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyValidatePolicyResult() {
    }

    public static class ResultSet extends NXClassInfo {
        public int code;
    }
}
