/*
 * Has the same fields as NXToyTermResult in a separate class; terms reads null until a response
 * fills result, so check it first.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyTerm;

/** A terms list. */
public class NXToyTermsListResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyTermsListResult() {
    }

    public static class ResultSet extends NXClassInfo {
        public List<NXToyTerm> terms;
    }
}
