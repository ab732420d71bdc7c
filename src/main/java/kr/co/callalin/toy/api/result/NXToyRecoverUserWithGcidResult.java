package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyTerm;

/** A leaving account recovered. */
public class NXToyRecoverUserWithGcidResult extends NXToyResult {
    public ResultSet result = new ResultSet(this);

    public NXToyRecoverUserWithGcidResult() {
    }

    /**
     * 복구한 유저 정보
     */
    public static class ResultSet extends NXClassInfo
    {
        /** PP 게정
         */
        public long npSN;
        /** 계정의 Token
         */
        public String npToken;
        /** 개인인보위탁동의여부 a4
         */
        public String npaCode;
        /** 연령체크 필요 여부 0:체크필요 1:체크안함
         */
        public int memType;
        /** (GCID) 기계약된 약관 조회
         */
        public List<NXToyTerm> termsAgree;

        /** 이 결과 집합을 가진 결과 객체
         */
        transient final NXToyRecoverUserWithGcidResult outer;

        /**
         * memType has no -1 default here, so an unassigned value reads 0, which the field comment maps
         * to "check needed".
         */
        public ResultSet(NXToyRecoverUserWithGcidResult result)
        {
            this.outer = result;
        }
    }
}
