/*
 * Shows a full-screen dialog of login buttons and turns a button tap into an account login,
 * reporting the outcome to a caller-supplied listener. The membership list travels in the fragment
 * arguments: newInstance stores it, onCreateDialog reads it into a field, and onCreateView hands
 * it to the view, so onCreateDialog has to run before onCreateView. The loading dialog doubles as
 * a busy flag, so taps and back presses are ignored while it is showing. Login results go to
 * loginListener, which picks one path per error code: finish, recover the user, resolve an already
 * logged-in user, show a channeling guide, or show a toast.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.callalin.npaccount.R;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.view.NPLoginSelectView;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

import org.json.JSONException;
import org.json.JSONObject;

public class NPLoginSelectDialog extends NPDialogFragment implements View.OnClickListener {

	public final static String TAG = "NPLoginSelectDialog";
	public final static String KEY_MEMBERSHIP_INFO = "useMembershipInfo";
	
	/**
	 * Receives the final success or cancel result; the success paths call it without a null check,
	 * so setResultListener must be called before any login can finish.
	 */
	NPListener resultListener;
	NPLoadingDialog progressDialog;
	private NPLoginSelectView loginSelectView;
	/**
	 * Filled from the arguments in onCreateDialog; it stays null until then.
	 */
	private ArrayList<Integer> membershipList;
	
	public NPLoginSelectDialog() {
	}
	
	public static NPLoginSelectDialog newInstance(List<Integer> membershipList){
		
		// The JSON round trip turns any List into a new ArrayList<Integer>, the type
		// Bundle.putIntegerArrayList needs; for example, a list [1, 3] becomes its own ArrayList
		// [1, 3], and the TypeToken keeps the Integer element type.
		Type listType = new TypeToken<ArrayList<Integer>>(){}.getType();
		ArrayList<Integer> membershipInfo = (ArrayList<Integer>)NXJsonUtil.fromObject(NXJsonUtil.toJsonString(membershipList), listType);
        
		NPLoginSelectDialog dialog = new NPLoginSelectDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("android:theme", R.style.ToyDialogTheme);
		bundle.putIntegerArrayList(NPLoginSelectDialog.KEY_MEMBERSHIP_INFO, membershipInfo);
		
		dialog.setArguments(bundle);
		return dialog;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		loginSelectView = (NPLoginSelectView) inflater.inflate(R.layout.np_login_select_view, container, false);
		
		loginSelectView.setMembershipList(membershipList);
		loginSelectView.setOnLoginButtonClickListener(this);
		loginSelectView.setOnCloseButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		return loginSelectView;
	}
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		NXLog.debug("NPLoginSelectDialog oncreateDialog");
		
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		progressDialog = new NPLoadingDialog(getActivity());
		
		membershipList = getArguments().getIntegerArrayList(KEY_MEMBERSHIP_INFO);
		
		return dialog;
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		
		Dialog dialog = getDialog();
		if (dialog != null) {
			// Done in onStart because the dialog window exists by then; it stretches the dialog to
			// fill the screen in both directions.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		
	}


	/**
	 * The progress check must come first, so a second tap during a login is dropped instead of
	 * starting another one.
	 */
	public synchronized void onClick(View v) {
		
		if (progressDialog.isShowing()) {
			NXLog.debug("Another Login operation is in progress..");
			return;
		}
		
		int loginType;
		
		try{
			// The button tag gives the login type; a tag of "101" gives 101, while a null tag
			// becomes "null", fails to parse and yields -1, which falls to the default branch.
			loginType = Integer.parseInt(String.valueOf(v.getTag()));
		}catch(Exception e){
			NXLog.debug("tag is not number type. exception:" + e.toString());
			loginType = -1;
		}
		
		// 지원하는 로그인 타입만 로그인 진행
		switch(loginType){
			case 1:
			case 3: 
			case 4:
			case 5: 
			case 8:
			case 101:
			case 102:
			case 103:
			case 104:
			case 106:
			case 9998:
			case 9999:{
				// The progress dialog is shown before login starts, so the busy check above blocks
				// repeat taps until a result dismisses it.
				progressDialog.show();
				
				NPAccount.getInstance(getActivity()).login(getActivity(), loginType, loginListener);
				break;
			}
			default : {
				NXLog.debug("login type is invalid!! loginType:" + loginType);
			}
			
		}
		
					
	}

	NPListener loginListener = new NPListener(){

		@Override
		public void onResult(final NXToyResult result) {
			final Activity activity = getActivity();
			// Every branch posts to the UI thread, so the dialog and toast calls run there
			// whichever thread delivers the result.
			activity.runOnUiThread(new Runnable(){
				
				@Override
				public void run() {
					
			         if(result.errorCode == 0){
			        	// On success the error text and detail are replaced with the localized
			        	// success message before the result is forwarded.
			        	result.errorText = NXToyLocaleManager.getInstance().getString(R.string.npres_loginsuccess);
						result.errorDetail = NXToyLocaleManager.getInstance().getString(R.string.npres_loginsuccess);
			        	 resultListener.onResult(result);
			        	 progressDialog.dismiss();
			        	 getDialog().dismiss();
			         } else if (result.errorCode == 1301) {
			        	 // The progress dialog stays visible here; recoverUserListener dismisses
			        	 // it when recovery finishes.
			        	 recoverUser();
					} else if( result.errorCode == 1202) {
						// Passing loginListener again sends the resolution result back through
						// this same code check, while the progress dialog stays shown.
						NPAccount.getInstance(activity).resolveAlreadyLoginedUser(activity, loginListener);
					} else if(result.errorCode == 2091) {			// 채널링 이용자 안내
						progressDialog.dismiss();
						showChannelingGuideAlert(result);
					} else{
			        	progressDialog.dismiss();
			        	// Builds the toast text from the message and code; for example, errorText
			        	// "Failed" with code 42 shows "Failed(42)".
			        	String s = String.format("%s(%d)", result.errorText, result.errorCode);
			        	Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
			         }
					
				}
				
			});
		}
	
	}; 
	
	@Override
	public void onBackPressed() {
		// Back is ignored during a login; otherwise a cancel result with code 10006 and the Login
		// request code is reported before the dialog closes.
		if(!progressDialog.isShowing()){
			if(resultListener != null){
				String message = NXToyLocaleManager.getInstance().getString(R.string.npres_logincancel);
				resultListener.onResult(new NXToyResult(10006, message, message, NXToyRequestType.Login.getCode()));	
			}
			
			super.onBackPressed();
		
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// The view's hidden flag follows the fragment's resume and pause state.
		loginSelectView.setHidden(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		loginSelectView.setHidden(true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		loginSelectView.onConfigurationChanged(newConfig);

	}
	
	
	
	public void setResultListener(NPListener resultListener) {
		this.resultListener = resultListener;
	}
	
	/**
	 * Handles the result of recoverUser and always dismisses the progress dialog first; success is
	 * reported like a normal login success, and any failure only shows a toast.
	 */
	private NPListener recoverUserListener = new NPListener() {
		
		@Override
		public void onResult(final NXToyResult result) {
			final Activity activity = getActivity();
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressDialog.dismiss();
					
					if (result.errorCode == 0) {
						result.errorText = NXToyLocaleManager.getInstance().getString(R.string.npres_loginsuccess);
						result.errorDetail = NXToyLocaleManager.getInstance().getString(R.string.npres_loginsuccess);
						resultListener.onResult(result);
						
						dismiss();
					} else {
						String s = String.format("%s(%d)", result.errorText, result.errorCode);
						Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	};
	
	final void recoverUser(){
		NPAccount.getInstance(getActivity()).recoverUser(getActivity(), recoverUserListener);
	}

	// 채널링 안내 Alert 노출, 안내 정보가 없으면 Toast 노출
	final void showChannelingGuideAlert(NXToyResult result) {
		Activity activity = getActivity();

		try {
			// For this error, errorDetail is read as a JSON object that holds the guide message
			// and link; non-JSON text or a missing key throws JSONException and falls back to a
			// toast.
			JSONObject errorDetail = new JSONObject(result.errorDetail);
			final String CHANNELING_ERROR_MSG	= errorDetail.getString("channelingErrorMessage");
			final String CHANNELING_URL			= errorDetail.getString("channelingUrl");

			NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

			// The alert is shown only when both values pass NXStringUtil.isNotNull; otherwise only
			// the error text is shown.
			if(NXStringUtil.isNotNull(CHANNELING_ERROR_MSG) && NXStringUtil.isNotNull(CHANNELING_URL)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder
						.setTitle(localeManager.getString(R.string.alert))
						.setMessage(CHANNELING_ERROR_MSG)
						.setPositiveButton(localeManager.getString(R.string.npres_channeling_agree_btn), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Accepting opens the channeling link with ACTION_VIEW, leaving it
								// to the system to pick an app that can handle it.
								Intent goToChanneling = new Intent(Intent.ACTION_VIEW, Uri.parse(CHANNELING_URL));
								startActivity(goToChanneling);
							}
						})
						.setNegativeButton(localeManager.getString(R.string.npres_cancel), new DialogInterface.OnClickListener() {
							// Cancel does nothing beyond closing the alert, so the login buttons
							// stay on screen.
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.create().show();
			} else {
				Toast.makeText(activity, result.errorText, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e){
			Toast.makeText(activity, result.errorText, Toast.LENGTH_SHORT).show();
		}
	}
}
