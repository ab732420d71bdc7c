/*
 * Handles the close button by going through the dialog's onBackPressed, so closing ends up
 * reporting onCancel.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.view.View;

class NPSettlementFundConfirmDialog$3 implements View.OnClickListener {
	final NPSettlementFundConfirmDialog outer;

	NPSettlementFundConfirmDialog$3(NPSettlementFundConfirmDialog outer) {
		this.outer = outer;
	}


	public void onClick(View v) {
		outer.onBackPressed();
	}
}
