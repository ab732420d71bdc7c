package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyTerm;

/**
 * Toy Login의 결과를 관리하는 객체
 */
public class NXToyLoginResult extends NXToyResult
{
    /**
     * Built in the field initializer, so every constructor, including the empty one, leaves a
     * non-null result set bound to this object.
     */
    public ResultSet result = new ResultSet(this);

    /**
     * 넥슨 계정 로그인 결과 타입
     *
     * <br>
     * 일반 로그인인 경우
     */
    public static final int LOGIN_RESULT_TYPE_LOGIN = 0;
    /**
     * 연동 결과 타입<br>
     * 넥슨 계정 전환을 수행한 경우
     */
    public static final int LOGIN_RESULT_TYPE_LINK   = 1;
    /**
     * 전환계정 결과 타입<br>
     *  연동 계정 전환을 성공한 경우
     */
    public static final int LOGIN_RESULT_TYPE_CHANGE = 2;

    public NXToyLoginResult(){};
    public NXToyLoginResult(int code, String description) {
        super(code, description);
    }

    public NXToyLoginResult(int code, String description, String debugMsg) {
        super(code, description, debugMsg);
    }

    /**
     * Toy Login의 결과 값
     */
    public static class ResultSet extends NXClassInfo
    {
        /** network pp 에서 로그인시 받는 계정 정보 PPSN
         */
        public long npSN;					//pp 계정.
        /**
         * These fields have no initializer, so isNewUser, withdrawExpiresIn and loginResultType read 0
         * when unassigned. Since 0 equals LOGIN_RESULT_TYPE_LOGIN, an unset type looks like a plain
         * login.
         */
        public int isNewUser;
        public String npToken;					//pp 계정의 오늘 날짜에 대한 npToken
        public String umKey;
        /**
         * Null until assigned.
         */
        public List<NXToyTerm> termsAgree;

        public int withdrawExpiresIn;

        /** 로그인 결과 타입
         *@see NXToyLoginResult#LOGIN_RESULT_TYPE_LOGIN
         * @see NXToyLoginResult#LOGIN_RESULT_TYPE_LINK
         * @see NXToyLoginResult#LOGIN_RESULT_TYPE_CHANGE
         */
        public int loginResultType;

        /** 이 결과 집합을 가진 결과 객체
         */
        transient final NXToyLoginResult outer;

        public ResultSet(NXToyLoginResult result)
        {
            this.outer = result;
        }
    }
}
