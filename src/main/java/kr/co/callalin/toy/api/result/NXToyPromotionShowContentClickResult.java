package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/** A promotion screen closed. */
public class NXToyPromotionShowContentClickResult extends NXToyResult {
    public ResultSet result = new ResultSet(this);

    public NXToyPromotionShowContentClickResult() {
    }

    /**
     * 브로드 모달창 화면 닫힘 정보 전송 결과
     */
    public static class ResultSet extends NXClassInfo
    {
        /** 브로드 ID
         */
        public String pid;
        /** 프로모션 완료시 전달된 Meta 값
         */
        public String meta;

        /** 이 결과 집합을 가진 결과 객체
         */
        transient final NXToyPromotionShowContentClickResult outer;

        /**
         * pid and meta stay null until assigned; this constructor only records the owning result.
         */
        public ResultSet(NXToyPromotionShowContentClickResult result)
        {
            this.outer = result;
        }
    }
}
