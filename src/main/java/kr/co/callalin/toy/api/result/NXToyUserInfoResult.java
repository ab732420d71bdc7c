package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyNexonUserInfo;
import kr.co.callalin.toy.api.result.model.NXToyUserInfo;

/** The signed-in account's info. */
public class NXToyUserInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet(this);

    public NXToyUserInfoResult() {
    }

    /**
     * pushAgree has no initializer, so an unassigned value reads 0, which the field comment maps to
     * non-consent; doToast starts false.
     */
    public static class ResultSet extends NXClassInfo
    {
        /** NPSN 을 일반 사용자용 번호로 변경한 것
         */
        public String npsnString;
        /** network pp 에서 로그인시 받는 계정 정보 PPSN
         */
        public long npsn;
        /** pp 계정의 오늘 날짜에 대한 npToken
         */
        public String npToken;
        /** a4구 코드 (개인정보동의)
         */
        public String npaCode;
        /** pp 계정 정보
         */
        public NXToyUserInfo npsnUserInfo;
        /** 이벤트 토스트 팝업 여부
         */
        public boolean doToast = false;
        /** nexon 의 계정 정보
         */
        public NXToyNexonUserInfo nkUserInfo;
        /** 0: 비동의, 1: 동의, 90: 약관갱신요청
         */
        public int pushAgree;

        /** 이 결과 집합을 가진 결과 객체
         */
        transient final NXToyUserInfoResult outer;

        public ResultSet(NXToyUserInfoResult result)
        {
            this.outer = result;
        }
    }
}
