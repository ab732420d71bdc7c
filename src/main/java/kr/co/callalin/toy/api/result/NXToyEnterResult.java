/*
 * Carries the toy server's answer to the SDK's start call: Gson fills the result set with terms,
 * token check, end banner, plates, service, maintenance notices and country, while
 * isPrivacyConsigned keeps -1 when the answer leaves that field out.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyBanner;
import kr.co.callalin.toy.api.result.model.NXToyBasePlate;
import kr.co.callalin.toy.api.result.model.NXToyMaintenance;
import kr.co.callalin.toy.api.result.model.NXToyService;
import kr.co.callalin.toy.api.result.model.NXToyTerm;
import kr.co.callalin.toy.api.result.model.NXToyValidateToken;

/** What the toy server tells the SDK when it starts. */
public class NXToyEnterResult extends NXToyResult {
    public ResultSet result = new ResultSet(this);

    public NXToyEnterResult() {
    }

    /**
     * Toy sdk의 init 결과를 정의하는 클래스
     */
    public static class ResultSet extends NXClassInfo
    {
        public int isPrivacyConsigned = -1;
        public List<NXToyTerm> termsAgree;
        public NXToyValidateToken validateToken;
        public NXToyBanner endBanner;
        public List<NXToyBasePlate> basePlate;
        public NXToyService service;
        public List<NXToyMaintenance> maintenance;
        public String country;

        /** 이 결과 집합을 가진 결과 객체
         */
        transient final NXToyEnterResult outer;

        public ResultSet(NXToyEnterResult result)
        {
            this.outer = result;
        }

        /**
         * Gson builds a parsed result set through this no-arg constructor, so field initializers
         * such as isPrivacyConsigned = -1 still run, while the transient outer field is skipped by
         * Gson and stays null.
         */
        private ResultSet()
        {
            this(null);
        }
    }
}
