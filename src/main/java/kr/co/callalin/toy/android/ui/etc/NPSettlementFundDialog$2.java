/*
 * Handles the confirm button: it reads whatever text the birth field holds and passes it to the
 * outer onConfirm, which goes on only if NXStringUtil.isNotNull accepts it.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.view.View;
import android.widget.EditText;

class NPSettlementFundDialog$2 implements View.OnClickListener {
	final NPSettlementFundDialog outer;
	final EditText etBirthDay;

	NPSettlementFundDialog$2(NPSettlementFundDialog outer, EditText etBirthDay) {
		this.outer = outer;
		this.etBirthDay = etBirthDay;
	}


	public void onClick(View v) {
		String birthDate = this.etBirthDay.getText().toString();
		this.outer.onConfirm(birthDate);
	}
}
