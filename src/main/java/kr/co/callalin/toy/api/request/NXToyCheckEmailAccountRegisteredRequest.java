/*
 * Asks CheckEmailAccountRegistered about one user id and reads the answer into
 * NXToyCheckEmailAccountRegisteredResult.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.result.NXToyCheckEmailAccountRegisteredResult;
import kr.co.callalin.toy.session.NXToySession;

/** Asks whether an email address has an account (CheckEmailAccountRegistered). */
public class NXToyCheckEmailAccountRegisteredRequest extends NXToyRequest {

    public NXToyCheckEmailAccountRegisteredRequest(NXToySession session) {
        super(NXToyRequestType.CheckEmailAccountRegistered, session, NXToyCheckEmailAccountRegisteredResult.class);
    }

    public void setUserID(String userID) {
        // A second call replaces the earlier value, since the params map keeps one value per key.
        put("userID", userID);
    }
}
