/*
 * Handles the positive button of the birth-month check alert by starting the policy request
 * through the outer validatePolicy.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.content.DialogInterface;

class NPSettlementFundDialog$6 implements DialogInterface.OnClickListener {
	final NPSettlementFundDialog outer;

	NPSettlementFundDialog$6(NPSettlementFundDialog outer) {
		this.outer = outer;
	}


	public void onClick(DialogInterface dialog, int id) {
		this.outer.validatePolicy();
	}
}
