package kr.co.callalin.toy.api.result;

/**
 * Toy Login의 결과를 관리하는 객체
 */
public class NXToyLoginResult extends NXToyResult
{
    /**
     * Built in the field initializer, so every constructor, including the empty one, leaves a
     * non-null result set bound to this object.
     */
    public NXToyLoginResult$ResultSet result = new NXToyLoginResult$ResultSet(this);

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
}
