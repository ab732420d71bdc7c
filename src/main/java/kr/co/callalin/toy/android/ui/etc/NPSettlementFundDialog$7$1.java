/*
 * Listens to the guardian-consent dialog opened on code 2503. Agreement moves on to the item
 * confirm step, and a cancel ends the whole flow as a user cancel. A refusal passes its failure
 * result to the outer listener and dismisses the outer dialog.
 */
package kr.co.callalin.toy.android.ui.etc;

import kr.co.callalin.toy.api.result.NXToyResult;

class NPSettlementFundDialog$7$1 implements NPSettlementFundConfirmDialog.NPSettlementFundConfirmListener
{
  final NPSettlementFundDialog$7 outer;

  NPSettlementFundDialog$7$1(NPSettlementFundDialog$7 outer)
  {
    this.outer = outer;
  }

  public void onSuccess()
  {
    this.outer.outer.showSettlementFundItemConfirm();
  }

  public void onCancel()
  {
    this.outer.outer.onClose();
  }

  public void onFail(NXToyResult result)
  {
    this.outer.outer.resultListener.onResult(result);
    this.outer.outer.dismiss();
  }
}
