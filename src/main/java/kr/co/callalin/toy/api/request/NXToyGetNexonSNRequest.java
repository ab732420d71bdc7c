package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.result.NXToyNexonSNResult;
import kr.co.callalin.toy.session.NXToySession;

/** Gets the NPSN of a NX ID id (GetNexonSN). */
public class NXToyGetNexonSNRequest extends NXToyRequest {

    public NXToyGetNexonSNRequest(NXToySession session) {
        super(NXToyRequestType.GetNexonSN, session, NXToyNexonSNResult.class);
    }

    public void set(String id, String pw) {
        put("id", id);
        put("pw", pw);
    }
}
