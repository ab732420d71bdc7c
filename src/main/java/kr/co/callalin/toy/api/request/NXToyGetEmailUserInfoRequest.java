/*
 * Calls GetEmailUserInfo with no values of its own. The body carries just the session's npsn,
 * token, service id and locale.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.result.NXToyEmailUserInfoResult;
import kr.co.callalin.toy.session.NXToySession;

/** Gets the email account of the session (GetEmailUserInfo). */
public class NXToyGetEmailUserInfoRequest extends NXToyRequest {

    public NXToyGetEmailUserInfoRequest(NXToySession session) {
        super(NXToyRequestType.GetEmailUserInfo, session, NXToyEmailUserInfoResult.class);
    }
}
