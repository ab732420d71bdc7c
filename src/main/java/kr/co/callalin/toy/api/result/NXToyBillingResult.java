package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyBillingTransaction;

/** A billing call's result: the transactions it touched. */
public class NXToyBillingResult extends NXToyResult {
    public ResultSet result = new ResultSet(this);

    public NXToyBillingResult() {
    }

    /**
     * 결제 결과로 전달되는 트랜잭션 목록
     */
    public static class ResultSet extends NXClassInfo
    {
        /**
         * Has no initializer, so it stays null until filled; check for null before iterating.
         */
        public List<NXToyBillingTransaction> billingTransactions;

        /** 이 결과 집합을 가진 결과 객체
         */
        transient final NXToyBillingResult outer;

        public ResultSet(NXToyBillingResult result)
        {
            this.outer = result;
        }
    }
}
