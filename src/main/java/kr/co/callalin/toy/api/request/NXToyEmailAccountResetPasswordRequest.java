/*
 * Sends EmailAccountResetPassword for one user id and reads only the shared error fields into a
 * plain NXToyResult.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.session.NXToySession;

/** Sends a password reset for an email account (EmailAccountResetPassword). */
public class NXToyEmailAccountResetPasswordRequest extends NXToyRequest {

    public NXToyEmailAccountResetPasswordRequest(NXToySession session) {
        super(NXToyRequestType.EmailAccountResetPassword, session, NXToyResult.class);
    }

    public void setUserID(String userID) {
        // Same "userID" key that the email account check uses.
        put("userID", userID);
    }
}
