package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.result.NXToyTermResult;
import kr.co.callalin.toy.session.NXToySession;

/** Gets one terms document by id, or without one the terms the user must agree to (GetTerms). */
public class NXToyGetTermsRequest extends NXToyRequest {

    public NXToyGetTermsRequest(NXToySession session) {
        super(NXToyRequestType.GetTerms, session, NXToyTermResult.class);
    }

    public void setTermID(int termID) {
        put("termID", termID);
    }
}
