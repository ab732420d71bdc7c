package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.result.NXToyCreateMGTokenForGcidResult;
import kr.co.callalin.toy.session.NXToySession;

/** Issues a migration code for the session's Game Center account (CreateMGTokenForGcid). */
public class NXToyCreateMGTokenForGcidRequest extends NXToyRequest {

    public NXToyCreateMGTokenForGcidRequest(NXToySession session) {
        super(NXToyRequestType.CreateMGTokenForGcid, session, NXToyCreateMGTokenForGcidResult.class);
        put("gcId", session.getGcId());
    }
}
