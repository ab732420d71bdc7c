package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyShareResult$ResultSet extends NXClassInfo
{
    /**
     * shareAppNo reads 0 and postId null when never assigned.
     */
    public int shareAppNo;
    public String postId;

    /** 이 결과 집합을 가진 결과 객체
     */
    final NXToyShareResult outer;

    public NXToyShareResult$ResultSet(NXToyShareResult result)
    {
        this.outer = result;
    }
}
