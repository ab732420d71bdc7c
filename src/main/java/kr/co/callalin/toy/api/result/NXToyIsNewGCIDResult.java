package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/** Whether a Game Center id has an account. */
public class NXToyIsNewGCIDResult extends NXToyResult {
    public ResultSet result = new ResultSet(this);

    public NXToyIsNewGCIDResult() {
    }

    /**
     * 신규 GCID 여부 확인 결과
     */
    public static class ResultSet extends NXClassInfo
    {
        /** NPSN
         */
        public long npSN;

        /** 이 결과 집합을 가진 결과 객체
         */
        transient final NXToyIsNewGCIDResult outer;

        /**
         * This constructor is package-private, and npSN reads 0 until assigned, since long fields
         * default to 0.
         */
        ResultSet(NXToyIsNewGCIDResult result)
        {
            this.outer = result;
        }
    }
}
