package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyPolicy;

/** The policies of a kind and whether their terms are agreed. */
public class NXToyPolicyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyPolicyResult() {
    }

    public static class ResultSet extends NXClassInfo {
        public List<NXToyPolicy> policy;
    }
}
