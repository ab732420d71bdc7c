/*
 * Shows a full-screen fragment dialog asking whether a guardian has agreed to the purchase of the
 * named item. newInstance stores the theme and item name in the arguments, and onCreateDialog
 * reads them back to build the text and wire the buttons. Yes leads to onSuccess, no leads to
 * onFail with a fixed result, and close or back lead to onCancel, all through resultListener.
 * setResultListener must therefore be called before any button or back is used.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXCommmonButton;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.toy.api.result.NXToyResult;

/**
 * 부서결제금 관련 정책 동의 다이얼로그.
 *
 */
public class NPSettlementFundConfirmDialog extends NPDialogFragment {

	public final static String TAG = "NPSettlementFundConfirmDialog";
	public final static String KEY_ITEM_NAME = "itemName";

	/**
	 * Package-visible so the click handlers can reach it; stays null until setResultListener is
	 * called.
	 */
	NPSettlementFundConfirmListener resultListener;
	
	/**
	 * 보호자 동의 확인 다이얼로그 생성 함수
	 *
	 * @param itemName 사용자의 결제 상품명
	 * @return NPSettlementFundConfirmDialog 생성된 보호자 동의 확인 다이얼로그 인스턴스
	 */
	public static NPSettlementFundConfirmDialog newInstance(String itemName) {

		NPSettlementFundConfirmDialog fragment = new NPSettlementFundConfirmDialog();

		Bundle args = new Bundle();
		args.putInt("android:theme", R.style.ToyDialogTheme);
		args.putString(KEY_ITEM_NAME, itemName);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setContentView(R.layout.settlement_fund_confirm);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);


		TextView tvTitle = (TextView) dialog.findViewById(R.id.title);
		TextView tvDesc = (TextView) dialog.findViewById(R.id.tvDesc);
		NXCommmonButton btnYes = (NXCommmonButton)dialog.findViewById(R.id.btnYes);
		NXCommmonButton btnNo = (NXCommmonButton)dialog.findViewById(R.id.btnNo);
		RelativeLayout backBtn = (RelativeLayout)dialog.findViewById(R.id.backBtn);
		RelativeLayout closeBtn = (RelativeLayout)dialog.findViewById(R.id.closeBtn);

		// Reads the name stored by newInstance, so the dialog expects its arguments to come from
		// there.
		String itemName = getArguments().getString(KEY_ITEM_NAME);

		tvTitle.setText("保護者（親権者）同意確認");
		// The item name fills both %s slots in the message.
		tvDesc.setText(String.format("20歳未満の方が、[%s] を購入するためには、保護者（親権者）の同意が必要です。\n"
				+ "[%s] 購入について保護者の同意を得ましたか？", itemName, itemName));

		// Only the close button is offered; the back view is hidden.
		backBtn.setVisibility(View.GONE);

		// 동의
		btnYes.setOnClickListener(new NPSettlementFundConfirmDialog$1(this));

		// 미동의
		btnNo.setOnClickListener(new NPSettlementFundConfirmDialog$2(this));

		closeBtn.setOnClickListener(new NPSettlementFundConfirmDialog$3(this));

		return dialog;

	}

	@Override
	public void onBackPressed() {
		// The base back handling runs first, then onCancel is reported to the listener.
		super.onBackPressed();
		resultListener.onCancel();
	}

	public void setResultListener(NPSettlementFundConfirmListener listener) {
		resultListener = listener;
	}

	public abstract interface NPSettlementFundConfirmListener
	{
		public abstract void onSuccess();

		public abstract void onCancel();

		public abstract void onFail(NXToyResult result);
	}
}
