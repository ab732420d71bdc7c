/*
 * A full-screen customer-service dialog built from JSON strings passed in as fragment arguments.
 * newInstance stores the strings. onCreate caches the account and display metrics. onCreateDialog,
 * and any orientation change, calls setLayout, which loads a portrait or landscape layout and
 * calls dataViewSetting. dataViewSetting parses the service-info JSON with Gson and fills the menu
 * list, the colour scheme for the age rating and the content-descriptor icons. Each list button
 * passes its item's type and meta to Question, FAQ, Notice or Term. Those open an SDK screen when
 * type is "sdk" and otherwise treat meta as a web address.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.android.ui.auth.NPTermsViewDialog;
import kr.co.callalin.toy.android.ui.board.NPNCSDialog;
import kr.co.callalin.toy.api.request.NXToyGetTermsRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyCustomerServiceInfoResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyTermResult;
import kr.co.callalin.toy.api.result.model.NXToyCustomerServiceItemInfo;
import kr.co.callalin.toy.api.result.model.NXToyTerm;
import kr.co.callalin.toy.app.NXToyRequestFactory;

public class NPCustomerServiceDialog extends NPDialogFragment {
	public static final String TAG = "NPCustomerServiceDialog";
	public static final String KEY_PARAMS_DATA = "params";
	public static final String KEY_CS_INFO = "csInfo";
	private Map params;
	/**
	 * Filled once in onCreate. Every 480-pixel size check in this class reads these values, so
	 * they must exist before onCreateDialog runs.
	 */
	DisplayMetrics metrics;
	private NPAccount account;

	/**
	 * Both strings are stored unparsed. Only cs_info is read back, in dataViewSetting, and it must
	 * be JSON matching NXToyCustomerServiceInfoResult.ResultSet.
	 */
	public static NPCustomerServiceDialog newInstance(String params, String cs_info) {
		NPCustomerServiceDialog frag = new NPCustomerServiceDialog();
		
		Bundle args = new Bundle();
		args.putInt("android:theme", R.style.ToyDialogTheme);
		args.putString(KEY_PARAMS_DATA, params);
		args.putString(KEY_CS_INFO, cs_info);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		account = NPAccount.getInstance();
		metrics = new DisplayMetrics();
		// Android calls onCreate before onCreateDialog, so metrics is ready by the time setLayout
		// first compares sizes.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// The content view must be set before the window is stretched. MATCH_PARENT on both axes
		// then makes the dialog cover the whole screen.
		this.setLayout(dialog, this.getActivity().getResources().getConfiguration().orientation);
		
		Window window = dialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		return dialog;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		//화면 회전상태일때 받아오도록 하기 위함
		this.setLayout(getDialog(), newConfig.orientation);	
	}
	
	/**
	 * setContentView inflates a fresh layout on each call. That is why the close button and all
	 * data must be bound again after every rotation; otherwise the new views would be empty.
	 */
	private void setLayout(Dialog dialog, int orientation){
		if(orientation == Configuration.ORIENTATION_PORTRAIT){
			dialog.setContentView(R.layout.customerservice_portrait);
		} else {
			dialog.setContentView(R.layout.customerservice_landscape);
		}
		
		dialog.findViewById(R.id.title);
		Button close = (Button) dialog.findViewById(R.id.customerservice_end_btn);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		NXLog.debug("Log: DataView() call");
		this.dataViewSetting(dialog);
		
	}
	
	private void dataViewSetting(Dialog dialog){

		Activity activity = getActivity();

		
		String cs_info = getArguments().getString(KEY_CS_INFO);
		Gson gson = new Gson();
		// The items, grbRating, grbField, title, company, companyNo and tel fields of this result
		// drive everything below.
		NXToyCustomerServiceInfoResult.ResultSet customerServiceInfo = gson.fromJson(cs_info, NXToyCustomerServiceInfoResult.ResultSet.class);
		
		LinearLayout imgLayout = (LinearLayout) dialog.findViewById(R.id.gameGrbInfo);
		ImageView imgAgeRating = (ImageView) dialog.findViewById(R.id.imgAgeRating);
		NXToyLocaleManager nXToyLocaleManager = NXToyLocaleManager.getInstance();
		
		ArrayList<NXToyCustomerServiceItemInfo> csItemInfo = (ArrayList<NXToyCustomerServiceItemInfo>) customerServiceInfo.items;
		
		List<String> tmps = new ArrayList<String>();
		
		ListView listView = (ListView) dialog.findViewById(R.id.customServiceItemList);
		// Items with a null title are removed in place, and i is stepped back so the element that
		// shifts into the gap is checked too. For titles [A, null, B]: at i=1 the null is removed,
		// i drops to 0 and rises back to 1, where B now sits. Both lists end as [A, B], so the
		// adapter's position indexes the same item in tmps and csItemInfo.
		for(int i=0; i<csItemInfo.size(); i++){
			if(NXStringUtil.isNull(csItemInfo.get(i).title)){
				csItemInfo.remove(i);
				i--;
			}else{
				tmps.add(csItemInfo.get(i).title);
			}
		}
		// tmps sets the adapter's row count. The layout given here is not what is shown, because
		// getView inflates its own item layout.
		listView.setAdapter(new CustomAdapter(activity, R.layout.customerservice_item_landscape, tmps, csItemInfo));
		
		// Only the ratings 0, 12, 15, 18 and 99 restyle the table. Any other value leaves the
		// colours, rating text and company fields as the layout defines them. Each branch passes a
		// background colour, a darker separator colour, the rating label, the text colour and a
		// muted label colour.
		if(customerServiceInfo.grbRating==0){//"전연령";
			setGrbRating(dialog, customerServiceInfo, "#005500", "#003c00", nXToyLocaleManager.getString(R.string.npres_grbrating_all), "#ffffff", "#80aa80");
			setGrbRatingItemImage(R.drawable.icon_all_72, R.drawable.icon_all_48, imgAgeRating);
		}else if(customerServiceInfo.grbRating==12){//"12세 이용가";
			setGrbRating(dialog, customerServiceInfo, "#000077", "#000056", nXToyLocaleManager.getString(R.string.npres_grbrating_12), "#ffffff", "#8080bb");
			setGrbRatingItemImage(R.drawable.icon_12_72, R.drawable.icon_12_48, imgAgeRating);
		}else if(customerServiceInfo.grbRating==15){//"15세 이용가";
			setGrbRating(dialog, customerServiceInfo, "#ffcc00", "#cca300", nXToyLocaleManager.getString(R.string.npres_grbrating_15), "#000000", "#7f6600");
			setGrbRatingItemImage(R.drawable.icon_15_72, R.drawable.icon_15_48, imgAgeRating);
		}else if(customerServiceInfo.grbRating==18){//"18세 이용가";
			setGrbRating(dialog, customerServiceInfo, "#440000", "#360000", nXToyLocaleManager.getString(R.string.npres_grbrating_18), "#ffffff", "#a28080");
			setGrbRatingItemImage(R.drawable.icon_18_72, R.drawable.icon_18_48, imgAgeRating);
		}else if(customerServiceInfo.grbRating==99){//"테스트용버전";
			setGrbRating(dialog, customerServiceInfo, "#005500", "#003c00", nXToyLocaleManager.getString(R.string.npres_grbrating_test), "#ffffff", "#80aa80");
			setGrbRatingItemImage(R.drawable.icon_test_72, R.drawable.icon_test_48, imgAgeRating);
		}
		
		
		
		
		
		//등급정보 이미지 설정
		for(int i=0; i<customerServiceInfo.grbField.size(); i++){
			ImageView iv = new ImageView(activity);
			LinearLayout.LayoutParams itemParams = null;
			
			// Both sides must exceed 480 pixels for the larger icon size. A 720x1280 screen gets
			// the 100x116 dimension; an 800x480 screen gets 63x73, because its height is not above
			// 480.
			if(metrics.widthPixels>480 && metrics.heightPixels>480){
				itemParams = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.px_100), (int)getResources().getDimension(R.dimen.px_116));
				itemParams.setMargins(0, 0, (int)getResources().getDimension(R.dimen.px_10), 0);
			}else{
				itemParams = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.px_63), (int)getResources().getDimension(R.dimen.px_73));
				itemParams.setMargins(0, 0, (int)getResources().getDimension(R.dimen.px_6), 0);
			}
			iv.setLayoutParams(itemParams);
			
			// Each field string is compared with the localized descriptor text, so it matches only
			// if the server sends the same wording as the current locale's resource. An unmatched
			// field still adds an ImageView with no image, which keeps its size and right margin.
			if(customerServiceInfo.grbField.get(i).equals(nXToyLocaleManager.getString(R.string.npres_grbfield_sexuality))){
				setGrbRatingItemImage(R.drawable.icon_sexuality_72, R.drawable.icon_sexuality_48, iv);
			}else if(customerServiceInfo.grbField.get(i).equals(nXToyLocaleManager.getString(R.string.npres_grbfield_violence))){
				setGrbRatingItemImage(R.drawable.icon_violence_72, R.drawable.icon_violence_48, iv);
			}else if(customerServiceInfo.grbField.get(i).equals(nXToyLocaleManager.getString(R.string.npres_grbfield_drug))){
				setGrbRatingItemImage(R.drawable.icon_drug_72, R.drawable.icon_drug_48, iv);
			}else if(customerServiceInfo.grbField.get(i).equals(nXToyLocaleManager.getString(R.string.npres_grbfield_horror))){
				setGrbRatingItemImage(R.drawable.icon_horror_72, R.drawable.icon_horror_48, iv);
			}else if(customerServiceInfo.grbField.get(i).equals(nXToyLocaleManager.getString(R.string.npres_grbfield_crime))){
				setGrbRatingItemImage(R.drawable.icon_crime_72, R.drawable.icon_crime_48, iv);
			}else if(customerServiceInfo.grbField.get(i).equals(nXToyLocaleManager.getString(R.string.npres_grbfield_language))){
				setGrbRatingItemImage(R.drawable.icon_language_72, R.drawable.icon_language_48, iv);
			}else if(customerServiceInfo.grbField.get(i).equals(nXToyLocaleManager.getString(R.string.npres_grbfield_gambling))){
				setGrbRatingItemImage(R.drawable.icon_gambling_72, R.drawable.icon_gambling_48, iv);
			}
			imgLayout.addView(iv);
		}
	}
	
	/**
	 * Picks high when both screen sides exceed 480 pixels, and low otherwise, using the same test
	 * as the descriptor icon sizing.
	 */
	public void setGrbRatingItemImage(int high, int low, ImageView target){
		if(metrics.widthPixels>480 && metrics.heightPixels>480){
			target.setImageResource(high);
		}else{
			target.setImageResource(low);
		}
	}
	
	/**
	 * Colour arguments are "#rrggbb" strings for Color.parseColor, which throws
	 * IllegalArgumentException on malformed input. Every view id looked up here must exist in both
	 * the portrait and landscape layouts.
	 */
	public void setGrbRating(Dialog dialog, NXToyCustomerServiceInfoResult.ResultSet customerServiceInfo, String gradeBgColor, String sepColor, String grade, String fontColor, String lineFontColor){
		TextView ageRating = (TextView)dialog.findViewById(R.id.ageRating); 
		LinearLayout table = (LinearLayout) dialog.findViewById(R.id.customerservice_table);
		View sepLine[] = new View[]{ 
				 dialog.findViewById(R.id.grbLine1)
				,dialog.findViewById(R.id.grbLine2)
				,dialog.findViewById(R.id.grbLine3)
				,dialog.findViewById(R.id.grbLine4)
				,dialog.findViewById(R.id.grbLine5)
				,dialog.findViewById(R.id.grbLine6)
				,dialog.findViewById(R.id.grbLine7)
				,dialog.findViewById(R.id.grbLine8)
				,dialog.findViewById(R.id.grbLine9)
		};
		
		// All nine separator views take sepColor, so each layout must define grbLine1 to grbLine9.
		for(int i=0; i<sepLine.length; i++){
			sepLine[i].setBackgroundColor(Color.parseColor(sepColor));
		}
		
		table.setBackgroundColor(Color.parseColor(gradeBgColor));
		ageRating.setText(grade);
		ageRating.setTextColor(Color.parseColor(fontColor));
		
		TextView menuTitle = (TextView)dialog.findViewById(R.id.serviceTitle);
		menuTitle.setText(customerServiceInfo.title);
		menuTitle.setTextColor(Color.parseColor(fontColor));
		
		TextView menuCompanyName = (TextView)dialog.findViewById(R.id.companyName);
		menuCompanyName.setText(customerServiceInfo.company);
		menuCompanyName.setTextColor(Color.parseColor(fontColor));
		
		TextView menuCompanyNo = (TextView)dialog.findViewById(R.id.companyNo);
		menuCompanyNo.setText(customerServiceInfo.companyNo);
		menuCompanyNo.setTextColor(Color.parseColor(fontColor));
		
		TextView menuTel = (TextView)dialog.findViewById(R.id.tel);
		// The phone number gets a Korean label prefix when present. Otherwise the text is cleared,
		// so no leftover label shows.
		if(NXStringUtil.isNotNull(customerServiceInfo.tel)){
			menuTel.setText("대표전화  " + customerServiceInfo.tel);
		}else{
			menuTel.setText("");
		}
		
		// The four label views use lineFontColor, the muted variant, while the value views above
		// use fontColor.
		TextView titleTv = (TextView)dialog.findViewById(R.id.serviceTitleMenu);
		titleTv.setTextColor(Color.parseColor(lineFontColor));
		
		TextView companyTv = (TextView)dialog.findViewById(R.id.companyNameMenu);
		companyTv.setTextColor(Color.parseColor(lineFontColor));
		
		TextView ageRatingTv = (TextView)dialog.findViewById(R.id.ageRatingMenu);
		ageRatingTv.setTextColor(Color.parseColor(lineFontColor));
		
		TextView companyNoTv = (TextView)dialog.findViewById(R.id.companyNoMenu);
		companyNoTv.setTextColor(Color.parseColor(lineFontColor));
	}
	
	/**
	 * Binds one button per row. The row count comes from the titles list given to the superclass,
	 * while each row's data is read from csItemInfo at the same position, so the two lists must
	 * stay aligned.
	 */
	class CustomAdapter extends ArrayAdapter<String>{
		private List<NXToyCustomerServiceItemInfo> csItemInfo;

		public CustomAdapter(Context context, int resource, List objects, List<NXToyCustomerServiceItemInfo> csItemInfo) {
			super(context, resource, objects);
			this.csItemInfo = csItemInfo;
		}
		
		//getView()=> 각 아이템이 화면에 뿌려지기 위해서 호출되는 메소드
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			/**
			 * 1.position : Adapter가 관리하는 List의 현재 인덱스
			 * 2.convertView : Adapter가 관리하는 View를 말함.
			 */
			View sub_button_v = convertView;
			
			// Only the width is tested here. An 800x480 landscape screen gets the landscape row
			// layout even though its icons use the small size. A recycled convertView is reused as
			// is.
			if(metrics.widthPixels>480){
				if(convertView==null){
					LayoutInflater mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					sub_button_v = mInflater.inflate(R.layout.customerservice_item_landscape, null);
				}
			}else{
				if(convertView==null){
					LayoutInflater mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					sub_button_v = mInflater.inflate(R.layout.customerservice_item_portrait, null);
				}
			}
			

			
			
			// Rows exist only for non-null titles, so item is non-null whenever csItemInfo is the
			// filtered list from dataViewSetting.
			final String item = csItemInfo.get(position).title;
			final String type = csItemInfo.get(position).code;
			
			// 1. 레이아웃만 생성된 상태이기 때문에 실제 데이터를 하나씩 연결
			// 2. 현재 position에 해당되는 아답터 뷰의 데이터를 전달 받음
			// 3. 전달받은 데이터를 각각의 위젯에 설정
			
			Button sub_button;
			if(NXStringUtil.isNotNull(item)){
				
				NXLog.debug("Log: CustomerCenter Button Click");
				if(metrics.widthPixels>480){
					sub_button = (Button) sub_button_v.findViewById(R.id.customerServiceItems);
				}else{
					sub_button = (Button) sub_button_v.findViewById(R.id.customerServiceItemsPortrait);
				}
				// The button id differs between the two row layouts. If the lookup fails, the row
				// is returned unbound.
				if(sub_button==null){
					return sub_button_v;
				}
					
					
				sub_button.setText(item);
				// The listeners read the item back from the tag rather than from captured
				// variables. This way a recycled row always acts on the item it was last bound to.
				sub_button.setTag(csItemInfo.get(position));
				// The item's code picks the handler: question, faq, notice or term. The item's own
				// type and meta are what the handler receives.
				if(type.equals("question")){
					sub_button.setOnClickListener(new NXClickListener() {
						
						@Override
						protected void onSwallowClick(View v) {
							NXToyCustomerServiceItemInfo data =  (NXToyCustomerServiceItemInfo) v.getTag();
							Question(data.type, data.meta);
						}
					});
				}else if(type.equals("faq")){
					sub_button.setOnClickListener(new NXClickListener() {
						
						@Override
						protected void onSwallowClick(View v) {
							NXToyCustomerServiceItemInfo data = (NXToyCustomerServiceItemInfo) v.getTag();
							FAQ(data.type, data.meta);
						}
					});
				}else if(type.equals("notice")){
					sub_button.setOnClickListener(new NXClickListener() {
						
						@Override
						protected void onSwallowClick(View v) {
							NXToyCustomerServiceItemInfo data = (NXToyCustomerServiceItemInfo) v.getTag();
							Notice(data.type, data.meta);
						}
					});
					
				}else if(type.equals("term")){
					sub_button.setOnClickListener(new NXClickListener() {
						
						@Override
						protected void onSwallowClick(View v) {
							NXToyCustomerServiceItemInfo data = (NXToyCustomerServiceItemInfo) v.getTag();
							Term(data.type, data.meta);
						}
					});
				}
			}
			return sub_button_v;
		}
	}
	
	public void Question(String type, String meta){
		// A "sdk" question does nothing; web questions on support.callalin.com open in NPNCSDialog,
		// and other addresses open in the account web view.
		if(type.equals("sdk")){
		}else{
			if(meta.contains("support.callalin.com")){
				NPNCSDialog.newInstance("1:1문의하기", meta, null).show(getActivity().getFragmentManager(), "NPCSDialog");			
			}else{
				account.showWeb(getActivity(), "1:1문의하기", meta);
			}
		}
	}
	
	/**
	 * An "sdk" type opens the account's built-in notice screen. Otherwise meta is opened with
	 * ACTION_VIEW, which throws ActivityNotFoundException if no app can handle the URI.
	 */
	public void Notice(String type, String meta){
		if(type.equals("sdk")){
			account.showNotice(getActivity());
		}else{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(meta)));
		}
	}

	/**
	 * Works the same way as Notice, but uses the account's built-in FAQ screen for the "sdk" type.
	 */
	public void FAQ(String type, String meta){
		if(type.equals("sdk")){
			account.showFAQ(getActivity());
		}else{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(meta)));
		}
	}

	/**
	 * For the "sdk" type, meta holds a numeric term id that is fetched asynchronously. Any other
	 * type opens meta as a URI.
	 */
	public void Term(String type, String meta){
		if(type.equals("sdk")){
			NXToyRequestListener listener = new NXToyRequestListener() {
				
				@Override
				public void onComplete(NXToyResult result) {
					NXToyTermResult tResult = (NXToyTermResult) result;
					final Activity activity = getActivity();
					// The response is dropped without any message if it is empty or the fragment
					// is no longer attached to an activity.
					if(tResult == null || tResult.result == null || tResult.result.terms == null || tResult.result.terms.isEmpty() || activity == null){
						return;
					}
					
					NXLog.debug(tResult.toString());
					// Only the first term is shown; with no terms nothing is shown.
					final List<NXToyTerm> terms = tResult.result.terms;
					// runOnUiThread makes sure the terms dialog is shown on the UI thread,
					// whichever thread delivers the listener callback.
					activity.runOnUiThread(new Runnable() {
						public void run(){
							NPTermsViewDialog.newInstance(terms.get(0).title, terms.get(0).contents).show(activity.getFragmentManager(), "NPTermsViewDialog");
						}
					});
				}
			};
			NXToyGetTermsRequest request = (NXToyGetTermsRequest) NXToyRequestFactory.createRequest(NXToyRequestType.GetTerms, NXToySessionManager.getInstance(getActivity()).getSession());
			// Integer.parseInt throws NumberFormatException when meta is not a decimal integer,
			// and this happens before any request is sent.
			request.setTermID(Integer.parseInt(meta));
			request.setListener(listener);
			// The listener must be set before execAsync, so the result has somewhere to go.
			request.execAsync();
		}else{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(meta)));
		}
	}

}
