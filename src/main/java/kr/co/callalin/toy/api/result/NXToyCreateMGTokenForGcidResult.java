package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/** A migration code issued for a Game Center account. */
public class NXToyCreateMGTokenForGcidResult extends NXToyResult {
    public ResultSet result = new ResultSet(this);

    public NXToyCreateMGTokenForGcidResult() {
    }

    /**
     * GCID로부터 발급받은 MGToken 정보
     */
    public static class ResultSet extends NXClassInfo
    {
        /** MG에서 쓸 수 있는 계정 고유 토큰
         */
        public String mgToken;

        /** 이 결과 집합을 가진 결과 객체
         */
        transient final NXToyCreateMGTokenForGcidResult outer;

        /**
         * This constructor is package-private, so only classes in this package can build one, and
         * outer is fixed here.
         */
        ResultSet(NXToyCreateMGTokenForGcidResult result)
        {
            this.outer = result;
        }
    }
}
