/*
 * Handles the yes button of the consent dialog: it reports success to the dialog's resultListener,
 * then dismisses the dialog.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.view.View;

class NPSettlementFundConfirmDialog$1 implements View.OnClickListener {
	final NPSettlementFundConfirmDialog outer;

	NPSettlementFundConfirmDialog$1(NPSettlementFundConfirmDialog outer) {
		this.outer = outer;
	}


	@Override
	public void onClick(View v) {
		outer.resultListener.onSuccess();
		outer.dismiss();
	}
}
