package kr.co.callalin.toy.android.ui.etc;

import kr.co.callalin.toy.api.result.NXToyResult;

/**
 * Outcomes of the consent dialog: consent given, closed, or declined with a result.
 */
public abstract interface NPSettlementFundConfirmDialog$NPSettlementFundConfirmListener
{
  public abstract void onSuccess();

  public abstract void onCancel();

  public abstract void onFail(NXToyResult result);
}
