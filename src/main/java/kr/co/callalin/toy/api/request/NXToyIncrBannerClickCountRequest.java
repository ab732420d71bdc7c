/*
 * Reports one banner click; only the shared error fields of the answer are read.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.session.NXToySession;

/** Counts a banner click (IncrBannerClickCount). */
public class NXToyIncrBannerClickCountRequest extends NXToyRequest {

    public NXToyIncrBannerClickCountRequest(NXToySession session) {
        super(NXToyRequestType.IncrBannerClickCount, session, NXToyResult.class);
    }

    public void set(String groupCode, int bannerSn, int reqFrom) {
        put("groupCode", groupCode);
        // The banner serial goes under "sn"; reqFrom is passed on unchanged.
        put("sn", bannerSn);
        put("reqFrom", reqFrom);
    }
}
