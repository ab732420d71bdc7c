package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyTerm;

/** A Game Center login. */
public class NXToyLoginWithGCIDResult extends NXToyResult {
    public ResultSet result = new ResultSet(this);

    public NXToyLoginWithGCIDResult() {
    }

    /**
     * GCID 로그인시 받는 계정 정보
     */
    public static class ResultSet extends NXClassInfo
    {
        /** 1. GCID 계정(NpSN) 가져오기
         * 2. 위에서 발급한 npToken을 가지고 PP계정 가져와서
         * 1-2 모두일치하면 PP계정 사용
         */
        public long npSN;
        /** npSN 에 대응하는 NP Token
         */
        public String npToken;
        /** 개인정보위탁 동의 여부 a4
         */
        public String npaCode;
        /** 연령체크 필요 여부 0:체크필요 1:체크안함
         */
        public int memType = -1;

        /**
         * 탈퇴가 진행되고 있는 경우, 탈퇴 대기 기간에 대한 정보
         * (데이터가 있을 경우에만 유효)
         */
        public int withdrawExpiresIn;

        /** (GCID) 기계약된 약관 조회
         */
        public List<NXToyTerm> termsAgree;

        /** 이 결과 집합을 가진 결과 객체
         */
        transient final NXToyLoginWithGCIDResult outer;

        /**
         * memType starts at -1, outside the documented 0 and 1, so an unassigned value is neither;
         * withdrawExpiresIn has no such default and reads 0 when absent.
         */
        public ResultSet(NXToyLoginWithGCIDResult result)
        {
            this.outer = result;
        }
    }
}
