/*
 * Handles the close button the same way as back: onClose reports a user cancel and dismisses.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.view.View;

class NPSettlementFundDialog$5 implements View.OnClickListener {
	final NPSettlementFundDialog outer;

	NPSettlementFundDialog$5(NPSettlementFundDialog outer) {
		this.outer = outer;
	}


	public void onClick(View v) {
		this.outer.onClose();
	}
}
