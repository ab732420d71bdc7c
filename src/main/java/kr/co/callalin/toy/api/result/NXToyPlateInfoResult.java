/*
 * Holds a plate's title and item list under result; both read null until a response fills them, so
 * check items before iterating.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyPlateInfo;

/** A plate: its title and items. */
public class NXToyPlateInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyPlateInfoResult() {
    }

    public static class ResultSet extends NXClassInfo {
        public List<NXToyPlateInfo> items;
        public String title;
    }
}
