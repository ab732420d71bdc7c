package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.result.NXToyMigrationForGcidResult;
import kr.co.callalin.toy.session.NXToySession;

/** Moves the account that a migration code was issued for to a Game Center account (MigrationForGcid). */
public class NXToyMigrationForGcidRequest extends NXToyRequest {

    public NXToyMigrationForGcidRequest(NXToySession session) {
        super(NXToyRequestType.MigrationForGcid, session, NXToyMigrationForGcidResult.class);
    }

    public void setMGToken(String mgToken) {
        put("mgToken", mgToken);
    }

    public void setGcId(String gcId) {
        put("gcId", gcId);
    }
}
