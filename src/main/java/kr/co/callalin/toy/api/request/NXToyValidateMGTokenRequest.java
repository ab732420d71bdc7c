/*
 * Checks a migration code with ValidateMGToken or ValidateMGTokenForGcid, whichever the caller
 * passes; only the shared error fields of the answer are read.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.session.NXToySession;

/** Checks a migration code (ValidateMGToken, ValidateMGTokenForGcid). */
public class NXToyValidateMGTokenRequest extends NXToyRequest {

    public NXToyValidateMGTokenRequest(NXToyRequestType type, NXToySession session) {
        super(type, session, NXToyResult.class);
    }

    public void set(String mgToken) {
        put("mgToken", mgToken);
    }
}
