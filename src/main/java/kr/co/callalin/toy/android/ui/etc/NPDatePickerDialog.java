/*
 * Builds a year-and-month picker dialog in the constructor, so it is ready as soon as it is
 * created. OK hands the picked year and month (1..12) to the listener, and Cancel reports a
 * cancel; both then dismiss the dialog. Setting cancelable to false means back does not close it,
 * so only these two buttons do.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;

import com.callalin.npaccount.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class NPDatePickerDialog extends Dialog implements View.OnClickListener {

	private NXToyDatePickerDialogListener listener = null;
	private NumberPicker yearPicker;
	private NumberPicker monthPicker;

	public NPDatePickerDialog(Context context, NXToyDatePickerDialogListener listener) {
		super(context);
		this.listener = listener;
		initDialog();
	}

	private void initDialog() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.date_picker_dialog);

		Calendar calendar = GregorianCalendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);

		yearPicker = (NumberPicker) findViewById(R.id.number_pciker_year);
		// Years run from 150 years ago up to last year and start 21 years back: with current year
		// Y, the range is Y-150..Y-1 and the first value is Y-21.
		yearPicker.setMaxValue(year - 1);
		yearPicker.setMinValue(year - 150);
		yearPicker.setValue(year - 21);
		yearPicker.setWrapSelectorWheel(false);

		monthPicker = (NumberPicker) findViewById(R.id.number_pciker_month);
		monthPicker.setMinValue(1);
		monthPicker.setMaxValue(12);
		// Calendar.MONTH counts from 0, so adding 1 maps it onto the picker's 1..12 range; for
		// example, January gives 0 + 1 = 1.
		monthPicker.setValue(month+1);
		monthPicker.setWrapSelectorWheel(false);

		findViewById(R.id.number_picker_ok_btn).setOnClickListener(this);
		findViewById(R.id.number_picker_cancel_btn).setOnClickListener(this);

		setCancelable(false);
	}

	public void show() {
		super.show();
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if(id == R.id.number_picker_cancel_btn) {

			// The listener may be null; the dialog still dismisses in that case.
			if(listener != null) listener.onClickCancelButton();
			dismiss();
		}
		else if(id == R.id.number_picker_ok_btn) {

			if(listener != null) listener.onClickConfirmButton(yearPicker.getValue(), monthPicker.getValue());
			dismiss();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * What the year and month picker reports: the chosen year and month (1..12), or a cancel.
	 */
	public interface NXToyDatePickerDialogListener
	{
		void onClickCancelButton();

		void onClickConfirmButton(int year, int month);
	}
}
