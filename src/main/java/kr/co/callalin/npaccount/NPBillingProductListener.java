package kr.co.callalin.npaccount;

import java.util.List;

import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.model.NXToyBillingProduct;

/** The store's products, or the error that stopped the lookup. */
public interface NPBillingProductListener {
    void onProductListener(NXToyResult result, List<NXToyBillingProduct> products, String response);
}
