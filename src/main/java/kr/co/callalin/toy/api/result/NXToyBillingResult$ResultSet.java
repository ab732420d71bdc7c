package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyBillingTransaction;

/**
 * 결제 결과로 전달되는 트랜잭션 목록
 */
public class NXToyBillingResult$ResultSet extends NXClassInfo
{
    /**
     * Has no initializer, so it stays null until filled; check for null before iterating.
     */
    public List<NXToyBillingTransaction> billingTransactions;

    /** 이 결과 집합을 가진 결과 객체
     */
    final NXToyBillingResult outer;

    public NXToyBillingResult$ResultSet(NXToyBillingResult result)
    {
        this.outer = result;
    }
}
