/*
 * Holds a share call's result, with the app number and post id in its result set. The error
 * constructor lets a failed share carry its code, text and detail, and result still gets an empty
 * set whose outer points back at this object.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/** A share. */
public class NXToyShareResult extends NXToyResult {
    public ResultSet result = new ResultSet(this);

    public NXToyShareResult() {
    }

    public NXToyShareResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet extends NXClassInfo
    {
        public int shareAppNo;
        public String postId;

        /** 이 결과 집합을 가진 결과 객체
         */
        transient final NXToyShareResult outer;

        public ResultSet(NXToyShareResult result)
        {
            this.outer = result;
        }
    }
}
