/*
 * Wraps the NxSignal analytics SDK in static methods that share one enable flag. initialize reads
 * the manifest meta-data on the UI thread. From it, it decides whether the SDK is enabled, derives
 * a service id and a game id, loads a JSON config asset and starts the SDK. While the flag is
 * false, the reporting and accessor methods return early or return an empty value, except
 * getJsonClientMetadata. Exceptions are logged through printMapLog rather than thrown to callers.
 */
package kr.co.callalin.npaccount.stats;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lanlevel.nxsignal.NxActivityManager;
import com.lanlevel.nxsignal.NxSignal;
import com.lanlevel.nxsignal.NxSignalOptions;
import com.lanlevel.nxsignal.event.NxSDKGeneratedValues;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.utility.Logger;
import kr.co.callalin.utility.StringUtil;

import org.json.JSONObject;

public class NPMapWrapper {

	private static final String TAG = NPMapWrapper.class.getName();

	/**
	 * This flag is read by isDisabled and stays false until the runnable in initialize has run, so
	 * calls made before then do nothing. It is also cleared again when no usable id combination is
	 * found.
	 */
	static boolean enable = false;
	private static final String ENVIRONMENT_PROD = "prod";
	private static final String ENVIRONMENT_STAGE = "stage";
	private static final String ENVIRONMENT_DEV = "dev";

	public static void initialize(final Activity activity)
	{

		// The setup is posted to the UI thread, so initialize returns before the flag or the SDK
		// is set up.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {

					ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
					// MAP 비활성 설정값 추가
					enable = ai.metaData.getBoolean("com.callalin.platform.MapEnable", true);
					if(isDisabled()) {
						return;
					}

					String serviceID = null;
					String gameID = null;
					String serviceKey = ai.metaData.getString("com.callalin.platform.ServiceKey");
					if(StringUtil.isNotNull(serviceKey)) {
						String[] keyArray = null;
						// The ServiceKey is split on dots and its first segment is the service id.
						// For example, "a.b.c" gives serviceID "a" and, in the block below, gameID
						// "c".
						keyArray = serviceKey.split("\\.");
						if(keyArray != null && keyArray.length > 0) {
							serviceID = keyArray[0];
						}
					}

					if(StringUtil.isNull(serviceID)) {
						try {
							// This is the fallback when ServiceKey yields no service id, with the
							// "NPA_" prefix removed, so "NPA_123" becomes "123". If the key is
							// absent, replace throws on null, which is caught here and leaves
							// serviceID null.
							serviceID = ai.metaData.getString("NPAServiceID").replace("NPA_", "");
						} catch (Exception e) {
							e.printStackTrace();
							printMapLog("In loggingStart , exception: " + e.toString());
						}
					}

					if(StringUtil.isNotNull(serviceKey)) {
						String[] keyArray = null;
						keyArray = serviceKey.split("\\.");
						if(keyArray != null && keyArray.length > 2) {
							gameID = keyArray[2];
						}
					}

					String apiKey = ai.metaData.getString("NPAccountMapApiKey");
					String mapConfig = null;
					try {
						// mapConfig stays null if the asset cannot be opened or read, which rules
						// out the config branch below.
						mapConfig = StringUtil.fileToString(activity.getAssets().open("toy/map/map-api-config.json"));
					} catch (Exception e) {
						e.printStackTrace();
						printMapLog("In loggingStart , exception: " + e.toString());
					}

					NxSignalOptions options = new NxSignalOptions();
					// Initialisation from the config is preferred and needs serviceID, apiKey and
					// mapConfig. Otherwise serviceID and gameID are used, and apiKey may still be
					// null when it is passed to start. With neither combination, the SDK is
					// disabled.
					if(serviceID != null && apiKey != null && mapConfig != null) {
						// service_id, config로 초기화
						options.setService_id(serviceID);
						options.setConfig(mapConfig);
					}
					else if(serviceID != null && gameID != null) {
						// service_id, game_id로 초기화
						options.setService_id(serviceID);
						options.setGame_id(gameID);
					}
					else {
						enable = false;
					}

					// An absent key reads as "", and any value other than the three known names
					// falls through to prod.
					String mapEnvironment = ai.metaData.getString("com.callalin.platform.MapEnvironment", "");
					if(mapEnvironment.equals(ENVIRONMENT_PROD)) {
						options.setEnvironment(ENVIRONMENT_PROD);
					}
					else if(mapEnvironment.equals(ENVIRONMENT_STAGE)) {
						options.setEnvironment(ENVIRONMENT_STAGE);
					}
					else if(mapEnvironment.equals(ENVIRONMENT_DEV)) {
						options.setEnvironment(ENVIRONMENT_DEV);
					}
					else {
						options.setEnvironment(ENVIRONMENT_PROD);
					}

					String mapLogLevel = ai.metaData.getString("com.callalin.platform.MapLogLevel");
					// Any non-empty log level also turns on console output, and without one the
					// console stays silent.
					if(StringUtil.isNotNull(mapLogLevel)) {
						options.setLogLevel(mapLogLevel);
						options.setOutputLoggingToConsole(true);
					}
					else {
						options.setOutputLoggingToConsole(false);
					}

					options.setAutoTrackLaunchEvents(true);
					// This checks the flag again because the else branch above may have cleared it
					// after the manifest check.
					if(enable) {
						NxSignal.start(activity, apiKey, options);
						NxActivityManager.getInstance().onResumeUpdate(activity);
					}
				} catch (Exception e) {
					e.printStackTrace();
					printMapLog("In loggingStart , exception: " + e.toString());
				}
			}
		});
	}

	public static void reportCustomEvent(String eventType, JSONObject jsonFields)
	{
		if(isDisabled()) {
			return;
		}

		try {
			printMapLog("reportCustomEvent , eventType: " + eventType + " / jsonFields: " + jsonFields);

			// 1. check eventType
			if(StringUtil.isNull(eventType))
			{
				printMapLog("reportCustomEvent , [MAP] Event type can not be nil. check parameter with MAP");
				return;
			}

			// A null field object is replaced by an empty one, so the event is still sent with
			// only its type.
			if(jsonFields == null) {
				jsonFields = new JSONObject();
			}
			printMapLog("reportCustomEvent , jsonFields: " + jsonFields);
			Map<String, Object> fields = NxUtils.convertJSONObjectToMap(jsonFields);
			printMapLog("reportCustomEvent , fields:" + fields);

			NxSignal.reportCustomEvent(eventType, fields, null);
		}
		catch(Exception ex)
		{
			printMapLog("In reportCustomEvent exception: " + ex.toString());
		}
	}

	public static void setOptions(boolean consoleLoggingEnabled, String logLevel)
	{
		if(isDisabled()) {
			return;
		}
		// 1. check logLevel
		if(StringUtil.isNull(logLevel))
		{
			printMapLog("setOption , [MAP] Log level can not be nil. check parameter with MAP");
			return;
		}

		printMapLog("setOption , consoleLoggingEnabled: " + consoleLoggingEnabled + " / logLevel: " + logLevel);

		// A fresh options object is built with only these two settings, not a copy of the ones
		// used at start.
		NxSignalOptions options = new NxSignalOptions();
		options.setOutputLoggingToConsole(consoleLoggingEnabled);
		options.setLogLevel(logLevel);

		NxSignal.setOptions(options);
	}

	public static void reportRevenueEvent(String iapSku, String displayedPrice, String priceLocale,
										  String receiptId, String storeId, String paymentType, JSONObject jsonFields)
	{
		if(isDisabled()) {
			return;
		}
		// 1. check required parameters
		if(StringUtil.isNull(iapSku) || StringUtil.isNull(displayedPrice) || StringUtil.isNull(priceLocale) ||
				StringUtil.isNull(receiptId) || StringUtil.isNull(storeId) || StringUtil.isNull(paymentType))
		{
			printMapLog("reportRevenueEvent , [MAP] Product id, price, localized price, receipt id, store id, payment type can not be nil. check parameter with MAP");
			return;
		}

		try {
			// Caller fields are merged after the fixed keys, so a caller key such as "receipt_id"
			// overwrites the value that was validated above. The event is always sent as
			// "purchase_f".
			Map<String, Object> fields = new HashMap<>();
			fields.put("iap_sku", iapSku);
			fields.put("displayed_price", displayedPrice);
			fields.put("price_locale", priceLocale);
			fields.put("receipt_id", receiptId);
			fields.put("store_id", storeId);
			fields.put("payment_type", paymentType);

			if(jsonFields != null) {
				Map<String, Object> additionalFields = NxUtils.convertJSONObjectToMap(jsonFields);
				printMapLog("reportRevenueEvent , additionalFieldMap: " + additionalFields);

				fields.putAll(additionalFields);
			}

			NxSignal.reportCustomEvent("purchase_f", fields, null);
		}
		catch(Exception ex)
		{
			printMapLog("In reportRevenueEvent , exception: " + ex.toString());
		}
	}

	public static void setFieldDefaultValues(JSONObject jsonFields)
	{
		if(isDisabled()) {
			return;
		}
		try {
			Map<String, Object> fields = NxUtils.convertJSONObjectToMap(jsonFields);
			printMapLog("setFieldDefaultValues , fields: " + fields);

			NxSignal.setGlobalDefaultValues(fields);
		}
		catch(Exception ex)
		{
			printMapLog("In setFieldDefaultValues , exception: " + ex.toString());
		}
	}

	public static JSONObject getFieldDefaultValues()
	{
		if(isDisabled()) {
			// Every path returns a JSONObject and never null: empty when disabled, when the SDK
			// has no defaults, or on an exception.
			return new JSONObject();
		}
		try {
			Map<String, Object> defaultFieldMap = NxSignal.getGlobalDefaultValues();
			if(defaultFieldMap == null) {
				return new JSONObject();
			}
			return new JSONObject(defaultFieldMap);
		}
		catch(Exception ex)
		{
			printMapLog("In getFieldDefaultValues , exception: " + ex.toString());
		}

		return new JSONObject();
	}

	public static String getNexonDeviceId()
	{
		if(isDisabled()) {
			return "";
		}
		// The UUID comes straight from the SDK's generated values, and the result is an empty
		// string when disabled.
		return NxSDKGeneratedValues.getInstance().getUUID();
	}

	public static void setNpsn(String npsn)
	{
		if(isDisabled()) {
			return;
		}
		printMapLog("setNpsn , npsn: " + npsn);
		// 1. check npsn
		if(StringUtil.isNull(npsn))
		{
			printMapLog("setNpsn , [MAP] NPSN can not be nil. check parameter with MAP");
			return;
		}

		NxSignal.setNPSN(npsn);
	}

	public static String getJsonClientMetadata()
	{
		// Unlike the other accessors, this is not gated by isDisabled.
		return NxSignal.getJsonClientMetadata();
	}

	public static String base64JSONClientMetadata()
	{
		if(isDisabled()) {
			return "";
		}
		String jsonClientMetadata = getJsonClientMetadata();
		// Null or empty metadata is encoded as "{}" so callers always get a Base64 string while
		// enabled.
		if(StringUtil.isNull(jsonClientMetadata)) {
			jsonClientMetadata = "{}";
		}

		return StringUtil.stringToBase64String(jsonClientMetadata);
	}

	static boolean isDisabled() {
		// Each call made while disabled logs a debug line, so disabled builds log once per wrapper
		// call.
		boolean isDisabled = !enable;
		if(isDisabled)
		{
			printMapLog("Not used map sdk");
		}
		return isDisabled;
	}

	static void printMapLog(String logStr)
	{
		Logger.d(TAG, logStr);
	}
}
