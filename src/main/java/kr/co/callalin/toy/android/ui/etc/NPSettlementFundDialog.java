/*
 * Runs an age check before a purchase. The user picks a birth year and month and confirms it in an
 * alert; validatePolicy then sends it as yyyyMM while a loading dialog is shown. The reply opens
 * the guardian-consent dialog, goes straight to the item confirm dialog, or shows an error toast.
 * The outcome of the item dialog, a refusal, or any close or back is reported through
 * resultListener, and this dialog is then dismissed. currentYear and currentMonth are shared with
 * the picker listener, and resultListener must be set before the user can close or finish the
 * flow.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.view.NXCommmonButton;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.model.NXToyTerm;
import kr.co.callalin.toy.listener.NPListener;

/**
 * 결제 생년 월일 산출 다이얼로그
 *
 */
public class NPSettlementFundDialog extends NPDialogFragment {

	public static final String TAG = "NPSettlementFundDialog";
	public static final String KEY_ITEM_NAME = "itemName";
	public static final String KEY_ITEM_PRICE = "itemPrice";

	/**
	 * Holds -1 until the picker is confirmed; only the picker listener writes it after that.
	 */
	int currentYear;
	int currentMonth;
	/**
	 * Package-visible so the policy callback can pass it to the consent dialog.
	 */
	String itemName;
	private String itemPrice;
	NPListener resultListener;
	/**
	 * Built in onCreateDialog and shown on each tap of the birth field; onClose sets it to null.
	 */
	NPDatePickerDialog datePickerDialog;
	/**
	 * Stays null unless setPolicyTerms is called, and is handed on as it is to the item confirm
	 * dialog.
	 */
	private List<NXToyTerm> policyTerms;

	/**
	 * Stores the theme, name and price in the arguments, which onCreateDialog reads back.
	 */
	public static NPSettlementFundDialog newInsatnce(String itemName, String itemPrice) {

		NPSettlementFundDialog fragment = new NPSettlementFundDialog();

		Bundle args = new Bundle();
		args.putInt("android:theme", R.style.ToyDialogTheme);
		args.putString(KEY_ITEM_NAME, itemName);
		args.putString(KEY_ITEM_PRICE, itemPrice);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setContentView(R.layout.settlement_fund);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		TextView tvTitle = (TextView) dialog.findViewById(R.id.title);
		TextView tvDesc = (TextView) dialog.findViewById(R.id.tvDesc);
		EditText etBirthDay = (EditText) dialog.findViewById(R.id.etBirthDay);
		NXCommmonButton btnConfirm = (NXCommmonButton) dialog.findViewById(R.id.btnConfirm);
		RelativeLayout backBtn = (RelativeLayout) dialog.findViewById(R.id.backBtn);
		RelativeLayout closeBtn = (RelativeLayout) dialog.findViewById(R.id.closeBtn);

		tvTitle.setText("年齢確認");

		itemName = getArguments().getString(KEY_ITEM_NAME);
		itemPrice = getArguments().getString(KEY_ITEM_PRICE);
		tvDesc.setText(String.format("未成年者が[%s]を購入するには保護者（親権者）の同意が必要です。\n"
				+ "年齢認証のため、あなたの生年月をご入力ください。", itemName));

		// Built anew on each dialog creation; it writes into currentYear, currentMonth and the
		// birth field.
		datePickerDialog = new NPDatePickerDialog(getActivity(), new NPSettlementFundDialog$1(this, etBirthDay));

		// 초기화
		currentYear = -1;
		// -1 marks that no month has been picked yet.
		currentMonth = -1;

		// 확인 버튼
		btnConfirm.setOnClickListener(new NPSettlementFundDialog$2(this, etBirthDay));

		// 캘린더 열기
		etBirthDay.setOnClickListener(new NPSettlementFundDialog$3(this));

		// 백버튼
		backBtn.setOnClickListener(new NPSettlementFundDialog$4(this));

		// 닫기 버튼
		closeBtn.setOnClickListener(new NPSettlementFundDialog$5(this));
		return dialog;
	}


	@Override
	public void onBackPressed() {
		// Back behaves like the close button and reports a user cancel.
		onClose();
	}

	public void setResultListener(NPListener listener) {
		resultListener = listener;
	}

	public void setPolicyTerms(List<NXToyTerm> terms) {

		// A null list becomes an empty list, while a non-null list is kept by reference and not
		// copied.
		this.policyTerms = new ArrayList<>();
		if(terms != null) {
			this.policyTerms = terms;
		}
	}

	/**
	 * 확인 버튼 눌렀을 때 수행되는 함수.
	 * 보호자 동의 결과 조회
	 * @param birthDate
	 */
	final void onConfirm(String birthDate) {

		// 생년월일이 입력되었는지 체크하고, 입력되지 않았으면 중지
		if(NXStringUtil.isNotNull(birthDate)) {
			// The message uses the stored year and month rather than the field text; after a pick
			// they agree, so 1990 and 4 give "1990年4月". "いいえ" has no handler and only closes the
			// alert.
			final String message = String.format("あなたは、%s年%s月生まれで間違いありませんか？",
					currentYear, currentMonth);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(message).setCancelable(true).setPositiveButton("はい",
					new NPSettlementFundDialog$6(this)).setNegativeButton("いいえ", null);

			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	/**
	 * 결제 가능 유무 조회
	 */
	final void validatePolicy() {

		final Activity activity = getActivity();

		Map<String, Object> param = new HashMap<>();
		// The month is zero-padded to two digits, so year 1990 and month 4 give "199004".
		param.put("yyyyMM", String.format("%d%02d", currentYear, currentMonth));

		final NPLoadingDialog progressDialog = new NPLoadingDialog(activity);
		// The callback closes this loading dialog once the result arrives.
		progressDialog.show();

		// Policy code 2502 is sent with the yyyyMM parameter, and the reply is handled by
		// NPSettlementFundDialog$7.
		NPAccount.getInstance().validatePolicy(2502, param, new NPSettlementFundDialog$7(this, progressDialog, activity));
	}

	final void showSettlementFundItemConfirm() {

		NPSettlementFundItemConfirmDialog dialog = NPSettlementFundItemConfirmDialog.newInstance(itemName, itemPrice);
		dialog.setResultListener(new NPSettlementFundDialog$8(this));
		// The terms are passed on here, so setPolicyTerms must have run before this step for them
		// to reach the item dialog.
		dialog.setPolicyTerms(policyTerms);
		dialog.show(getActivity().getFragmentManager(), NPSettlementFundConfirmDialog.TAG);
	}

	final void onClose() {
		// Builds a cancel result with code 10102 and the GetPolicy request tag; this is the same
		// tag the consent dialog's refusal uses.
		NXToyResult result = new NXToyResult();
		result.errorCode = 10102;
		result.errorText = "user cancel";
		result.errorDetail = "user cancel";
		result.requestTag = NXToyRequestType.GetPolicy.getCode();
		// The cancel is reported before dismiss, so the listener hears it while this dialog is
		// still up.
		resultListener.onResult(result);
		datePickerDialog = null;
		dismiss();
	}
}
