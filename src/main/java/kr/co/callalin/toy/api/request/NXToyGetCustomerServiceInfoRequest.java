/*
 * Calls GetSvcInfoForCS with no values of its own, only the common body fields, and fills
 * NXToyCustomerServiceInfoResult.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.result.NXToyCustomerServiceInfoResult;
import kr.co.callalin.toy.session.NXToySession;

/** Gets the customer service page info (GetSvcInfoForCS). */
public class NXToyGetCustomerServiceInfoRequest extends NXToyRequest {

    public NXToyGetCustomerServiceInfoRequest(NXToySession session) {
        super(NXToyRequestType.GetSvcInfoForCS, session, NXToyCustomerServiceInfoResult.class);
    }
}
