/*
 * Posts a new email account's id and password. When the answer has no error, the returned account
 * goes into the session.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.result.NXToyLoginResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.session.NXToySession;

/** Creates an email account and signs in with it (EmailAccountSignUp). */
public class NXToyEmailAccountSignUpRequest extends NXToyRequest {

    public NXToyEmailAccountSignUpRequest(NXToySession session) {
        super(NXToyRequestType.EmailAccountSignUp, session, NXToyLoginResult.class);
    }

    public void set(String userID, String pw) {
        put("userID", userID);
        put("pw", pw);
    }

    @Override
    protected void onResult(NXToyResult result) {
        // The cast holds because this request's result class is NXToyLoginResult, and onResult
        // runs only when errorCode is 0.
        NXToyLoginResult loginResult = (NXToyLoginResult) result;
        session.setNpsn(loginResult.result.npSN);
        session.setNPToken(loginResult.result.npToken);
        session.setUMKey(loginResult.result.umKey);
        // 4 is the email login type.
        session.setType(4);
    }
}
