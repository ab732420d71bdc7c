/*
 * Wraps a group's banner list under result; the two-argument constructor builds an error result
 * that still carries an empty ResultSet.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyBanner;

/** The banners of a group. */
public class NXToyBannerListResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyBannerListResult() {
    }

    public NXToyBannerListResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public static class ResultSet extends NXClassInfo {
        /**
         * Has no initializer, so it reads null until filled; check it before iterating.
         */
        public List<NXToyBanner> bannerList;
    }
}
