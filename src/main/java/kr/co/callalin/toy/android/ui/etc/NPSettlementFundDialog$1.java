/*
 * Listens to the date picker for the birth-month dialog. On confirm it stores the year and month
 * (1..12) in the outer dialog's currentYear and currentMonth and writes them into the birth field,
 * so 1990 and 4 become "1990年 4月". Cancel changes nothing.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.widget.EditText;

class NPSettlementFundDialog$1 implements NPDatePickerDialog.NXToyDatePickerDialogListener {
	final NPSettlementFundDialog outer;
	final EditText etBirthDay;

	NPSettlementFundDialog$1(NPSettlementFundDialog outer, EditText etBirthDay) {
		this.outer = outer;
		this.etBirthDay = etBirthDay;
	}

	@Override
	public void onClickCancelButton()
	{
	}

	@Override
	public void onClickConfirmButton(int year, int month) {
		this.outer.currentYear = year;
		this.outer.currentMonth = month;
		String strMonth = String.format("%d年 %d月", new Object[] { Integer.valueOf(year), Integer.valueOf(month) });

		this.etBirthDay.setText(strMonth);
	}
}
