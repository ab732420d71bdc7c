package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.result.NXToyTermsListResult;
import kr.co.callalin.toy.session.NXToySession;

/** Gets the terms list that a method (app, baseplate) shows (GetTermsList). */
public class NXToyGetTermsListRequest extends NXToyRequest {

    public NXToyGetTermsListRequest(NXToySession session) {
        super(NXToyRequestType.GetTermsList, session, NXToyTermsListResult.class);
    }

    public void setTermsMethod(String termsMethod) {
        put("termsMethod", termsMethod);
    }
}
