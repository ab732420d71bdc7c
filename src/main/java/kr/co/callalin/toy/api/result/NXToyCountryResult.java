package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/** The country the toy server places the player in (ISO 3166 letters). */
public class NXToyCountryResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyCountryResult() {
    }

    public static class ResultSet extends NXClassInfo {
        public String country;
    }
}
