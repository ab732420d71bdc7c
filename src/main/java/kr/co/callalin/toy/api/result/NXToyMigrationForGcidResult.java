package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/** An account moved to a Game Center id. */
public class NXToyMigrationForGcidResult extends NXToyResult {
    public ResultSet result = new ResultSet(this);

    public NXToyMigrationForGcidResult() {
    }

    /**
     * NxNotice 계정을 GCID에 마이그레이션 한 결과
     */
    public static class ResultSet extends NXClassInfo
    {
        /** 새롭게 생성된 Token
         * Open API 로 크로스 퍼블리싱할 때 사용
         */
        public String npToken;
        /** PP 계정
         */
        public long npsn;

        /** 이 결과 집합을 가진 결과 객체
         */
        transient final NXToyMigrationForGcidResult outer;

        /**
         * This constructor is package-private. The field here is spelled npsn in lowercase, unlike
         * npSN in the sibling result sets.
         */
        ResultSet(NXToyMigrationForGcidResult result)
        {
            this.outer = result;
        }
    }
}
