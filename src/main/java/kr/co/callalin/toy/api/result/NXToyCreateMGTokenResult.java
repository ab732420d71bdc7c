package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/** A migration code issued from a session's token. */
public class NXToyCreateMGTokenResult extends NXToyResult {
    public ResultSet result = new ResultSet(this);

    public NXToyCreateMGTokenResult() {
    }

    /**
     * NPToken 으로부터 발급받은 MGToken 정보
     */
    public static class ResultSet extends NXClassInfo
    {
        /** MG에서 쓸 수 있는 계정 고유 토큰
         */
        public String mgToken;

        /** 이 결과 집합을 가진 결과 객체
         */
        transient final NXToyCreateMGTokenResult outer;

        /**
         * This constructor is package-private, so only this package creates it, and outer stays bound
         * to result.
         */
        ResultSet(NXToyCreateMGTokenResult result)
        {
            this.outer = result;
        }
    }
}
