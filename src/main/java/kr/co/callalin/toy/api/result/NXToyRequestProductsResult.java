/*
 * Holds the outcome of a product-list request: the status inherited from NXToyResult plus a nested
 * ResultSet that carries the product list and points back at the result that created it.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyBillingProduct;

public class NXToyRequestProductsResult extends NXToyResult
{
    /**
     * Created by the field initializer under every constructor, so result is never null after
     * construction, while products stays null until assigned.
     */
    public ResultSet result = new ResultSet(this);

    public NXToyRequestProductsResult(int code, String description, String debugMsg, int debugCode) {
        super(code, description, debugMsg, debugCode);
    }

    public NXToyRequestProductsResult(int code, String description, String debugMsg) {
        super(code, description, debugMsg);
    }

    public NXToyRequestProductsResult(int code, String description) {
        super(code, description);
    }

    public NXToyRequestProductsResult()
    {
    }

    public static class ResultSet extends NXClassInfo
    {
        public List<NXToyBillingProduct> products;

        /** 이 결과 집합을 가진 결과 객체
         */
        transient final NXToyRequestProductsResult outer;

        public ResultSet(NXToyRequestProductsResult result)
        {
            this.outer = result;
        }
    }
}
