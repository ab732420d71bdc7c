package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.result.NXToyMigrationResult;
import kr.co.callalin.toy.session.NXToySession;

/** Restores the account that a migration code was issued for (Migration). */
public class NXToyMigrationRequest extends NXToyRequest {

    public NXToyMigrationRequest(NXToySession session) {
        super(NXToyRequestType.Migration, session, NXToyMigrationResult.class);
    }

    public void set(String mgToken) {
        put("mgToken", mgToken);
    }
}
