/*
 * Holds the restored npsn and npToken; npsn reads 0 and npToken null until a response fills
 * result.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/** The account restored by a migration code. */
public class NXToyMigrationResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyMigrationResult() {
    }

    public static class ResultSet extends NXClassInfo {
        public long npsn;
        public String npToken;
    }
}
