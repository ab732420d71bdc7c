package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/** The login type of an account. */
public class NXToyLoginTypeResult extends NXToyResult {
    public ResultSet result = new ResultSet(this);

    public NXToyLoginTypeResult() {
    }

    /**
     * 로그인타입 조회 결과
     */
    public static class ResultSet extends NXClassInfo
    {
        /** 로그인 타입<br>
         * (0 : Temporary, 1 : GCID, 3 :MO)
         */
        public int loginType;

        /** 이 결과 집합을 가진 결과 객체
         */
        transient final NXToyLoginTypeResult outer;

        /**
         * The documented values skip 2, and loginType reads 0, Temporary, when never assigned.
         */
        public ResultSet(NXToyLoginTypeResult result)
        {
            this.outer = result;
        }
    }
}
