/*
 * Calls GetGameInfo with only the common body fields and reads the answer into
 * NXToyGameInfoResult.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.result.NXToyGameInfoResult;
import kr.co.callalin.toy.session.NXToySession;

/** Gets the game's info page (GetGameInfo). */
public class NXToyGetGameInfoRequest extends NXToyRequest {

    public NXToyGetGameInfoRequest(NXToySession session) {
        super(NXToyRequestType.GetGameInfo, session, NXToyGameInfoResult.class);
    }
}
