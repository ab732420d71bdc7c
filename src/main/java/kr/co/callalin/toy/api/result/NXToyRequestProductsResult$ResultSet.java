package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyBillingProduct;

public class NXToyRequestProductsResult$ResultSet extends NXClassInfo
{
    /**
     * Null until assigned; callers iterating products must check for null first.
     */
    public List<NXToyBillingProduct> products;

    /** 이 결과 집합을 가진 결과 객체
     */
    transient final NXToyRequestProductsResult outer;

    public NXToyRequestProductsResult$ResultSet(NXToyRequestProductsResult result)
    {
        this.outer = result;
    }
}
