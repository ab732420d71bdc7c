/*
 * Requests the plate of one group and reads it into NXToyPlateInfoResult.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.result.NXToyPlateInfoResult;
import kr.co.callalin.toy.session.NXToySession;

/** Gets the plate of a group (GetPlateInfo). */
public class NXToyGetPlateInfoRequest extends NXToyRequest {

    public NXToyGetPlateInfoRequest(NXToySession session) {
        super(NXToyRequestType.GetPlateInfo, session, NXToyPlateInfoResult.class);
    }

    public void setGroup(int group) {
        // Sent under "group", not under the "groupCode" key that the banner requests use.
        put("group", group);
    }
}
