/*
 * Handles the no button: it builds a failure result with code 10103 and the GetPolicy request tag,
 * hands it to the dialog's onFail, then dismisses the dialog.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.view.View;

import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyResult;

class NPSettlementFundConfirmDialog$2 implements View.OnClickListener {
	final NPSettlementFundConfirmDialog outer;

	NPSettlementFundConfirmDialog$2(NPSettlementFundConfirmDialog outer) {
		this.outer = outer;
	}


	public void onClick(View v) {

		NXToyResult result = new NXToyResult(10103, "Not agree", "Not agree");
		result.requestTag = NXToyRequestType.GetPolicy.getCode();
		outer.resultListener.onFail(result);
		outer.dismiss();
	}
}
