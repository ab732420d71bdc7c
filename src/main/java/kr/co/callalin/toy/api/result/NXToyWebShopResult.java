package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/** A web shop page's result. */
public class NXToyWebShopResult extends NXToyResult {
    public ResultSet result = new ResultSet(this);

    public NXToyWebShopResult() {
    }

    /**
     * 상점 URL 조회 결과
     */
    public static class ResultSet extends NXClassInfo
    {
        /** 같이 보내준 meta(session) 값 사용
         */
        public String meta;

        /** 이 결과 집합을 가진 결과 객체
         */
        transient final NXToyWebShopResult outer;

        /**
         * Binds the result set to its result; meta stays null until assigned.
         */
        public ResultSet(NXToyWebShopResult result)
        {
            this.outer = result;
        }
    }
}
