package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/**
 * 로그인타입 조회 결과
 */
public class NXToyLoginTypeResult$ResultSet extends NXClassInfo
{
    /** 로그인 타입<br>
     * (0 : Temporary, 1 : GCID, 3 :MO)
     */
    public int loginType;

    /** 이 결과 집합을 가진 결과 객체
     */
    final NXToyLoginTypeResult outer;

    /**
     * The documented values skip 2, and loginType reads 0, Temporary, when never assigned.
     */
    public NXToyLoginTypeResult$ResultSet(NXToyLoginTypeResult result)
    {
        this.outer = result;
    }
}
