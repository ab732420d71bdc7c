package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/** The NPSN of a NX ID id. */
public class NXToyNexonSNResult extends NXToyResult {
    public ResultSet result = new ResultSet(this);

    public NXToyNexonSNResult() {
    }

    /**
     * 레거시 유저의 NexonSN 마이그레이션 결과
     */
    public static class ResultSet extends NXClassInfo
    {
        /** 레거시 마이그레이션 ID 로 지급된 NexonSN
         */
        public long nexonSN;
        /** MemToken UUID 형태
         */
        public String memSNUuid;
        /** 레거시 마이그레이션 ID 로 지급된 NexonSN에 대응하는 ID
         */
        public String id;
        /** 레거시 마이그레이션 ID 로 지급된 NexonSN에 대응하는 PW
         */
        public String pw;

        /** 이 결과 집합을 가진 결과 객체
         */
        transient final NXToyNexonSNResult outer;

        /**
         * Public, unlike several sibling result-set constructors; nexonSN reads 0 and the strings null
         * until assigned.
         */
        public ResultSet(NXToyNexonSNResult result)
        {
            this.outer = result;
        }
    }
}
