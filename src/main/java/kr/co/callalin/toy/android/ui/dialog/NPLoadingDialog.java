/*
 * Shows a loading dialog with no title and a transparent background that cannot be closed by
 * touching outside. The back key closes it only after setCancelable(true). isShowing answers from
 * the dialog's own flag, which show sets and dismiss clears, instead of asking the base dialog.
 */
package kr.co.callalin.toy.android.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.dialog.NXDialog;

/**
 * 로딩 다이얼로그.
 *
 */
public class NPLoadingDialog extends NXDialog {

	private boolean isShow = false;
	/**
	 * Starts false, so back is ignored until setCancelable(true) is called.
	 */
	private boolean isCancelable = false;

	public NPLoadingDialog(Activity activity) {
		super(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.nx_progressbar_big_style);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		isShow = false;
	}

	@Override
	public void onBackPressed() {
		// While isCancelable is false, back is swallowed and the dialog stays up.
		if (isCancelable) {
			super.onBackPressed();
		}
	}

	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
		isCancelable = flag;
	}

	@Override
	public void show() {
		super.show();
		isShow = true;
	}

	@Override
	public boolean isShowing() {
		return isShow;
	}


}
