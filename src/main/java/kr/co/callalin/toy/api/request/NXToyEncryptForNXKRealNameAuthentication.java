package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.result.NXToyNXKEncryptResult;
import kr.co.callalin.toy.session.NXToySession;

/** Gets the encrypted value that the real-name check page takes (EncryptForNXKRealNameAuthentication). */
public class NXToyEncryptForNXKRealNameAuthentication extends NXToyRequest {

    public NXToyEncryptForNXKRealNameAuthentication(NXToySession session) {
        super(NXToyRequestType.EncryptForNXKRealNameAuthentication, session, NXToyNXKEncryptResult.class);
    }
}
