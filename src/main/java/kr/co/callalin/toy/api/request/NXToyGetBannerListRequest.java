/*
 * Requests the banner list of one group and reads it into NXToyBannerListResult.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.result.NXToyBannerListResult;
import kr.co.callalin.toy.session.NXToySession;

/** Gets the banners of a group (GetBannerList). */
public class NXToyGetBannerListRequest extends NXToyRequest {

    public NXToyGetBannerListRequest(NXToySession session) {
        super(NXToyRequestType.GetBannerList, session, NXToyBannerListResult.class);
    }

    public void setGroupCode(int groupCode) {
        // Sent as a number, while the click count request sends its group code as a string.
        put("groupCode", groupCode);
    }
}
