package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * A request of the account SDK's own calls (enter, user info, push, terms and policies, ...):
 * the values are set by name and the answer is read into the given result class.
 */
public class NXToyCommonRequest extends NXToyRequest {

    public NXToyCommonRequest(NXToyRequestType type, NXToySession session, Class<? extends NXToyResult> resultClass) {
        super(type, session, resultClass);
    }

    public NXToyCommonRequest set(String key, Object value) {
        put(key, value);
        return this;
    }
}
