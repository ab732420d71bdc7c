/*
 * Handles the back button by calling the outer onClose, which reports a user cancel and dismisses.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.view.View;

class NPSettlementFundDialog$4 implements View.OnClickListener {
	final NPSettlementFundDialog outer;

	NPSettlementFundDialog$4(NPSettlementFundDialog outer) {
		this.outer = outer;
	}


	public void onClick(View v) {
		this.outer.onClose();
	}
}
