package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.result.NXToyNXKEncryptResult;
import kr.co.callalin.toy.session.NXToySession;

/** Gets the encrypted value that the NX ID join page takes (EncryptForJoinNXKWithGPlus). */
public class NXToyEncryptForJoinNXKWithGPlus extends NXToyRequest {

    public NXToyEncryptForJoinNXKWithGPlus(NXToySession session) {
        super(NXToyRequestType.EncryptForJoinNXKWithGPlus, session, NXToyNXKEncryptResult.class);
    }

    public void set(String email, String nickName) {
        put("email", email);
        put("nickName", nickName);
    }
}
