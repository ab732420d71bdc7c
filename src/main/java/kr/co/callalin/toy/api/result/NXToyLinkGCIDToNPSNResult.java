package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyTerm;

/** A Game Center id linked to an account. */
public class NXToyLinkGCIDToNPSNResult extends NXToyResult {
    public ResultSet result = new ResultSet(this);

    public NXToyLinkGCIDToNPSNResult() {
    }

    /**
     * GCID을 NPSN에 연결한 결과
     */
    public static class ResultSet extends NXClassInfo
    {
        /** PP 계정
         */
        public long npSN;
        /** GCID
         */
        public String gcid;
        /** 계정의 Token
         */
        public String npToken;
        /** (GCID) 기계약된 약관 조회
         */
        public List<NXToyTerm> termsAgree;

        /** 이 결과 집합을 가진 결과 객체
         */
        transient final NXToyLinkGCIDToNPSNResult outer;

        /**
         * This constructor is package-private. npSN defaults to 0 and the string and list fields to
         * null until assigned.
         */
        ResultSet(NXToyLinkGCIDToNPSNResult result)
        {
            this.outer = result;
        }
    }
}
