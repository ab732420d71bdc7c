/*
 * Shows a full-screen dialog with a terms title, its content, a localized description and a close
 * button. newInstance stores the title and content in the fragment arguments, and onCreateDialog
 * reads them back when it builds the dialog, so the text comes from the arguments each time the
 * dialog is built.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NPTermsViewDialog extends NPDialogFragment {
	
	public final static String TAG = "NPTermsViewDialog";
	private final static String KEY_TERMS_TITLE = "termsTitle";
	private final static String KEY_TERMS_CONTENT = "termsContent";
	
	/**
	 * The text goes into the arguments bundle rather than fields, so onCreateDialog reads it from
	 * there each time it builds the dialog.
	 */
	public static NPTermsViewDialog newInstance(String termsTitle, String termsContent){
		NPTermsViewDialog termsViewDialog = new NPTermsViewDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("android:theme", R.style.ToyDialogTheme);
		bundle.putString(NPTermsViewDialog.KEY_TERMS_TITLE, termsTitle);
		bundle.putString(NPTermsViewDialog.KEY_TERMS_CONTENT, termsContent);
		
		termsViewDialog.setArguments(bundle);
		return termsViewDialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Dialog termsViewDialog = super.onCreateDialog(savedInstanceState);
		// The layout must be set before the findViewById lookups below, or they would not find the
		// views.
		termsViewDialog.setContentView(R.layout.npterms_view);
		termsViewDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
		
		TextView description = (TextView)termsViewDialog.findViewById(R.id.npterm_description);
		TextView termsTitle = (TextView)termsViewDialog.findViewById(R.id.nptermview_title);
		TextView termsContent = (TextView)termsViewDialog.findViewById(R.id.nptermview_content);
		Button closeButton = (Button)termsViewDialog.findViewById(R.id.npterms_view_close);
		
		String title = getArguments().getString(KEY_TERMS_TITLE);
		String content = getArguments().getString(KEY_TERMS_CONTENT);
		// Only the description comes from the locale manager; the title and content are shown
		// exactly as given, and null arguments give empty text.
		description.setText(localeManager.getString(R.string.nptermsview_description));
		termsTitle.setText(title);
		termsContent.setText(content);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		

		return termsViewDialog;
	}
	
}
