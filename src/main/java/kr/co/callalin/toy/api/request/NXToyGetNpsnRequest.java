package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.result.NXToyLoginResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.session.NXToySession;

/** Looks up the account of an id and password without signing in (GetNpsnWithEmail, GetNpsnWithNX); the session takes its npsn. */
public class NXToyGetNpsnRequest extends NXToyRequest {

    public NXToyGetNpsnRequest(NXToyRequestType type, NXToySession session) {
        super(type, session, NXToyLoginResult.class);
    }

    public void set(String id, CharSequence pw, int loginType) {
        put("id", id);
        put("pw", String.valueOf(pw));
        put("loginType", loginType);
    }

    @Override
    protected void onResult(NXToyResult result) {
        session.setNpsn(((NXToyLoginResult) result).result.npSN);
    }
}
