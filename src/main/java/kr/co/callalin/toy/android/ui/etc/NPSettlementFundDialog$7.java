/*
 * Receives the result of the policy check started by validatePolicy. It first closes the loading
 * dialog, then branches on the returned policy code when errorCode is zero, and shows the error as
 * a toast otherwise.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;

import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyValidatePolicyResult;
import kr.co.callalin.toy.listener.NPListener;

class NPSettlementFundDialog$7 implements NPListener {
	final NPSettlementFundDialog outer;
	final NPLoadingDialog progressDialog;
	final Activity activity;

	NPSettlementFundDialog$7(NPSettlementFundDialog outer, NPLoadingDialog progressDialog, Activity activity)
	{
		this.outer = outer;
		this.progressDialog = progressDialog;
		this.activity = activity;
	}


	public void onResult(NXToyResult result) {
		this.progressDialog.dismiss();
		if(result.errorCode == 0) {
			// The cast relies on a zero errorCode meaning the result is an
			// NXToyValidatePolicyResult.
			NXToyValidatePolicyResult validatePolicyResult = (NXToyValidatePolicyResult)result;
			int code = validatePolicyResult.result.code;

			// Code 2503 opens the guardian-consent dialog for the item, and 2504 goes straight to
			// the item confirm step. Any other code leaves this dialog open with nothing further
			// happening.
			if (code == 2503) {
				NPSettlementFundConfirmDialog dialog = NPSettlementFundConfirmDialog.newInstance(this.outer.itemName);
				dialog.setResultListener(new NPSettlementFundDialog$7$1(this));
				dialog.show(this.activity.getFragmentManager(), "NPSettlementFundConfirmDialog");
			}

			else if(code == 2504) {

				this.outer.showSettlementFundItemConfirm();
			}
		}
		else {
			// The toast is posted through runOnUiThread, so this branch also works if the callback
			// arrives on another thread.
			this.activity.runOnUiThread(new NPSettlementFundDialog$7$2(this, result));
		}
	}
}
