package com.callalin.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callalin.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.locale.NXLocale;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;
import kr.co.callalin.toy.api.request.NXToyEncryptForJoinNXKWithGPlus;
import kr.co.callalin.toy.api.request.NXToyGetSvcInfoRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.request.tools.platforminfo.NXToyPlatformInfo;
import kr.co.callalin.toy.api.result.NXToyNXKEncryptResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyServiceInfoResult;
import kr.co.callalin.toy.app.NXToyRequestFactory;
import kr.co.callalin.toy.session.NXToySession;

/**
 * 회원가입, 본인인증, 아이디/비밀번호 찾기 웹 페이지를 보여주는 다이얼로그입니다.
 */
public class NPNXComWebDialog extends NPDialogFragment {

	public static final String TAG = "NPNXComWebDialog";
/**
 * Filled in by the service info response inside initNXJoin, or set to 1 when that request fails,
 * and read later when the join URL is built; a value of 2 sends needverify=1.
 */
int serviceATLLevel = 0;
	protected WebView webview;

	NXToySession session;

	public static final String KEY_SESSION = "session";
	public static final String KEY_APPCRYPT = "appcrypt";

public static final 
String BIRTHDAY = "birtyday";
public static final 
String EMAIL = "email";
public static final 
String NICKNAME = "nickname";

	NPLoadingDialog progressDialog;

	public static final String KEY_RESULT = "NXComResult";
	/**
	 * May be null, so every call is guarded; it gets 0 with the KEY_RESULT bundle on auth success,
	 * or 10006 with no bundle when the page asks to close.
	 */
	protected NPAuthListener resultListener;

	public static NPNXComWebDialog newInstance(String session) {
		NPNXComWebDialog dialog = new NPNXComWebDialog();
		Bundle arguments = new Bundle();
		// The theme entry and the session JSON are read back by the base fragment and by onCreate.
		arguments.putInt("android:theme", R.style.ToyDialogTheme);
		arguments.putString(KEY_SESSION, session);
		dialog.setArguments(arguments);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		progressDialog = new NPLoadingDialog(getActivity());

		Bundle arg = getArguments();

		// 세션데이터 받아오기
		setSession(arg.getString(KEY_SESSION));
	}

	@Override
	public Dialog onCreateDialog(Bundle arg0) {
		Dialog dialog = (Dialog) super.onCreateDialog(arg0);
	    // The layout must be set before findViewById, because the WebView, title and close button
	    // all come from it.
	    dialog.setContentView(R.layout.nxjoin);
	    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	    
		final Activity activity = getActivity();
		webview = (WebView) dialog.findViewById(R.id.webview);
		NXLocale.LOCALE localeCode = NXToyPlatformInfo.getDefaultPlatformInfo().getLocale();
		
		TextView title = (TextView) dialog.findViewById(R.id.nxjoin_web_title);
		Button closeBtn = (Button) dialog.findViewById(R.id.nxcom_web_close_btn);
		// The title text is looked up for the platform's configured locale rather than the device
		// resources.
		title.setText(NXLocalizedString.getText(activity, localeCode.getLocaleCode(), R.string.nxjoin_title));
		
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NPNXComWebDialog.this.dismiss();
			}
		});

		return dialog;
	}

	@Override
	public void onBackPressed() {
		// Back navigation is handed to the page's own script instead of dismissing the dialog, so
		// the page decides whether to step back or close.
		webview.loadUrl("javascript:MFW.Back();");
	}

	@Override
	public void onDestroy() {
		// Dismissing a showing loading dialog here keeps it from outliving the fragment.
		if(progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	public void setResultListener(NPAuthListener listener) {
		resultListener = listener;
	}

	private void initWebView() {
		webview.setWebViewClient( new NXJoinWebViewClient(getActivity()));
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
				// Below API 21 native dialogs stand in for JavaScript alerts; returning true tells
				// the WebView that the JsResult will be settled by the button handler.
				if(Build.VERSION.SDK_INT < 21) {
					new AlertDialog.Builder(getActivity()).setTitle(url).setMessage(message).setPositiveButton("확인", new AlertDialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					}).setCancelable(false).create().show();
					return true;
				} else {
					return super.onJsAlert(view, url, message, result);
				}
			}
			
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				if(Build.VERSION.SDK_INT < 21) {
					new AlertDialog.Builder(getActivity()).setTitle(url).setMessage(message).setPositiveButton("확인", new AlertDialog.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					}).setNegativeButton("취소", new AlertDialog.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					}).setCancelable(false).create().show();
					// Confirm and cancel map to the positive and negative buttons, so the page
					// receives true or false.
					return true;	
				} else {
					return super.onJsConfirm(view, url, message, result);
				}
			}
		});
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		
		
	}

	/**
	 * Runs two requests in a fixed order: the service info request fixes serviceATLLevel first,
	 * and its listener then starts the encryption request, whose result builds the join URL. Email
	 * and nickname reach only the encryption request.
	 */
	public void initNXJoin(final String email, final String nickName) {
		// 웹뷰 초기화
		initWebView();
		progressDialog.show();
		
		final NXToyEncryptForJoinNXKWithGPlus plus = (NXToyEncryptForJoinNXKWithGPlus) NXToyRequestFactory.createRequest(NXToyRequestType.EncryptForJoinNXKWithGPlus, session);
		NXToyGetSvcInfoRequest request = (NXToyGetSvcInfoRequest) NXToyRequestFactory.createRequest(NXToyRequestType.GetSvcInfo, session);

		assert plus != null;
		plus.setListener(new NXToyRequestListener() {

			@Override
			public void onComplete(NXToyResult result) {
				final Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				// The request may finish off the main thread, and loading URLs, toasts and
				// dismissing must happen on the UI thread; a detached fragment (null activity)
				// skips the result.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						NXToyNXKEncryptResult vo = (NXToyNXKEncryptResult) result;
						// 정상 반환하는지 체크
						if (vo.errorCode == 0) {
							// ATL 레벨이 2이면 본인인증 필요
							String url = "https://account.example/mobile/join/mobilejoin.aspx?accesscode=218&pagetype=2&needverify=" +(serviceATLLevel==2?"1":"0") + "&appcrypt=" + vo.result.encrypt;
							webview.loadUrl(url);
						} else {
							progressDialog.dismiss();
							NPNXComWebDialog.this.dismiss();
							Toast.makeText(activity, vo.errorText, Toast.LENGTH_SHORT).show();
						}
					}
				});
				
			}
		});
		
		assert request != null;
		request.setListener(new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				NXToyServiceInfoResult.ResultSet vo =  ((NXToyServiceInfoResult)result).result;
				if(result.errorCode == 0) {
					serviceATLLevel = vo.nxkATL;
				} else {
					serviceATLLevel = 1;
				}
				// Starting the encryption request only from here guarantees serviceATLLevel is
				// final before the join URL reads it.
				plus.set(email, nickName);
				plus.exec();
			}
		});
		
		request.execAsync();
	}
	

	public void initNXJoinAuth(String url, String parameter) {
		// 웹뷰 초기화
		initWebView();
		// Sends the parameter as a POST body, encoded with the platform default charset.
		webview.postUrl(url, parameter.getBytes());
	}
	
	public void initNXAuth() {
		// 웹뷰 초기화
		initWebView();
		
		// The appcrypt argument defaults to an empty string when absent.
		String url = "https://account.example/mobile/verify/realname.aspx?pagetype=2&appcrypt=" + getArguments().getString("appcrypt", "");
		webview.loadUrl(url);
		
	}

	public void initSearchID() {
		// 웹뷰 초기화
		initWebView();
		webview.loadUrl("https://account.example/mobile/find/findid.aspx?pagetype=2");
	}

	public void initSearchPW() {
		// 웹뷰 초기화
		initWebView();
		webview.loadUrl("https://account.example/mobile/find/findpwd.aspx?pagetype=2");
	}

	/**
	 * 프로그레스 다이얼로그에 출력될 문자열을 반환합니다.
	 * 
	 * @return String
	 */
	public String loadingMessage() {
		return getString(R.string.progress_loading);
	}
	
	/**
	 * 쿼리스트링의 값들을 배열로 반환해주는 랩핑 메서드입니다.
	 * @param queryString - 호출할때 url에 포함된 queryString이 없게 해주세요
	 */
	public static ArrayList<String> parseQueryString(String queryString) {
		// Returns only the decoded values, in order, and drops the keys. For example
		// "a=1&b&c=x%20y" gives ["1", "x y"]; "b" has no '=' and is skipped, and the limit of 2
		// keeps any further '=' inside a value.
		ArrayList<String> result = new ArrayList<String>();
		String[] split = queryString.split("&");
		
		for(int i=0; i<split.length; i++) {
			String[] cmd = split[i].split("=", 2);
			if(cmd.length == 2) {
				result.add(Uri.decode(cmd[1]));
			}
		}
		
		return result;
	}
	
	public class NXJoinWebViewClient extends WebViewClient {
		private Activity activity;
		// 웹뷰 내부에서 인증 팝업을 띄우기 위한 변수. 
		private 
		String authpopupPrefix = "nxp://authpopup/?openurl=";
		private
		String webviewClosePrefix = "nxp://webviewclose";
		private
		String authSuccessPrefix = "nxp://authsuccess/?callbackfunc=";
		private 
		String userverifySuccessPrefix = "nxp://realnamesuccess";
		
		public NXJoinWebViewClient(Activity activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();	
			}
			Log.e("ERROR", errorCode +" "+description+" "+failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if(!progressDialog.isShowing()) {
				progressDialog.show();
			}
			Log.e("SSS", url);
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();	
			}
			Log.e("EEE", url);
			super.onPageFinished(view, url);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("TTT", url);
			if(url.startsWith(authpopupPrefix)) {
				
				String temp = url.replace(authpopupPrefix, "");
				int index = temp.indexOf("?");
				String openurl = temp.substring(0, index) + "?protocol=webkit";
				String param = temp.substring(index+1).replace("protocol=webkit", "");
				Log.e("TTT2", openurl);
				Log.e("TTT3", param);
				
				NPNXComSignUpUserAuthWebDialog authDialog = NPNXComSignUpUserAuthWebDialog.newInstance(new Gson().toJson(session), openurl, param);
				authDialog.setResultListener(new NPAuthListener() {
					
					@Override
					public void onResult(int response, String message, Bundle resultData) {
						if(response == 0) {
							String paramUrl = resultData.getString(KEY_RESULT);
							Log.e("PAPA", paramUrl);
							ArrayList<String> arr = parseQueryString(paramUrl);
							
							// 첫 값은 함수 이름, 나머지는 인자로 자바스크립트 호출문을 만든다
							if(arr.isEmpty() || !arr.get(0).matches("[A-Za-z_$][\\w$.]*")) {
								return;
							}
							String javascript = "javascript:"+arr.get(0);
							
							javascript += "(";
							
							for(int i=1; i<arr.size(); i++) {
								javascript += new Gson().toJson(arr.get(i));
								if(i+1<arr.size()) {
									javascript += ",";
								}
							}
							
							javascript += ");";
							// javascript: URLs are percent-decoded before they run, so literal
							// percent signs are escaped to survive as written.
							webview.loadUrl(javascript.replace("%", "%25"));
						}
					}
				});
				authDialog.show(activity.getFragmentManager(), "NPNXComSignUpUserAuthWebDialog");
				return true;
				
			} else if(url.startsWith(webviewClosePrefix)) {
				if(resultListener != null) {
					resultListener.onResult(10006, "close webview", null);
				}
				NPNXComWebDialog.this.dismiss();
				return true;
			} else if(url.startsWith(authSuccessPrefix)) {
				Bundle result = new Bundle();
				// Everything after the first '?' (the callbackfunc query) is passed on for a later
				// parseQueryString call.
				String auth = url.substring(url.indexOf('?')+1);
				result.putString(KEY_RESULT, auth);
				if(resultListener != null) {
					resultListener.onResult(0, "success", result);
				}
				// After dismissing, this branch does not return true and falls through to the
				// default handling below.
				NPNXComWebDialog.this.dismiss();
			} else if(url.startsWith(userverifySuccessPrefix)) {
				
			}			
			return super.shouldOverrideUrlLoading(view, url);
		
		}
	}
	
	/**
	 * Shared by every request in this dialog and serialised again for the nested verification
	 * dialog.
	 */
	private void setSession(String json) {
		if(NXStringUtil.isNotNull(json)) {
			session = NXJsonUtil.fromObject(json, NXToySession.class);
		} else {
			session = new NXToySession();
		}
	}
	
	
}
