/*
 * Wraps a list of terms under result; terms reads null until a response fills it, so check it
 * before iterating.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyTerm;

/** Terms documents. */
public class NXToyTermResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyTermResult() {
    }

    public static class ResultSet extends NXClassInfo {
        public List<NXToyTerm> terms;
    }
}
