/*
 * Holds the game info fields under result; grbRating reads 0 and the strings and grbField read
 * null until a response fills them.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;
import kr.co.callalin.mdev.reflect.NXClassInfo;

/** The game info page: title, company and rating. */
public class NXToyGameInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyGameInfoResult() {
    }

    public static class ResultSet extends NXClassInfo {
        public String title;
        public String company;
        public String companyNo;
        public int grbRating;
        public List<String> grbField;
    }
}
