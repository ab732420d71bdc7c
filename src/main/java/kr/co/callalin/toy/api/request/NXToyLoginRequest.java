/*
 * Serves both id-and-password logins, Login and LoginWithNX, as the caller picks. set() must run
 * before exec so that onResult stores the right login type in the session.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.result.NXToyLoginResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.session.NXToySession;

/** Signs in with an id and password (Login, LoginWithNX); on success the session takes the account. */
public class NXToyLoginRequest extends NXToyRequest {

    /**
     * Kept outside the params map so onResult can record it as the session type.
     */
    private int loginType;

    public NXToyLoginRequest(NXToyRequestType type, NXToySession session) {
        super(type, session, NXToyLoginResult.class);
    }

    public void set(String id, CharSequence pw, int loginType, String clientMetadata) {
        this.loginType = loginType;
        put("id", id);
        put("pw", String.valueOf(pw));
        put("loginType", loginType);
        put("clientMetadata", clientMetadata);
    }

    @Override
    protected void onResult(NXToyResult result) {
        NXToyLoginResult loginResult = (NXToyLoginResult) result;
        session.setNpsn(loginResult.result.npSN);
        session.setNPToken(loginResult.result.npToken);
        session.setUMKey(loginResult.result.umKey);
        // Unlike sign-up, which always records 4, the type here is whatever set() received.
        session.setType(loginType);
    }
}
