/*
 * Keeps the account module's settings in one private SharedPreferences file, with a getter and
 * setter for each key. The two-argument getInstance creates a single process-wide instance, and
 * the no-argument getInstance fetches it; the latter returns null until the first one has run. The
 * file and its editor are opened on first access and then reused, and every setter commits
 * synchronously through the shared editor. getDefaultLoginTypeList combines two stored keys, and
 * NPOptionManager reads and writes the option keys through this class.
 */
package kr.co.callalin.npaccount.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;

public class NPCommonPrefCtl {

	/**
	 * Base name of the preferences file; getPref appends the client ID to it, so each client ID
	 * gets its own file.
	 */
	private String NAME = "NPACommon";
	private SharedPreferences pref;
	/**
	 * Cached editor shared by every setter; each setter calls commit straight after its put, so no
	 * edits stay pending between calls.
	 */
	private SharedPreferences.Editor editor;
	
	private Context context;
	private String clientID;
	
	/**
	 * Read once at construction from Settings.Secure, so getAndroidID returns the same value
	 * without querying the content resolver again.
	 */
	private String androidID;

	private static NPCommonPrefCtl instance;
	
	public NPCommonPrefCtl (Context context, String clientID) {
		this.context = context;
		this.clientID = clientID;
		this.androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * Double-checked creation: the first caller's arguments decide the instance, and later calls
	 * return it unchanged even with a different context or clientID. The application context is
	 * kept rather than the context passed in.
	 */
	public static NPCommonPrefCtl getInstance(Context context, String clientID){
		if(instance == null){
			synchronized (NPCommonPrefCtl.class) {
				if(instance == null){
					instance = new NPCommonPrefCtl(context.getApplicationContext(),clientID);
				}
			}
		}
		return instance;
	}

	public String getAndroidID() {
		return androidID;
	}

	/**
	 * Returns the existing instance without creating one, so it yields null until the two-argument
	 * getInstance has run, and again after disposeOfInstance.
	 */
	public static NPCommonPrefCtl getInstance(){
		return instance == null ? null : instance;
	}
		
	/**
	 * Drops only the static reference so the next two-argument getInstance builds a new instance;
	 * values already committed stay in the file.
	 */
	public static void disposeOfInstance()
	{
		if(instance!=null){
			instance = null;
		}
	}
	
	/**
	 * Opens the file on first use: with clientID null the name is NPACommon, while clientID abc
	 * gives NPACommon.abc.
	 */
	private SharedPreferences getPref(){
		if(pref == null){
			synchronized (NPCommonPrefCtl.class) {
				pref = context.getSharedPreferences(clientID == null ? NAME : NAME + "." + clientID, Context.MODE_PRIVATE);
			}
		}
		return pref;
	}
	
	private SharedPreferences.Editor getEditor(){
		if(editor == null){
			synchronized (NPCommonPrefCtl.class) {
				editor = getPref().edit();
			}
		}
		return editor;
	}
	
	/**
	 * Clears every key in this file, including the option keys that NPOptionManager stores.
	 */
	public void removeAll() { getEditor().clear().commit(); }
	
	public String getServiceID () { return getPref().getString("serviceID", ""); }
	public void setServiceID (String serviceID) { getEditor().putString("serviceID", serviceID).commit(); }
	
	public String getCustomerService () { return getPref().getString("customerService", ""); }
	public void setCustomerService (String customerService) { getEditor().putString("customerService", customerService).commit(); }
	
	public String getCountry () { return getPref().getString("country", ""); }
	public void setCountry (String country) { getEditor().putString("country", country).commit(); }
	
	@Deprecated
	public String getLanguage () { return getPref().getString("language", ""); }
	@Deprecated
	public void setLanguage (String language) { getEditor().putString("language", language).commit(); }
	
	public String getLocale () { return getPref().getString("locale", ""); }
	public void setLocale (String locale) { getEditor().putString("locale", locale).commit(); }
	
	public String getClientID () { return getPref().getString("client_id", ""); }
	public void setClientID (String client_id) { getEditor().putString("client_id", client_id).commit(); }
	
	public void setIsTermsOfAgree(boolean isAgree) { getEditor().putBoolean("isTermsOfAgree", isAgree).commit(); }
	public boolean getIsTermsOfAgree() { return getPref().getBoolean("isTermsOfAgree", false); }
	
	public String getSaveTerms() { return getPref().getString("saveTerms", ""); }
	public void setSaveTerms(String sTerms) { getEditor().putString("saveTerms", sTerms).commit(); }
	
	/**
	 * Each banner type gets its own key, e.g. bannerType 2 reads and writes banner_2.
	 */
	public String getNotShowDateForBanner(int bannerType) { return getPref().getString("banner_" + bannerType, ""); }
	public void setNotShowDateForBanner(int bannerType, String notShowDate) { getEditor().putString("banner_" + bannerType, notShowDate).commit(); }
	
	public void setUUID(String uuid) { getEditor().putString("uuid", uuid).commit(); }
	public String getUUID() { return getPref().getString("uuid", ""); }
	
	public int getPushAgree() { return getPref().getInt("pushAgree", 0); }
	public void setPushAgree(int pushAgree) { getEditor().putInt("pushAgree", pushAgree).commit(); }	
	
	public void setServiceTitle(String serviceTitle) {
		getEditor().putString("serviceTitle", serviceTitle).commit();
	}
	public String getServiceTitle() { return getPref().getString("serviceTitle", ""); }	
	
	public void setLoginUIType(String uiType) {
		getEditor().putString("loginUIType", uiType).commit();
	}
	public String getLoginUIType() { return getPref().getString("loginUIType", ""); }
	
	/**
	 * A value accepted by NXStringUtil.isNotNull is stored as an int, e.g. "3" becomes 3, and a
	 * non-numeric string makes Integer.parseInt throw NumberFormatException before anything is
	 * written; otherwise -1 is stored, matching the getter's default.
	 */
	public void setNxkATL(String nxkATL) {
		if(NXStringUtil.isNotNull(nxkATL))
			getEditor().putInt("nxkATL", Integer.parseInt(nxkATL)).commit();
		else
			getEditor().putInt("nxkATL", -1).commit();
	}	
	public int getNxkATL() { return getPref().getInt("nxkATL", -1); }	

	/**
	 * A null ID is ignored, leaving any earlier value in place rather than removing the key.
	 */
	public void setServiceClientId(String nxsClientId) {
		if(nxsClientId != null)
			getEditor().putString("serviceClientId", nxsClientId).commit();
	}	
	public String getServiceClientId() { 
		String serviceClientId = getPref().getString("serviceClientId", "");
		return serviceClientId == null ? "" : serviceClientId; 
	}

	public void setUseMemberships(String useMemberships) {
		getEditor().putString("useMemberships", useMemberships).commit();
	}
	public String getUseMemberships() { return getPref().getString("useMemberships", ""); }	
	
	public String getEndingBanner() { return getPref().getString("endingBanner", ""); }
	public void setEndingBanner(String endingBanner) { getEditor().putString("endingBanner", endingBanner).commit(); }
	
	public void setAdditionalTermsAgree(String agreeResult) {
		getEditor().putString("additionalTermsAgree", agreeResult).commit();
	}
	public String getAdditionalTermsAgree() { return getPref().getString("additionalTermsAgree", ""); }
	
	/**
	 * Keyed per event, e.g. eventId E1 uses the key basePlate_E1.
	 */
	public void setBasePlate(String eventId, String plate) { getEditor().putString("basePlate_" + eventId, plate).commit(); }
	public String getBasePlate(String eventId) { return getPref().getString("basePlate_" + eventId, ""); }
	
	public void setInitCountryFlag(String compareCountryStr) {
		getEditor().putString("userCountry", compareCountryStr).commit();
	}	
	public String getInitCountryFlag() { return getPref().getString("userCountry", ""); }
	
	//#[트래픽] 번호 저장 시간
	public void setPhoneNumberSaveTime(long savetime) { getEditor().putLong("phoneNumberSaveTime", savetime).commit(); }
	public long getPhoneNumberSaveTime() { return getPref().getLong("phoneNumberSaveTime", 0); }
	
	//#[트래픽] 광고식별자 저장
	public void setAdvertisingId(String advertingId) { getEditor().putString("advertisingId", advertingId).commit(); } 
	public String getAdvertisingId() { return getPref().getString("advertisingId", ""); }

	public boolean getIsDebugMode() { return getPref().getBoolean("isDebugMode", false); }
	public void setIsDebugMode(boolean isDebugMode) { getEditor().putBoolean("isDebugMode", isDebugMode).commit(); }

	public void setUseGCID(boolean isUse){ getEditor().putBoolean("useGcid", isUse).commit(); }
	public boolean getUseGCID(){ return getPref().getBoolean("useGcid", false); }

	/**
	 * Holds a JSON array of login type ints written by NPOptionManager; the getter defaults to the
	 * text [], so an unset key parses as an empty list.
	 */
	public void setOptionUseMemberships(String arrayGsonString) {
		getEditor().putString("optionUseMemberships", arrayGsonString).commit();
	}
	public String getOptionUseMemberships() {
		return getPref().getString("optionUseMemberships", "[]");
	}

	public void setSkipPushAgree(int skipPushAgree) {
		getEditor().putInt("skipPushAgree", skipPushAgree).commit();
	}
	public int getSkipPushAgree() {
		return getPref().getInt("skipPushAgree", 0);
	}

	public void setGoogleSignInInsteadOfGcidLogin(int googleSignInInsteadOfGcidLogin) {
		getEditor().putInt("googleSignInInsteadOfGcidLogin", googleSignInInsteadOfGcidLogin).commit();
	}
	public int getGoogleSignInInsteadOfGcidLogin() {
		return getPref().getInt("googleSignInInsteadOfGcidLogin", 0);
	}

	public void setUseNgsm(int useNgsm) {
		getEditor().putInt("useNgsm", useNgsm).commit();
	}
	public int getUseNgsm() {
		return getPref().getInt("useNgsm", 0);
	}

	/**
	 * Prefers the option list. When that parses to null or an empty list, it falls back to parsing
	 * the useMemberships key, e.g. option [] with useMemberships [1,2] returns [1,2]. If
	 * useMemberships fails NXStringUtil.isNotNull, the first parse result is returned as is, which
	 * may be null or empty, so callers must handle both.
	 */
	public List<Integer> getDefaultLoginTypeList() {
		String optionStrUseMembership = getOptionUseMemberships();
		NXLog.debug("optionStrUseMembership:" + optionStrUseMembership);
		// The TypeToken keeps the generic ArrayList<Integer> type so the JSON array is read as
		// Integers; the fallback parse reuses the same type.
		Type type = new TypeToken<ArrayList<Integer>>() {}.getType();
		List<Integer> optionUseMembershipList = NXJsonUtil.fromObject(optionStrUseMembership, type );

		NXLog.debug("optionUseMembershipList:" + optionUseMembershipList);
		if (optionUseMembershipList == null || optionUseMembershipList.size() <= 0) {
			String useMemberships = getUseMemberships();
			if (NXStringUtil.isNotNull(useMemberships)) {
				optionUseMembershipList = NXJsonUtil.fromObject(useMemberships, type );
			}
		}

		return optionUseMembershipList;
	}

}
