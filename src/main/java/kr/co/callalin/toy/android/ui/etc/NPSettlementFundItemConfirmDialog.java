/*
 * Shows a full-screen purchase confirmation for one item, with the item name and price read from
 * the fragment arguments that newInstance sets. Up to two policy-term links come from
 * setPolicyTerms. Tapping a term opens its page in a full-screen web dialog. The confirm button
 * asks again in an AlertDialog, and only a yes there reports success to the listener and
 * dismisses. The close button and the back key report a cancel. The listener and the terms are
 * fields rather than arguments, so they must be set on the instance before the dialog is created.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXCommmonButton;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.toy.android.ui.board.NPWebDialogFullScreen;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.model.NXToyTerm;

public class NPSettlementFundItemConfirmDialog extends NPDialogFragment{
	public final static String TAG = "NPSettlementFundItemConfirmDialog";
	public final static String KEY_ITEM_NAME = "itemName";
	public final static String KEY_ITEM_PRICE = "itemPrice";
	/**
	 * Receives the outcome: onSuccess gets a result with code 0 and onCancel one with code 10102,
	 * and both are tagged with the GetPolicy request code.
	 */
	public interface NPSettlementFundItemConfirmListener{
		public void onSuccess(NXToyResult result);
		public void onCancel(NXToyResult result);
	}	
	
	/**
	 * Only the first two entries are shown and linked, and any later ones are ignored. It stays
	 * null until setPolicyTerms is called; while null, both term views keep their layout text and
	 * tapping them does nothing.
	 */
	List<NXToyTerm> policyTerms;
	/**
	 * Used without a null check on cancel and confirm, so it has to be set before the user can
	 * press back, close or yes.
	 */
	NPSettlementFundItemConfirmListener resultListener;
	private String itemName;
	private String itemPrice;
	
	public NPSettlementFundItemConfirmDialog() {}
	
	public static NPSettlementFundItemConfirmDialog newInstance(String itemName, String itemPrice) {
		NPSettlementFundItemConfirmDialog dialog = new NPSettlementFundItemConfirmDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("android:theme", R.style.ToyDialogTheme);
		bundle.putString(KEY_ITEM_NAME, itemName);
		bundle.putString(KEY_ITEM_PRICE, itemPrice);
		dialog.setArguments(bundle);
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);		
		dialog.setContentView(R.layout.settlement_fund_item_confirm);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		
		TextView title = (TextView) dialog.findViewById(R.id.title);
		TextView tvItemName = (TextView) dialog.findViewById(R.id.tvItemName);
		TextView tvItemPrice = (TextView) dialog.findViewById(R.id.tvItemPrice);
		TextView tvFirstPolicyTerm = (TextView) dialog.findViewById(R.id.tvFirstTerm);
		TextView tvSecondPolicyTerm = (TextView) dialog.findViewById(R.id.tvSecondTerm);
		NXCommmonButton confirm = (NXCommmonButton) dialog.findViewById(R.id.btnConfirm);
		RelativeLayout backBtn = (RelativeLayout) dialog.findViewById(R.id.backBtn);
		RelativeLayout closeBtn = (RelativeLayout) dialog.findViewById(R.id.closeBtn);
				
		// Name and price are kept in fields because onConfirm repeats them in its second prompt.
		itemName = getArguments().getString(KEY_ITEM_NAME);
		itemPrice = getArguments().getString(KEY_ITEM_PRICE);
		
		title.setText("購入確認");
		
		tvItemName.setText(String.format("商品: [%s]", itemName));
		tvItemPrice.setText(String.format("価格: [%s]", itemPrice));
		
		// Only the close button is offered; the back arrow is hidden.
		backBtn.setVisibility(View.GONE);
		
		if(policyTerms != null) {
			// Only indices 0 and 1 are handled, mapping to the first and second term views. A null
			// entry leaves that view's layout text in place. Each title is underlined across its
			// full length.
			for(int i = 0; i < policyTerms.size(); i++) {
				if(i == 0) {
					NXToyTerm term = policyTerms.get(0);
					if(term != null) {
						SpannableString spanString = new SpannableString(term.title);
						spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
						
						tvFirstPolicyTerm.setText(spanString);						
					}
				}
				else if(i == 1) {
					NXToyTerm term = policyTerms.get(1);
					if(term != null) {
						SpannableString spanString = new SpannableString(term.title);
						spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
						
						tvSecondPolicyTerm.setText(spanString);						
					}
				}
			}
		}
		
		tvFirstPolicyTerm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeats the display checks, so a missing or null first term makes the tap do
				// nothing. The URL is the page server URL plus "/term/" plus termID; for example,
				// termID 12 gives <server>/term/12.
				if(policyTerms == null || policyTerms.size() < 1 || policyTerms.get(0) == null) {
					return;
				}
				NPWebDialogFullScreen.newInstance(NXToyRequestType.getPageServerURL() + "/term/" + policyTerms.get(0).termID).show(getActivity().getFragmentManager(), "NPWebDialogFullScreen");
			}
		});
		
		tvSecondPolicyTerm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same guard for the second term, which needs at least two entries in the list.
				if(policyTerms == null || policyTerms.size() < 2 || policyTerms.get(1) == null) {
					return;
				}
				NPWebDialogFullScreen.newInstance(NXToyRequestType.getPageServerURL() + "/term/" + policyTerms.get(1).termID).show(getActivity().getFragmentManager(), "NPWebDialogFullScreen");
			}
		});			
		
		confirm.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				onConfirm();
			}
		});
		
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		return dialog;
	}
	
	@Override
	public void onBackPressed() {
		// The listener hears about the cancel before the base class handles the back press.
		NXToyResult result = new NXToyResult(10102, "user cancel", "user cancel");
		result.requestTag = NXToyRequestType.GetPolicy.getCode();
		resultListener.onCancel(result);
		
		super.onBackPressed();
	}
	
	public void setResultListener(NPSettlementFundItemConfirmListener resultListener) {
		this.resultListener = resultListener;
	}
	
	/**
	 * A null argument becomes an empty list, so the later checks never see null; otherwise the
	 * caller's list object itself is kept.
	 */
	public void setPolicyTerms(List<NXToyTerm> terms){
		policyTerms = new ArrayList<NXToyTerm>();
		
		if(terms != null){
			policyTerms = terms;
		}
	}
	
	/**
	 * Does not close this dialog itself. Answering no only closes the alert, leaving the
	 * confirmation open to confirm again or close.
	 */
	final void onConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String message = String.format("この内容で間違いありませんか？\n\n商品: [%s]\n" +
				"価格: [%s]\n\n", itemName, itemPrice);
		builder.setMessage(message)
				.setCancelable(true)
				.setPositiveButton("はい", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						NXToyResult result = new NXToyResult(0, "", "");
						result.requestTag = NXToyRequestType.GetPolicy.getCode();
						resultListener.onSuccess(result);
						
						// Dismisses the outer confirmation after success is reported; the alert
						// closes by itself once one of its buttons is pressed.
						NPSettlementFundItemConfirmDialog.this.dismiss();
					}
				})
				.setNegativeButton("いいえ", null);
		AlertDialog alert = builder.create();
        alert.show();
	}
}
