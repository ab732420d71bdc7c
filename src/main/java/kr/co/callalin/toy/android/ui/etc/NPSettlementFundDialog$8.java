/*
 * Listens to the item confirm dialog: whether it succeeds or is cancelled, its result goes
 * unchanged to the outer dialog's resultListener and the outer dialog is dismissed.
 */
package kr.co.callalin.toy.android.ui.etc;

import kr.co.callalin.toy.api.result.NXToyResult;

class NPSettlementFundDialog$8 implements NPSettlementFundItemConfirmDialog.NPSettlementFundItemConfirmListener
{
  final NPSettlementFundDialog outer;

  NPSettlementFundDialog$8(NPSettlementFundDialog outer)
  {
    this.outer = outer;
  }

  public void onSuccess(NXToyResult result)
  {
    this.outer.resultListener.onResult(result);
    this.outer.dismiss();
  }

  public void onCancel(NXToyResult result)
  {
    this.outer.resultListener.onResult(result);
    this.outer.dismiss();
  }
}
