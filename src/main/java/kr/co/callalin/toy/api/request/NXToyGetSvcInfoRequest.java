/*
 * Calls GetSvcInfo with only the session's service id, npsn, token and locale, and fills
 * NXToyServiceInfoResult.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.result.NXToyServiceInfoResult;
import kr.co.callalin.toy.session.NXToySession;

/** Gets the service's info (GetSvcInfo). */
public class NXToyGetSvcInfoRequest extends NXToyRequest {

    public NXToyGetSvcInfoRequest(NXToySession session) {
        super(NXToyRequestType.GetSvcInfo, session, NXToyServiceInfoResult.class);
    }
}
