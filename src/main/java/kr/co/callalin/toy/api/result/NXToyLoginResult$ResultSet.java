package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyTerm;

/**
 * Toy Login의 결과 값
 */
public class NXToyLoginResult$ResultSet extends NXClassInfo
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

    public NXToyLoginResult$ResultSet(NXToyLoginResult result)
    {
        this.outer = result;
    }
}
