/*
 * Opens the outer dialog's year-and-month picker each time the birth field is tapped.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.view.View;

class NPSettlementFundDialog$3 implements View.OnClickListener {
	final NPSettlementFundDialog outer;

	NPSettlementFundDialog$3(NPSettlementFundDialog outer) {
		this.outer = outer;
	}


	public void onClick(View v) {
		this.outer.datePickerDialog.show();
	}
}
