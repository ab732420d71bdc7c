package kr.co.callalin.toy.android.ui.etc;

/**
 * What the year and month picker reports: the chosen year and month (1..12), or a cancel.
 */
public interface NPDatePickerDialog$NXToyDatePickerDialogListener
{
  void onClickCancelButton();

  void onClickConfirmButton(int year, int month);
}
