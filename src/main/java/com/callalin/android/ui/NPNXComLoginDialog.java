/*
 * A full-screen dialog fragment that reads an ID and password and, depending on the mode argument,
 * either logs in or fetches an npsn, reporting the outcome to an NPAuthListener as a Bundle of
 * JSON strings. newInstance packs the mode and a JSON session into the arguments, onCreate
 * restores them, and onCreateDialog builds the localized form and prefills the last saved ID. The
 * login button runs onLogin, then checkIDPW, then either getNXUserNPSN or sleepAfterNXLogin
 * followed by nxLogin; all of these share progressDialog, which also decides whether back presses
 * are honoured. setResultListener must be called before a request completes, because the success
 * paths call resultListener directly.
 */
package com.callalin.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.stats.NPMapWrapper;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.api.request.NXToyEncryptForNXKRealNameAuthentication;
import kr.co.callalin.toy.api.request.NXToyGetNpsnRequest;
import kr.co.callalin.toy.api.request.NXToyLoginRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.request.tools.platforminfo.NXToyPlatformInfo;
import kr.co.callalin.toy.api.result.NXToyLoginResult;
import kr.co.callalin.toy.api.result.NXToyNXKEncryptResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.app.NXToyRequestFactory;
import kr.co.callalin.toy.session.NXToySession;

public class NPNXComLoginDialog extends NPDialogFragment {
	
	/**
	 * Only CODE_USING_TYPE_GET_NPSN is tested anywhere in this class, so every other mode value,
	 * including CODE_USING_TYPE_RECOVERY, takes the ordinary login path.
	 */
	public static final int CODE_USING_TYPE_LOGIN = 0;
	public static final int CODE_USING_TYPE_GET_NPSN = 1;
	public static final int CODE_USING_TYPE_RECOVERY = 2;

	public static final String TAG = "NPNXComLoginDialog";
	
	public static final String KEY_EXTRA_DATA = "extraData";
	public static final String KEY_MODE = "mode";
	/**
	 * Key under which result Bundles carry the JSON of the NXToyResult; KEY_TOY_SESSION carries
	 * the JSON of the current session next to it.
	 */
	public static final String KEY_TOY_RESULT = "toyresult";
	public static final String KEY_TOY_SESSION = "toysession";
	
	/**
	 * Dialog의 동작 타입을 저장합니다. NPNXComLoginDialog는 일반적 로그인에 사용되거나 NXKR npsn 즉 오직 nexon.com 인증만을 수행하는데 사용할 수 있습니다. 해당 인자는 Dialog의 동작을 제어합니다.
	 */
	private int mode = CODE_USING_TYPE_LOGIN;
	
	/**
	 * Not used by this dialog itself; it is only handed on to the sign-up dialog.
	 */
	private NPGoogleSignIn googleSignIn;
	/**
	 * Assigned in onCreateDialog and read by every localized text lookup, so the click handlers
	 * rely on onCreateDialog having run first.
	 */
	String localeCode;
	/**
	 * Created in onCreate; shown while any request is in flight and checked by onBackPressed to
	 * block cancelling during that time.
	 */
	NPLoadingDialog progressDialog;
	/**
	 * Passed to NXToyRequestFactory for every request and serialized into results and child
	 * dialogs; never null after onCreate.
	 */
	NXToySession session;
	NPAuthListener resultListener;
    
	/**
	 * session is expected to be the JSON form of an NXToySession; a null or empty string yields a
	 * fresh NXToySession in setSession.
	 */
	public static NPNXComLoginDialog newInstance(int mode, String session) {

		NPNXComLoginDialog frag = new NPNXComLoginDialog();

		Bundle args = new Bundle();
		args.putInt("android:theme", R.style.ToyDialogTheme);
		args.putInt(KEY_MODE, mode);
		args.putString(KEY_EXTRA_DATA, session);

		frag.setArguments(args);

		return frag;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	Activity activity = this.getActivity();
    	    	
        // A missing mode key falls back to the ordinary login flow.
        mode = getArguments().getInt(KEY_MODE, CODE_USING_TYPE_LOGIN);
        progressDialog = new NPLoadingDialog(activity);
    	
    	setSession(getArguments().getString(KEY_EXTRA_DATA, ""));
    }
	
	public void setGoogleSignIn(NPGoogleSignIn googleSignIn) {
		this.googleSignIn = googleSignIn;
	}
	
	public void setResultListener(NPAuthListener listener) {
		resultListener = listener;
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);                
        dialog.setContentView(R.layout.nplogin);
        // Stretches the dialog window over the whole screen in both directions.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, 
        		WindowManager.LayoutParams.MATCH_PARENT);
        
        Activity activity = this.getActivity();
        localeCode = NXToyPlatformInfo.getDefaultPlatformInfo().getLocale().getLocaleCode();
        
        TextView titleView = (TextView)dialog.findViewById(R.id.nplogin_title);
        final EditText idEdit = (EditText)dialog.findViewById(R.id.nplogin_id);
        final EditText pwEdit = (EditText)dialog.findViewById(R.id.nplogin_pw);
        
        Button loginBtn = (Button)dialog.findViewById(R.id.nplogin_login_btn);
        Button recoveryBtn = (Button)dialog.findViewById(R.id.nplogin_recovery_btn);
        Button joinBtn = (Button)dialog.findViewById(R.id.nplogin_join_btn);
        Button sidpwBtn = (Button)dialog.findViewById(R.id.nplogin_searchidpw_btn);
        
        final Button closeBtn = (Button)dialog.findViewById(R.id.nxcom_login_close_btn);
        
        //다국어 처리
        titleView.setText(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_login));
        idEdit.setHint(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_id_hint));
        pwEdit.setHint(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_pw_hint));
        loginBtn.setText(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_login));
        recoveryBtn.setText(NXLocalizedString.getText(activity, localeCode, R.string.nxlogin_recover_btn));
        joinBtn.setText(NXLocalizedString.getText(activity, localeCode, R.string.nxjoin_description));
        sidpwBtn.setText(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_searchidpw_btn));
        
	    //마지막에 사용한 닉슨 아이디를 읽어온다.
	    String id = getLastNexonComID();
	    // Only a non-empty stored ID is filled in, and focus then jumps to the password field so
	    // the user can type it straight away.
	    if(NXStringUtil.isNotNull(id) == true) {
	    	idEdit.setText(id);
	    	pwEdit.requestFocus();
	    }
    							
        idEdit.setPrivateImeOptions("defaultInputmode=english;");
        
        // In npsn mode the sign-up button is hidden; the search and login buttons stay.
        if(mode == CODE_USING_TYPE_GET_NPSN) {
        	dialog.findViewById(R.id.nplogin_join_btn).setVisibility(View.GONE);
        }
        
        //로그인 버튼 클릭
        loginBtn.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The fields are read at click time, so whatever is typed at that moment is what
				// gets validated and sent.
				onLogin(idEdit.getText().toString(), pwEdit.getText().toString());
			}
        });
        
        //계정 찾기 버튼 클릭
        sidpwBtn.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				searchIDPW();
			}
        });
        
        //계정 가입 버튼 클릭
        joinBtn.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				signUpNXCom();
			}
        });
        
        //(X)닫기 버튼 클릭
        closeBtn.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The close button goes through the same cancel path as the back key, including
				// the loading-dialog check.
				onBackPressed();
			}
        });
        
        return dialog;
    }
    
    /**
     * While the loading dialog is showing the press is swallowed. Otherwise the listener, if set,
     * receives code 90201 together with a result JSON whose text is "user canceled", and only then
     * is the default back handling run.
     */
    public void onBackPressed() {
    	if(progressDialog != null && progressDialog.isShowing()) {
    	} else {
    		if(resultListener != null) {
        		Bundle bun = new Bundle();
        		bun.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(new NXToyResult(90201, "user canceled", "")));
        		resultListener.onResult(90201, "user cancel", bun);
        	}
    		super.onBackPressed();
    	}
    }
    
    /**
     * NXStringUtil.isNotNull decides between parsing the JSON and starting from an empty session.
     */
    private void setSession(String data) {
    	if(NXStringUtil.isNotNull(data) == true) {
    		this.session = NXJsonUtil.fromObject(data, NXToySession.class);
    	}
    	else {
    		this.session = new NXToySession();
    	}
    }
    
    /**
     * Stores the ID under "nxid" in the private "nxinfo" preferences; apply writes asynchronously.
     * It is only called after a login that returns errorCode 0.
     */
    final void saveLastNexonComID(String id) {
	    Activity activity = this.getActivity();
    	SharedPreferences prf = activity.getSharedPreferences("nxinfo", Context.MODE_PRIVATE);
		Editor editor = prf.edit();
		editor.putString("nxid", id);
		editor.apply();
    }
    
    private String getLastNexonComID() {
    	Activity activity = this.getActivity();
    	SharedPreferences prf = activity.getSharedPreferences("nxinfo", Context.MODE_PRIVATE);
    	// Returns an empty string when nothing was saved, which the caller treats as no prefill.
    	String lastId = prf.getString("nxid", "");
    	return lastId;
    }
    
    /**
     * Input is checked first; the mode then picks the npsn request or the delayed login.
     */
    final void onLogin(String id, String pw) {
    	if(this.checkIDPW(id, pw)) { 
    		if (this.mode == CODE_USING_TYPE_GET_NPSN) {
				this.getNXUserNPSN(id, pw);
			} else {
				this.sleepAfterNXLogin(id, pw);
			}
		}
    }
    
    /**
     * The ID is checked before the password, so at most one toast appears per attempt; true is
     * returned only when both are non-null.
     */
    private boolean checkIDPW(final String id, final String pw) {
    	boolean ret = false;
    	
    	Activity activity = this.getActivity();
    	
    	if(NXStringUtil.isNull(id)) {
	    	Toast toast = Toast.makeText(activity, NXLocalizedString.getText(activity, localeCode, R.string.nplogin_need_id), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
    	} else if(NXStringUtil.isNull(pw)) {
	    	Toast toast = Toast.makeText(activity, NXLocalizedString.getText(activity, localeCode, R.string.nplogin_need_pw), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
    	} else {
    		ret = true;
    	}
    	
    	return ret;
    }
    
    /**
     * Shows the loading dialog at once, waits 2000 ms on a background thread, then posts nxLogin
     * to the UI thread. An interrupt only shortens the wait, and if the fragment has lost its
     * activity by then the login is not started.
     */
    private void sleepAfterNXLogin(final String id, final String pw) {
    	progressDialog.show();

    	final Thread t = new Thread(new Runnable() {	
			@Override
			public void run() {	
				
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				Activity activity = NPNXComLoginDialog.this.getActivity();
				if(activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {					
					public void run() {						
						nxLogin(id, pw);
					}
				});
			}
		});
    	
    	t.start();
    }
    
    final void nxLogin(final String id, final String pw) {
    	final Activity activity = this.getActivity();    	
    	// Normally already showing from sleepAfterNXLogin; the check avoids calling show twice.
    	if(!progressDialog.isShowing()) {
    		progressDialog.show();
    	}
    	
    	// The request is built from the current session, so fields set on that session travel with
    	// the login.
    	NXToyLoginRequest request = (NXToyLoginRequest)NXToyRequestFactory.createRequest(NXToyRequestType.LoginWithNX, this.session);
		assert request != null;
		
    	request.set(id, pw, 1, NPMapWrapper.base64JSONClientMetadata());
    	
    	// onComplete may arrive off the UI thread, so all handling is posted through the activity
    	// captured when the request was made.
    	request.setListener(new NXToyRequestListener() {
    		public void onComplete(final NXToyResult result) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if(progressDialog.isShowing()){
								progressDialog.dismiss();
							}
							
							//로그인 성공
							if(result.errorCode == 0) {
								saveLastNexonComID(id);
								
								Bundle bun = new Bundle();
								bun.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(result));
								bun.putString(KEY_TOY_SESSION, NXJsonUtil.toJsonString(session));
								resultListener.onResult(0, "", bun);
								dismiss();
							} else if(result.errorCode == 2012) {
								String title = NXLocalizedString.getText(activity, localeCode, R.string.alert);
								String text = NXLocalizedString.getText(activity, localeCode, R.string.nxauth2_text);
								String negative = NXLocalizedString.getText(activity, localeCode, R.string.no);
								String neutral = NXLocalizedString.getText(activity, localeCode, R.string.yes);
				    			AlertDialog.Builder dialog = new AlertDialog.Builder(activity).setTitle(title)
				    			.setMessage(text)
				    			.setNegativeButton(negative, null)
				    			.setNeutralButton(neutral, new DialogInterface.OnClickListener() {							
				    				@Override
				    				public void onClick(DialogInterface dialog, int which) {
				    					progressDialog.show();
				    					processGoNXAuth(result);
				    				}
				    			});
				    			
				    			AlertDialog de = dialog.create();
				    			de.show();
							} else if(result.errorCode == 1301 ||
									result.errorCode == 1202 ||
									result.errorCode == 1201) {
								Bundle bun = new Bundle();
								bun.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(result));
								bun.putString(KEY_TOY_SESSION, NXJsonUtil.toJsonString(session));
								resultListener.onResult(result.errorCode, result.errorText, bun);
								dismiss();
							} else {
					    		Toast toast = Toast.makeText(activity, result.errorText, Toast.LENGTH_LONG);
					    		toast.show();
					    	}							
						}
					});
				}
    	});
    	
    	request.execAsync();
    }
    
    /**
     * Expects the result of a login request, since it is cast to NXToyLoginResult. A new session
     * is built from its npSN, npToken and umKey with type 1 and the field's service id; this local
     * session shadows the field for the encrypt request only.
     */
    final void processGoNXAuth(NXToyResult result) {
    	NXToyLoginResult res = (NXToyLoginResult)result;
    	NXToySession session = new NXToySession();
    	session.setNpsn(res.result.npSN);
    	session.setNPToken(res.result.npToken);
    	session.setUMKey(res.result.umKey);
    	session.setType(1);
    	session.setServiceId(this.session.getServiceId());
    	    	
    	NXToyEncryptForNXKRealNameAuthentication r = (NXToyEncryptForNXKRealNameAuthentication)NXToyRequestFactory.createRequest(NXToyRequestType.EncryptForNXKRealNameAuthentication, session);
    	// The encrypt request is only sent when the factory returns one.
    	if(r != null) {
    		r.setListener(new NXToyRequestListener() {
    			public void onComplete(NXToyResult result) {
    				final NXToyNXKEncryptResult encryptResult = (NXToyNXKEncryptResult)result;
    				
    				Activity activity = NPNXComLoginDialog.this.getActivity();
    				// If the fragment is no longer attached the result is dropped.
    				if(activity == null) {
    					return;
    				}
    				activity.runOnUiThread(new Runnable() {
    					public void run() {
    						
    						if(progressDialog != null && progressDialog.isShowing()) {
    							progressDialog.dismiss();
    						}    						
    						
    						//실명 인증 최종 결과창을 연다. 
    						if(encryptResult.errorCode == 0) {
    							Gson gson = new Gson();
    							String strSession = gson.toJson(NPNXComLoginDialog.this.session);
    							
    							NPNXComUserAuthWebDialog dialog = NPNXComUserAuthWebDialog.newInstance(encryptResult.result.encrypt, strSession);
    							dialog.setResultListener(new NPAuthListener() {					
    								@Override
    								public void onResult(int resultCode, String errorText, Bundle extraData) {
    								}
    							});
    							dialog.show(NPNXComLoginDialog.this.getActivity().getFragmentManager(), "NPNXComUserAuthWebDialog");	
    						} else {
    							Toast.makeText(NPNXComLoginDialog.this.getActivity(), encryptResult.errorText, Toast.LENGTH_SHORT).show();
    						}
    					}
    				});
    			}
			});

    		r.execAsync();
    	}
    	
    }
    
    /**
     * Unlike nxLogin, there is no delay, and the progress dismissal and listener calls run
     * directly on the callback's thread; only the failure toast is posted to the UI thread.
     */
    private void getNXUserNPSN(String id, String pw) {
    	progressDialog.show();
    	
    	NXToyGetNpsnRequest request = (NXToyGetNpsnRequest)NXToyRequestFactory.createRequest(NXToyRequestType.GetNpsnWithNX, this.session);
		assert request != null;
    	request.set(id, pw, 1);
    	
    	request.setListener(new NXToyRequestListener() {
			
			@Override
			public void onComplete(final NXToyResult result) {
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}				
				
				Activity activity = NPNXComLoginDialog.this.getActivity();
				final Bundle bun = new Bundle();
				// The same Bundle of result and session JSON goes out for both forwarded outcomes.
				bun.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(result));
				bun.putString(KEY_TOY_SESSION, NXJsonUtil.toJsonString(session));
				
				if(result.errorCode == 0) {
					resultListener.onResult(0, result.errorText, bun); 
					dismiss(); 
				} else if(result.errorCode == 1203) {
					resultListener.onResult(result.errorCode, result.errorText, bun); 
					dismiss(); 
				} else if(activity != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(NPNXComLoginDialog.this.getActivity(), result.errorText, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
    	
    	request.execAsync();
    }
    
	final void searchIDPW() {
		final Activity activity = this.getActivity();
		
		// Index 0 means ID search and index 1 password search; that index is passed on as the
		// second argument of NPNXComSearchIDPWDialog.newInstance.
		CharSequence[] items = new CharSequence[2];
		items[0] = NXLocalizedString.getText(activity, localeCode, R.string.nplogin_searchid_btn);
		items[1] = NXLocalizedString.getText(activity, localeCode, R.string.nplogin_searchpw_btn);
		
		new AlertDialog.Builder(activity)
			.setTitle(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_searchidpw_desc)) 
			.setItems(items, new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) { 
					Gson gson = new Gson();
					// The session is serialized when an item is tapped, so it reflects the field
					// at that moment.
					String strSession = gson.toJson(NPNXComLoginDialog.this.session);
					
					if(which == 0) { 
						Log.i("Toy", "Search ID"); 
						NPNXComSearchIDPWDialog dialog1 = NPNXComSearchIDPWDialog.newInstance(strSession, 0);
						dialog1.setResultListener(new NPAuthListener() {					
							@Override
							public void onResult(int resultCode, String errorText, Bundle extraData) {
							}
						});
						dialog1.show(activity.getFragmentManager(), "NPNXComSearchIDPWDialog");
						
					} else if(which == 1) { 
						Log.i("Toy", "Search PW");
						NPNXComSearchIDPWDialog dialog1 = NPNXComSearchIDPWDialog.newInstance(strSession, 1);
						dialog1.setResultListener(new NPAuthListener() {					
							@Override
							public void onResult(int resultCode, String errorText, Bundle extraData) {
							}
						});
						dialog1.show(activity.getFragmentManager(), "NPNXComSearchIDPWDialog");
					}
				} 
			}) 
			.setNegativeButton(NXLocalizedString.getText(activity, localeCode, R.string.nplogin_searchidpw_close_btn), new DialogInterface.OnClickListener() {							
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			})
			.create() 
			.show();
	}
	
	/**
	 * Opens the sign-up chooser with the session JSON and the Google sign-in object set earlier
	 * through setGoogleSignIn (null if never set); its result is ignored.
	 */
	public void signUpNXCom() {
		Gson gson = new Gson();
		String strSession = gson.toJson(session);
		
		NPNXComSignUpSelectDialog dialog = NPNXComSignUpSelectDialog.newInstance(strSession);
		dialog.setResultListener(new NPAuthListener() {					
			@Override
			public void onResult(int resultCode, String errorText, Bundle extraData) {
			}
		});
		dialog.setGoogleSignIn(this.googleSignIn);
		dialog.show(this.getActivity().getFragmentManager(), "NPNXComSignUpSelectDialog");	
	}
}
